/*
 * Shows a pull-to-refresh list of news items that Volley fetches as JSON, with 8 items per page.
 * onCreate installs the custom title bar, registers this activity for both pull gestures and loads
 * the first page through loadNews, which rebuilds newsList and creates a new adapter. A pull-up
 * goes through onFooterRefresh to loadNextPage, which appends to that same list and notifies the
 * existing adapter. The shared pageIndex is reset to 1 by a pull-down, raised before a next-page
 * request and lowered again when that request fails. Each success, parse-failure and error path
 * shown hides the loading box and ends both refresh states.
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

public class NewsActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {

    /**
     * Backs the adapter and the item-click lookup. A first-page load replaces it with a new list,
     * and a next-page load appends to it, so the click handler always reads the list the adapter
     * currently shows.
     */
    private List<NewsInfo> newsList;
    private NewsAdapter newsAdapter;
    private ListView newsListView;

    private Button backButton;
    private Button homeButton;
    private TextView titleView;

    private PullToRefreshView pullRefreshView;
    /**
     * Number of the last page requested. Example: after load it is 1, a pull-up makes it 2 before
     * page 2 is requested, and if that request fails it drops back to 1, so the next pull-up asks
     * for page 2 again.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView or Android throws; setFeatureInt
        // after it installs the titlebar layout that the home and title views below are looked up
        // from.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_news);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        homeButton = (Button) findViewById(R.id.home);
        titleView = (TextView) findViewById(R.id.title);
        // INVISIBLE hides the home button but keeps its space in the title bar layout.
        homeButton.setVisibility(View.INVISIBLE);
        titleView.setText("新闻资讯");

        backButton = (Button) findViewById(R.id.bt_back);
        newsListView = (ListView) findViewById(R.id.lv_news);
        //下拉刷新视图
        pullRefreshView = (PullToRefreshView) findViewById(R.id.news_pull_refresh_view);
        pullRefreshView.setOnHeaderRefreshListener(this);
        pullRefreshView.setOnFooterRefreshListener(this);
        //先加载新闻
        loadNews();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Deprecated
    private void loadNews() {
        //显示加载框
        showLoading();

        // Volley delivers both listeners on the main thread, so they can update views and fields
        // directly.
        final StringRequest stringRequest = new StringRequest(
                "http://www.transit.example/ggjtrest/rest/comnews?pageIndex=1&pageSize=8",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseNewsResponse(response);
                    }
                    public void parseNewsResponse(String response) {
                        Log.i("NEWSACTIVITY", "onSuccess: " + response);
                        // A new list drops any pages appended earlier, so a pull-down shows only
                        // the first page again.
                        newsList = new ArrayList<>();
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            JSONArray jsonArray = jsonResponse.getJSONArray("news");
                            // getString throws JSONException when any item lacks one of the four
                            // keys, which abandons the whole page into the catch block before an
                            // adapter is built, so the screen keeps what it showed.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NewsInfo newsInfo = new NewsInfo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                newsInfo.setAuthor("示例公司");
                                newsInfo.setTime(jsonObject.getString("createTime"));
                                newsInfo.setImghtml(jsonObject.getString("imgUrl"));
                                newsInfo.setHtml(jsonObject.getString("newsUrl"));
                                newsInfo.setTitle(jsonObject.getString("title"));
                                newsList.add(newsInfo);
                            }
                            // A non-null newsAdapter is what onFooterRefresh checks to know a
                            // first page has loaded; it is only assigned after the whole array
                            // parsed.
                            newsAdapter = new NewsAdapter(NewsActivity.this, newsList);
                            newsListView.setAdapter(newsAdapter);
                            newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    // The item's newsUrl is passed to WebNewsActivity as the "url"
                                    // extra, and only when AppUtils.checkNetwork reports a
                                    // connection.
                                    if (AppUtils.checkNetwork(NewsActivity.this)) {
                                        Intent intent = new Intent(NewsActivity.this, WebNewsActivity.class);
                                        intent.putExtra("url", newsList.get(position).getHtml());
                                        startActivity(intent);
                                    }
                                }
                            });
                            //隐藏加载框
                            dismissLoading();
                            // Both states are ended because this loader serves the initial load
                            // and pull-down refreshes, and whichever indicator is active must be
                            // reset.
                            pullRefreshView.onFooterRefreshComplete();
                            pullRefreshView.onHeaderRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            AppUtils.showToast(NewsActivity.this,"新闻加载失败");
                            pullRefreshView.onFooterRefreshComplete();
                            pullRefreshView.onHeaderRefreshComplete();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //隐藏加载框
                        dismissLoading();
                        // On a network or HTTP error the list and adapter are left unchanged.
                        AppUtils.showToast(NewsActivity.this,"网络错误");
                        //刷新或者加载失败取消下拉刷新状态并恢复
                        pullRefreshView.onFooterRefreshComplete();
                        pullRefreshView.onHeaderRefreshComplete();
                    }
                }
        );
        //将请求加入队列
        CApplication.requestQueue.add(stringRequest);
    }


    @Deprecated
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting here lets later pull-ups continue from page 2 after a pull-down.
        pageIndex = 1;
        loadNews();
        // 首次加载失败时适配器尚未创建
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
    }
    @Deprecated
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // 首页加载失败时还没有可追加的列表,重新加载首页
        if (newsAdapter == null) {
            onHeaderRefresh(view);
            return;
        }
        // Incremented before the request because loadNextPage reads pageIndex to build its URL;
        // the failure callbacks undo this.
        pageIndex = pageIndex + 1;
        loadNextPage();
    }

    @Deprecated
    private void loadNextPage() {
        //显示加载框
        showLoading();

        // The page number is read when the request is built, e.g. pageIndex 3 asks for the third
        // page of 8.
        final StringRequest stringRequest = new StringRequest(
                "http://www.transit.example/ggjtrest/rest/comnews?pageIndex=" + pageIndex + "&pageSize=8",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseNextPageResponse(response);
                    }
                    public void parseNextPageResponse(String response) {
                        Log.i("NEWSACTIVITY", "onSuccess: " + response);
                        // Items go into a temporary list first, so a JSONException partway through
                        // the array adds nothing to the displayed list.
                        List<NewsInfo> tempNewsList = new ArrayList<>();
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            JSONArray jsonArray = jsonResponse.getJSONArray("news");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NewsInfo newsInfo = new NewsInfo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                newsInfo.setAuthor("示例公司");
                                newsInfo.setTime(jsonObject.getString("createTime"));
                                newsInfo.setImghtml(jsonObject.getString("imgUrl"));
                                newsInfo.setHtml(jsonObject.getString("newsUrl"));
                                newsInfo.setTitle(jsonObject.getString("title"));
                                tempNewsList.add(newsInfo);
                            }
                            if (tempNewsList.size() == 0){
                                AppUtils.showToast(NewsActivity.this,"没有更多新闻");
                            }
                            // Appending to the list the adapter already holds and notifying it
                            // redraws the rows without creating a new adapter.
                            newsList.addAll(tempNewsList);
                            newsAdapter.notifyDataSetChanged();
                            pullRefreshView.onFooterRefreshComplete();
                            pullRefreshView.onHeaderRefreshComplete();
                            dismissLoading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            AppUtils.showToast(NewsActivity.this,"新闻加载失败");
                            // Rolling back makes the next pull-up request the same page again.
                            pageIndex = pageIndex-1;
                            pullRefreshView.onHeaderRefreshComplete();
                            pullRefreshView.onFooterRefreshComplete();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //隐藏加载框
                        dismissLoading();
                        AppUtils.showToast(NewsActivity.this,"网络错误");
                        // Same rollback as the parse-failure path, so a failed page is retried on
                        // the next pull-up.
                        pageIndex = pageIndex-1;
                        //刷新或者加载失败取消下拉刷新状态并恢复
                        pullRefreshView.onHeaderRefreshComplete();
                        pullRefreshView.onFooterRefreshComplete();
                    }
                }
        );
        //将请求加入队列
        CApplication.requestQueue.add(stringRequest);
    }
}
