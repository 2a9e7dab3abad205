/*
 * Shows the welcome screen for about two seconds and then opens HomeActivity. When a token is
 * stored, it is first checked against the server, and the remaining wait is 2000 ms minus the time
 * the check took. A failed check removes the stored token before moving on. The Back key is
 * ignored while the splash is shown.
 */
package com.tordano.netticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tordano.netticket.R;
import com.tordano.netticket.utils.AppUtils;

public class SplashActivity extends Activity {

	private ImageView welcomeView;
	private Intent intent;
	private String token;
	/**
	 * elapsedTime stays 0 when no token is stored, so the full 2000 ms delay applies.
	 */
	private long startTime, elapsedTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		welcomeView = (ImageView) findViewById(R.id.welcome);
		token = AppUtils.getToken(this);
		
		if (token != null) {
			startTime = System.currentTimeMillis();
			verifyToken();
		}else {
			goHome();
		}
	}
	
	//跳转到主页
		private void goHome() {
			// The delay is shortened by the verification time: a check taking 600 ms leaves a 1400
			// ms wait.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					intent = new Intent(SplashActivity.this, HomeActivity.class);
					startActivity(intent);
					finish();
				}
			}, 2000 - elapsedTime);
		}
	
	//验证Token
		protected void verifyToken() {
			final String verifyUrl = "http://service.example/api/account/verify?token=" + token;
			new AsyncHttpClient().get(verifyUrl, new AsyncHttpResponseHandler() {
				@Override
				@Deprecated
				public void onSuccess(int statusCode, String content) {
					//200, OK
					if (statusCode == 200) {
						
						
						elapsedTime = System.currentTimeMillis() - startTime;
						goHome();
					}
					
				}

				@Override
				@Deprecated
				public void onFailure(int statusCode, Throwable error, String content) {
					// Clearing both the field and the stored token means the home screen starts
					// logged out.
					token = null;
					AppUtils.setToken(SplashActivity.this, null);
					
					
					elapsedTime = System.currentTimeMillis() - startTime;
					goHome();
				}
			});
		}
		
		@Override
		 public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()== KeyEvent.ACTION_DOWN) {  //屏蔽返回键
				// Returning false without calling super skips the default Back handling, which
				// would otherwise finish the activity.
				return false;
			}else {
			return super.onKeyDown(keyCode, event);
			}
		} 
	
}
