/*
 * Shows the registration-success screen with both title-bar buttons hidden, and leads to login
 * through `btnClick`. It extends `Activity` directly rather than `BaseActivity`.
 */
package com.tordano.netticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tordano.netticket.R;

/**
 * 注册成功界面
 */
public class RegisterSuccessActivity extends Activity {
	/**
	 * Its public `(View)` signature is the form that an XML onClick attribute needs; it finishes
	 * after opening login so back cannot return here.
	 */
	public void btnClick(View view) {
		startActivity(new Intent(RegisterSuccessActivity.this, LoginActivity.class));
		finish();
	}

	private Button backButton;

	private Button homeButton;

	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_register_success);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		backButton = (Button) findViewById(R.id.bt_back);

		homeButton = (Button) findViewById(R.id.home);
		titleText = (TextView) findViewById(R.id.title);

		homeButton.setVisibility(View.INVISIBLE);

		backButton.setVisibility(View.INVISIBLE);
		titleText.setText("注册成功");

	}
}
