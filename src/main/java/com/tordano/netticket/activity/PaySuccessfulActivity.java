/*
 * Confirms a finished payment, showing the order amount from the forwarded extras with both
 * title-bar buttons hidden. The back key is swallowed, so the only way on is the look-ticket
 * button, which opens `CoreActivity` with the same extras.
 */
package com.tordano.netticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tordano.netticket.R;
import com.tordano.netticket.utils.AppUtils;

public class PaySuccessfulActivity extends BaseActivity {

	private int ticketCount;
	private int amount;
	private int ticketId;

	private String orderId;
	private TextView amountText;
	private Button lookTicketButton;
	private Intent intent;
	private Bundle extras;
	private Button backButton;

	private Button homeButton;

	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_pay_successful);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		backButton = (Button) findViewById(R.id.bt_back);

		homeButton = (Button) findViewById(R.id.home);
		titleText = (TextView) findViewById(R.id.title);

		homeButton.setVisibility(View.INVISIBLE);

		backButton.setVisibility(View.INVISIBLE);
		titleText.setText("交易详情");

		intent = getIntent();
		extras = intent.getExtras();
		// Only `amount` is displayed here; the full bundle is what gets forwarded.
		ticketCount = extras.getInt("number");
		amount = extras.getInt("amount");
		ticketId = extras.getInt("id");
		orderId = extras.getString("orderId");
		amountText = (TextView) findViewById(R.id.tv_su_amount);
		lookTicketButton = (Button) findViewById(R.id.btn_look_ticket);
		amountText.setText("￥" + AppUtils.formatYuan(amount));
		lookTicketButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaySuccessfulActivity.this, CoreActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For a back key-down, `super` is skipped and the method returns false, so the default
		// back handling never runs; every other key goes to `super`.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// 屏蔽返回键
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
