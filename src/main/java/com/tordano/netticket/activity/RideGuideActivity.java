/*
 * Shows the transit lines in one list and the stations of the selected line in a second list. The
 * raw line JSON is cached in CApplication.lineJson. When that cache is null, loadLines fetches the
 * JSON through the shared Volley queue, stores it and parses it; otherwise the cached text is
 * parsed directly. parseLines builds Line objects, fills the line list, shows the first line's
 * stations, and installs the tap handler. The tap handler swaps in the tapped line's stations and
 * recolours and marks the tapped row.
 */
package com.tordano.netticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordano.netticket.R;
import com.tordano.netticket.adapter.LineAdapter;
import com.tordano.netticket.application.CApplication;
import com.tordano.netticket.bean.Line;
import com.tordano.netticket.bean.Station;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideGuideActivity extends BaseActivity{
	/**
	 * Filled by parseLines in server order, so a list position is also an index into this list.
	 */
	private List<Line> lines;
	private Map<String, List<Station>> stationInfoMap;
	private Map<String, List<String>> stationNameMap;
	private List<String> stationNames;
	private ListView lineListView,stationListView;
	private Button backButton,homeButton;
	/**
	 * The line_default layout of the row currently selected, kept hidden while selected; null
	 * until the first tap.
	 */
	private LinearLayout selectedLineLayout;
	

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); //设定窗口标题栏风格
        setContentView(R.layout.activity_rideguide);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar); //载入标题栏

        stationInfoMap = new HashMap<String, List<Station>>();
        stationNameMap = new HashMap<String, List<String>>();
        lines = new ArrayList<Line>();
        
        lineListView = (ListView) findViewById(R.id.lv_line);
        stationListView = (ListView) findViewById(R.id.lv_station);
        
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        homeButton = (Button) findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  // Opens MapActivity without finishing this screen, so Back returns to the guide.
				  Intent intent = new Intent(RideGuideActivity.this,MapActivity.class);
		            startActivity(intent);
			}
		});
        
        // The cache outlives this activity, so reopening the guide parses the stored text instead
        // of sending another request.
        if (CApplication.lineJson == null) {
			loadLines();
		} else {
			parseLines(CApplication.lineJson);
		}
    }
    
   
    
    

	
	private void loadLines() {
		
		
		showLoading();
		//发送获取请求
		StringRequest stringRequest= new StringRequest("http://service.example/api/line",new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				Log.i("ContentValues", "onResponse: "+response);
				// The response is cached before parsing, so later visits reuse it even if it does
				// not parse.
				CApplication.lineJson = response;
				//解析线路
				parseLines(response);
				dismissLoading();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a request error the screen shows a toast and closes rather than staying open
				// with empty lists.
				dismissLoading();
				AppUtils.showToast(RideGuideActivity.this, "网络错误，车站信息加载失败,请重试!");
				finish();
			}
		});
		//将请求加入请求队列中
		CApplication.requestQueue.add(stringRequest);
	}

	
	
	// 解析车站内容
	public void parseLines(String response) {
		
		try {
			// The expected response is a JSON array of objects, each with a "stations" array, a
			// "lineId" string and a numeric "id". Each station element is handed to JsonUtil as
			// its JSON text.
			JSONArray jsonlines=new JSONArray(response);
			
			for(int i=0;i<jsonlines.length();i++) {
				
				JSONObject jsonobj=jsonlines.getJSONObject(i);
				JSONArray jsonstation=jsonobj.getJSONArray("stations");
				List<Station> stations=new ArrayList<Station>();
				
				for(int j=0;j<jsonstation.length();j++) {
					
					Station station=JsonUtil.fromJson(jsonstation.getString(j), Station.class);
					stations.add(station);
					
				}
				Line temLine=new Line(jsonobj.getString("lineId"), jsonobj.getLong("id"), stations);
				lines.add(temLine);
				
			}
			
		} catch (JSONException e) {
			// A JSONException stops parsing at that element; lines already added stay and are
			// still shown.
			e.printStackTrace();
		}
		
		LineAdapter adapter = new LineAdapter(RideGuideActivity.this, lines);
		lineListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		stationNames=new ArrayList<String>();
		//加载默认车站信息
		List<Station> stations=lines.get(0).getStation();
		for(int i1=0;i1<stations.size();i1++) {
			String temstation=stations.get(i1).getChineseName();
			stationNames.add(temstation);
		}
		//设置默认车站信息的布局
		ArrayAdapter<String> stationAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_expandable_list_item_1, stationNames);
		stationListView.setAdapter(stationAdapter);
		// Station taps do nothing; the listener is installed with an empty body.
		stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		stationAdapter.notifyDataSetChanged();
		
		lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			private LinearLayout lineBg;
			private View lineView;

			@Override
			@Deprecated
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				
				// Shows the indicator of the previously selected row again before the tapped row
				// becomes the new selection.
				if(selectedLineLayout != null) {
					selectedLineLayout.setVisibility(View.VISIBLE);
				}else {
					// Before any tap, row 0 counts as selected. getChildAt indexes visible
					// children, so 0 minus the first visible position reaches row 0's view only
					// while it is on screen. If it is scrolled off, the result is null and nothing
					// is restored.
					View lineListViewChild = lineListView.getChildAt(0 - lineListView.getFirstVisiblePosition());
					if (lineListViewChild != null) {
						selectedLineLayout = (LinearLayout) lineListViewChild.findViewById(R.id.line_default);
						selectedLineLayout.setVisibility(View.VISIBLE);
					}
				}
				
				// A fresh list and adapter are built for the tapped line, replacing the previous
				// station list entirely.
				stationNames=new ArrayList<String>();
				List<Station> newstations=lines.get(position).getStation();
				for(int i1=0;i1<newstations.size();i1++) {
					String temstation=newstations.get(i1).getChineseName();
					stationNames.add(temstation);
				}
				ArrayAdapter<String> stationAdapter = new ArrayAdapter<String>(RideGuideActivity.this,android.R.layout.simple_expandable_list_item_1, stationNames);
				stationListView.setAdapter(stationAdapter);
				stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
					}
				});
				stationAdapter.notifyDataSetChanged();
				
				// The tapped row's indicator is hidden and remembered so the next tap can restore
				// it.
				selectedLineLayout = (LinearLayout) view.findViewById(R.id.line_default);  
				selectedLineLayout.setVisibility(View.INVISIBLE);
				lineBg = (LinearLayout) view.findViewById(R.id.ll_line_bg);
                lineView = view.findViewById(R.id.line_view);
				
				// Positions 0 to 7 get fixed colours on both the row background and its line view;
				// position 8 and above keep their current colours. Rows tapped earlier are not
				// recoloured here.
				switch (position) {
				case 0:
					lineBg.setBackgroundColor(getResources().getColor(R.color.red));
					lineView.setBackgroundColor(getResources().getColor(R.color.red));
					break;
				case 1:
					lineBg.setBackgroundColor(getResources().getColor(R.color.blueviolet));
					lineView.setBackgroundColor(getResources().getColor(R.color.blueviolet));
					break;
				case 2:
					lineBg.setBackgroundColor(getResources().getColor(R.color.green));
					lineView.setBackgroundColor(getResources().getColor(R.color.green));
					break;
				case 3:
					lineBg.setBackgroundColor(getResources().getColor(R.color.blue));
					lineView.setBackgroundColor(getResources().getColor(R.color.blue));
					break;
				case 4:
					lineBg.setBackgroundColor(getResources().getColor(R.color.chocolate));
					lineView.setBackgroundColor(getResources().getColor(R.color.chocolate));
					break;
				case 5:
					lineBg.setBackgroundColor(getResources().getColor(R.color.dodgerblue));
					lineView.setBackgroundColor(getResources().getColor(R.color.dodgerblue));
					break;
				case 6:
					lineBg.setBackgroundColor(getResources().getColor(R.color.danred));
					lineView.setBackgroundColor(getResources().getColor(R.color.danred));
					break;
				case 7:
					lineBg.setBackgroundColor(getResources().getColor(R.color.lightpink));
					lineView.setBackgroundColor(getResources().getColor(R.color.lightpink));
					break;
				default:
					break;
				}
			}
		});
	}
	}
