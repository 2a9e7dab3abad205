/*
 * Loads the page given by the "url" Intent extra into a WebView under a custom title bar, with the
 * home button hidden. The chrome client reports load progress to a progress bar and makes the bar
 * visible again if it was hidden. The view client sets the bar to 100 and hides it once a page
 * finishes loading, so each new navigation shows the bar again.
 */
package com.tordano.netticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordano.netticket.R;

public class WebNewsActivity extends BaseActivity {
	
	private Button backButton,homeButton;
	private TextView titleView; 
	private WebView webView;
	private Intent intent;
	private ProgressBar progressBar;
	
   
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); //设定窗口标题栏风格
        setContentView(R.layout.activity_webnews);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar); //载入标题栏
        
        homeButton = (Button) findViewById(R.id.home);
        titleView = (TextView) findViewById(R.id.title);
        homeButton.setVisibility(View.INVISIBLE);
        titleView.setText("资讯详情");
        
        backButton = (Button) findViewById(R.id.bt_back);
        webView = (WebView) findViewById(R.id.wb_news);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
    	backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	
    	WebSettings webSettings = webView.getSettings();
    	
    	// Wide viewport together with overview mode starts the page zoomed out to fit the screen
    	// width.
    	webSettings.setUseWideViewPort(true);
    	webSettings.setLoadWithOverviewMode(true);
    	webSettings.setSupportZoom(true);         // 是否支持缩放功能
		webSettings.setBuiltInZoomControls(true); // 设置内置缩放控件,若为false, 则该WebView不可缩放
		webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
    	webSettings.setJavaScriptEnabled(true);
    	// SINGLE_COLUMN reflows content into one column of screen width.
    	webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    	
    	intent = getIntent();
    	// No default is supplied, so the caller must put a "url" extra.
    	String url = intent.getStringExtra("url");
    	
		webView.loadUrl(url);
    	webView.setWebChromeClient(new WebChromeClient()  {   
    		@Override
    		public void onProgressChanged(WebView view, int newProgress) {
    			// The max is set on every callback, so progress values are always treated as
    			// percentages.
    			progressBar.setMax(100);
    			// The bar is GONE after a finished page; showing it here lets a new navigation
    			// display progress again.
    			if (progressBar.getVisibility() == View.GONE) {
    				progressBar.setVisibility(View.VISIBLE);
    			}
    			progressBar.setProgress(newProgress);
    			progressBar.invalidate(); //重绘进度条
    			if (newProgress >= 100) {
    				progressBar.setProgress(100);
    				progressBar.invalidate();
    			}
    			super.onProgressChanged(view, newProgress);
    		}   
    	  });
    	
    	webView.setWebViewClient(new WebViewClient() {
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			// Progress is forced to 100 even if the last progress callback reported less, and
    			// then the bar is hidden.
    			progressBar.setProgress(100);
    			progressBar.invalidate();
    			if (progressBar.getProgress() == 100) {
    				progressBar.setVisibility(View.GONE);
    			}
    			super.onPageFinished(view, url);
    		}
    		
    	});
    	
    	
    }
    
}
