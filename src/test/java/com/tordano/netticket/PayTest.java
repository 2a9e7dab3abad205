/*
 * Runs the payment screens under Robolectric against the in-memory back end. Each test logs in a
 * fresh user, creates an order through the back end, starts an activity with that order's extras,
 * and then checks both the views and what the back end has recorded. The two pay tests check that
 * a payment nobody confirms leaves the order in CREATE and tells the user it failed. The other two
 * call server.markPaid first, because no route the app can reach sets an order to PAYED, and only
 * then open the paid screens.
 */
package com.tordano.netticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordano.netticket.activity.CoreActivity;
import com.tordano.netticket.activity.HomeActivity;
import com.tordano.netticket.activity.PayActivity;
import com.tordano.netticket.activity.PaySuccessfulActivity;
import com.tordano.netticket.activity.ReturnTicketActivity;
import com.tordano.netticket.adapter.OrderAdapter;
import com.tordano.netticket.adapter.RefundAdapter;
import com.tordano.netticket.adapter.TicketAdapter;
import com.tordano.netticket.bean.OrderInfo;
import com.tordano.netticket.bean.RefundInfo;
import com.tordano.netticket.bean.TicketInfo;
import com.tordano.netticket.utils.QrCodeUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {

    /**
     * Returns the resource id the check mark's background drawable was created from. The checked
     * and unchecked states are then told apart by drawable id instead of by comparing images.
     */
    private static int mark(PayActivity pay, int id) {
        return shadowOf(((ImageView) pay.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    /**
     * Reads PayActivity's private awaitingPayReturn flag by reflection so the WeChat test can wait
     * for it. A missing or renamed field fails the test with an AssertionError rather than reading
     * as false.
     */
    private static boolean awaitingPayReturn(PayActivity pay) {
        try {
            java.lang.reflect.Field field = PayActivity.class.getDeclaredField("awaitingPayReturn");
            field.setAccessible(true);
            return field.getBoolean(pay);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }


    @Test
    public void weChatPaymentAnswersUnpaidWhenTheUserComesBack() throws Exception {
        String token = logIn(newUser(), "pass123");
        JSONObject order = createOrder(token, 101, 108);
        // setup() takes the activity through create, start and resume. The controller is kept,
        // unlike with start(), because this test must drive pause and resume itself later.
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, payExtras(order)).setup();
        PayActivity pay = controller.get();
        assertEquals("火车站", text(pay, R.id.tv_address));
        assertEquals("大学城", text(pay, R.id.tv_end_address));
        assertEquals("1张", des(pay, R.id.item_number));
        assertEquals("￥4.00", des(pay, R.id.item_price));
        // WeChat is the preselected method: its mark is already checked before any click.
        assertEquals(R.drawable.checked, mark(pay, R.id.iv_wx_checked));
        assertEquals(R.drawable.unchecked, mark(pay, R.id.iv_zfb_checked));

        click(pay, R.id.btn_pay);
        waitUntil(() -> awaitingPayReturn(pay));
        // The pause and resume stand for leaving to pay and coming back. They run only after the
        // flag is set, and the asserts expect that return, with no payment confirmed, to toast
        // 支付失败 and finish the screen.
        controller.pause().resume();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // The order is still listed under CREATE, because nothing in this flow marked it paid.
        assertTrue(orders(token, "CREATE").contains(order.getString("orderId")));
    }

    @Test
    public void alipayPaymentAnswersUnpaid() throws Exception {
        String token = logIn(newUser(), "pass123");
        JSONObject order = createOrder(token, 201, 202);
        PayActivity pay = start(PayActivity.class, payExtras(order));
        click(pay, R.id.bt_zfb);
        assertEquals(R.drawable.unchecked, mark(pay, R.id.iv_wx_checked));
        assertEquals(R.drawable.checked, mark(pay, R.id.iv_zfb_checked));

        click(pay, R.id.btn_pay);
        waitForToast("支付失败");
        // Unlike the WeChat path, an Alipay failure keeps the screen open, and the success panel
        // fl_successful stays hidden.
        assertFalse(pay.isFinishing());
        assertEquals(View.GONE, pay.findViewById(R.id.fl_successful).getVisibility());
        assertTrue(orders(token, "CREATE").contains(order.getString("orderId")));
    }

    @Test
    public void amountsInFenShowTheirFen() throws Exception {
        JSONObject order = createOrder(logIn(newUser(), "pass123"), 101, 102);
        server.markPaid(order.getInt("id"));
        // putExtra sets amount to 250 fen, replacing any amount payExtras put there. Every screen
        // must then format it as yuan with two decimals: 250 gives ￥2.50, not ￥2.5 or ￥250.
        Intent extras = payExtras(order).putExtra("amount", 250);
        PaySuccessfulActivity done = start(PaySuccessfulActivity.class, extras);
        assertEquals("￥2.50", text(done, R.id.tv_su_amount));
        // The same extras open three more screens. Each shows the amount in a different view but
        // with the same formatting.
        assertEquals("￥2.50", des(start(ReturnTicketActivity.class, extras), R.id.item_price));
        assertEquals("￥2.50", des(start(CoreActivity.class, extras), R.id.item_amount));

        // Each adapter gets one bean that holds only an amount. It is asked for row 0 with no
        // recycled view and a throwaway ListView as parent, and its tv_amount must wrap the same
        // ￥2.50 as 金额:…元.
        TicketInfo paid = new TicketInfo();
        paid.setAmount(250);
        OrderInfo unpaid = new OrderInfo();
        unpaid.setAmount(250);
        RefundInfo closed = new RefundInfo();
        closed.setAmount(250);
        ListView list = new ListView(done);
        for (BaseAdapter adapter : new BaseAdapter[] {new TicketAdapter(done, List.of(paid)),
                new OrderAdapter(done, List.of(unpaid)), new RefundAdapter(done, List.of(closed))}) {
            assertEquals("金额:￥2.50元", ((TextView) adapter.getView(0, null, list).findViewById(R.id.tv_amount)).getText().toString());
        }
    }

    @Test
    public void afterPaymentTheTicketShowsItsQrCode() throws Exception {
        String token = logIn(newUser(), "pass123");
        JSONObject order = createOrder(token, 103, 104);
        server.markPaid(order.getInt("id"));
        PaySuccessfulActivity done = start(PaySuccessfulActivity.class, payExtras(order));
        assertEquals("￥2.00", text(done, R.id.tv_su_amount));

        click(done, R.id.btn_look_ticket);
        CoreActivity core = next(done, CoreActivity.class);
        // This waits until the pay time is filled in. The 2 is the first digit of the yyyy-MM-dd
        // time the back end stamps in markPaid, so a bare label does not match.
        waitUntil(() -> text(core, R.id.tv_pay_time).startsWith("购票时间:2"));
        // Fetches the paid order straight from the back end: POST /api/order/{id} with the owner's
        // token answers {"order": …}. Each ticket's content there is NT, the orderId, the ticket's
        // 1-based number and both station ids, joined by dashes.
        JSONObject paid = new JSONObject(call("POST", "http://api.transit.example/api/order/" + order.getInt("id"),
                "token=" + token)).getJSONObject("order");
        String content = paid.getJSONArray("tickets").getJSONObject(0).getString("content");
        // The code on iv_ticket must carry exactly that content. A bitmap built at the smallest
        // size, 1, must still read back the same content.
        assertEquals(content, qrText((ImageView) core.findViewById(R.id.iv_ticket)));
        ImageView smallest = new ImageView(core);
        smallest.setImageBitmap(QrCodeUtil.createQrBitmap(content, 1));
        assertEquals(content, qrText(smallest));
        // The pay time appears verbatim after the 购票时间: label.
        assertEquals("购票时间:" + paid.getString("payTime"), text(core, R.id.tv_pay_time));
        assertEquals("中山公园", des(core, R.id.item_start));

        click(core, R.id.bt_return);
        // Opened from this screen, the refund screen receives tag 0. RefundTest starts it with tag
        // 1 instead.
        Intent refund = shadowOf(core).getNextStartedActivity();
        assertEquals(ReturnTicketActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals(0, refund.getIntExtra("tag", -1));
        click(core, R.id.home);
        next(core, HomeActivity.class);
    }
}
