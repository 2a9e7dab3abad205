/*
 * Shows project news in a pull-to-refresh list, eight items per page, loaded from a REST endpoint.
 * loadNews fetches the first page, replaces newsItems and installs a new adapter. loadMoreNews
 * fetches page pageIndex, appends it to newsItems and notifies the existing adapter. A header pull
 * resets to page 1, and a footer pull advances the page, or reloads page 1 when no adapter exists
 * yet. Tapping an item opens its newsUrl in WebNewsActivity if the network check passes.
 */
package com.tordano.netticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordano.netticket.R;
import com.tordano.netticket.adapter.NewsAdapter;
import com.tordano.netticket.application.CApplication;
import com.tordano.netticket.bean.NewsInfo;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工程聚焦显示
 * 
 */
public class EngineeringActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/** 定义控件变量 */
	private ListView newsListView;
	private Button backButton, homeButton;
	private PullToRefreshView refreshView;
	private TextView titleView;
	private NewsAdapter adapter;

	/** 服务器返回数据变量 */
	private List<NewsInfo> newsItems;
	/**
	 * The 1-based page most recently requested by loadMoreNews. It is rolled back when that
	 * request fails, so the next footer pull asks for the same page again.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the custom title bar to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 使用自定义标题栏
		setContentView(R.layout.activity_engineering);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar); // 设置标题栏

		/** 初始化控件 */
		backButton = (Button) findViewById(R.id.bt_back);
		homeButton = (Button) findViewById(R.id.home);
		titleView = (TextView) findViewById(R.id.title);
		homeButton.setVisibility(View.INVISIBLE);
		titleView.setText("工程聚焦");
		newsListView = (ListView) findViewById(R.id.lv_news);
		refreshView = (PullToRefreshView) findViewById(R.id.news_pull_refresh_view);
		// This activity handles both pull directions.
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		/** 加载新闻 */
		loadNews();

		/** 设置事件监听器 */
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 加载新闻
	 */
	@Deprecated
	private void loadNews() {
		showLoading();

		// The URL always requests page 1 with size 8, whatever pageIndex holds.
		StringRequest request = new StringRequest(
				"http://www.transit.example/transitrest/rest/project?pageIndex=1&pageSize=8",
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				parseNews(response);
			}

			/**
			 * 解析新闻
			 * 
			 * @param response
			 */
			protected void parseNews(String response) {
				Log.i("NEWSACTIVITY", "onSuccess: " + response);
				// A fresh list replaces the old one, so a header refresh drops any appended pages.
				newsItems = new ArrayList<NewsInfo>();
				try {
					JSONArray newsArray = new JSONObject(response)
							.getJSONArray("news");

					for (int i = 0; i < newsArray.length(); i++) {
						NewsInfo news = new NewsInfo();
						JSONObject jsonObject = newsArray.getJSONObject(i);

						// The author is the same fixed text for every item. The other fields are
						// read with getString, which throws JSONException on a missing key and
						// discards the whole page.
						news.setAuthor("示例出行");
						news.setTime(jsonObject.getString("createTime"));
						news.setImghtml(jsonObject.getString("imgUrl"));
						news.setHtml(jsonObject.getString("newsUrl"));
						news.setTitle(jsonObject.getString("title"));

						newsItems.add(news);
					}

					adapter = new NewsAdapter(EngineeringActivity.this,
							newsItems);
					newsListView.setAdapter(adapter);
					// The listener looks up newsItems at click time, so items appended later by
					// loadMoreNews can be opened too.
					newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// When the network check fails, the tap does nothing.
							if (AppUtils.checkNetwork(EngineeringActivity.this)) {
								Intent intent = new Intent(
										EngineeringActivity.this,
										WebNewsActivity.class);
								intent.putExtra("url",
										newsItems.get(position).getHtml());
								startActivity(intent);
							}

						}
					});

					dismissLoading();
					// Both completion calls run because either a header or a footer pull may have
					// started this load.
					refreshView.onHeaderRefreshComplete();
					refreshView.onFooterRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissLoading();
					AppUtils.showToast(EngineeringActivity.this, "新闻加载失败");
					refreshView.onHeaderRefreshComplete();
					refreshView.onFooterRefreshComplete();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				AppUtils.showToast(EngineeringActivity.this, "网络错误");
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
			}
		});

		CApplication.requestQueue.add(request);
	}

	/** 这里是下拉刷新的回调方法 */
	@Deprecated
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageIndex = 1;
		// loadNews is asynchronous, so the notify below acts on the old list before the reply
		// arrives. The reply then installs a new adapter.
		loadNews();
		// 首次加载失败时适配器尚未创建
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 这里是上拉加载更多的回调方法 */
	@Deprecated
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 首页加载失败时还没有可追加的列表,重新加载首页
		if (adapter == null) {
			onHeaderRefresh(view);
			return;
		}
		// The page is advanced before the request and decremented again on failure.
		pageIndex += 1;
		loadMoreNews();
	}

	/**
	 * 加载更多新闻
	 */
	@Deprecated
	private void loadMoreNews() {
		showLoading();

		StringRequest request = new StringRequest(
				"http://www.transit.example/transitrest/rest/project?pageIndex="
						+ pageIndex + "&pageSize=8",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseMoreNews(response);
					}

					protected void parseMoreNews(String response) {
						List<NewsInfo> list = new ArrayList<NewsInfo>();
						try {
							JSONArray newsArray = new JSONObject(response)
									.getJSONArray("news");
							for (int i = 0; i < newsArray.length(); i++) {
								NewsInfo news = new NewsInfo();
								JSONObject jsonObject = newsArray.getJSONObject(i);

								news.setAuthor("示例出行");
								news.setTime(jsonObject.getString("createTime"));
								news.setImghtml(jsonObject.getString("imgUrl"));
								news.setHtml(jsonObject.getString("newsUrl"));
								news.setTitle(jsonObject.getString("title"));

								list.add(news);
							}

							// An empty page only shows a toast. pageIndex stays advanced, so the
							// next pull asks for the page after it.
							if (list.size() == 0) {
								AppUtils.showToast(EngineeringActivity.this,
										"没有更多新闻");
							}

							newsItems.addAll(list);
							// The new items go into the shared newsItems list, and
							// notifyDataSetChanged redraws the existing adapter's rows.
							adapter.notifyDataSetChanged();
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
							dismissLoading();
						} catch (JSONException e) {
							e.printStackTrace();
							dismissLoading();
							AppUtils.showToast(EngineeringActivity.this, "新闻加载失败");
							// A JSON failure undoes the page advance so the same page is retried.
							pageIndex--;
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						AppUtils.showToast(EngineeringActivity.this, "没有更多信息");
						// On a network error the page advance is also undone, and both pull
						// indicators are reset.
						pageIndex--;
						refreshView.onFooterRefreshComplete();
						refreshView.onHeaderRefreshComplete();
					}
				});

		CApplication.requestQueue.add(request);
	}

}
