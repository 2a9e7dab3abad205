/*
 * Tests the orders screen with its paid, unpaid and closed tabs: the rows each tab lists, the
 * screens a row opens, paging by pulling, order service outages and a refused token. Data come
 * from the server, either a sample account with fixed orders or a new user whose orders the test
 * creates, pays and refunds. Tabs are found through the fragment manager once their views exist,
 * and rows are read through the adapter. Pulls are drags on each tab's refresh view, downward to
 * reload and upward from a chosen row for the next page.
 */
package com.tordano.netticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordano.netticket.activity.CoreActivity;
import com.tordano.netticket.activity.HomeActivity;
import com.tordano.netticket.activity.LoginActivity;
import com.tordano.netticket.activity.OrderActivity;
import com.tordano.netticket.activity.PayActivity;
import com.tordano.netticket.fragment.ClosedFragment;
import com.tordano.netticket.fragment.PaidOrderFragment;
import com.tordano.netticket.fragment.UnPaidOrderFragment;
import com.tordano.netticket.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTestBase {

    private static OrderActivity openOrders() {
        HomeActivity home = start(HomeActivity.class, null);
        click(home, R.id.btn_order);
        return next(home, OrderActivity.class);
    }

    private static View tab(OrderActivity orders, Class<? extends Fragment> type) {
        // A one-element array lets the polling lambda hand back the view, as it cannot assign a
        // local.
        View[] root = new View[1];
        waitUntil(() -> {
            for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    root[0] = fragment.getView();
                }
            }
            // Keeps polling until some fragment of the type has a view; if several match, the last
            // one wins.
            return root[0] != null;
        });
        return root[0];
    }

    private static ListView list(View tab, int rows) {
        ListView list = tab.findViewById(R.id.xListView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static String row(ListView list, int position, int id) {
        // Building the row through the adapter reaches rows that are not laid out, such as the
        // eleventh.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Pulls up at the tenth row while the order service is out, then again once it is back, for the eleventh row. */
    private void pullUpPastAnOutage(View tab, ListView list) {
        View refresh = tab.findViewById(R.id.main_pull_refresh_view);
        // Index 9 is the tenth row, the last of a ten-row first page.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        server.outage("/api/order");
        drag(refresh, 400, 100);
        // The list's translation back at zero marks the failed pull as settled before the service
        // returns.
        waitUntil(() -> list.getTranslationY() == 0);
        server.outage();
        drag(refresh, 400, 100);
        list(tab, 11);
    }

    private static Intent open(ListView list, int position) {
        // Clicks by position with no row view; idling the main looper lets the started intent be
        // recorded, and null comes back when no screen starts.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void myOrdersListsThePaidUnpaidAndClosedOrders() throws Exception {
        logIn("sampleuser", "sample123");
        OrderActivity orders = openOrders();

        ListView paid = list(tab(orders, PaidOrderFragment.class), 2);
        assertEquals("人民广场→东湖", row(paid, 0, R.id.tv_station));
        assertEquals("已使用1张", row(paid, 0, R.id.tv_used_count));
        assertEquals("金额:￥4.00元", row(paid, 1, R.id.tv_amount));
        Intent ticket = open(paid, 0);
        // A paid row opens the ticket screen with tag 1, while the used closed row below opens it
        // with tag 3.
        assertEquals(CoreActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(1, ticket.getIntExtra("tag", 0));

        ListView unpaid = list(tab(orders, UnPaidOrderFragment.class), 1);
        assertEquals("机场→江滩", row(unpaid, 0, R.id.tv_station));
        Intent pay = open(unpaid, 0);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("机场", pay.getStringExtra("start"));

        ListView closed = list(tab(orders, ClosedFragment.class), 2);
        assertEquals("已使用", row(closed, 0, R.id.tv_used));
        assertEquals("已退票", row(closed, 1, R.id.tv_used));
        assertEquals("已退票1张", row(closed, 1, R.id.tv_refund));
        assertEquals(3, open(closed, 0).getIntExtra("tag", 0));
        // A refunded closed row starts nothing and shows a toast instead.
        assertEquals(null, open(closed, 1));
        assertEquals("该订单已退票,不能查看二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingDownReloadsAndPullingUpAppendsTheNextPage() throws Exception {
        String token = logIn(newUser(), "pass123");
        OrderActivity orders = openOrders();
        View unpaidTab = tab(orders, UnPaidOrderFragment.class);
        // A new user has no orders, so the unpaid tab is empty and shows its empty marker.
        list(unpaidTab, 0);
        assertEquals(View.VISIBLE, unpaidTab.findViewById(R.id.tv_none).getVisibility());

        for (int i = 0; i < 11; i++) {
            // Eleven unpaid orders, one more than a page, created on the server after the list
            // loaded.
            createOrder(token, 101, 102);
        }
        View refresh = unpaidTab.findViewById(R.id.main_pull_refresh_view);
        // Pulling down reloads the first page, which holds ten of the eleven.
        drag(refresh, 100, 400);
        ListView unpaid = list(unpaidTab, 10);
        assertEquals(View.INVISIBLE, unpaidTab.findViewById(R.id.tv_none).getVisibility());

        pullUpPastAnOutage(unpaidTab, unpaid);
        // Row index 10 is the eleventh and last order, so the next pull up finds nothing more and
        // the count stays 11.
        unpaid.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        drag(refresh, 400, 100);
        waitForToast("没有更多未支付订单");
        assertEquals(11, unpaid.getAdapter().getCount());
    }

    @Test
    public void aServerOutageKeepsTheSessionAndAPullLoadsTheListLater() throws Exception {
        String token = logIn("sampleuser", "sample123");
        // The outage starts before the screen opens, so the first load of each tab fails.
        server.outage("/api/order");
        OrderActivity orders = openOrders();
        View paidTab = tab(orders, PaidOrderFragment.class);
        waitForToast("网络错误,请检查网络");
        assertFalse(orders.isFinishing());
        assertEquals(null, shadowOf(orders).getNextStartedActivity());
        // A server failure leaves the screen open, starts no login and keeps the token.
        assertEquals(token, AppUtils.getToken(orders));

        server.outage();
        // Each pair is a tab and its row count once the service is back: 2 paid, 1 unpaid and 2
        // closed for the sample account.
        for (Object[] tab : new Object[][] {{paidTab, 2}, {tab(orders, UnPaidOrderFragment.class), 1},
                {tab(orders, ClosedFragment.class), 2}}) {
            drag(((View) tab[0]).findViewById(R.id.main_pull_refresh_view), 400, 100);
            list((View) tab[0], (Integer) tab[1]);
        }
    }

    @Test
    public void aFailedLaterPageIsLoadedByTheNextPullWithItsTicketCount() throws Exception {
        String token = logIn(newUser(), "pass123");
        for (int i = 0; i < 22; i++) {
            int id = createOrder(token, 101, 102).getInt("id");
            server.markPaid(id);
            // Even i from 0 to 20 refunds 11 of the 22 paid orders.
            if (i % 2 == 0) {
                call("POST", "http://service.example/api/order/" + id + "/refund", "token=" + token);
            }
        }
        OrderActivity orders = openOrders();
        for (View tab : new View[] {tab(orders, PaidOrderFragment.class), tab(orders, ClosedFragment.class)}) {
            ListView list = list(tab, 10);
            pullUpPastAnOutage(tab, list);
            // The row loaded by the retried pull still shows its ticket count.
            assertEquals("1张", row(list, 10, R.id.tv_ticket_number));
        }
    }

    @Test
    public void aRefusedTokenGoesToLogin() {
        AppUtils.setToken(RuntimeEnvironment.getApplication(), "refused");
        OrderActivity orders = openOrders();
        next(orders, LoginActivity.class);
        assertEquals("token已过期,请重新登录", ShadowToast.getTextOfLatestToast());
        // Unlike the outage case, a refused token finishes the orders screen.
        assertTrue(orders.isFinishing());
    }

    @Test
    public void theTicketOfAPaidOrderShowsItsQrCodeAndUseTimes() throws Exception {
        logIn("sampleuser", "sample123");
        OrderActivity orders = openOrders();
        ListView paid = list(tab(orders, PaidOrderFragment.class), 2);
        CoreActivity core = start(CoreActivity.class, open(paid, 0));
        // The expected QR text is the second ticket of the first paid order, read from the
        // server's PAYED orders for the token.
        String content = new JSONObject(orders(AppUtils.getToken(orders), "PAYED"))
                .getJSONObject("page").getJSONArray("content").getJSONObject(0).getJSONArray("tickets")
                .getJSONObject(1).getString("content");
        assertEquals(content, qrText((ImageView) core.findViewById(R.id.iv_ticket)));
        assertEquals("购票时间:2026-12-02 08:10:30", text(core, R.id.tv_pay_time));
        assertEquals("已使用车票1张,使用时间为", text(core, R.id.tv_usedNum));
        assertEquals("2026-12-02 09:00:00", text(core, R.id.tv_used1));
        // For a paid order the return button stays enabled; for the closed one below it reads
        // closed and is disabled.
        assertTrue(core.findViewById(R.id.bt_return).isEnabled());

        ListView closed = list(tab(orders, ClosedFragment.class), 2);
        CoreActivity closedTicket = start(CoreActivity.class, open(closed, 0));
        assertEquals("已关闭", text(closedTicket, R.id.bt_return));
        assertFalse(closedTicket.findViewById(R.id.bt_return).isEnabled());
        assertEquals("2026-12-05 18:30:00", text(closedTicket, R.id.tv_used1));
    }
}
