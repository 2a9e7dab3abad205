package com.tordano.netticket;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Keeps every response handler reachable during a test. The library's handler reaches the main
 * looper only through a weak reference, and the paused test looper holds its answer long enough
 * for a garbage collection to drop it; a device's looper takes the answer at once.
 */
@Implements(AsyncHttpResponseHandler.class)
public class ShadowResponseHandler {
    static final List<Object> RETAINED = new ArrayList<>();

    @RealObject
    private AsyncHttpResponseHandler real;

    @Implementation
    protected void __constructor__() {
        synchronized (RETAINED) {
            RETAINED.add(real);
        }
        Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
    }
}
