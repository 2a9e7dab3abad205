/*
 * Shows a paged, pull-to-refresh list of paid orders (orderStatus PAYED), ten per page, and opens
 * the order detail screen when a row is tapped. loadPaidOrders fetches page 1, replaces the
 * tickets list and builds a fresh TicketAdapter. A footer pull calls loadMorePaidOrders, which
 * appends the next page to tickets and notifies the adapter. Both methods share pageIndex: header
 * pulls and onStart reset it to 1, footer pulls increment it before the request, and failures roll
 * it back. A 401 on the first-page request ends the session through an "ExitApp" broadcast and
 * LoginActivity.
 */
package com.tordano.netticket.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.tordano.netticket.activity.CoreActivity;
import com.tordano.netticket.activity.LoginActivity;
import com.tordano.netticket.adapter.TicketAdapter;
import com.tordano.netticket.application.CApplication;
import com.tordano.netticket.bean.TicketInfo;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is registered as both the header and the footer listener on refreshView, so a pull from
 * either end arrives at onHeaderRefresh or onFooterRefresh below.
 */
public class PaidOrderFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
	PullToRefreshView.OnFooterRefreshListener{
	

	private ListView listView;
	/**
	 * Holds the row data in list order, and the click handler indexes it by ListView position.
	 * Each first-page load replaces it and each load-more grows it.
	 */
	private List<TicketInfo> tickets;
	/**
	 * The 1-based number of the last page requested; a failed load-more decrements it so the same
	 * page is asked for again.
	 */
	private int pageIndex;
	private PullToRefreshView refreshView;
	private TicketAdapter adapter;
	private View rootView;
	/**
	 * Set to the application instance in onCreate; it is used for the logout broadcast, the login
	 * intent and the parse-error toast.
	 */
	private Context context;
	/**
	 * Made visible when the first page comes back with no orders, and hidden otherwise.
	 */
	private TextView emptyView;

	private LayoutInflater inflater;

	private ViewGroup container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = CApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		rootView = inflater.inflate(R.layout.fragment_paid_order, container, false);
		listView = (ListView) rootView.findViewById(R.id.xListView);
		refreshView = (PullToRefreshView) rootView.findViewById(R.id.main_pull_refresh_view);
		emptyView = (TextView) rootView.findViewById(R.id.tv_none);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// Shows the loading indicator and requests page 1. Every callback branch of loadPaidOrders
		// calls dismissLoading, so the indicator is hidden whether the request succeeds or fails.
		AppUtils.showLoading(getActivity());
		pageIndex = 1;
		loadPaidOrders();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TicketInfo info = tickets.get(position);
				// Copies the order's counts, station names and ids, use times and content into
				// extras, and sets "tag" to 1 on this paid-order path.
				Intent intent = new Intent(getActivity(),CoreActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("number", info.getCount());
				bundle.putInt("usedNum", info.getUsedCount());
				bundle.putInt("amount", info.getAmount());
				bundle.putString("orderId", info.getOrderId());
				bundle.putString("ticketId", info.getTicketId());
				// The detail screen gets this value under "payTime"; TicketInfo holds it as its
				// create time, which the parser fills from the JSON "payTime" field.
				bundle.putString("payTime", info.getCreateTime());
				bundle.putString("useTime1", info.getUseTime1());
				bundle.putString("useTime2", info.getUseTime2());
				bundle.putString("useTime3", info.getUseTime3());
				bundle.putString("start", info.getStartStation());
				bundle.putString("end", info.getEndStation());
				bundle.putString("startStationId", info.getStartStationId());
				bundle.putString("endStationId", info.getEndStationId());
				bundle.putString("content", info.getContent());
				intent.putExtras(bundle);
				intent.putExtra("tag", 1);
				startActivity(intent);
			}
		});
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloads page 1 each time the fragment starts, for example when coming back from the
		// detail screen. On first display it runs right after the load that onCreateView started.
		AppUtils.showLoading(getActivity());
		pageIndex = 1;
		loadPaidOrders();
	}

	@Override
	@Deprecated
	public void onFooterRefresh(PullToRefreshView pullRefreshView) {
		// 首页尚未加载成功时没有可追加的列表,重新加载首页
		if (adapter == null) {
			onHeaderRefresh(pullRefreshView);
			return;
		}
		// When offline, no request is sent, but both indicators are still completed so the pull
		// spinner does not stay visible.
		if (AppUtils.checkNetwork(getContext())) {
			// Incremented before the request so loadMorePaidOrders asks for the next page (1 → 2
			// after the first page); its failure paths undo this.
			pageIndex++;
			loadMorePaidOrders();
		}else {
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	@Deprecated
	public void onHeaderRefresh(PullToRefreshView pullRefreshView) {
		if (AppUtils.checkNetwork(getContext())) {
			// A header pull always restarts at page 1 and rebuilds the whole list, which drops any
			// pages appended by footer pulls.
			pageIndex = 1;
			loadPaidOrders();
		}else {
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取第一页已支付订单;
	 */
	private View loadPaidOrders() {
		// Posts the token, the page, a page size of 10 and status PAYED as form parameters; the
		// reply is handled asynchronously by the handler below.
		RequestParams rp = new RequestParams();
		rp.put("token", AppUtils.getToken(getActivity()));
		rp.put("pageIndex", pageIndex + "");
		rp.put("pageSize", "10");
		rp.put("orderStatus", "PAYED");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.ticketing.example/api/order", rp, new AsyncHttpResponseHandler() {
			
			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error,
					String content) {
				// Every failure hides the loading indicator first, even when the fragment is
				// already detached and the rest of the handler is skipped.
				error.printStackTrace();
				AppUtils.dismissLoading();
				// A null activity means the fragment was detached before the reply arrived, so
				// toasts, view updates and startActivity are skipped.
				if (getActivity() == null) {
					return;
				}
				// Only 401 is treated as an expired token; any other failure status shows a
				// network-error toast and stops both spinners.
				if (statusCode != 401) {
					AppUtils.showToast(getActivity(), "网络错误,请检查网络");
					refreshView.onHeaderRefreshComplete();
					refreshView.onFooterRefreshComplete();
					return;
				}
				AppUtils.showToast(getActivity(), "token已过期,请重新登录");
				// In this order, it broadcasts "ExitApp" through the application context, opens
				// LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, and finishes the host activity.
				Intent exitIntent = new Intent();
				exitIntent.setAction("ExitApp");
				context.sendBroadcast(exitIntent);
				Intent intent = new Intent(context, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				PaidOrderFragment.this.getActivity().finish();
			}

			@Override
			@Deprecated
			public void onSuccess(int statusCode,String content) {
				// Only status 200 is parsed. For any other status the else branch just hides the
				// indicator and leaves the list and spinners unchanged.
				if (statusCode == 200) {
					System.out.println(content);
					// A new list takes the place of the old one, so a header refresh shows exactly
					// the page that was returned.
					tickets = new ArrayList<TicketInfo>();
					try {
						JSONObject jo = new JSONObject(content);
						// Expects {"page":{"content":[order, ...]}}. A missing key or a wrong type
						// throws JSONException, and the catch below then shows a failure toast and
						// completes both spinners.
						JSONObject page = jo.getJSONObject("page");
						JSONArray tickets_page = page.getJSONArray("content");
						for (int i = 0; i < tickets_page.length(); i++) {
							JSONObject ticket = tickets_page.getJSONObject(i);
							TicketInfo t = new TicketInfo();
							t.setOrderId(ticket.getString("orderId"));
							t.setCreateTime(ticket.getString("payTime"));
							t.setTicketId(ticket.getInt("id") + "");
							t.setStartStation(ticket.getJSONObject("startStation").getString("chineseName"));
							t.setEndStation(ticket.getJSONObject("endStation").getString("chineseName"));
							t.setStartStationId(ticket.getJSONObject("startStation").getString("stationId"));
							t.setEndStationId(ticket.getJSONObject("endStation").getString("stationId"));
							t.setAmount(ticket.getInt("amount"));
							t.setCount(ticket.getInt("count"));
							JSONArray ts = ticket.getJSONArray("tickets");
							int usedCount =0;
							int unusedCount = 0;
							int refundCount = 0;
							// Counts the order's tickets by status: REFUND, USED and CREATE each
							// raise their own count, and any other status is ignored. Use times
							// fill only three slots, chosen by array index 0 to 2, so a USED
							// ticket at index 3 or later is counted but its time is not kept.
							// Content comes from the last USED ticket in the first three or the
							// last CREATE ticket. Example: [USED, REFUND, CREATE] gives used 1,
							// refund 1 and unused 1, with useTime1 from index 0 and content from
							// index 2.
							for (int j = 0; j < ts.length(); j++) {
								if (ts.getJSONObject(j).getString("ticketStatus").equals("REFUND")) {
									refundCount++;
								}
								else if(ts.getJSONObject(j).getString("ticketStatus").equals("USED")){
									// The slot follows the array index, not the order of used
									// tickets: for [REFUND, USED], only useTime2 is set.
									if (j == 0) {
										t.setUseTime1(ts.getJSONObject(j).getString("useTime"));
										t.setContent(ts.getJSONObject(j).getString("content"));
									}
									if (j == 1) {
										t.setUseTime2(ts.getJSONObject(j).getString("useTime"));
										t.setContent(ts.getJSONObject(j).getString("content"));
									}
									if (j==2) {
										t.setUseTime3(ts.getJSONObject(j).getString("useTime"));
										t.setContent(ts.getJSONObject(j).getString("content"));
									}
									usedCount++;
								}
								else if (ts.getJSONObject(j).getString("ticketStatus").equals("CREATE")) {
									unusedCount++;
									t.setContent(ts.getJSONObject(j).getString("content"));
								}
							}
							t.setRefundCount(refundCount);
							t.setUnusedCount(unusedCount);
							t.setUsedCount(usedCount);
							tickets.add(t);
						}
						// The UI is updated only while the fragment is attached. A new adapter is
						// built because tickets now refers to a different list object than the one
						// the old adapter was built from.
						if (getActivity() != null) {
							if (tickets.size() == 0) {
								emptyView.setVisibility(View.VISIBLE);
							}else {
								emptyView.setVisibility(View.INVISIBLE);	
							}
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
							adapter = new TicketAdapter(getActivity(),tickets);
							adapter.notifyDataSetChanged();
							listView.setAdapter(adapter);
							AppUtils.dismissLoading();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AppUtils.dismissLoading();
						AppUtils.showToast(context, "订单加载失败");
						refreshView.onHeaderRefreshComplete();
						refreshView.onFooterRefreshComplete();
					}
				}else {
					AppUtils.dismissLoading();
					System.out.println(statusCode+"");
				}
				// Runs on every success path, so the indicator is hidden even when the fragment is
				// detached or the status is not 200.
				AppUtils.dismissLoading();
			}
		});
		return rootView;

	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Hides any loading indicator still showing when the fragment stops, because replies can
		// arrive after it has left the screen.
		AppUtils.dismissLoading();
	}
	
	/**
	 * 加载更多订单;
	 */
	private void loadMorePaidOrders() {
		// Sends the same request as loadPaidOrders, but for the already-incremented pageIndex, and
		// appends the results rather than replacing the list.
		RequestParams rp = new RequestParams();
		rp.put("token", AppUtils.getToken(getActivity()));
		rp.put("pageIndex", pageIndex+"");
		rp.put("pageSize", "10");
		rp.put("orderStatus", "PAYED");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.ticketing.example/api/order", rp, new AsyncHttpResponseHandler() {
			
			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error,
					String content) {
				error.printStackTrace();
				AppUtils.dismissCustomDialog();
				// Rolls pageIndex back so the next footer pull asks for the same page again: 2
				// becomes 3 for the request, the request fails, and it returns to 2. This handler
				// shows no toast and does not check for 401.
				pageIndex--;
				refreshView.onFooterRefreshComplete();
			}

			@Override
			@Deprecated
			public void onSuccess(int statusCode, String content) {
				if (statusCode == 200) {
					List<TicketInfo> list = new ArrayList<TicketInfo>();
					try {
						JSONObject jo = new JSONObject(content);
						JSONObject page = jo.getJSONObject("page");
						JSONArray tickets_page = page.getJSONArray("content");
						for (int i = 0; i < tickets_page.length(); i++) {
							JSONObject ticket = tickets_page.getJSONObject(i);
							TicketInfo t = new TicketInfo();
							t.setOrderId(ticket.getString("orderId"));
							t.setTicketId(ticket.getInt("id")+"");
							JSONArray ts = ticket.getJSONArray("tickets");
							t.setStartStation(ticket.getJSONObject("startStation").getString("chineseName"));
							t.setEndStation(ticket.getJSONObject("endStation").getString("chineseName"));
							t.setStartStationId(ticket.getJSONObject("startStation").getString("stationId"));
							t.setEndStationId(ticket.getJSONObject("endStation").getString("stationId"));
							t.setAmount(ticket.getInt("amount"));
							int usedCount =0;
							int unusedCount = 0;
							int refundCount = 0;
							// Counts statuses the same way as the first-page parser. Here the slot
							// checks are chained with else-if, which gives the same result because
							// j has one value per pass.
							for (int j = 0; j < ts.length(); j++) {
								if (ts.getJSONObject(j).getString("ticketStatus").equals("REFUND")) {
									refundCount ++;
								}
								else if(ts.getJSONObject(j).getString("ticketStatus").equals("USED")){
									if (j == 0) {
										t.setUseTime1(ts.getJSONObject(j).getString("useTime"));
										t.setContent(ts.getJSONObject(j).getString("content"));
									}else if (j == 1) {
										t.setUseTime2(ts.getJSONObject(j).getString("useTime"));
										t.setContent(ts.getJSONObject(j).getString("content"));
									}else if (j==2) {
										t.setUseTime3(ts.getJSONObject(j).getString("useTime"));
										t.setContent(ts.getJSONObject(j).getString("content"));
									}
									usedCount++;
								}
								else if (ts.getJSONObject(j).getString("ticketStatus").equals("CREATE")) {
									unusedCount++;
									t.setContent(ts.getJSONObject(j).getString("content"));
								}
							}
							t.setCreateTime(ticket.getString("payTime"));
							t.setRefundCount(refundCount);
							t.setUnusedCount(unusedCount);
							t.setUsedCount(usedCount);
							t.setCount(ticket.getInt("count"));
							list.add(t);
						}
						// An empty page shows a "no more" toast and adds no rows; otherwise
						// tickets grows and the adapter is notified.
						if (getActivity() != null) {
							if (list.size() == 0) {
								AppUtils.showToast(getActivity(), "没有更多车票信息");
							}
							tickets.addAll(list);
							adapter.notifyDataSetChanged();
							AppUtils.dismissCustomDialog();
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AppUtils.dismissCustomDialog();
						// A parse failure undoes the page increment just as a network failure
						// does, but only the footer spinner is completed.
						pageIndex--;
						refreshView.onFooterRefreshComplete();
					}
				}else {
					AppUtils.dismissCustomDialog();
				}
				AppUtils.dismissCustomDialog();
			}
		});
	}
	
}
