/*
 * Shows a two-wheel picker for choosing a line (交路) and then a station on it, built from a JSON
 * array passed to the constructor. initData parses that JSON into per-line station lists and
 * name-to-id maps, fills both wheels and sets dataLoaded only if every step succeeds. Wheel
 * listeners keep selectedLine and selectedStation in step with the wheels, refill the station
 * wheel when the line changes, and enlarge the text of the centred item. On confirm, the chosen
 * names and their ids go to the AddressSelectedListener.
 */
package com.tordano.netticket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordano.netticket.R;
import com.tordano.netticket.bean.Station;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.utils.JsonUtil;
import com.tordano.netticket.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.tordano.netticket.wheel.widget.views.OnWheelChangedListener;
import com.tordano.netticket.wheel.widget.views.OnWheelScrollListener;
import com.tordano.netticket.wheel.widget.views.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeAddressDialog extends Dialog implements View.OnClickListener{
	// 交路滚轮
	private WheelView lineWheel;
	// 站点滚轮
	private WheelView stationWheel;
	// 外层与内层布局
	private View changeAddressLayout, childLayout;
	// 确定与取消控件
	private TextView sureButton, cancelButton;

	// 监听器
	private AddressSelectedListener listener;
	// 管理交路信息适配器
	private AddressWheelAdapter lineAdapter;
	// 管理站点信息适配器
	private AddressWheelAdapter stationAdapter;
	/**
	 * Set only at the end of a successful initData; while it is false, onCreate adds no wheel
	 * listeners and the confirm button sends nothing.
	 */
	private boolean dataLoaded = false;

	// 各交路的站点
	private Map<String, List<Station>> stationsByLine = new HashMap<String, List<Station>>();
	/**
	 * Line display name to line id, filled in initData.
	 */
	private Map<String, String> lineIds = new HashMap<String, String>();
	private Map<String, String> stationIds = new HashMap<String, String>();
	/**
	 * Line display name to that line's map of station name to station id; the confirm button looks
	 * up both names here to get the station id.
	 */
	private Map<String, Map<String, String>> stationIdsByLine = new HashMap<String, Map<String, String>>();

	/**
	 * Backing lists for the wheels. stationList is the same object the station adapter holds, so
	 * clearing and refilling it changes what that adapter shows.
	 */
	private ArrayList<String> lineList = new ArrayList<String>();
	private ArrayList<String> stationList = new ArrayList<String>();

	// 当前交路的Station
	private List<Station> stations = new ArrayList<Station>();
	private String selectedLine = "";
	private String selectedStation = "";

	private Context context;
	private String lineNames[];
	private String jsonData;

	/**
	 * Text sizes for the centred item and for the other items, used by the adapters and by
	 * highlightSelected.
	 */
	private int selectedTextSize = 20;
	private int textSize = 14;

	public ChangeAddressDialog(Context context, String jsonData) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.jsonData = jsonData;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_myinfo_changeaddress);

		lineWheel = (WheelView) findViewById(R.id.wv_address_province);
		stationWheel = (WheelView) findViewById(R.id.wv_address_city);

		changeAddressLayout = findViewById(R.id.ly_myinfo_changeaddress);
		childLayout = findViewById(R.id.ly_myinfo_changeaddress_child);
		sureButton = (TextView) findViewById(R.id.btn_myinfo_sure);
		cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);

		changeAddressLayout.setOnClickListener(this);
		childLayout.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Must run after the views are found, because initData fills the wheels directly.
		initData();
		if (!dataLoaded) {
			return;
		}

		lineWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The adapter's item text for the new current index becomes the selection, so the
				// stored name always matches what the wheel shows.
				String lineName = lineAdapter.getItemText(wheel.getCurrentItem()).toString();
				selectedLine = lineName;
				highlightSelected(selectedLine, lineAdapter);

				// Rebuilds the station wheel for the new line and puts it back on its first
				// station.
				List<Station> sts = stationsByLine.get(selectedLine);
				String[] stationNames = new String[sts.size()];
				for (int i = 0; i < sts.size(); i++) {
					stationNames[i] = sts.get(i).getChineseName();
					stationList.add(stationNames[i]);
				}
				updateStationList(stationNames);

				stationAdapter = new AddressWheelAdapter(context, stationList, 0, selectedTextSize, textSize);
				stationWheel.setVisibleItems(5);
				stationWheel.setViewAdapter(stationAdapter);
				stationWheel.setCurrentItem(0);
			}
		});
		lineWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String lineName = lineAdapter.getItemText(wheel.getCurrentItem()).toString();
				highlightSelected(lineName, lineAdapter);
			}
		});
		stationWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String stationName = stationAdapter.getItemText(wheel.getCurrentItem()).toString();
				selectedStation = stationName;
				highlightSelected(stationName, stationAdapter);
			}
		});
		stationWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String stationName = stationAdapter.getItemText(wheel.getCurrentItem()).toString();
				highlightSelected(stationName, stationAdapter);
			}
		});
	}

	/**
	 * Walks the adapter's item views and enlarges every TextView whose text equals key; if two
	 * items share a name, both are enlarged.
	 */
	public void highlightSelected(String key, AddressWheelAdapter adapter) {
		ArrayList<View> arrayList = adapter.getItemViews();
		int size = arrayList.size();

		for (int i = 0; i < size; i++) {
			TextView currentView = (TextView) arrayList.get(i);
			if (key.equals(currentView.getText().toString())) {
				currentView.setTextSize(selectedTextSize);
			} else {
				currentView.setTextSize(textSize);
			}
		}
	}

	public void setAddressListener(AddressSelectedListener listener) {
		this.listener = listener;
	}

	public interface AddressSelectedListener {
		public void onAddressSelected(String lineName, String lineId, String stationName, String stationId);
	}

	@Override
	public void onClick(View v) {
		
		// Only the confirm and cancel buttons reach the dismiss call below; clicks on the inner
		// layout or anywhere else return early and leave the dialog open.
		if(v == sureButton) {
			if (listener != null && dataLoaded) {
				listener.onAddressSelected(selectedLine, lineIds.get(selectedLine), selectedStation, stationIdsByLine.get(selectedLine).get(selectedStation));
			}
		} else if(v == cancelButton) {
			ChangeAddressDialog.this.dismiss();
		}
		
		else if(v == childLayout) {
			return;
		}

		else {
			return;
		}

		dismiss();

	}

	/**
	 * Each JSON element is read as a line object with a numeric "id" and a "stations" array; each
	 * station entry is turned into a Station with JsonUtil. Any exception, such as malformed JSON
	 * or a missing key, is caught below: a toast is shown and dataLoaded stays false.
	 */
	private void initData() {
		try {
			JSONArray allLines = new JSONArray(jsonData);

			Log.i("ChangeAddressDialog", "initJsonData: " + jsonData);

			lineNames = new String[allLines.length()];

			// 只列出已开通的前两条交路(交路3起暂未开通)
			int limit = Math.min(allLines.length(), 2);

			for (int i = 0; i < limit; i++) {
				JSONObject temp = allLines.getJSONObject(i);
				// The display name is "交路" followed by the id, so id 2 gives "交路2"; this name is
				// the key in every map of the class.
				lineNames[i] = "交路" + temp.getLong("id");
				String tempId = String.valueOf(temp.getLong("id"));
				lineIds.put(lineNames[i], tempId);

				JSONArray allStation = temp.getJSONArray("stations");
				List<Station> stations = new ArrayList<Station>();
				// A new map is made for each line, so each line keeps its own station ids even
				// when station names repeat across lines.
				stationIds = new HashMap<String, String>();
				for (int j = 0; j < allStation.length(); j++) {
					Station station = JsonUtil.fromJson(allStation.getString(j), Station.class);
					stationIds.put(station.getChineseName(), String.valueOf(station.getId()));
					stations.add(station);
				}
				stationIdsByLine.put(lineNames[i], stationIds);
				stationsByLine.put(lineNames[i], stations);
				lineList.add(lineNames[i]);
			}

			// An empty array throws here, because lineNames has length 0. A first line with no
			// stations throws on the get(0) below. Both cases end in the catch block.
			selectedLine = lineNames[0];
			selectedStation = stationsByLine.get(lineNames[0]).get(0).getChineseName();

			Log.i("ChangeAddressDialog", "onResponse: " + lineNames.toString());
			// The wheel starts on the default line; getLineIndex finds its position in lineList,
			// here 0.
			lineAdapter = new AddressWheelAdapter(context, lineList, getLineIndex(selectedLine), selectedTextSize,
					textSize);
			lineWheel.setVisibleItems(5);

			lineWheel.setViewAdapter(lineAdapter);
			lineWheel.setCurrentItem(getLineIndex(selectedLine));

			List<Station> sts = stationsByLine.get(selectedLine);
			String[] stationNames = new String[sts.size()];
			for (int i = 0; i < sts.size(); i++) {
				stationNames[i] = sts.get(i).getChineseName();
			}
			updateStationList(stationNames);

			stationAdapter = new AddressWheelAdapter(context, stationList, getStationIndex(selectedStation), selectedTextSize, textSize);
			stationWheel.setVisibleItems(5);
			stationWheel.setViewAdapter(stationAdapter);
			stationWheel.setCurrentItem(getStationIndex(selectedStation));

		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToast(context, "车站信息加载失败,请重试");
			return;
		}
		// Reached only if no exception was thrown; AppUtils.setFinished is told that loading is
		// done.
		dataLoaded = true;
		AppUtils.setFinished(context, true);

	}

	/**
	 * Replaces the contents of stationList with the given names, or with the station names of
	 * selectedLine when the array is null. It then keeps selectedStation if the new list contains
	 * it, else moves it to the first entry. An empty list leaves selectedStation unchanged.
	 */
	public void updateStationList(String[] stationNames) {
		if (stationNames != null) {
			stationList.clear();
			for (String s : stationNames) {
				stationList.add(s);
			}
		} else {
			stations = stationsByLine.get(selectedLine);
			Station[] sts = new Station[stations.size()];
			for (int i = 0; i < stations.size(); i++) {
				sts[i] = stations.get(i);
			}

			stationList.clear();
			for (Station s : sts) {
				stationList.add(s.getChineseName());
			}
		}

		// 确定一个当前选中的选项
		if (stationList != null && stationList.size() > 0) {
			if (!stationList.contains(selectedStation)) {
				selectedStation = stationList.get(0);
			}
		}
	}

	/**
	 * Returns the position of line in lineList (result counts up with index). If the name is
	 * absent it returns 0 and clears selectedLine.
	 */
	public int getLineIndex(String line) {
		int index = 0, result = 0;
		int len = lineList.size();

		for (index = 0; index < len; index++) {
			if (line.equals(lineList.get(index))) {
				return result;
			} else {
				result++;
			}
		}
		selectedLine = "";
		return 0;
	}

	/**
	 * Same search over stationList; an unknown name gives 0 and clears selectedStation.
	 */
	public int getStationIndex(String station) {
		int index = 0, result = 0;
		int len = stationList.size();

		System.out.println(stationList.toString());
		for (index = 0; index < len; index++) {
			System.out.println(stationList.get(index));
			if (station.equals(stationList.get(index))) {
				return result;
			} else {
				result++;
			}
		}
		selectedStation = "";
		return 0;
	}
	
	/**
	 * Wheel adapter backed by a list of strings, drawn with the item_birth_year layout and its
	 * tempValue TextView.
	 */
	private class AddressWheelAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> items;

		protected AddressWheelAdapter(Context context, ArrayList<String> items, int currentItem, int currentValue,
				int textSize) {
			super(context, R.layout.item_birth_year, 0, currentItem, currentValue, textSize);
			// The list is stored by reference, so later changes to it show up in this adapter.
			this.items = items;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItemView(int index, View cachedView, ViewGroup parent) {
			return super.getItemView(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "" + items.get(index);
		}
	}

}
