/*
 * Tests refunds through ReturnTicketActivity against the in-memory back end. Each test creates an
 * order, starts the screen with the extras an order row gives, confirms the refund in the first
 * dialog, and reads the dialog that answers it. A paid order ends up closed with its tickets
 * marked REFUND, and the screen goes home. An unpaid order, or a token the back end refuses, gets
 * the failure dialog and leaves the order in CREATE.
 */
package com.tordano.netticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tordano.netticket.activity.HomeActivity;
import com.tordano.netticket.activity.ReturnTicketActivity;
import com.tordano.netticket.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RefundTest extends AppTestBase {

    /** The extras a paid order's row hands CoreActivity, which hands them on with tag 1. */
    private static Intent refundExtras(JSONObject order) throws Exception {
        // ticketId carries the order's numeric id as a String, while orderId carries the long
        // order number. amount is the order total in fen.
        return new Intent().putExtra("tag", 1).putExtra("number", order.getInt("count")).putExtra("usedNum", 0)
                .putExtra("amount", order.getInt("amount")).putExtra("orderId", order.getString("orderId"))
                .putExtra("ticketId", order.getInt("id") + "")
                .putExtra("start", order.getJSONObject("startStation").getString("chineseName"))
                .putExtra("end", order.getJSONObject("endStation").getString("chineseName"));
    }

    /** Confirms the refund and returns the dialog that answers it. */
    private static AlertDialog refund(ReturnTicketActivity activity) {
        click(activity, R.id.bt_return);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reading the latest dialog right after the click would return the confirmation itself.
        // The helper therefore waits until a different dialog appears, the one that answers the
        // refund call.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void refundClosesTheOrderAndGoesHome() throws Exception {
        String token = logIn(newUser(), "pass123");
        JSONObject order = createOrder(token, 101, 105);
        server.markPaid(order.getInt("id"));
        ReturnTicketActivity activity = start(ReturnTicketActivity.class, refundExtras(order));
        assertEquals(order.getString("orderId"), text(activity, R.id.tv_order_number));
        assertEquals("火车站", des(activity, R.id.item_start));
        assertEquals("1张", des(activity, R.id.item_number));
        // The back end charges 200 fen plus 100 for each further three stops after the first
        // three. One ticket at ￥3.00 therefore means the stations are 4 to 6 stops apart.
        assertEquals("￥3.00", des(activity, R.id.item_price));

        AlertDialog done = refund(activity);
        assertEquals("退票成功", title(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(activity, HomeActivity.class);
        // The back end lists a user's orders newest first. A fresh user with a single closed order
        // therefore has it as the first entry of the CLOSE page.
        JSONObject closed = new JSONObject(orders(token, "CLOSE")).getJSONObject("page").getJSONArray("content").getJSONObject(0);
        assertEquals(order.getString("orderId"), closed.getString("orderId"));
        assertEquals("REFUND", closed.getJSONArray("tickets").getJSONObject(0).getString("ticketStatus"));
    }

    @Test
    public void aRefundThatFailsSaysSoWhateverTheStatus() throws Exception {
        String token = logIn(newUser(), "pass123");
        // The back end's refund answers 500 for any order not PAYED, so this unpaid order fails
        // the first time.
        JSONObject order = createOrder(token, 101, 105);
        assertEquals("退票失败", title(refund(start(ReturnTicketActivity.class, refundExtras(order)))));

        // "refused" was never issued as a token, so the back end's user check answers 401 before
        // it even looks up the order. The dialog title is the same 退票失败 as for the 500 case, and
        // it also carries a fixed message.
        AppUtils.setToken(RuntimeEnvironment.getApplication(), "refused");
        AlertDialog refused = refund(start(ReturnTicketActivity.class, refundExtras(order)));
        assertEquals("退票失败", title(refused));
        assertEquals("退款申请未能提交,请稍后重试", shadowOf(refused).getMessage().toString());
        // The test's own token is still valid. Neither attempt changed the order, so it is still
        // listed under CREATE.
        assertTrue(orders(token, "CREATE").contains(order.getString("orderId")));
    }
}
