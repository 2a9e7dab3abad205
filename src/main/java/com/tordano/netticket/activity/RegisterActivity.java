/*
 * Registration form: `onClick` dispatches by view id to register, to the login screen or to the
 * terms screen. Registering first checks the inputs through `FormValidator`. It then sends a GET
 * whose query carries the credentials, with account type W plus the openId when the screen was
 * opened with flag "weixin", else type S. A 200 reply opens `RegisterSuccessActivity` and finishes
 * this screen; other outcomes show a toast.
 */
package com.tordano.netticket.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tordano.netticket.R;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.utils.FormValidator;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneInput;

	private EditText passwordInput;

	private EditText confirmInput;

	private EditText emailInput;

	private TextView loginLink;

	private Button registerButton;

	private Intent intent;

	private String password;

	private String confirmPassword;

	private String phoneNumber;

	/**
	 * Assigned a fixed address on every register click and sent as the email parameter;
	 * `emailInput` is not read.
	 */
	private String defaultEmail;

	private TextView infoText;

	private String registerUrl;

	/**
	 * Set only when flag is "weixin"; being non-null is what selects the W account type in
	 * `requestRegister`.
	 */
	private String openId;

	private Button backButton;

	private Button homeButton;

	private TextView titleText;

	private String flag;
	private TextView agreeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_register);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		backButton = (Button) findViewById(R.id.bt_back);

		homeButton = (Button) findViewById(R.id.home);
		titleText = (TextView) findViewById(R.id.title);
		agreeText = (TextView) findViewById(R.id.tv_agree);
		homeButton.setOnClickListener(this);

		homeButton.setText("登录");
		titleText.setText("注册");
		backButton.setVisibility(View.INVISIBLE);
		intent = getIntent();
		// Every launch must supply the flag extra, because the next line calls `equals` on it.
		flag = intent.getStringExtra("flag");
		if (flag.equals("weixin")) {
			openId = intent.getStringExtra("openid");
			System.out.println(openId);
		}
		phoneInput = (EditText) findViewById(R.id.register_phonenumber);
		passwordInput = (EditText) findViewById(R.id.register_password);
		confirmInput = (EditText) findViewById(R.id.register_confirm_password);
		loginLink = (TextView) findViewById(R.id.gotologin);
		registerButton = (Button) findViewById(R.id.register_btn);
		infoText = (TextView) findViewById(R.id.register_info);
		emailInput = (EditText) findViewById(R.id.register_email);
		phoneInput.requestFocus();
		registerButton.setOnClickListener(this);
		loginLink.setOnClickListener(this);
		agreeText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_btn: {
			// Cleared and made visible before validation, so old messages vanish and new ones can
			// appear.
			infoText.setText("");
			infoText.setVisibility(View.VISIBLE);
			password = passwordInput.getText().toString();
			confirmPassword = confirmInput.getText().toString();
			phoneNumber = phoneInput.getText().toString();
			defaultEmail = "user@mail.example.com";
			// The request is sent only when `validateRegister` returns true.
			if (FormValidator.validateRegister(password, confirmPassword, phoneNumber, infoText, defaultEmail)) {
				requestRegister();
			}
		}
			break;
		case R.id.home:
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_agree:
			intent = new Intent(this, TermActivity.class);
			startActivity(intent);
			break;
		case R.id.gotologin: {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
			break;
		}
	}

	private void openSuccessPage() {
		startActivity(new Intent(RegisterActivity.this, RegisterSuccessActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 请求注册
	 */
	private void requestRegister() {
		showLoading();
		// Each value is passed through `Uri.encode` so reserved characters cannot split the query;
		// for example, password `a&b` is sent as `a%26b`.
		if (openId != null) {
			registerUrl = "http://api.ticket.example/api/account/" + "register" + "?username=" + Uri.encode(phoneNumber)
					+ "&password=" + Uri.encode(password) + "&email=" + Uri.encode(defaultEmail) + "&accountType=W"
					+ "&openId=" + Uri.encode(openId);
		} else {
			registerUrl = "http://api.ticket.example/api/account/" + "register" + "?username=" + Uri.encode(phoneNumber)
					+ "&password=" + Uri.encode(password) + "&email=" + Uri.encode(defaultEmail) + "&accountType=S";
		}
		new AsyncHttpClient().get(registerUrl, new AsyncHttpResponseHandler() {

			@Deprecated
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(statusCode);
				// Any non-200 status reaching `onSuccess` is reported as a username already taken.
				if (statusCode == 200) {
					dismissLoading();
					openSuccessPage();
				} else {
					dismissLoading();
					AppUtils.showToast(RegisterActivity.this, "该用户名已被注册");
				}
			}

			@Deprecated
			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				error.printStackTrace();
				System.out.println(statusCode);
				dismissLoading();
				// A 400 failure is also reported as a taken username; every other failure is
				// reported as a server connection failure.
				if (statusCode == 400) {
					AppUtils.showToast(RegisterActivity.this, "该用户名已被注册");
				} else {
					AppUtils.showToast(RegisterActivity.this, "连接服务器失败");
				}

			}
		});
	}
}
