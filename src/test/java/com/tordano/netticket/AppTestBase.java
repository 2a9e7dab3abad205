/*
 * Shared base for the app's Robolectric tests. Before each test it starts the back-end replacement
 * and resets it, clears the retained handlers, nulls the static state in AppUtils and clears the
 * application's line data. Helpers drive screens (start, next, click, drag) and read what they
 * show (text, des, qrText). Others wait for late answers by idling the main looper in real time,
 * or call the server directly to set up accounts and orders the way the app's own screens do.
 */
package com.tordano.netticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tordano.netticket.application.CApplication;
import com.tordano.netticket.utils.AppUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Starts the back-end replacement, clears the app's static state, and waits for answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowResponseHandler.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void resetApp() throws Exception {
        server = BackendServer.start();
        server.outage();
        // Static, so it is cleared here or it would outlive each test.
        ShadowResponseHandler.RETAINED.clear();
        // Every static non-final field of AppUtils is nulled by reflection, so nothing cached by
        // an earlier test survives; initPrefs then sets things up again against this test's
        // application.
        for (Field field : AppUtils.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        AppUtils.initPrefs(RuntimeEnvironment.getApplication());
        // The application's static line data is cleared for the same reason.
        CApplication.lineJson = null;
    }

    /** Idles the main looper, letting real time pass for the server's answers, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Gives up with an AssertionError after 10 seconds of wall time.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Each round moves the looper clock 100 ms ahead and sleeps 20 ms of real time, so
            // work on other threads, such as HTTP calls, can finish and post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity that {@code from} starts, checks its class and sets it up. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda store the intent it found. getNextStartedActivity
        // removes that intent from the queue, so each started intent is used only once.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // Builds the expected activity with the intent that was really started, so its extras
        // reach the new screen.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // With a null intent, Robolectric makes a default one for the class.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a match counts only until another toast replaces
        // it.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The value an ItemView shows. */
    protected static String des(Activity activity, int id) {
        // Relies on ItemView adding the label first and the value second.
        return ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(1)).getText().toString();
    }

    /** Decodes the QR code an ImageView shows. */
    protected static String qrText(ImageView image) throws Exception {
        // Expects the ImageView to hold a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // PURE_BARCODE tells ZXing that the image holds only the code with its border, so it skips
        // locating the code.
        return new QRCodeReader().decode(binary, Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        // The click handler runs at once; idling then runs whatever it posted, but network answers
        // still need waitUntil.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A drag on the view from one height to another. */
    protected static void drag(View view, float fromY, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        // Sends down, a midpoint move, a final move and up, 50 ms apart, all at x 10; only y
        // changes along the drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the server directly, as a test's own call, and returns the answer's body. */
    protected static String call(String method, String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For error statuses the body is read from the error stream, so a failing call returns the
        // server's message instead of throwing.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs the user in on the server and saves the token the way LoginActivity does. */
    protected static String logIn(String username, String password) throws Exception {
        // Expects a JSON body with a token field; a failed login throws JSONException here.
        String token = new JSONObject(call("GET", "http://api.ticketing.example/api/account/login?username="
                + username + "&password=" + password, null)).getString("token");
        AppUtils.setToken(RuntimeEnvironment.getApplication(), token);
        AppUtils.setTel(RuntimeEnvironment.getApplication(), username);
        return token;
    }

    /** Creates an unpaid order on the server with the user's token, as BuyTicketActivity does. */
    protected static JSONObject createOrder(String token, int startId, int endId) throws Exception {
        return new JSONObject(call("POST", "http://api.transit.example/api/order/0", "token=" + token
                + "&count=1&amount=0&lineId=0&startStationId=" + startId + "&endStationId=" + endId)).getJSONObject("order");
    }

    /** The first page of the user's orders in that state, as the order screens ask for it. */
    protected static String orders(String token, String status) throws Exception {
        return call("POST", "http://api.ticketing.example/api/order", "token=" + token
                + "&pageIndex=1&pageSize=10&orderStatus=" + status);
    }

    /** The extras BuyTicketActivity hands PayActivity for that order. */
    protected static Intent payExtras(JSONObject order) throws Exception {
        // Reads count, amount, orderId, id and both stations' Chinese names from the order JSON
        // that createOrder returns.
        return new Intent().putExtra("number", order.getInt("count")).putExtra("amount", order.getInt("amount"))
                .putExtra("orderId", order.getString("orderId")).putExtra("id", order.getInt("id"))
                .putExtra("start", order.getJSONObject("startStation").getString("chineseName"))
                .putExtra("end", order.getJSONObject("endStation").getString("chineseName"));
    }

    /** Registers a new account with a fresh name on the server and returns the name. */
    protected static String newUser() throws Exception {
        // The base-36 nanosecond suffix makes each name new; the register call's answer is not
        // checked.
        String name = "user" + Long.toString(System.nanoTime(), 36);
        call("GET", "http://api.ticket.example/api/account/register?username=" + name
                + "&password=pass123&email=u%40mail.example&accountType=S", null);
        return name;
    }
}
