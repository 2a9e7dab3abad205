/*
 * Shows the refund screen for one order and, after the user confirms, asks the server to refund
 * it. onCreate reads the station names, ticket count, price, order id and ticket id from the
 * Intent extras, in one of two layouts chosen by the "tag" extra. It fills the views and wires the
 * buttons. Tapping bt_return opens a confirmation dialog, and confirming calls refundTicket, which
 * posts to a URL built from ticketId. Every result dialog offers only the return-home action,
 * which finishes this screen.
 */
package com.tordano.netticket.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tordano.netticket.R;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.view.ItemView;

/*

	退款

*/
public class ReturnTicketActivity extends BaseActivity {

	private String startStation, endStation;
	private String orderId;  //订单号
	
	/**
	 * ticketId becomes a path segment of the refund URL; unusedNumber is assigned only in the tag
	 * 1 branch and otherwise stays 0.
	 */
	private int ticketId, unusedNumber;
	
	private String numberText, priceText;
	private TextView orderNumberView;
	private Button homeButton, btReturn, backButton;
	private Intent intent;
	private Bundle extras;
	private TextView titleView;
	private ItemView itemStart, itemEnd, itemNumber, itemPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); //设定窗口标题栏风格
        setContentView(R.layout.activity_returnticket);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar); //载入标题栏
        
        backButton = (Button) findViewById(R.id.bt_back);
        titleView = (TextView) findViewById(R.id.title);
        itemStart = (ItemView) findViewById(R.id.item_start);
		itemEnd = (ItemView) findViewById(R.id.item_end);
		
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        titleView.setText("退票");
        
        intent = getIntent();
    	extras = intent.getExtras();
    	// A missing "tag" extra reads as 0, so callers that never set it get the first extras
    	// layout.
    	int ordertag=intent.getIntExtra("tag",0);
        
        // Layout 0: the extras "number" and "amount" are shown as given, e.g. number 2 becomes
        // "2张", and "id" is the ticket id.
        if(ordertag==0){
        	int number = extras.getInt("number");
        	int fee = extras.getInt("amount");
        	
        	numberText = number + "张";
    		priceText = "￥" + AppUtils.formatYuan(fee);
        	orderId = extras.getString("orderId");// 订单号
        	ticketId = extras.getInt("id");
        }
    	// Layout 1: the ticket id arrives as a String and must parse as an int, or Integer.valueOf
    	// throws NumberFormatException. The count shown is the unused tickets, e.g. number 3 and
    	// usedNum 1 give "2张". A tag other than 0 or 1 leaves orderId, numberText and priceText
    	// null and ticketId 0.
    	if(ordertag==1){
    		ticketId=Integer.valueOf(extras.getString("ticketId"));
    		orderId = extras.getString("orderId");

    		unusedNumber = extras.getInt("number") - extras.getInt("usedNum");
    		
    		numberText = unusedNumber + "张";
    		priceText = "￥" + AppUtils.formatYuan(extras.getInt("amount"));
    	}

		itemNumber = (ItemView) findViewById(R.id.item_number);
		itemPrice = (ItemView) findViewById(R.id.item_price);
		orderNumberView = (TextView) findViewById(R.id.tv_order_number);

        // Station names are read the same way for both layouts.
        startStation = extras.getString("start");
        endStation = extras.getString("end");

        itemStart.setDes(startStation);
        itemEnd.setDes(endStation);
        
        System.out.println(orderId);
        itemPrice.setDes(priceText);
		itemNumber.setDes(numberText);
		orderNumberView.setText(orderId);
		
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setText("回到主页");
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnHome();
			}
		});
		
        btReturn = (Button) findViewById(R.id.bt_return);
        btReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRefundConfirm();
			}
		});
    }
    
    /**
     * Finishing after starting HomeActivity keeps this screen off the back stack, so Back from
     * home does not return to a refund that was already handled.
     */
    private void returnHome() {
    	
    	Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * The dialog cannot be cancelled by Back or an outside tap, so the user must pick a button;
	 * "取消" has an empty handler and the dialog simply closes.
	 */
	protected void showRefundConfirm() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("是否确定退票");
    	builder.setMessage("请注意!!点击确定,车票将会失效并返回车票金额!");
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				refundTicket();
			}
		});
    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// dismiss
				
			}
		});
    	// Without this, dismissing the dialog would skip the choice silently.
    	builder.setCancelable(false);
    	builder.create().show();
	}
	
	
	/**
	 * Shows the loading indicator, then posts the stored token as a form parameter; with ticketId
	 * 42 the URL ends in "/order/42/refund". Each callback dismisses the indicator first.
	 */
	private void refundTicket() {
		showLoading();
		RequestParams params = new RequestParams();
		params.put("token", AppUtils.getToken(ReturnTicketActivity.this));
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://service.example/api/order/" + ticketId + "/refund";
		Log.d("REFUND", "refundTicket: " + url);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			@Deprecated
			public void onSuccess(int statusCode, String content) {
				dismissLoading();
				AlertDialog.Builder builder = new AlertDialog.Builder(ReturnTicketActivity.this);
				builder.setTitle("退票成功");
				builder.setMessage("已成功退款,24小时到帐,请留意支付帐户的退款信息");
				builder.setPositiveButton("返回主页", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						returnHome();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
			}

			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error, String content) {
				dismissLoading();
				error.printStackTrace();
				Log.w("REFUND", "onFailure: " + statusCode, error);
				// Status 500 gets the network-error message and every other failure status gets
				// the "not submitted" message. Both dialogs can only return home.
				if(statusCode == 500) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ReturnTicketActivity.this);
					builder.setTitle("退票失败");
					builder.setMessage("网络发生错误，请检查网络后重试");
					builder.setPositiveButton("返回主页", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							returnHome();
						}
					});
					builder.setCancelable(false);
					builder.create().show();
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ReturnTicketActivity.this);
					builder.setTitle("退票失败");
					builder.setMessage("退款申请未能提交,请稍后重试");
					builder.setPositiveButton("返回主页", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							returnHome();
						}
					});
					builder.setCancelable(false);
					builder.create().show();
				}
			}
		});
	}

}
