/*
 * Drives the ticket-buying screen from home through the start and end station dialogs, the fare,
 * the count buttons and the pay button, and checks toasts, intent extras and the stored token.
 * Every test opens the screen through openBuyTicket, which waits for the line data first. Every
 * station choice goes through choose, which turns the dialog's two wheels by item steps and
 * confirms. Failures come from a server outage or a refused token.
 */
package com.tordano.netticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tordano.netticket.activity.BuyTicketActivity;
import com.tordano.netticket.activity.HomeActivity;
import com.tordano.netticket.activity.LoginActivity;
import com.tordano.netticket.activity.PayActivity;
import com.tordano.netticket.application.CApplication;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.wheel.widget.views.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BuyTicketTest extends AppTestBase {

    /**
     * Reads the selected item's label, assuming the wheel's children are TextViews indexed like
     * its items.
     */
    private static String current(WheelView wheel) {
        return ((TextView) wheel.getChildAt(wheel.getCurrentItem())).getText().toString();
    }

    /** Opens the station dialog, turns its wheels by the given steps and confirms. */
    private static Dialog choose(BuyTicketActivity buy, int layout, int lineSteps, int stationSteps, String line, String station) {
        click(buy, layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView lines = dialog.findViewById(R.id.wv_address_province);
        WheelView stations = dialog.findViewById(R.id.wv_address_city);
        // Each step moves the finger 45 pixels up from 300, so three steps drag from 300 to 165,
        // and zero steps is a drag of no distance that keeps the current item.
        drag(lines, 300, 300 - 45 * lineSteps);
        drag(stations, 300, 300 - 45 * stationSteps);
        assertEquals(line, current(lines));
        assertEquals(station, current(stations));
        dialog.findViewById(R.id.btn_myinfo_sure).performClick();
        return dialog;
    }

    private static BuyTicketActivity openBuyTicket() {
        HomeActivity home = start(HomeActivity.class, null);
        click(home, R.id.btn_buy);
        BuyTicketActivity buy = next(home, BuyTicketActivity.class);
        // Line data arrive asynchronously, so no station dialog is opened before lineJson is set.
        waitUntil(() -> CApplication.lineJson != null);
        return buy;
    }

    @Test
    public void buyingChoosesStationsGetsTheFareAndOpensPay() throws Exception {
        logIn(newUser(), "pass123");
        BuyTicketActivity buy = openBuyTicket();
        click(buy, R.id.ll_start);
        WheelView startLines = ShadowDialog.getLatestDialog().findViewById(R.id.wv_address_province);
        assertEquals(2, startLines.getChildCount());
        assertEquals("交路1", current(startLines));
        // Only the first opening is inspected; the dialog is dismissed without confirming, so no
        // start is chosen yet.
        ShadowDialog.getLatestDialog().dismiss();

        choose(buy, R.id.ll_start, 1, 1, "交路2", "会展中心");
        assertEquals("会展中心", text(buy, R.id.tv_address));
        // With no line steps the line wheel still reads the start's line, so the end dialog opens
        // on that line, which has five stations.
        Dialog end = choose(buy, R.id.ll_end, 0, 3, "交路2", "老城");
        assertEquals(5, ((WheelView) end.findViewById(R.id.wv_address_city)).getChildCount());
        assertEquals("老城", text(buy, R.id.tv_end_address));
        // The fare appears asynchronously once both stations are set, so the price text is polled.
        waitUntil(() -> des(buy, R.id.item_price).equals("￥2.00"));

        // One ticket is both the upper and the lower bound, so add and minus each only raise a
        // toast.
        click(buy, R.id.btn_add);
        assertEquals("最大购买数量为1张", ShadowToast.getTextOfLatestToast());
        click(buy, R.id.btn_minus);
        assertEquals("最小购买数量为1张", ShadowToast.getTextOfLatestToast());

        click(buy, R.id.btn_pay);
        PayActivity pay = next(buy, PayActivity.class);
        Intent intent = pay.getIntent();
        assertEquals(1, intent.getIntExtra("number", 0));
        // The ￥2.00 fare for one ticket arrives as 200 in the amount extra.
        assertEquals(200, intent.getIntExtra("amount", 0));
        assertEquals("会展中心", intent.getStringExtra("start"));
        assertEquals("老城", intent.getStringExtra("end"));
        // The order id handed to the pay screen must be among the token's orders in CREATE state
        // on the server.
        assertTrue(orders(AppUtils.getToken(RuntimeEnvironment.getApplication()), "CREATE")
                .contains(intent.getStringExtra("orderId")));
    }

    @Test
    public void buyingNeedsStartBeforeEndAndAFareBeforeTheCount() {
        BuyTicketActivity buy = openBuyTicket();
        click(buy, R.id.ll_end);
        assertEquals("请先选择起点站", ShadowToast.getTextOfLatestToast());
        click(buy, R.id.btn_add);
        assertEquals("请先选择完站点,再进行数量的选择", ShadowToast.getTextOfLatestToast());
        click(buy, R.id.btn_pay);
        assertEquals("请选择起始站", ShadowToast.getTextOfLatestToast());
        choose(buy, R.id.ll_start, 0, 0, "交路1", "火车站");
        click(buy, R.id.btn_pay);
        assertEquals("请选择终点站", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void anOrderTheServerCannotCreateKeepsTheSession() throws Exception {
        String token = logIn(newUser(), "pass123");
        BuyTicketActivity buy = openBuyTicket();
        choose(buy, R.id.ll_start, 0, 0, "交路1", "火车站");
        choose(buy, R.id.ll_end, 0, 1, "交路1", "中山公园");
        waitUntil(() -> des(buy, R.id.item_price).equals("￥2.00"));
        // Only the order creation path is put out of service, after the fare has loaded.
        server.outage("/api/order/0");
        click(buy, R.id.btn_pay);
        waitForToast("网络错误，订单创建失败,请重试");
        // A server failure keeps the session, unlike the refused token case below.
        assertEquals(token, AppUtils.getToken(RuntimeEnvironment.getApplication()));
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void aRefusedTokenOnCreateGoesToLogin() {
        // A token the server refuses, stored before the screen opens.
        AppUtils.setToken(RuntimeEnvironment.getApplication(), "refused");
        BuyTicketActivity buy = openBuyTicket();
        choose(buy, R.id.ll_start, 0, 0, "交路1", "火车站");
        choose(buy, R.id.ll_end, 0, 6, "交路1", "大学城");
        waitUntil(() -> des(buy, R.id.item_price).equals("￥4.00"));
        click(buy, R.id.btn_pay);
        next(buy, LoginActivity.class);
        assertEquals("登录时效已过期,请重新登录", ShadowToast.getTextOfLatestToast());
        // Besides the redirect to login, the refused token is removed from storage.
        assertNull(AppUtils.getToken(RuntimeEnvironment.getApplication()));
    }
}
