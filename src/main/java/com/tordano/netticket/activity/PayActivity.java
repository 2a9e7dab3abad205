/*
 * Lets the user pay for the ticket order whose details arrive in the Intent extras, choosing
 * WeChat or Alipay, and shows a success panel in place when payment completes. The pay button asks
 * the backend for signed order data and hands it to the chosen payment SDK. The Alipay result
 * comes back on a worker thread and reaches the UI through `handler` as message 1. The WeChat
 * result is read in `onResume` once the app returns, but only after `awaitingPayReturn` has been
 * set. Dismissing the password dialog shows loading, then opens `PaySuccessfulActivity` 1500 ms
 * later.
 */
package com.tordano.netticket.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tordano.netticket.R;
import com.tordano.netticket.application.CApplication;
import com.tordano.netticket.dialog.PayPasswordDialog;
import com.tordano.netticket.bean.AuthResult;
import com.tordano.netticket.bean.PayResult;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.view.ItemView;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {

	/**
	 * Order data copied from the extras; `amount` is an int that every display passes through
	 * `AppUtils.formatYuan`.
	 */
	private int ticketCount;
	private int amount;
	private int ticketId;

	private String orderId;
	/**
	 * Starts true, so WeChat is preselected; `refreshPayChannel` mirrors it into the check icons
	 * and the pay button reads it to pick the request.
	 */
	private boolean wxSelected = true;
	private ItemView numberItem;
	private ItemView priceItem;
	private Button payButton;
	private RelativeLayout wxLayout;
	private TextView endAddressText;
	private RelativeLayout alipayLayout;
	private ImageView wxCheck;
	private ImageView alipayCheck;
	private TextView successAmountText;
	private Button lookTicketButton;
	private FrameLayout successLayout;
	private FrameLayout payLayout;
	private Intent intent;
	private Bundle extras;
	private PayPasswordDialog payDialog;
	private Button backButton;

	private TextView startAddressText;

	private Button homeButton;

	private TextView titleText;

	/**
	 * Set true only after a WeChat request has been handed to the SDK, so `onResume` ignores the
	 * stored pay code on first start and on ordinary resumes; no branch resets it.
	 */
	private boolean awaitingPayReturn = false;

	/** 支付宝回调 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 支付结果
			case 1: {
				// `msg.obj` is the map that `payV2` returned in `launchAlipay`; nothing in this
				// class sends what 2, so only this branch is reached from here.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success the payment panel is swapped for the success panel inside this
					// same activity instead of starting another screen.
					successLayout.setVisibility(View.VISIBLE);
					payLayout.setVisibility(View.INVISIBLE);
					successAmountText.setText("￥" + AppUtils.formatYuan(amount));
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(PayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "6002")) {
						Toast.makeText(PayActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "5000")) {
						Toast.makeText(PayActivity.this, "重复请求", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			// 授权结果
			case 2: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
					Toast.makeText(PayActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()),
							Toast.LENGTH_SHORT).show();
				} else {
					// 其他状态值则为授权失败
					Toast.makeText(PayActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()),
							Toast.LENGTH_SHORT).show();

				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_pay);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		homeButton = (Button) findViewById(R.id.home);
		titleText = (TextView) findViewById(R.id.title);
		homeButton.setVisibility(View.INVISIBLE);
		titleText.setText("购票");
		initViews();

		// Reads the keys number, amount, orderId, id, start and end; the whole `extras` bundle is
		// kept so it can be forwarded unchanged to later screens.
		intent = getIntent();
		extras = intent.getExtras();
		ticketCount = extras.getInt("number");
		amount = extras.getInt("amount");
		orderId = extras.getString("orderId");
		ticketId = extras.getInt("id");

		startAddressText.setText(extras.getString("start"));
		endAddressText.setText(extras.getString("end"));
		String number = ticketCount + "张";
		String price = "￥" + AppUtils.formatYuan(amount);
		priceItem.setDes(price);
		numberItem.setDes(number);
		// Runs after `initViews` because it needs the check icons; it paints the WeChat default.
		refreshPayChannel();
		payDialog = new PayPasswordDialog(this, amount);

		payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// On dismiss, loading is shown and a `Timer` waits 1500 ms, then opens the success
				// screen with the same extras and `CLEAR_TOP` and finishes this activity.
				showLoading();
				redirectTimer = new Timer();
				redirectTask = new TimerTask() {
					@Override
					public void run() {
						Intent intent = new Intent(PayActivity.this, PaySuccessfulActivity.class);
						intent.putExtras(extras);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				};
				redirectTimer.schedule(redirectTask, 1500);
			}
		});

	}

	protected Timer redirectTimer;

	protected TimerTask redirectTask;

	@Override
	protected void onDestroy() {
		// Closes any loading indicator left by a pending request before the activity goes away.
		dismissLoading();
		super.onDestroy();
	}

	/**
	 * The two icons are always set as a pair, so exactly one channel looks checked.
	 */
	private void refreshPayChannel() {
		if (wxSelected) {
			wxCheck.setBackgroundResource(R.drawable.checked);
			alipayCheck.setBackgroundResource(R.drawable.unchecked);
		} else {
			wxCheck.setBackgroundResource(R.drawable.unchecked);
			alipayCheck.setBackgroundResource(R.drawable.checked);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// The code is read once for each check: 0 shows the success panel, -1 or -2 toast and
		// finish, and any other value leaves loading visible so the check repeats on the next
		// resume.
		if (awaitingPayReturn) {
			System.out.println(AppUtils.getPayCode(PayActivity.this));
			if (AppUtils.getPayCode(PayActivity.this) == 0) {
				Log.i("PayActivity", "onResume: 启动二维码界面");

				dismissLoading();
				successLayout.setVisibility(View.VISIBLE);
				payLayout.setVisibility(View.INVISIBLE);
				successAmountText.setText("￥" + AppUtils.formatYuan(amount));
			} else if (AppUtils.getPayCode(PayActivity.this) == -1) {
				dismissLoading();
				AppUtils.showToast(PayActivity.this, "支付失败");
				PayActivity.this.finish();
			} else if (AppUtils.getPayCode(PayActivity.this) == -2) {
				dismissLoading();
				AppUtils.showToast(PayActivity.this, "取消支付");
				PayActivity.this.finish();
			}
		}
		// `super.onResume` runs after the pay-code check.
		super.onResume();
	}

	private void initViews() {
		numberItem = (ItemView) findViewById(R.id.item_number);
		priceItem = (ItemView) findViewById(R.id.item_price);

		endAddressText = (TextView) findViewById(R.id.tv_end_address);
		startAddressText = (TextView) findViewById(R.id.tv_address);

		payButton = (Button) findViewById(R.id.btn_pay);
		wxLayout = (RelativeLayout) findViewById(R.id.bt_wx);
		alipayLayout = (RelativeLayout) findViewById(R.id.bt_zfb);

		wxCheck = (ImageView) findViewById(R.id.iv_wx_checked);
		alipayCheck = (ImageView) findViewById(R.id.iv_zfb_checked);

		successAmountText = (TextView) findViewById(R.id.tv_su_amount);
		lookTicketButton = (Button) findViewById(R.id.btn_look_ticket);
		successLayout = (FrameLayout) findViewById(R.id.fl_successful);
		payLayout = (FrameLayout) findViewById(R.id.fl_pay);
		backButton = (Button) findViewById(R.id.bt_back);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lookTicketButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens `CoreActivity` with the same extras without finishing, so back returns to
				// this panel.
				Intent intent = new Intent(PayActivity.this, CoreActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});

		wxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wxSelected = true;
				refreshPayChannel();
			}
		});

		alipayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wxSelected = false;
				refreshPayChannel();
			}
		});

		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dispatches on the current channel; each request shows its own loading indicator.
				if (wxSelected) {
					requestWechatPay();
				} else {
					requestAlipayOrder();
				}
			}
		});
	}

	/**
	 * 请求支付宝订单信息
	 */
	protected void requestAlipayOrder() {
		// Posts the ticket id as a string plus the stored token, then passes the response field
		// `orderString` to `launchAlipay`.
		showLoading();
		final RequestParams params = new RequestParams();
		params.put("id", ticketId + "");
		params.put("token", AppUtils.getToken(this));
		new AsyncHttpClient().post("http://api.ticket.example/api/alipay/pay", params, new AsyncHttpResponseHandler() {
			@Deprecated
			@Override
			public void onSuccess(String content) {
				// Loading is dismissed as soon as the response arrives, before parsing, so a parse
				// failure needs only a toast.
				dismissLoading();
				System.out.println(content);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					String orderString = jsonObject.getString("orderString");
					launchAlipay(orderString);
				} catch (JSONException e) {
					e.printStackTrace();
					AppUtils.showToast(PayActivity.this, "支付失败");
				}
			}

			@Deprecated
			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				// An HTTP failure finishes the activity, so the user must place the order again.
				dismissLoading();
				error.printStackTrace();
				System.out.println(statusCode + "");
				AppUtils.showToast(PayActivity.this, "连接超时,请重新下单");
				PayActivity.this.finish();
			}
		});
	}

	private void launchAlipay(final String orderString) {
		// 在子线程中调用支付宝支付
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				Map<String, String> result = alipay.payV2(orderString, true);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 请求微信订单信息
	 */
	protected void requestWechatPay() {
		// Unlike the Alipay path, a successful response keeps loading visible; `onResume`
		// dismisses it once the pay code is known.
		showLoading();
		RequestParams params = new RequestParams();
		params.put("id", ticketId + "");
		params.put("token", AppUtils.getToken(this));
		new AsyncHttpClient().post("http://api.ticket.example/api/weixin/pay", params, new AsyncHttpResponseHandler() {
			@Deprecated
			@Override
			public void onSuccess(String content) {
				System.out.println(content);

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					// The key names (`perOrderInfo`, `perpayId`, `paysign`, `packaged`) must match
					// the server's JSON exactly, or `getString` throws and the catch shows the
					// failure toast.
					JSONObject perOrderInfo = jsonObject.getJSONObject("perOrderInfo");
					String timeStamp = perOrderInfo.getString("timeStamp");
					String nonceStr = perOrderInfo.getString("nonceStr");
					String prepayId = perOrderInfo.getString("perpayId");
					String signType = perOrderInfo.getString("signType");
					String paySign = perOrderInfo.getString("paysign");
					String partnerId = perOrderInfo.getString("partnerId");
					String packageValue = perOrderInfo.getString("packaged");

					// Without the shared WeChat API object no request can be sent, so loading is
					// closed and failure is reported.
					if (CApplication.wxApi != null) {
						PayReq req = new PayReq();
						req.appId = "YOUR_WECHAT_APP_ID";
						req.partnerId = partnerId;
						req.prepayId = prepayId;
						req.packageValue = packageValue;
						req.nonceStr = nonceStr;
						req.timeStamp = timeStamp;
						req.sign = paySign;
						CApplication.wxApi.sendReq(req);
						// Set only after `sendReq`, so the pay-code check in `onResume` starts
						// only for a request that was actually dispatched.
						awaitingPayReturn = true;
					} else {
						dismissLoading();
						AppUtils.showToast(PayActivity.this, "支付失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissLoading();
					AppUtils.showToast(PayActivity.this, "支付失败");
				}
			}

			@Deprecated
			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				dismissLoading();
				error.printStackTrace();
				System.out.println(statusCode + "");
				AppUtils.showToast(PayActivity.this, "连接超时,请重新下单");
				PayActivity.this.finish();
			}
		});
	}
}
