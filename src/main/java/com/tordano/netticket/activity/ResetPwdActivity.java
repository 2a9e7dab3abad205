/*
 * Password reset form: the phone field is prefilled and locked when `AppUtils.getTel` returns a
 * number. The button trims both password fields and requires each to have at least 6 characters
 * and to match. It then sends a GET with the username and the new password. A 200 reply whose JSON
 * status is "success" leads to the login screen; other outcomes show a toast.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码界面
 */
public class ResetPwdActivity extends BaseActivity {
	private EditText phoneInput;

	private EditText passwordInput;

	private EditText confirmInput;

	private Button resetButton;

	private String newPassword;

	private String phoneNumber;

	private Button backButton;

	private Button homeButton;

	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_resetpwd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		backButton = (Button) findViewById(R.id.bt_back);
		confirmInput = (EditText) findViewById(R.id.register_confirm_password);
		passwordInput = (EditText) findViewById(R.id.register_password);
		phoneInput = (EditText) findViewById(R.id.register_phonenumber);
		homeButton = (Button) findViewById(R.id.home);

		titleText = (TextView) findViewById(R.id.title);

		homeButton.setVisibility(View.INVISIBLE);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText("重设密码");
		phoneNumber = AppUtils.getTel(this);
		if (phoneNumber != null) {
			phoneInput.setText(phoneNumber);
			// Removing the key listener stops keyboard edits, so the reset always targets the
			// stored number.
			phoneInput.setKeyListener(null);
			passwordInput.requestFocus();
		}
		resetButton = (Button) findViewById(R.id.btn_reset_pwd);
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone is read back from the field even when prefilled; trimming means `"
				// abcdef "` is sent as `abcdef`.
				phoneNumber = phoneInput.getText().toString().trim();
				newPassword = passwordInput.getText().toString().trim();
				String newConfirm = confirmInput.getText().toString().trim();
				// The length check runs before equality: `12345` and `12345` are rejected as too
				// short, not accepted as matching.
				if (newPassword.length() < 6 || newConfirm.length() < 6) {
					AppUtils.showToast(ResetPwdActivity.this, "密码少于6位,请重输");
				} else if (!newConfirm.equals(newPassword)) {
					AppUtils.showToast(ResetPwdActivity.this, "两次输入的密码不一致,请重输");
				} else {
					requestResetPassword();
				}
			}
		});
	}

	private void requestResetPassword() {
		showLoading();
		String url = "http://api.ticket.example//api/account/resetPassword?username=" + Uri.encode(phoneNumber)
				+ "&newPassword=" + Uri.encode(newPassword);
		new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
			@Deprecated
			@Override
			public void onSuccess(int statusCode, String content) {
				dismissLoading();
				System.out.println(statusCode + "====" + content);
				JSONObject jsonObject;
				// With status 200 but any status value other than "success", the user-missing
				// toast is shown; a malformed body only prints the stack trace, with loading
				// already closed.
				if (statusCode == 200) {
					try {
						jsonObject = new JSONObject(content);
						String status = jsonObject.getString("status");
						if (status.equals("success")) {
							AppUtils.showToast(ResetPwdActivity.this, "重置密码成功,请登录");
							Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						} else {
							AppUtils.showToast(ResetPwdActivity.this, "该用户不存在");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					AppUtils.showToast(ResetPwdActivity.this, "连接服务器失败");
				}
			}

			@Deprecated
			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				error.printStackTrace();
				dismissLoading();
				AppUtils.showToast(ResetPwdActivity.this, "连接服务器失败");
			}
		});
	}
}
