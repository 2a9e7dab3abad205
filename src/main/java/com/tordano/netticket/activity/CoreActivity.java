/*
 * Shows one purchased ticket as a QR code in one of three modes chosen by the integer extra "tag".
 * Mode 0 posts to the order endpoint for the record id and renders the first ticket's content from
 * the reply. Modes 1 and 3 read every value, the ticket content included, from the launching
 * intent's extras, and mode 3 also disables the refund button. All modes fill the shared fields
 * before onCreate writes amount and count into the item rows, and the return button forwards the
 * same extras to ReturnTicketActivity. The window is kept secure and at full brightness while
 * shown.
 */
package com.tordano.netticket.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordano.netticket.R;
import com.tordano.netticket.application.CApplication;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.utils.PacketEncryptor;
import com.tordano.netticket.utils.QrCodeUtil;
import com.tordano.netticket.view.ItemView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车票界面
 * 
 */
public class CoreActivity extends BaseActivity {

	/** 定义控件 */
	private Button returnButton, homeButton;
	/**
	 * Hidden in mode 0; in modes 1 and 3 it closes the screen.
	 */
	private Button backButton;
	private ImageView ticketImage;
	/**
	 * The three used views are filled and made visible only for the useTime extras that are
	 * present.
	 */
	private TextView expireView, used1View, used2View, used3View, usedCountView,
			payTimeView, titleView;
	private ItemView itemAmount, itemNumber, itemStart, itemEnd;

	/** 保存相关数据变量 */
	private String orderId, ticketId, payTime, expireTime, startText, endText,
			startStationId, endStationId, ticketContent;
	/**
	 * mode holds the "tag" extra, or 0 when it is absent. amount is shown through formatYuan and
	 * ticketCount with a "张" suffix.
	 */
	private int mode, ticketCount, amount, recordId;

	/** 储存意图数据变量 */
	private Bundle extras;
	/**
	 * returnIntent is built once in onCreate and given a "tag" per mode. The incoming extras are
	 * attached only when the return button is clicked.
	 */
	private Intent returnIntent, incomingIntent;

	/** 加载车票次数 */
	private int retryCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title features must be requested before setContentView, so this order cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 使用自定义标题栏
		setContentView(R.layout.activity_core);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); // 禁止截屏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar); // 设置标题栏

		/** 屏幕亮度调到最大，便于扫码 */
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Brightness runs from 0 to 1, so 1.0F is the maximum. It applies only to this window's
		// attributes, not to the system setting.
		params.screenBrightness = 1.0F;
		window.setAttributes(params);

		/** 控件初始化 */
		returnButton = (Button) findViewById(R.id.bt_return);
		ticketImage = (ImageView) findViewById(R.id.iv_ticket);
		itemAmount = (ItemView) findViewById(R.id.item_amount);
		itemNumber = (ItemView) findViewById(R.id.item_number);
		expireView = (TextView) findViewById(R.id.tv_expired_time);
		payTimeView = (TextView) findViewById(R.id.tv_pay_time);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("车票");
		backButton = (Button) findViewById(R.id.bt_back);
		used1View = (TextView) findViewById(R.id.tv_used1);
		used2View = (TextView) findViewById(R.id.tv_used2);
		used3View = (TextView) findViewById(R.id.tv_used3);
		usedCountView = (TextView) findViewById(R.id.tv_usedNum);
		itemEnd = (ItemView) findViewById(R.id.item_end);
		itemStart = (ItemView) findViewById(R.id.item_start);
		// The horizontal dpi is used as a pixel count, so the image is at least about one inch
		// wide. For example, xdpi 320 gives 320 px, the same size passed to the QR bitmap in
		// showQrCode.
		ticketImage.setMinimumHeight(getScreenDpi());
		ticketImage.setMinimumWidth(getScreenDpi());
		returnIntent = new Intent(this, ReturnTicketActivity.class);
		incomingIntent = getIntent();

		/** 获取标记和携带数据 */
		mode = incomingIntent.getIntExtra("tag", 0);
		// Every mode reads from this bundle, so the launching intent must carry extras.
		extras = incomingIntent.getExtras();

		/** 根据标志位初始化 */
		if (mode == 0) { // 根据订单从服务器获取车票

			/** 隐藏布局控件 */
			backButton.setVisibility(View.INVISIBLE);

			/** 生成二维码并显示出来 */
			returnIntent.putExtra("tag", 0);
			// In mode 0, only the amount, count, record id and station names come from the intent.
			// Pay time and station ids arrive later in loadTicket's response.
			amount = extras.getInt("amount");
			orderId = extras.getString("orderId");
			recordId = extras.getInt("id");
			ticketCount = extras.getInt("number");
			startText = extras.getString("start");
			endText = extras.getString("end");
			itemStart.setDes(startText);
			itemEnd.setDes(endText);
			// The request is asynchronous. The QR code and pay-time text appear only once the
			// reply is parsed, while the amount and count rows below are set at once.
			loadTicket();

		} else if (mode == 1) { // 查看可申请退款的车票

			/** 返回箭头关闭界面 */
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			/** 携带意图跳转标志位，申请退款 */
			returnIntent.putExtra("tag", 1);

			/** 显示上车次数和相应上车时间 */
			int time = 0;
			// Each present useTime extra raises the count. For example, with useTime1 and useTime3
			// present the count is 2, and used2View is left as the layout defines it.
			if (extras.getString("useTime1") != null) {
				used1View.setText(extras.getString("useTime1"));
				used1View.setVisibility(View.VISIBLE);
				time++;
			}
			if (extras.getString("useTime2") != null) {
				used2View.setText(extras.getString("useTime2"));
				used2View.setVisibility(View.VISIBLE);
				time++;
			}
			if (extras.getString("useTime3") != null) {
				used3View.setText(extras.getString("useTime3"));
				used3View.setVisibility(View.VISIBLE);
				time++;
			}
			// Mode 1 shows the count line only when at least one use exists, unlike mode 3.
			if (time > 0) {
				usedCountView.setText("已使用车票" + time + "张,使用时间为");
				usedCountView.setVisibility(View.VISIBLE);
			}

			/** 保存相关参数值 */
			orderId = extras.getString("orderId");
			ticketCount = extras.getInt("number");
			amount = extras.getInt("amount");
			ticketId = extras.getString("ticketId");
			payTime = extras.getString("payTime");
			startText = extras.getString("start");
			endText = extras.getString("end");
			itemStart.setDes(startText);
			itemEnd.setDes(endText);
			startStationId = extras.getString("startStationId");
			endStationId = extras.getString("endStationId");
			try {
				// A ParseException here jumps to the catch, so neither the hint text, the pay time
				// nor the QR code is shown.
				long dateLong = AppUtils.parseDateTime(payTime);
				// The expiry is the pay time plus 2*60*60*1000 = 7,200,000 ms. For example, a
				// payment at 10:15 gives 12:15.
				expireTime = AppUtils.formatDateTime(dateLong + 2 * 60 * 60
						* 1000);
				expireView
						.setText("提示:1.车票当天有效,上车请主动检票.\n         2.请将二维码置于检票机扫码区,扫码检票.");
				payTimeView.setText("购票时间:" + payTime);

				String time1 = AppUtils.formatCompactDateTime(dateLong);

				String result = startStationId
						+ "09"
						+ endStationId
						+ time1
						+ String.format("%04d", amount)
						+ String.format("%02d", ticketCount)
						+ String.format("%011d", Integer.parseInt(ticketId));
				String crc = AppUtils.crc32Hex(result);
				String paddedCrc = AppUtils.padToEight(crc);

				Log.i("查看车票", extras.getString("content"));

				String encStr = PacketEncryptor.encodePacket(result
						+ paddedCrc);

				encStr = encStr.trim();
				String macStr = "abcd00";

				String verifyStr = startStationId
						+ "02"
						+ endStationId
						+ currentTimeString()
						+ String.format("%06d", new Random().nextInt(10))
						+ String.format("%04d", amount) + macStr;

				// 二维码的内容即车票内容(编码型)
				String ticketContent = extras.getString("content");

				// 展示二维码
				showQrCode(ticketContent);
			} catch (ParseException e) {
				// Only ParseException is caught in this branch.
				e.printStackTrace();
			}

		}
		// This is a separate if rather than else-if, but it still runs alone because mode holds a
		// single value.
		if (mode == 3) { // 查看已关闭的车票

			/** 返回箭头关闭界面 */
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			/** 携带意图跳转标志位，禁用申请退款 */
			returnIntent.putExtra("tag", 3);
			returnButton.setText("已关闭");
			returnButton.setClickable(false);
			// setEnabled(false) is what stops clicks, because the click listener attached at the
			// end of onCreate makes the view clickable again.
			returnButton.setEnabled(false);

			/** 显示上车次数和相应上车时间 */
			int time = 0;
			if (extras.getString("useTime1") != null) {
				used1View.setText(extras.getString("useTime1"));
				used1View.setVisibility(View.VISIBLE);
				time++;
			}
			if (extras.getString("useTime2") != null) {
				used2View.setText(extras.getString("useTime2"));
				used2View.setVisibility(View.VISIBLE);
				time++;
			}
			if (extras.getString("useTime3") != null) {
				used3View.setText(extras.getString("useTime3"));
				used3View.setVisibility(View.VISIBLE);
				time++;
			}
			// Unlike mode 1, this line is shown even with no uses, reading "已使用车票0张".
			usedCountView.setText("已使用车票" + time + "张,使用时间为");
			usedCountView.setVisibility(View.VISIBLE);

			/** 保存相关参数值 */
			orderId = extras.getString("orderId");
			ticketCount = extras.getInt("number");
			amount = extras.getInt("amount");
			ticketId = extras.getString("ticketId");
			payTime = extras.getString("payTime");
			startText = extras.getString("start");
			endText = extras.getString("end");
			itemStart.setDes(startText);
			itemEnd.setDes(endText);
			startStationId = extras.getString("startStationId");
			endStationId = extras.getString("endStationId");
			try {
				// The pay time is parsed twice in this branch, once here and once for time1.
				expireTime = AppUtils.formatDateTime(AppUtils
						.parseDateTime(payTime) + 2 * 60 * 60 * 1000);
				expireView
						.setText("提示:1.车票当天有效,上车请主动检票.\n         2.请将二维码置于检票机扫码区,扫码检票.");
				payTimeView.setText("购票时间:" + payTime);

				String time1 = AppUtils.formatCompactDateTime(AppUtils
						.parseDateTime(payTime));

				String result = startStationId
						+ "09"
						+ endStationId
						+ time1
						+ String.format("%04d", amount)
						+ String.format("%02d", ticketCount)
						+ String.format("%011d", Integer.parseInt(ticketId));
				String crc = AppUtils.crc32Hex(result);
				String paddedCrc = AppUtils.padToEight(crc);

				Log.i("查看车票", extras.getString("content"));

				String encStr = PacketEncryptor.encodePacket(result
						+ paddedCrc);

				encStr = encStr.trim();
				String macStr = "abcd00";

				String verifyStr = startStationId
						+ "02"
						+ endStationId
						+ currentTimeString()
						+ String.format("%06d", new Random().nextInt(10))
						+ String.format("%04d", amount) + macStr;

				// 展示二维码
				showQrCode(extras.getString("content"));
			} catch (Exception e) {
				// Any exception is caught here, so a parse failure leaves the QR code and texts
				// unset.
				e.printStackTrace();
			}
		}
		// Runs in every mode. In mode 0 it uses the intent's amount and count, before the server
		// reply arrives.
		itemAmount.setDes("￥" + AppUtils.formatYuan(amount));
		itemNumber.setDes(ticketCount + "张");
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setText("回到主页");
		// Opens HomeActivity and finishes this screen, so it does not stay on the back stack.
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CoreActivity.this, HomeActivity.class);
				startActivity(i);
				finish();
			}
		});
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bundle is copied at click time, so in mode 0 the "id" stored by parseOrder
				// is included once the load has succeeded. Any "tag" in the incoming extras
				// overwrites the one set per mode; in modes 1 and 3 the two values are equal.
				returnIntent.putExtras(extras);
				startActivity(returnIntent);
			}
		});
	}

	/**
	 * 显示二维码
	 * 
	 * @param content
	 */
	private void showQrCode(String content) {
		try {
			// The bitmap side length equals getScreenDpi, matching the minimum size set on the
			// image view. On any exception the image stays empty and only a stack trace is
			// printed.
			Bitmap bitmap = QrCodeUtil.createQrBitmap(content, getScreenDpi());
			ticketImage.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载车票
	 */
	private void loadTicket() {
		System.out.println("获取车票");

		showLoading();

		// A POST to the order endpoint for recordId. The token is sent as a form parameter through
		// getParams.
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://api.transit.example/api/order/" + recordId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						parseOrder(result);
					}

					/**
					 * 解析订单并显示车票二维码
					 * 
					 * @param response
					 */
					protected void parseOrder(String response) {
						try {
							Log.i("COREACTIVITY", "onSuccess: " + response);

							/** 解析出订单json */
							JSONObject order = new JSONObject(response)
									.getJSONObject("order");

							payTime = order.getString("payTime");
							int id = order.getInt("id");
							long dateLong = AppUtils.parseDateTime(payTime);
							expireTime = AppUtils.formatDateTime(dateLong + 2
									* 60 * 60 * 1000);
							String ticket = String.format("%011d", id);

							/** 车票编码生成 */
							String time = AppUtils
									.formatCompactDateTime(dateLong);

							// 上车站和下车站id
							startStationId = order.getJSONObject("startStation")
									.getString("stationId");
							endStationId = order.getJSONObject("endStation")
									.getString("stationId");

							// 二维码的内容即车票内容(编码型)
							JSONArray tickets = order.getJSONArray("tickets");
							// Only the first ticket's content is encoded into the QR code, even
							// when ticketCount is above 1.
							ticketContent = tickets.getJSONObject(0)
									.getString("content");
							Log.i("二维码", ticketContent);

							// 将订单id放入extras对象，以便退款时使用
							extras.putInt("id", id);

							String result = startStationId
									+ "09"
									+ endStationId
									+ time
									+ String.format("%04d", amount)
									+ String.format("%02d", ticketCount)
									+ String.format("%011d",
											Integer.parseInt(ticket));
							String crc = AppUtils.crc32Hex(result);
							String paddedCrc = AppUtils.padToEight(crc);
							Log.i("二维码",
									"onSuccess: " + result + "=="
											+ paddedCrc
											+ paddedCrc.length());
							String encStr = PacketEncryptor
									.encodePacket(result + paddedCrc);
							String macStr = "abcd00";

							String verifyStr = startStationId
									+ "02"
									+ endStationId
									+ currentTimeString()
									+ String.format("%06d",
											new Random().nextInt(10))
									+ String.format("%04d", amount) + macStr;

							// 显示二维码
							showQrCode(ticketContent);
							dismissLoading();
							payTimeView.setText("购票时间:" + payTime);
							expireView
									.setText("提示:1.车票当天有效,上车请主动检票.\n         2.请将二维码置于检票机扫码区,扫码检票.");
						} catch (Exception e) {
							e.printStackTrace();
							// The counter is raised before the check and is never reset. Failures
							// 1 to 99 each issue a new request, and the 100th shows the toast
							// instead.
							retryCount++;
							if (retryCount < 100) {
								loadTicket();
							} else {
								dismissLoading();
								AppUtils.showToast(CoreActivity.this,
										"车票获取失败，请到订单列表查看");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are not retried; they only clear the loading state and
						// show a message.
						dismissLoading();
						AppUtils.showToast(CoreActivity.this, "车票获取失败,请到订单列表查看");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", AppUtils.getToken(CoreActivity.this));
				return params;
			}
		};

		// The request goes onto the application-wide Volley queue, which delivers both listeners
		// on the main thread.
		CApplication.requestQueue.add(request);
	}

	/**
	 * 获取屏幕水平方向每英寸像素数
	 */
	private int getScreenDpi() {

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The float xdpi is truncated to an int, for example 320.8 becomes 320.
		return (int) dm.xdpi;

	}

	/**
	 * 获取当前时间
	 */
	private String currentTimeString() {
		Date dat = new Date(System.currentTimeMillis());
		// Produces 12 digits, two each for year, month, day, 24-hour hour, minute and second.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		return format.format(dat);
	}

	/** 返回键事件处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// In mode 0, Back opens HomeActivity and finishes this screen instead of returning to
			// the purchase flow. Other modes use the default Back handling.
			if (mode == 0) {
				Intent i = new Intent(CoreActivity.this, HomeActivity.class);
				startActivity(i);
				finish();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
