/*
 * Declares a listener with two no-argument hooks, onPrimary and onSecondary.
 */
package com.tordano.netticket.callback;

public interface Callback {

    void onPrimary();

    void onSecondary();

}
