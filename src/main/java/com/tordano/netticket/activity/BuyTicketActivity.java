/*
 * Lets the user pick a start and an end station on one line, fetches the fare for that pair and
 * posts an order before opening PayActivity. Line data comes from a cache in CApplication or from
 * a GET request, is parsed into lines, and feeds a first ChangeAddressDialog. The start choice
 * fixes selectedLines to one line, and that line's stations minus the start feed a second dialog.
 * The end choice triggers queryFare, which sets fare and the shown price; pay then checks both
 * choices, computes amount and calls createOrder, with showLoading and dismissLoading bracketing
 * each request.
 */
package com.tordano.netticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.tordano.netticket.R;
import com.tordano.netticket.application.CApplication;
import com.tordano.netticket.dialog.ChangeAddressDialog;
import com.tordano.netticket.bean.Line;
import com.tordano.netticket.bean.Station;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.utils.JsonUtil;
import com.tordano.netticket.view.ItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyTicketActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout startLayout;
    private LinearLayout endLayout;
    private TextView startText;
    private TextView endText;
    private ItemView priceView;
    private Button payButton;
    private Button addButton;
    private Button minusButton;
    private TextView numberView;
    private Button homeButton;
    private TextView titleView;
    private Button backButton;
    private Intent intent;

    private ChangeAddressDialog startAddressDialog;
    private ChangeAddressDialog endAddressDialog;
    /**
     * Stays 0 until queryFare succeeds; the quantity buttons treat 0 as "stations not yet chosen".
     */
    private int fare = 0;
    private String startStationId;
    private String endStationId;
    private String lineId;
    /**
     * Matched against station Chinese names to drop the start station from the end-station
     * choices.
     */
    private String startStationName;//起始站点名字
    /**
     * Ticket count read from the number field; amount is count times fare, sent with the order and
     * passed on to PayActivity.
     */
    private int count;
    private int amount;
    /**
     * Every Line parsed from lineJson; parseLines appends to this list.
     */
    private List<Line> lines = new ArrayList<>();
    /**
     * Holds at most one Line: the start station's line, later replaced by a copy without the start
     * station.
     */
    private List<Line> selectedLines = new ArrayList<>();
    private List<Station> stations = new ArrayList<>();
    /**
     * Raw JSON array of lines, either cached in CApplication or fetched by loadLines, and handed
     * to the start dialog.
     */
    private String lineJson;
    private String orderNo;
    private int orderRecordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_buyticket);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar);
        initViews();

    }

    /**
     * Binds views and listeners, then loads or parses the line data before attaching the watcher
     * on the quantity field.
     */
    private void initViews() {
        priceView = (ItemView) findViewById(R.id.item_price);
        payButton = (Button) findViewById(R.id.btn_pay);
        addButton = (Button) findViewById(R.id.btn_add);
        minusButton = (Button) findViewById(R.id.btn_minus);
        numberView = (TextView) findViewById(R.id.et_number);
        backButton=(Button)findViewById(R.id.bt_back);
        homeButton=(Button)findViewById(R.id.home);
        titleView=(TextView)findViewById(R.id.title);
        titleView.setText("购票");
        homeButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(this);
        // Quantity starts at 1; the field is disabled, so it changes only through the buttons,
        // queryFare and this line.
        numberView.setText("1");
        startLayout = (LinearLayout) findViewById(R.id.ll_start);
        endLayout = (LinearLayout) findViewById(R.id.ll_end);
        startText = (TextView) findViewById(R.id.tv_address);
        endText = (TextView) findViewById(R.id.tv_end_address);
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        numberView.setEnabled(false);//初始化文本框，使其用户无法编辑
        // Reuses line JSON cached by an earlier load; otherwise loadLines fetches it and parses it
        // once it arrives.
        if(CApplication.lineJson==null) {
            loadLines();
        }else{
            lineJson=CApplication.lineJson;
            parseLines();
        }
        numberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = numberView.getText().toString();
                if (number == null || number.length() == 0) {
                    // 用户要将text删除，相应增加计算时默认为0
                    priceView.setDes("￥0.00");
                }else {
                    // Recomputes the price on every change of the number text, e.g. fare 300 and
                    // count 2 set the label to ￥ plus formatYuan(600).
                    count = Integer.valueOf(number);
                    priceView.setDes("￥" + AppUtils.formatYuan(fare * count));
                }

            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_start:
                // Choosing a new start clears any earlier end choice by resetting its text to the
                // prompt.
                endText.setText("请选择终点站");
                // The start dialog gets the full line JSON; its listener reports the chosen line
                // name, line id, station name and station id.
                startAddressDialog = new ChangeAddressDialog(BuyTicketActivity.this, lineJson);
                startAddressDialog.setCancelable(false);
                startAddressDialog
                        .setCanceledOnTouchOutside(false);
                startAddressDialog
                        .setAddressListener(new ChangeAddressDialog.AddressSelectedListener() {
                            @Override
                            public void onAddressSelected(String lineName,String id, String address, String stationId) {
                                startText.setText(address);
                                startStationId = stationId;
                                lineId = id;
                                startStationName = address;
                                // Reparses the data so that lines holds Line objects to match
                                // against the chosen line name.
                                parseLines();
                                for (int i = 0; i < lines.size(); i++) {
                                    // The dialog reports the line name as "交路" followed by the
                                    // line id, so each parsed line is compared in that form, and
                                    // the match replaces selectedLines.
                                    if (("交路"+lines.get(i).getId()).equals(lineName)) {
                                        Line line=lines.get(i);
                                        selectedLines.removeAll(selectedLines);
                                        selectedLines.add(line);
                                        Log.i("ContentValues", "添加Click: "+selectedLines.get(0).getStation().size());
                                    }
                                }

                            }
                        });
                startAddressDialog.show();
                break;
            case R.id.ll_end:
                // A start text that still reads the start prompt means no start station has been
                // chosen yet.
                if(startText.getText().toString().equals("请选择起始站")){
                    AppUtils.showToast(BuyTicketActivity.this,"请先选择起点站");
                    break;
                }
                // Relies on selectedLines holding the start station's line, set by the start
                // dialog listener.
                List<Station> end = selectedLines.get(0).getStation();//获取到该条线路的所有站点（包括起点站）
                // Removes the station whose Chinese name equals the chosen start, so the end list
                // cannot offer it.
                for(int i=0;i<end.size();i++){//删除当前选中起点站
                    if(end.get(i).getChineseName().equals(startStationName)){
                        end.remove(i);
                    }
                }
                // Wraps the remaining stations in a Line with the same lineId and id, then
                // serializes it with Gson because the end dialog, like the start one, is built
                // from a JSON string.
                Line endLine=new Line(selectedLines.get(0).getLineId(),selectedLines.get(0).getId(),end);//创建一个交路对象，作为终点站可选列表
                selectedLines.removeAll(selectedLines);//清除以前添加的交路及其站点
                selectedLines.add(endLine);//添加一个单独的新交路
                String json=new Gson().toJson(selectedLines);
                Log.i("ContentValues", "json: "+json);
                endAddressDialog = new ChangeAddressDialog(BuyTicketActivity.this, json);
                endAddressDialog.setCancelable(false);
                endAddressDialog
                        .setCanceledOnTouchOutside(false);
                endAddressDialog
                        .setAddressListener(new ChangeAddressDialog.AddressSelectedListener() {
                            @Override
                            public void onAddressSelected(String lineName,String id,
                                    String address, String stationId) {
                                endText.setText(address);
                                endStationId =stationId;
                                lineId = id;
                                // The end choice completes the pair, so the fare is fetched now.
                                queryFare();
                            }
                        });
                endAddressDialog.show();
                break;
            case R.id.btn_minus:
                // 减少票数
                if(fare==0){
                    AppUtils.showToast(BuyTicketActivity.this,"请先选择完站点,再进行数量的选择");
                    break;
                }
                // Empty text leaves the count unchanged; otherwise the count drops by one but
                // never below 1, e.g. 3 becomes 2, while 1 shows the minimum-count toast.
                String count1 = numberView.getText().toString();
                if (count1 == null || count1.length() == 0) {
                    break;
                } else {
                    int count = Integer.valueOf(count1);
                    if (count <= 1) {
                        AppUtils.showToast(BuyTicketActivity.this,"最小购买数量为1张");
                        break;
                    } else {
                        count = count - 1;
                        numberView.setText(Integer.toString(count));
                        break;
                    }

                }
            case R.id.btn_add:
                String count3 = numberView.getText().toString();
                // A fare of 0 means the fare has not arrived yet, so the count cannot change.
                if(fare==0){
                    AppUtils.showToast(BuyTicketActivity.this,"请先选择完站点,再进行数量的选择");
                    break;
                }
                if (count3 == null || count3.length() == 0) {
                    break;
                } else {
                    // A count of 1 shows the maximum-count toast instead of incrementing; since
                    // the count starts at 1 and minus never goes below 1, the quantity stays at 1.
                    int count2 = Integer.valueOf(count3);
                    if (count2 == 1) {
                        AppUtils.showToast(BuyTicketActivity.this,"最大购买数量为1张");
                        break;
                    } else {
                        count2 = count2 + 1;
                        numberView.setText(Integer.toString(count2));
                        break;
                    }
                }
            case R.id.btn_pay:
                // 跳转到支付页面
                if(startText.getText().toString().equals(endText.getText().toString())){
                    AppUtils.showToast(BuyTicketActivity.this,"起始站和终点站不能设为同一个站点,请重新选择");
                    break;
                }
                // Each text still reading its prompt means that station has not been chosen.
                if(startText.getText().toString().equals("请选择起始站")){
                    AppUtils.showToast(BuyTicketActivity.this,"请选择起始站");
                    break;
                }
                if(endText.getText().toString().equals("请选择终点站")){
                    AppUtils.showToast(BuyTicketActivity.this,"请选择终点站");
                    break;
                }
                // For example, count 1 and fare 300 give amount 300; the loading dialog stays up
                // until a createOrder callback dismisses it.
                count = Integer.valueOf(numberView.getText().toString());
                amount=count*fare;
                showLoading();
                createOrder();
                break;
            case R.id.bt_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 根据起终点站点id 获取票价
     */
    private void queryFare() {
        // The loading dialog stays up until one of the two callbacks runs.
        showLoading();
        // Station ids go straight into the query string, and the response body is read as a bare
        // integer fare.
        StringRequest request = new StringRequest("http://api.transit.example/api/fare?startStationId="+startStationId+"&endStationId="+endStationId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoading();
                fare=Integer.valueOf(response);
                // Resetting the number to 1 fires the TextWatcher, which prices the new fare for
                // one ticket; the label is then set again to the single fare.
                numberView.setText("1");
                priceView.setDes("￥" + AppUtils.formatYuan(fare));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                AppUtils.showToast(BuyTicketActivity.this,"网络错误，票价信息加载失败");
            }
        });
        // The request runs on the app-wide Volley queue, and its callbacks come back on the main
        // thread.
        CApplication.requestQueue.add(request);
    }

    /**
     * 请求车站信息
     */
    private void loadLines() {
        showLoading();
        StringRequest request=new StringRequest("http://api.transit.example/api/line", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // lineJson is set before parseLines, which reads it.
                lineJson=response;
                Log.i("ContentValues", "onResponse: "+response);
                // Cached in CApplication so later openings of this screen can parse it without a
                // request.
                CApplication.lineJson=response;
                parseLines();
                dismissLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                AppUtils.showToast(BuyTicketActivity.this,"网络错误，车站信息加载失败,请重试!");
                // Without line data the screen cannot offer stations, so it closes on failure.
                BuyTicketActivity.this.finish();
            }
        });
        CApplication.requestQueue.add(request);
    }

    /**
     * 解析车站信息
     */
    private void parseLines() {
        try {
            // Expects an array of objects, each with a stations array plus lineId and id; each
            // station entry is turned into a Station through JsonUtil.
            JSONArray allLines=new JSONArray(lineJson);
            for(int i=0;i<allLines.length();i++){
                JSONObject lineObject=allLines.getJSONObject(i);
                JSONArray array=lineObject.getJSONArray("stations");
                List<Station> stations=new ArrayList<Station>();
                for (int j=0;j<array.length();j++){
                    String stationJson=array.getString(j);
                    Station station = JsonUtil.fromJson(stationJson, Station.class);
                    stations.add(station);
                }
                lines.add(new Line(lineObject.getString("lineId"),lineObject.getLong("id"),stations));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建订单，成功后跳转到支付页面
     */
    private void createOrder() {
        System.out.print("创建订单");
        // Posts the form parameters from getParams; the reply must carry an order object with
        // orderId and id.
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://api.transit.example/api/order/0",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json=new JSONObject(response);
                            JSONObject order=json.getJSONObject("order");
                            orderNo = order.getString("orderId");
                            orderRecordId = order.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            AppUtils.showToast(BuyTicketActivity.this,"订单创建失败,请重试");
                            return;
                        }
                        // Passes the count, amount, order number, order record id and both station
                        // names to PayActivity under these keys.
                        Bundle bundle = new Bundle();
                        bundle.putInt("number", count);
                        bundle.putInt("amount",amount);
                        bundle.putString("orderId",orderNo);
                        bundle.putInt("id", orderRecordId);
                        bundle.putString("start",startText.getText().toString());
                        bundle.putString("end", endText.getText().toString());
                        intent = new Intent(BuyTicketActivity.this,
                                PayActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        dismissLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                error.printStackTrace();
                // Only HTTP 401 is treated as an expired login; no response, or any other status,
                // just shows the network-error toast.
                if (error.networkResponse == null || error.networkResponse.statusCode != 401) {
                    AppUtils.showToast(BuyTicketActivity.this,"网络错误，订单创建失败,请重试");
                    return;
                }
                AppUtils.showToast(BuyTicketActivity.this,"登录时效已过期,请重新登录");
                // Clears the stored token and broadcasts the ExitApp action, then opens
                // LoginActivity with CLEAR_TOP and finishes this screen.
                AppUtils.setToken(BuyTicketActivity.this,null);
                intent = new Intent(BuyTicketActivity.this,
                        LoginActivity.class);
                Intent exitIntent = new Intent();
                exitIntent.setAction("ExitApp");
                sendBroadcast(exitIntent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The token comes from AppUtils; lineId and both station ids come from the dialog
                // choices, and amount and count from the pay click.
                params.put("token", AppUtils.getToken(BuyTicketActivity.this));
                params.put("amount", Integer.toString(amount));
                params.put("count", Integer.toString(count));
                params.put("lineId", lineId);
                params.put("startStationId", startStationId);
                params.put("endStationId", endStationId);

                return params;
            }
        };
        // A 10-second timeout with zero retries, so a slow order POST is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,0,1.0f));
        CApplication.requestQueue.add(request);

    }
}
