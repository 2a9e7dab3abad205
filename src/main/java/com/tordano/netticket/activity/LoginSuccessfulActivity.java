/*
 * Shows a post-login screen whose two buttons share one listener class. Both buttons close the
 * screen, and only the back button first starts HomeActivity.
 */
package com.tordano.netticket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tordano.netticket.R;

public class LoginSuccessfulActivity extends Activity{
	Context context;
	private Button backButton;
	private Button settingButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_successful);
		initViews();
	}
	
	private void initViews(){
		// context is kept so the inner listener can build its Intent with setClass.
		context = this;
		backButton = (Button) findViewById(R.id.btn_back_login_home);
		settingButton = (Button) findViewById(R.id.btn_quickly_setting_trad);
		backButton.setOnClickListener(new NavClickListener());
		settingButton.setOnClickListener(new NavClickListener());
	}
	
	/** 按钮点击事件对应的监听器 */
	public class NavClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_quickly_setting_trad) {

			} else if (v.getId() == R.id.btn_back_login_home) {
				Intent it = new Intent();
				it.setClass(context, HomeActivity.class);
				startActivity(it);
			}
			LoginSuccessfulActivity.this.finish();
		}
	}
}
