/*
 * Checks the splash screen's start-up paths. With no stored token it goes straight to Home; with a
 * token it still goes Home, keeping the token if the back end accepts it and clearing it if not.
 */
package com.tordano.netticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.tordano.netticket.activity.HomeActivity;
import com.tordano.netticket.activity.LoginActivity;
import com.tordano.netticket.activity.SplashActivity;
import com.tordano.netticket.utils.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void withoutTokenTheSplashOpensHome() {
        Activity home = next(start(SplashActivity.class, null), HomeActivity.class);
        assertEquals("首页", text(home, R.id.title));
        click(home, R.id.btn_account);
        next(home, LoginActivity.class);
    }

    @Test
    public void aLiveTokenIsKeptAndARefusedOneCleared() throws Exception {
        String token = logIn("sampleuser", "sample123");
        next(start(SplashActivity.class, null), HomeActivity.class);
        assertEquals(token, AppUtils.getToken(RuntimeEnvironment.getApplication()));

        // The back end never issued "refused", so its token check answers 401. After the splash
        // the stored token is gone.
        AppUtils.setToken(RuntimeEnvironment.getApplication(), "refused");
        next(start(SplashActivity.class, null), HomeActivity.class);
        assertNull(AppUtils.getToken(RuntimeEnvironment.getApplication()));
    }
}
