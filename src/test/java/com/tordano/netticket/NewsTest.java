/*
 * Tests the news and engineering feeds: a first page of eight rows, a second page bringing the
 * list to ten, the end-of-feed toast, reload by pulling down, opening an article and the toasts
 * shown when requests fail. Paging is driven by dragging the list's parent, upward at the last row
 * and downward at the first. Failures come from swapping the application's Volley queue for one
 * whose every request errors.
 */
package com.tordano.netticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NoCache;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.tordano.netticket.activity.EngineeringActivity;
import com.tordano.netticket.activity.HomeActivity;
import com.tordano.netticket.activity.NewsActivity;
import com.tordano.netticket.activity.WebNewsActivity;
import com.tordano.netticket.application.CApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTestBase {

    private static ListView open(int entry, Class<? extends Activity> screen) {
        HomeActivity home = start(HomeActivity.class, null);
        click(home, entry);
        ListView list = next(home, screen).findViewById(R.id.lv_news);
        // Each feed's first page is expected to hold eight rows.
        rows(list, 8);
        return list;
    }

    private static void rows(ListView list, int count) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    private static void pullUpAtTheEnd(ListView list) {
        // Selecting the last row and idling the main looper lays the list out at its end, so the
        // upward drag is a pull at the end rather than a scroll.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag((View) list.getParent(), 400, 100);
    }

    private static void pullDownAtTheTop(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag((View) list.getParent(), 100, 400);
    }

    /** Makes every request of the app's Volley queue fail as a server error would. */
    private static void failRequests() {
        // The lambda is the queue's network, throwing ServerError for each request, and NoCache
        // leaves no cached response to answer first.
        CApplication.requestQueue = new RequestQueue(new NoCache(), request -> {
            throw new ServerError();
        });
        // A Volley queue dispatches nothing until started.
        CApplication.requestQueue.start();
    }

    @Test
    public void newsListsPagesWithPicturesAndOpensTheArticle() {
        ListView list = open(R.id.btn_news, NewsActivity.class);
        assertEquals("地铁新线路段完成空载试运行", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_des)).getText());
        View row = list.getChildAt(1);
        assertEquals("示例公司", ((TextView) row.findViewById(R.id.tv_news_author)).getText());
        assertEquals("2026-12-02", ((TextView) row.findViewById(R.id.tv_news_time)).getText());
        ImageView picture = row.findViewById(R.id.iv_news_img);
        // The picture loads asynchronously, so the test waits for its drawable.
        waitUntil(() -> picture.getDrawable() != null);

        pullUpAtTheEnd(list);
        rows(list, 10);
        pullUpAtTheEnd(list);
        waitForToast("没有更多新闻");
        pullDownAtTheTop(list);
        // Pulling down drops the second page, going back to eight rows.
        rows(list, 8);

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent article = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals("http://www.transit.example/news/c2.html", article.getStringExtra("url"));
        WebNewsActivity web = start(WebNewsActivity.class, article);
        assertEquals("http://www.transit.example/news/c2.html",
                shadowOf((WebView) web.findViewById(R.id.wb_news)).getLastLoadedUrl());
    }

    @Test
    public void newsShowsANetworkErrorWhenTheServerFails() {
        ListView list = open(R.id.btn_news, NewsActivity.class);
        failRequests();
        pullUpAtTheEnd(list);
        waitForToast("网络错误");
        // The failed page leaves the eight rows already shown.
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void aPullUpAfterAFailedFirstLoadLoadsTheFirstPage() {
        for (int entry : new int[] {R.id.btn_news, R.id.btn_engineering}) {
            // The working queue is kept so it can be restored once the failed first load has been
            // seen.
            RequestQueue queue = CApplication.requestQueue;
            failRequests();
            HomeActivity home = start(HomeActivity.class, null);
            click(home, entry);
            Class<? extends Activity> screen = entry == R.id.btn_news ? NewsActivity.class : EngineeringActivity.class;
            ListView list = next(home, screen).findViewById(R.id.lv_news);
            waitForToast("网络错误");
            // Clears the toast so the next entry's wait cannot match the one just seen.
            ShadowToast.reset();
            CApplication.requestQueue = queue;
            // Pulled up over an empty list, the screen is expected to load the first page of
            // eight.
            drag((View) list.getParent(), 400, 100);
            rows(list, 8);
        }
    }

    @Test
    public void engineeringListsTheProjectFeed() {
        ListView list = open(R.id.btn_engineering, EngineeringActivity.class);
        View row = list.getChildAt(1);
        assertEquals("三号线车站主体结构封顶", ((TextView) row.findViewById(R.id.tv_news_title)).getText());
        assertEquals("示例出行", ((TextView) row.findViewById(R.id.tv_news_author)).getText());
        pullUpAtTheEnd(list);
        rows(list, 10);
        pullUpAtTheEnd(list);
        waitForToast("没有更多新闻");
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNotNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());

        failRequests();
        pullUpAtTheEnd(list);
        // With all ten rows loaded, the failing pull up is expected to show the end-of-list toast
        // rather than a network error, while the failing pull down shows the error.
        waitForToast("没有更多信息");
        pullDownAtTheTop(list);
        waitForToast("网络错误");
    }
}
