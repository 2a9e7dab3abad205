/*
 * Shows a paged list of orders in CLOSE status, fetched by POST from the order API, with pull-down
 * to reload page 1 and pull-up to append the next page. onStart and onHeaderRefresh reset
 * pageIndex to 1 and call loadOrders, which replaces the shared orders list and builds a new
 * RefundAdapter. onFooterRefresh increments pageIndex, and loadMoreOrders appends into that list
 * and notifies the adapter, rolling the index back on HTTP failure or a JSON error. Both parsers
 * tally each order's tickets by status. Tapping a row with at least one used ticket opens
 * CoreActivity with the order's details, and a 401 on a first-page load sends the user to
 * LoginActivity.
 */
package com.tordano.netticket.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tordano.netticket.R;
import com.tordano.netticket.adapter.RefundAdapter;
import com.tordano.netticket.activity.CoreActivity;
import com.tordano.netticket.activity.LoginActivity;
import com.tordano.netticket.application.CApplication;
import com.tordano.netticket.bean.RefundInfo;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已关闭订单列表Fragment
 */
public class ClosedFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private View rootView;
    private Context appContext;
    /**
     * Every load path calls onHeaderRefreshComplete and/or onFooterRefreshComplete on this view to
     * end the pull gesture, including the no-network branches.
     */
    private PullToRefreshView refreshView;
    private ListView listView;
    private TextView emptyView;

    /**
     * Stays null until the first successful page-1 load; onFooterRefresh treats null as "nothing
     * to append to" and reloads page 1 instead.
     */
    private RefundAdapter adapter;

    /**
     * 1-based page number sent as pageIndex; reset to 1 by onStart and header refresh, incremented
     * before each load-more and decremented when that load fails.
     */
    private int pageIndex;


    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public ClosedFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context outlives the hosting activity; it is used for the ExitApp broadcast,
        // the login intent and the parse-error toast.
        appContext = CApplication.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the fragment_paid_order layout, which must contain the xListView,
        // main_pull_refresh_view and tv_none ids looked up below.
        rootView = inflater.inflate(R.layout.fragment_paid_order, container, false);
        listView = (ListView) rootView.findViewById(R.id.xListView);
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.main_pull_refresh_view);
        emptyView = (TextView) rootView.findViewById(R.id.tv_none);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        // The row position indexes straight into the orders field, so the list must be the one the
        // current adapter displays.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RefundInfo info = orders.get(position);
                // usedCount counts tickets whose status was USED; for tickets [REFUND, CREATE] it
                // is 0, so a toast is shown instead of opening the ticket screen.
                if (info.getUsedCount() < 1) {
                    AppUtils.showToast(getActivity(), "该订单已退票,不能查看二维码");
                } else {
                    Intent intent = new Intent(getActivity(), CoreActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("number", info.getCount());
                    bundle.putInt("amount", info.getAmount());
                    bundle.putString("orderId", info.getOrderId());
                    // The numeric id is turned into a string by concatenating it with an empty
                    // string.
                    bundle.putString("ticketId", info.getId() + "");
                    bundle.putString("payTime", info.getPayTime());
                    bundle.putString("start", info.getStartStation());
                    bundle.putString("end", info.getEndStation());
                    bundle.putString("content", info.getContent());
                    bundle.putString("startStationId", info.getStartStationId());
                    bundle.putString("endStationId", info.getEndStationId());
                    // A use time is only set when the ticket at index 0, 1 or 2 was USED;
                    // otherwise the getter is null and the key is left out of the bundle.
                    if (info.getUseTime1() != null) {
                        bundle.putString("useTime1", info.getUseTime1());
                    }
                    if (info.getUseTime2() != null) {
                        bundle.putString("useTime2", info.getUseTime2());
                    }
                    if (info.getUseTime3() != null) {
                        bundle.putString("useTime3", info.getUseTime3());
                    }
                    intent.putExtras(bundle);
                    // Added after putExtras, so it joins the same extras as the bundle's keys.
                    intent.putExtra("tag", 3);
                    startActivity(intent);
                }
            }
        });
        return rootView;
    }

    /**
     * Null before the first load; loadOrders replaces it with a new list, and loadMoreOrders adds
     * to it in place.
     */
    private List<RefundInfo> orders;

    @Deprecated
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // 首页尚未加载成功时没有可追加的列表,重新加载首页
        if (adapter == null) {
            onHeaderRefresh(view);
            return;
        }
        // The page is advanced before the request; loadMoreOrders undoes this if the request or
        // the parsing fails. Without network, pageIndex is left unchanged and only the gestures
        // are ended.
        if (AppUtils.checkNetwork(getContext())) {
            pageIndex++;
            loadMoreOrders();
        } else {
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }
    }

    @Deprecated
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting to page 1 happens only when a network is available; otherwise the current list
        // and pageIndex are kept.
        if (AppUtils.checkNetwork(getContext())) {
            pageIndex = 1;
            loadOrders();
        } else {
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        System.out.println("退出");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the fragment starts, for example when returning from CoreActivity, so
        // any appended pages are dropped and page 1 is fetched again.
        pageIndex = 1;
        loadOrders();
    }


    /**
     * Fetches page pageIndex, normally 1, and on success rebuilds the list and adapter from
     * scratch.
     */
    private void loadOrders() {
        RequestParams params = new RequestParams();
        params.put("token", AppUtils.getToken(getActivity()));
        params.put("pageIndex", "" + pageIndex);
        // The page size is fixed at 10 in both loaders; it must stay equal so that page numbers
        // map to the same offsets.
        params.put("pageSize", "10");
        params.put("orderStatus", "CLOSE");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.netticket.example/api/order", params, new AsyncHttpResponseHandler() {

            @Deprecated
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // The loading indicator is dismissed before the attachment check, so it closes
                // even if the fragment is already detached.
                error.printStackTrace();
                AppUtils.dismissLoading();
                if (getActivity() == null) {
                    return;
                }
                // Any status other than 401 is reported as a network error. A 401 is treated as an
                // expired token and leads to a forced re-login.
                if (statusCode != 401) {
                    AppUtils.showToast(getActivity(), "网络错误,请检查网络");
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                    return;
                }
                AppUtils.showToast(getActivity(), "token已过期,请重新登录");
                Intent intent = new Intent();
                intent.setAction("ExitApp");
                // Receivers registered for the ExitApp action get this broadcast before
                // LoginActivity is started.
                appContext.sendBroadcast(intent);
                Intent i = new Intent(appContext, LoginActivity.class);
                // CLEAR_TOP plus finishing the current activity leaves LoginActivity in front.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(i);
                getActivity().finish();
            }

            @Deprecated
            @Override
            public void onSuccess(int statusCode, String content) {
                // Only a 200 response is parsed; other success codes skip straight to the
                // dismissLoading call at the end.
                if (statusCode == 200) {
                    Log.d("CloseFragment", "onSuccess: " + content);
                    // The field is replaced at once, so previously appended pages are discarded as
                    // soon as parsing starts.
                    orders = new ArrayList<>();
                    try {
                        JSONObject obj = new JSONObject(content);
                        // Expects {page:{content:[...]}}, where each order has orderId, id,
                        // payTime, startStation and endStation objects with chineseName and
                        // stationId, count, useTime, amount and tickets. Any missing key throws
                        // JSONException and abandons the whole page.
                        JSONObject page = obj.getJSONObject("page");
                        JSONArray array = page.getJSONArray("content");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            RefundInfo info = new RefundInfo();
                            info.setOrderId(object.getString("orderId"));
                            info.setId(object.getInt("id"));
                            info.setPayTime(object.getString("payTime"));
                            info.setStartStation(object.getJSONObject("startStation").getString("chineseName"));
                            info.setEndStation(object.getJSONObject("endStation").getString("chineseName"));
                            info.setStartStationId(object.getJSONObject("startStation").getString("stationId"));
                            info.setEndStationId(object.getJSONObject("endStation").getString("stationId"));
                            info.setCount(object.getInt("count"));
                            // The order-level useTime field is stored as the refund time.
                            info.setRefundTime(object.getString("useTime"));
                            info.setAmount(object.getInt("amount"));
                            JSONArray tickets = object.getJSONArray("tickets");
                            // Example: tickets [USED, REFUND, CREATE] give used 1, refund 1 and
                            // unused 1, with useTime1 taken from index 0. Statuses other than
                            // these three are counted nowhere.
                            int refundCount = 0, usedCount = 0, unusedCount = 0;
                            for (int j = 0; j < tickets.length(); j++) {
                                if (tickets.getJSONObject(j).getString("ticketStatus").equals("REFUND")) {
                                    refundCount++;
                                } else if (tickets.getJSONObject(j).getString("ticketStatus").equals("USED")) {
                                    // Only indices 0 to 2 record a use time; a USED ticket at
                                    // index 3 or later still counts. Content is overwritten by
                                    // each USED or CREATE ticket, so the last such ticket's
                                    // content wins.
                                    if (j == 0) {
                                        String useTime = tickets.getJSONObject(j).getString("useTime");
                                        info.setContent(tickets.getJSONObject(j).getString("content"));
                                        info.setUseTime1(useTime);
                                    } else if (j == 1) {
                                        String useTime = tickets.getJSONObject(j).getString("useTime");
                                        info.setContent(tickets.getJSONObject(j).getString("content"));
                                        info.setUseTime2(useTime);
                                    } else if (j == 2) {
                                        String useTime = tickets.getJSONObject(j).getString("useTime");
                                        info.setContent(tickets.getJSONObject(j).getString("content"));
                                        info.setUseTime3(useTime);
                                    }
                                    usedCount++;
                                } else if (tickets.getJSONObject(j).getString("ticketStatus").equals("CREATE")) {
                                    unusedCount++;
                                    info.setContent(tickets.getJSONObject(j).getString("content"));
                                }
                            }
                            info.setRefundCount(refundCount);
                            info.setUnusedCount(unusedCount);
                            info.setUsedCount(usedCount);
                            orders.add(info);
                        }
                        // Views are touched only while the fragment is still attached; otherwise
                        // the parsed list is kept but nothing is displayed.
                        if (getActivity() != null) {
                            // INVISIBLE rather than GONE keeps the empty-state view's space in the
                            // layout.
                            if (orders.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.INVISIBLE);
                            }
                            // Each page-1 load builds a fresh adapter over the new list and sets
                            // it on the ListView, which resets the scroll position.
                            adapter = new RefundAdapter(getActivity(), orders);

                            refreshView.onHeaderRefreshComplete();
                            refreshView.onFooterRefreshComplete();
                            adapter.notifyDataSetChanged();
                            listView.setAdapter(adapter);
                            AppUtils.dismissLoading();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.dismissLoading();
                        AppUtils.showToast(appContext, "订单加载失败");
                        refreshView.onHeaderRefreshComplete();
                        refreshView.onFooterRefreshComplete();
                    }
                }
                // Runs for every status code, so the loading indicator is closed even when the
                // body is not parsed.
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * Sends the same request as loadOrders with the already-incremented pageIndex, and appends the
     * results instead of replacing them.
     */
    private void loadMoreOrders() {
        RequestParams params = new RequestParams();
        params.put("token", AppUtils.getToken(getActivity()));
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "10");
        params.put("orderStatus", "CLOSE");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.netticket.example/api/order", params, new AsyncHttpResponseHandler() {

            @Deprecated
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // There is no 401 handling here: the page number is rolled back so the next
                // pull-up asks for the same page again, and only the footer gesture is ended.
                error.printStackTrace();
                AppUtils.dismissCustomDialog();
                pageIndex--;
                refreshView.onFooterRefreshComplete();
            }

            @Deprecated
            @Override
            public void onSuccess(int statusCode, String content) {
                if (statusCode == 200) {
                    // This local list shadows the field and is merged into it only after the whole
                    // page has parsed, so a JSON error adds nothing.
                    List<RefundInfo> orders = new ArrayList<>();
                    try {
                        JSONObject obj = new JSONObject(content);
                        JSONObject page = obj.getJSONObject("page");
                        JSONArray array = page.getJSONArray("content");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            RefundInfo info = new RefundInfo();
                            info.setOrderId(object.getString("orderId"));
                            info.setId(object.getInt("id"));
                            info.setPayTime(object.getString("payTime"));
                            info.setOrderId(object.getString("orderId"));
                            info.setCount(object.getInt("count"));
                            info.setRefundTime(object.getString("useTime"));
                            info.setAmount(object.getInt("amount"));
                            info.setStartStation(object.getJSONObject("startStation").getString("chineseName"));
                            info.setEndStation(object.getJSONObject("endStation").getString("chineseName"));
                            info.setStartStationId(object.getJSONObject("startStation").getString("stationId"));
                            info.setEndStationId(object.getJSONObject("endStation").getString("stationId"));
                            JSONArray tickets = object.getJSONArray("tickets");
                            int refundCount = 0, usedCount = 0, unusedCount = 0;
                            for (int j = 0; j < tickets.length(); j++) {
                                if (tickets.getJSONObject(j).getString("ticketStatus").equals("REFUND")) {
                                    refundCount++;
                                } else if (tickets.getJSONObject(j).getString("ticketStatus").equals("USED")) {
                                    if (j == 0) {
                                        String useTime = tickets.getJSONObject(j).getString("useTime");
                                        info.setContent(tickets.getJSONObject(j).getString("content"));
                                        info.setUseTime1(useTime);
                                    } else if (j == 1) {
                                        String useTime = tickets.getJSONObject(j).getString("useTime");
                                        info.setContent(tickets.getJSONObject(j).getString("content"));
                                        info.setUseTime2(useTime);
                                    } else if (j == 2) {
                                        String useTime = tickets.getJSONObject(j).getString("useTime");
                                        info.setContent(tickets.getJSONObject(j).getString("content"));
                                        info.setUseTime3(useTime);
                                    }
                                    usedCount++;
                                } else if (tickets.getJSONObject(j).getString("ticketStatus").equals("CREATE")) {
                                    unusedCount++;
                                    info.setContent(tickets.getJSONObject(j).getString("content"));
                                }
                            }
                            info.setRefundCount(refundCount);
                            info.setUnusedCount(unusedCount);
                            info.setUsedCount(usedCount);
                            orders.add(info);
                        }
                        // An empty page only shows a "no more orders" toast; the append and notify
                        // still run with no new rows.
                        if (getActivity() != null) {
                            if (orders.size() == 0) {
                                AppUtils.showToast(getActivity(), "没有更多订单信息");
                            }

                            // Appends to the list the current adapter was built with, then
                            // notifies that adapter so the new rows appear.
                            ClosedFragment.this.orders.addAll(orders);
                            adapter.notifyDataSetChanged();
                            AppUtils.dismissCustomDialog();
                            refreshView.onHeaderRefreshComplete();
                            refreshView.onFooterRefreshComplete();
                        }
                    } catch (JSONException e) {
                        // A malformed page is treated like a failed request: the page number is
                        // decremented so the same page is retried.
                        e.printStackTrace();
                        AppUtils.dismissCustomDialog();
                        pageIndex--;
                        refreshView.onFooterRefreshComplete();
                    }
                } else {
                    AppUtils.dismissCustomDialog();
                }
                // Dismisses the custom dialog for every status code, whether or not the body was
                // parsed.
                AppUtils.dismissCustomDialog();
            }
        });
    }

}
