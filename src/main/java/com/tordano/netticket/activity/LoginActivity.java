/*
 * Signs a user in either with a username and password or through WeChat authorization, then loads
 * the account profile and opens HomeActivity. Password login runs validateInput and then
 * loginWithPassword, which stores the returned token and calls fetchAccountInfo. WeChat login
 * sends an auth request on tap. The resulting code is read back from AppUtils in onResume,
 * exchanged at the WeChat OAuth endpoint for an openid, and passed to loginByOpenId, which either
 * fetches the account or routes to registration. The token, username and openId fields carry state
 * between these asynchronous callbacks.
 */
package com.tordano.netticket.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tordano.netticket.R;
import com.tordano.netticket.application.CApplication;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.utils.FormValidator;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button loginButton, registerButton, forgetPwdButton;
	private EditText usernameInput, passwordInput;
	private TextView tipMessageView;
	private String username, password, token;
	private Intent intent;
	private ImageView wxLoginImage;
	private boolean wxRequestSent;
	private String wxCode;
	protected String accessToken;
	protected String refreshToken;
	protected String unionId;
	protected String openId;
	private Button backButton,homeButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and setFeatureInt after it, for
		// the custom title bar layout to be applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_login);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		this.backButton = (Button)this.findViewById(R.id.bt_back);
		this.homeButton = (Button)this.findViewById(R.id.home);
		this.titleView = (TextView)this.findViewById(R.id.title);
		// The back button is hidden on this screen, and the title bar's home button is relabelled
		// as a register shortcut that onClick handles like gotoregister.
		this.backButton.setVisibility(View.INVISIBLE);
		this.homeButton.setOnClickListener(this);
		this.homeButton.setText("注册");
		this.titleView.setText("登录");
		wxRequestSent = false;
		initViews();
	}

	private void initViews() {
		loginButton = (Button) findViewById(R.id.btn_login);
		usernameInput = (EditText) findViewById(R.id.et_username);
		passwordInput = (EditText) findViewById(R.id.et_pwd);
		registerButton = (Button) findViewById(R.id.gotoregister);
		forgetPwdButton = (Button) findViewById(R.id.tv_login_forgetpwd);
		tipMessageView = (TextView) findViewById(R.id.tv_login_tipmessage);

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetPwdButton.setOnClickListener(this);

		wxLoginImage = (ImageView) findViewById(R.id.wx_login);
		wxLoginImage.setOnClickListener(this);
		// getTel holds the username saved by the last password login or account fetch; when it is
		// present the username is prefilled and focus moves to the password field.
		if ((username = AppUtils.getTel(LoginActivity.this)) != null) {
			// 显示上次的登录用户
			usernameInput.setText(username);
			passwordInput.requestFocus();
		}

		passwordInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on the password field follows the same path as the login button: clear the
				// tip, hide the keyboard, validate, then log in. Returning true consumes the key
				// event.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					tipMessageView.setText("");
					// hide keyboard
					InputMethodManager imm = (InputMethodManager) LoginActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow()
								.getDecorView().getWindowToken(), 0);
					}
					if (validateInput())
						loginWithPassword();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			//传    进入  普通  注册
			intent.putExtra("flag", "common");  
			startActivity(intent);
			break;
		case R.id.tv_login_forgetpwd:
			intent = new Intent(LoginActivity.this, ResetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			// 在用户点击登录后，删除之前提示登录错误的字符串
			tipMessageView.setText("");

			// hide keyboard
			InputMethodManager imm = (InputMethodManager) LoginActivity.this
					.getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			if (validateInput()) {
				loginWithPassword();
			}

			break;
		case R.id.gotoregister:
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			//传    进入  普通  注册
			intent.putExtra("flag", "common");  
			startActivity(intent);
			break;
	    // 微信授权登录第一轮，请求微信授权获取CODE
		case R.id.wx_login:
			// Without the WeChat app installed no auth request is sent, and the toast asks the
			// user to install it.
			if (!CApplication.wxApi.isWXAppInstalled()) {
				Toast.makeText(LoginActivity.this, "没有安装微信,请先安装微信!",
						Toast.LENGTH_SHORT).show();
				break;
			}		
			// The loading indicator shown here is dismissed in onResume when the user comes back
			// from WeChat.
			showLoading();
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "netticket_wx_login";
			// sendReq only hands the request to WeChat; the authorization code arrives later
			// through AppUtils.getCode, which onResume reads.
			wxRequestSent = CApplication.wxApi.sendReq(req);
		}
	}

	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}
		};
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on every return from WeChat, so any loading indicator left from the
		// wx_login tap is cleared first.
		dismissLoading();
		// 微信授权登录第二轮，获取CODE成功
		wxCode = AppUtils.getCode(LoginActivity.this);
		if (wxCode != null) {
			// A stored code of "1" is treated as a failed authorization: show a toast and clear
			// the code so the next resume does not handle it again.
			if (wxCode.equals("1")) {
				dismissLoading();
				AppUtils.showToast(this, "微信登录失败");
				AppUtils.setCode(this, null);

			} else { // 微信登錄
				showLoading();
				// 获取accessToken
				StringBuilder url = new StringBuilder();
				url.append("https://api.weixin.qq.com/sns/oauth2/access_token");
				url.append("?appid=YOUR_WX_APP_ID");
				url.append("&secret=YOUR_WX_APP_SECRET");
				url.append("&code=").append(wxCode);
				url.append("&grant_type=authorization_code");
				AsyncHttpClient asyncClient = new AsyncHttpClient();
				asyncClient.get(url.toString(), new AsyncHttpResponseHandler() {
					@Deprecated
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							refreshToken = jsonObject.getString("refresh_token");
							accessToken = jsonObject.getString("access_token");	
							openId = jsonObject.getString("openid");
							unionId = jsonObject.getString("unionid");
							// Only openId is used by the next step; the other tokens are just kept
							// in fields.
							loginByOpenId();
						} catch (JSONException e) {
							e.printStackTrace();
							dismissLoading();
							AppUtils.showToast(LoginActivity.this, "微信登录失败");
						}
					}
				});

			}
		}
	}

	private void loginByOpenId() {
		// Clearing the stored code first keeps a later onResume from exchanging the same code
		// again.
		AppUtils.setCode(LoginActivity.this,null);
		StringBuilder url = new StringBuilder();
		url.append("http://api.ticketing.example/api/account/login");
		url.append("?openId=").append(openId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url.toString(), new AsyncHttpResponseHandler() {
			@Deprecated
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					token = jsonObject.getString("token");
					AppUtils.setToken(LoginActivity.this, token);
					fetchAccountInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}@Deprecated
			public void onFailure(Throwable error,String content){
				// A failed server login by openid sends the user to registration with the "weixin"
				// flag and the openid, and this screen closes.
				intent = new Intent(LoginActivity.this, RegisterActivity.class);
				//传    进入  微信   注册
				intent.putExtra("flag", "weixin"); 
				//传  openid
				intent.putExtra("openid", openId); 
				startActivity(intent);
				finish();
			}
		});
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoading();
	}

	/**
	 * Needs the token field set by one of the login paths. Expects a body like
	 * {"account":{"username":...,"email":...}}, saves both values, opens HomeActivity with
	 * login=false and closes this screen; a parse error or a failure dismisses the loader and asks
	 * the user to log in again.
	 */
	private void fetchAccountInfo() {
		StringBuilder url = new StringBuilder();
		url.append("http://api.ticketing.example/api/account?token=");
		url.append(token);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url.toString(), new AsyncHttpResponseHandler() {
			@SuppressWarnings({ "deprecation" })
			public void onSuccess(int statusCode, String content) {
				if (statusCode == HttpStatus.SC_OK) {
					try {
						JSONObject json = new JSONObject(content);
						JSONObject jsonObject = json.getJSONObject("account");
						AppUtils.setTel(LoginActivity.this,
								jsonObject.getString("username"));
						AppUtils.setEmail(LoginActivity.this,
								jsonObject.getString("email"));
						intent = new Intent(LoginActivity.this,
								HomeActivity.class);
						intent.putExtra("login", false);
						startActivity(intent);
						AppUtils.showToast(LoginActivity.this, "登录成功");
						finish();

					} catch (JSONException e) {
						e.printStackTrace();
						dismissLoading();
						AppUtils.showToast(LoginActivity.this, "获取账户信息失败,请重新登录");
					}
				}
			}

			@Deprecated
			public void onFailure(int statusCode, Throwable error, String content) {
				error.printStackTrace();
				dismissLoading();
				AppUtils.showToast(LoginActivity.this, "获取账户信息失败,请重新登录");
			}
		});
	}

	/**
	 * Reads and trims the inputs again and URL-encodes them with Uri.encode so characters such as
	 * & or spaces cannot break the query. On success the username and token are stored before
	 * fetchAccountInfo, which reads the token field.
	 */
	private void loginWithPassword() {
		showLoading();
		username = usernameInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		StringBuilder url = new StringBuilder();
		url.append("http://api.ticketing.example/api/account/login");
		url.append("?username=").append(Uri.encode(username));
		url.append("&password=").append(Uri.encode(password));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url.toString(), new AsyncHttpResponseHandler() {
			@Deprecated
			public void onSuccess(int statusCode, String content) {
				if (statusCode == HttpStatus.SC_OK) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						token = jsonObject.getString("token");
						AppUtils.setTel(LoginActivity.this, username);
						AppUtils.setToken(LoginActivity.this, token);
						//调用 账户信息,成功后关闭登录页
						fetchAccountInfo();
					
						
					} catch (JSONException e) {
						// A 200 reply without a token field is reported as a wrong username or
						// password, and both inputs are cleared.
						dismissLoading();
						AppUtils.showToast(LoginActivity.this, "帐号或密码错误,请重新登录");
						usernameInput.setText("");
						passwordInput.setText("");
						e.printStackTrace();
					}
				}

			}

			@Deprecated
			public void onFailure(int statusCode, Throwable error,
					String content) {
				dismissLoading();
				error.printStackTrace();
				Log.i("ContentValues", "onFailure: " + statusCode);
				passwordInput.setText("");
				// A status of 0 or 403 is shown as a network error; any other failure is reported
				// as a wrong username or password. Only the password input is cleared, so the
				// username stays for a retry.
				if (statusCode == 0 || statusCode == HttpStatus.SC_FORBIDDEN) {
					AppUtils.showToast(LoginActivity.this, "网络错误,请检查网络");
				} else {
					AppUtils.showToast(LoginActivity.this, "帐号或密码错误,请重新登录");
				}
			}
		});
	}

	// 检查用户输入内容格式
	private boolean validateInput() {
		// Checks run in order and only the first failure is shown: empty username, empty password,
		// then FormValidator. If FormValidator rejects "abc", its length 3 < 6 picks the too-short
		// message; a rejected password of 6 or more characters gets the bad-format message.
		username = usernameInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();

		boolean valid = false;
		if (TextUtils.isEmpty(username)) {
			tipMessageView.setText("用户名不能为空");
		} else if (TextUtils.isEmpty(password)) {
			tipMessageView.setText("密码不能为空");
		} else if (!FormValidator.isValidPassword(password)) {
			if (password.length() < 6) {
				tipMessageView.setText("密码长度少于6位");
			} else {
				tipMessageView.setText("密码格式不正确");
			}
		} else {
			valid = true;
		}
		return valid;
	}
}
