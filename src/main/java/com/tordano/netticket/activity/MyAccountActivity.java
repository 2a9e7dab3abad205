/*
 * Account settings screen that shows the stored username and links to password reset, OursActivity
 * and logout. Logout asks for confirmation, then calls the server logout endpoint with the token
 * read in onCreate. It then clears the locally stored session values, broadcasts an ExitApp action
 * and returns to LoginActivity.
 */
package com.tordano.netticket.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tordano.netticket.R;
import com.tordano.netticket.utils.AppUtils;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout resetPwdLayout, oursLayout;
	private Button exitButton; 
	private String token;
	private TextView usernameView;
	private AlertDialog logoutDialog;
	private Button backButton,homeButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_myaccount);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		this.homeButton = (Button)this.findViewById(R.id.home);
		this.titleView = (TextView)this.findViewById(R.id.title);
		this.homeButton.setVisibility(View.INVISIBLE);
		this.titleView.setText("个人设置");
		resetPwdLayout = (RelativeLayout) findViewById(R.id.rl_reset);
		exitButton = (Button) findViewById(R.id.btn_exit);
		oursLayout = (RelativeLayout) findViewById(R.id.rl_ours);
		backButton = (Button)this.findViewById(R.id.bt_back);
		this.backButton.setOnClickListener(this);
		resetPwdLayout.setOnClickListener(this);
		oursLayout.setOnClickListener(this);

		usernameView = (TextView) findViewById(R.id.tv_username);
		usernameView.setText(AppUtils.getTel(this));
		exitButton.setOnClickListener(this);
		// The token is read once here; the logout request built in showLogoutDialog uses this
		// copy.
		token = AppUtils.getToken(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_reset:
			startActivity(new Intent(MyAccountActivity.this,
					ResetPwdActivity.class));
			break;
		case R.id.rl_ours:
			startActivity(new Intent(MyAccountActivity.this,
					OursActivity.class));
			break;
		case R.id.btn_exit:
			showLogoutDialog();
			break;
		case R.id.bt_back:
			finish();
			break;
		}
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出账号");
		builder.setMessage("点击确定,将会退出账号,并回到登录页面");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The loader stays up until this screen finishes after either response handler.
				showLoading();
				StringBuilder url = new StringBuilder();
				url.append("http://api.ticketing.example/api/account/logout");
				url.append("?token=").append(token);
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(url.toString(), new AsyncHttpResponseHandler() {
					@Deprecated
					public void onSuccess(int statusCode, String content) {
						// This handler clears the head image URL, token and email but keeps the
						// stored tel, which LoginActivity reads to prefill the username.
						AppUtils.setHeadImgUrl(MyAccountActivity.this, null);
						AppUtils.setToken(MyAccountActivity.this, null);
						AppUtils.setEmail(MyAccountActivity.this, null);
						Intent intent = new Intent();
						intent.setAction("ExitApp");
						sendBroadcast(intent);
						Intent backIntent = new Intent(MyAccountActivity.this,
								LoginActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
						// LoginActivity in the task instead of stacking a new one on top.
						backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(backIntent);
						finish();
					}
					@Deprecated
					public void onFailure(Throwable error){
						// Unlike the success handler, this one also clears the stored tel, so
						// LoginActivity opens with an empty username.
						AppUtils.setHeadImgUrl(MyAccountActivity.this, null);
						AppUtils.setTel(MyAccountActivity.this, null);
						AppUtils.setToken(MyAccountActivity.this, null);
						AppUtils.setEmail(MyAccountActivity.this, null);
						Intent intent = new Intent();
						intent.setAction("ExitApp");
						sendBroadcast(intent);
						Intent backIntent = new Intent(MyAccountActivity.this,
								LoginActivity.class);
						backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(backIntent);
						dismissLoading();
						finish();
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// logoutDialog is assigned below, before the dialog is shown, so it is set by the
				// time this button can be pressed.
				logoutDialog.dismiss();
			}
		});
		logoutDialog = builder.create();
		logoutDialog.show();
	}
}
