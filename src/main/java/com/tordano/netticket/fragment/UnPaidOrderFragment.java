/*
 * Shows a paged, pull-to-refresh list of unpaid orders (orderStatus CREATE), ten per page, using
 * the paid-order layout, and opens PayActivity for a tapped order. loadUnPaidOrders fetches page
 * 1, replaces orders and builds a new OrderAdapter. Footer pulls call loadMoreUnPaidOrders, which
 * appends the next page to orders and notifies the adapter. pageIndex is shared between them:
 * header pulls reset it to 1, footer pulls increment it first, and failures roll it back. A 401 on
 * the first-page request logs the user out through an "ExitApp" broadcast and LoginActivity.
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
import com.tordano.netticket.activity.LoginActivity;
import com.tordano.netticket.activity.PayActivity;
import com.tordano.netticket.adapter.OrderAdapter;
import com.tordano.netticket.application.CApplication;
import com.tordano.netticket.bean.OrderInfo;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnPaidOrderFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
	PullToRefreshView.OnFooterRefreshListener
{

	private ListView listView;
	/**
	 * Holds rows in ListView order; each first-page load replaces it, load-more extends it, and
	 * the click handler indexes it by position.
	 */
	private List<OrderInfo> orders;
	/**
	 * The 1-based number of the last page requested.
	 */
	private int pageIndex;
	private PullToRefreshView refreshView;
	private OrderAdapter adapter;
	private Context context;
	private TextView emptyView;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = CApplication.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the same layout as the paid-order list, so the same view ids are looked up.
		View rootView = inflater.inflate(R.layout.fragment_paid_order, container, false);
		listView = (ListView) rootView.findViewById(R.id.xListView);
		refreshView = (PullToRefreshView) rootView.findViewById(R.id.main_pull_refresh_view);
		emptyView = (TextView) rootView.findViewById(R.id.tv_none);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		pageIndex = 1;
		// Page 1 is requested only here, not in onStart, and no loading indicator is shown first;
		// returning to the fragment without recreating its view does not reload the list.
		loadUnPaidOrders();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderInfo orderInfo = orders.get(position);
				// Passes the order id, ticket count, amount, numeric id and station names to
				// PayActivity.
				Intent intent = new Intent(getActivity(),PayActivity.class);
				Bundle b = new Bundle();
				b.putString("orderId", orderInfo.getOrderId());
				b.putInt("number", orderInfo.getCount());
				b.putInt("amount", orderInfo.getAmount());
				b.putInt("id", orderInfo.getId());
				b.putString("start", orderInfo.getStartStation());
				b.putString("end", orderInfo.getEndStation());
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	@Deprecated
	public void onFooterRefresh(PullToRefreshView pullRefreshView) {
		// 首页尚未加载成功时没有可追加的列表,重新加载首页
		if (adapter == null) {
			onHeaderRefresh(pullRefreshView);
			return;
		}
		if (AppUtils.checkNetwork(getContext())) {
			// Incremented before the request (1 → 2 after the first page); the failure paths of
			// loadMoreUnPaidOrders decrement it again.
			pageIndex++;
			loadMoreUnPaidOrders();
		}else {
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	@Deprecated
	public void onHeaderRefresh(PullToRefreshView pullRefreshView) {
		// When offline, both indicators are completed without sending a request, so the spinner
		// does not hang.
		if (AppUtils.checkNetwork(getContext())) {
			pageIndex = 1;
			loadUnPaidOrders();
		}else {
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}
	}
	/**
	 * 获取第一页未支付订单;
	 */
	private void loadUnPaidOrders() {
		// Posts the token, the page, a page size of 10 and status CREATE; the reply arrives
		// asynchronously at the handler below.
		RequestParams rp = new RequestParams();
		rp.put("token", AppUtils.getToken(getActivity()));
		rp.put("pageIndex", pageIndex + "");
		rp.put("pageSize", "10");
		rp.put("orderStatus", "CREATE");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.ticketing.example/api/order", rp, new AsyncHttpResponseHandler() {
			
			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error,
					String content) {
				error.printStackTrace();
				AppUtils.dismissCustomDialog();
				// If the fragment is detached, the toasts, view updates and navigation below are
				// skipped.
				if (getActivity() == null) {
					return;
				}
				// Only 401 is treated as an expired session; any other failure shows a
				// network-error toast and stops both spinners.
				if (statusCode != 401) {
					AppUtils.showToast(getActivity(), "网络错误,请检查网络");
					refreshView.onHeaderRefreshComplete();
					refreshView.onFooterRefreshComplete();
					return;
				}
				// Broadcasts "ExitApp" through the application context, opens LoginActivity with
				// FLAG_ACTIVITY_CLEAR_TOP, and finishes the host activity.
				AppUtils.showToast(getActivity(), "token已过期,请重新登录");
				Intent exitIntent = new Intent();
				exitIntent.setAction("ExitApp");
				context.sendBroadcast(exitIntent);
				Intent intent = new Intent(context, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				UnPaidOrderFragment.this.getActivity().finish();
			}

			@Override
			@Deprecated
			public void onSuccess(int statusCode, String content) {
				if (statusCode == 200) {
					// A new list replaces the old one. If parsing throws partway through, the
					// catch shows a toast and the adapter is not rebuilt.
					orders = new ArrayList<OrderInfo>();
					try {
						JSONObject jo = new JSONObject(content);
						// Expects {"page":{"content":[order, ...]}}. Each order needs orderId, id,
						// amount, orderTime, count and startStation/endStation with chineseName;
						// anything missing throws JSONException.
						JSONObject page = jo.getJSONObject("page");
						JSONArray tickets_page = page.getJSONArray("content");
						for (int i = 0; i < tickets_page.length(); i++) {
							JSONObject ticket = tickets_page.getJSONObject(i);
							OrderInfo o = new OrderInfo();
							o.setOrderId(ticket.getString("orderId"));
							o.setId(ticket.getInt("id"));
							o.setAmount(ticket.getInt("amount"));
							o.setStartStation(ticket.getJSONObject("startStation").getString("chineseName"));
							o.setEndStation(ticket.getJSONObject("endStation").getString("chineseName"));
							o.setAmount(ticket.getInt("amount"));
							// The create time here comes from "orderTime", whereas the paid list
							// takes it from "payTime".
							o.setCreateTime(ticket.getString("orderTime"));
							o.setCount(ticket.getInt("count"));
							orders.add(o);
						}
						if (getActivity() != null) {
							if (orders.size() == 0) {
								emptyView.setVisibility(View.VISIBLE);
							}else {
								emptyView.setVisibility(View.INVISIBLE);	
							}
							// A new adapter is built because orders now refers to a new list
							// object.
							adapter = new OrderAdapter(getActivity(),orders);
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
							adapter.notifyDataSetChanged();
							listView.setAdapter(adapter);
							AppUtils.dismissCustomDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AppUtils.dismissCustomDialog();
						AppUtils.showToast(context, "订单加载失败");
						refreshView.onHeaderRefreshComplete();
						refreshView.onFooterRefreshComplete();
					}
				}else {
					// A reply other than 200 only dismisses the dialog; the list and spinners are
					// left as they were.
					AppUtils.dismissCustomDialog();
					System.out.println(statusCode+"");
				}
				AppUtils.dismissCustomDialog();
			}
		});
	}

	/**
	 * 加载更多订单;
	 */
	private void loadMoreUnPaidOrders() {
		RequestParams rp = new RequestParams();
		rp.put("token", AppUtils.getToken(getActivity()));
		rp.put("pageIndex", pageIndex+"");
		rp.put("pageSize", "10");
		rp.put("orderStatus", "CREATE");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.ticketing.example/api/order", rp, new AsyncHttpResponseHandler() {
			
			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error,
					String content) {
				error.printStackTrace();
				AppUtils.dismissCustomDialog();
				// Rolls pageIndex back so the next footer pull retries this page: 2 becomes 3 for
				// the request, the request fails, and it returns to 2. This handler shows no toast
				// and does not handle 401.
				pageIndex--;
				refreshView.onFooterRefreshComplete();
			}

			@Override
			@Deprecated
			public void onSuccess(int statusCode, String content) {
				if (statusCode == 200) {
					List<OrderInfo> list = new ArrayList<OrderInfo>();
					try {
						JSONObject jo = new JSONObject(content);
						JSONObject page = jo.getJSONObject("page");
						JSONArray tickets_page = page.getJSONArray("content");
						for (int i = 0; i < tickets_page.length(); i++) {
							JSONObject ticket = tickets_page.getJSONObject(i);
							OrderInfo o = new OrderInfo();
							o.setOrderId(ticket.getString("orderId"));
							o.setId(ticket.getInt("id"));
							o.setCreateTime(ticket.getString("orderTime"));
							o.setCount(ticket.getInt("count"));
							o.setAmount(ticket.getInt("amount"));
							o.setStartStation(ticket.getJSONObject("startStation").getString("chineseName"));
							o.setEndStation(ticket.getJSONObject("endStation").getString("chineseName"));
							list.add(o);
						}
						if (getActivity() != null) {
							// An empty page adds a toast; the rows, if any, are appended and the
							// adapter is notified either way.
							if (list.size() == 0) {
								AppUtils.showToast(getActivity(), "没有更多未支付订单");
							}
							orders.addAll(list);
							adapter.notifyDataSetChanged();
							AppUtils.dismissCustomDialog();
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AppUtils.dismissCustomDialog();
						// A parse failure undoes the increment just as a network failure does;
						// only the footer spinner is completed.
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
