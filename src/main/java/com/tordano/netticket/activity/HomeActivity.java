/*
 * Home screen of the app: it hides the back and home buttons of the custom title bar, opens a
 * screen for each entry button, and closes itself when an "ExitApp" broadcast arrives. onCreate
 * registers the receiver and onDestroy unregisters it, so the two must stay paired. A "login"
 * extra on the starting intent makes it open the welcome screen on top at once. The account entry
 * opens login or the account screen, depending on whether a token is stored.
 */
package com.tordano.netticket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tordano.netticket.R;
import com.tordano.netticket.utils.AppUtils;

/**
 * 主页:打开购票、订单、乘车指南、新闻、工程聚焦、站点地图和我的账户
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Finishes this screen when the "ExitApp" broadcast arrives, so another screen can close home
	 * without holding a reference to it.
	 */
	private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and setFeatureInt after it, or
		// the custom title bar is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_home);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		findViewById(R.id.bt_back).setVisibility(View.INVISIBLE);
		findViewById(R.id.home).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title)).setText("首页");
		int[] entries = { R.id.btn_buy, R.id.btn_order, R.id.btn_guide, R.id.btn_news, R.id.btn_engineering,
				R.id.btn_map, R.id.btn_account };
		for (int id : entries) {
			findViewById(id).setOnClickListener(this);
		}
		IntentFilter filter = new IntentFilter("ExitApp");
		// RECEIVER_NOT_EXPORTED exists from API 33 on, so older releases use the two-argument
		// form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(exitReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(exitReceiver, filter);
		}
		if (getIntent().hasExtra("login")) {
			startActivity(new Intent(this, LoginSuccessfulActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.btn_buy:
			target = BuyTicketActivity.class;
			break;
		case R.id.btn_order:
			target = OrderActivity.class;
			break;
		case R.id.btn_guide:
			target = RideGuideActivity.class;
			break;
		case R.id.btn_news:
			target = NewsActivity.class;
			break;
		case R.id.btn_engineering:
			target = EngineeringActivity.class;
			break;
		case R.id.btn_map:
			target = AMapActivity.class;
			break;
		default:
			// Reached by btn_account and by any id not listed above; with no stored token the user
			// is sent to log in first.
			target = AppUtils.getToken(this) == null ? LoginActivity.class : MyAccountActivity.class;
			break;
		}
		startActivity(new Intent(this, target));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}
}
