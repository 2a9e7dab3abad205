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
	// 省份Spinner
	private WheelView provinceSp;
	// 城市Spinner
	private WheelView citySp;
	// 外层与内层布局
	private View changeAddressLayout, childLayout;
	// 确定与取消控件
	private TextView sureButton, cancelButton;

	// 监听器
	private AddressSelectedListener listener;
	// 管理省份信息适配器
	private AddressWheelAdapter provinceAdapter;
	// 管理市/县信息适配器
	private AddressWheelAdapter cityAdapter;
	private boolean dataLoaded = false;

	// 城市
	private Map<String, List<Station>> stationsByProvince = new HashMap<String, List<Station>>();
	private Map<String, String> provinceCodes = new HashMap<String, String>();
	private Map<String, String> cityCodes = new HashMap<String, String>();
	private Map<String, Map<String, String>> cityCodesByProvince = new HashMap<String, Map<String, String>>();

	private ArrayList<String> provinceList = new ArrayList<String>();
	private ArrayList<String> cityList = new ArrayList<String>();

	// 当前省份的Station
	private List<Station> stations = new ArrayList<Station>();
	private String selectedProvince = "";
	private String selectedCity = "";

	private Context context;
	private String provinceNames[];
	private String jsonData;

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

		provinceSp = (WheelView) findViewById(R.id.wv_address_province);
		citySp = (WheelView) findViewById(R.id.wv_address_city);

		changeAddressLayout = findViewById(R.id.ly_myinfo_changeaddress);
		childLayout = findViewById(R.id.ly_myinfo_changeaddress_child);
		sureButton = (TextView) findViewById(R.id.btn_myinfo_sure);
		cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);

		changeAddressLayout.setOnClickListener(this);
		childLayout.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		initData();
		if (!dataLoaded) {
			return;
		}

		provinceSp.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String provinceTv = provinceAdapter.getItemText(wheel.getCurrentItem()).toString();
				selectedProvince = provinceTv;
				highlightSelected(selectedProvince, provinceAdapter);

				List<Station> sts = stationsByProvince.get(selectedProvince);
				String[] stationNames = new String[sts.size()];
				for (int i = 0; i < sts.size(); i++) {
					stationNames[i] = sts.get(i).getChineseName();
					cityList.add(stationNames[i]);
				}
				updateCityList(stationNames);

				cityAdapter = new AddressWheelAdapter(context, cityList, 0, selectedTextSize, textSize);
				citySp.setVisibleItems(5);
				citySp.setViewAdapter(cityAdapter);
				citySp.setCurrentItem(0);
			}
		});
		provinceSp.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String provinceTv = provinceAdapter.getItemText(wheel.getCurrentItem()).toString();
				highlightSelected(provinceTv, provinceAdapter);
			}
		});
		citySp.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String cityTv = cityAdapter.getItemText(wheel.getCurrentItem()).toString();
				selectedCity = cityTv;
				highlightSelected(cityTv, cityAdapter);
			}
		});
		citySp.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String cityTv = cityAdapter.getItemText(wheel.getCurrentItem()).toString();
				highlightSelected(cityTv, cityAdapter);
			}
		});
	}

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
		public void onAddressSelected(String province, String provinceId, String city, String cityId);
	}

	@Override
	public void onClick(View v) {
		
		if(v == sureButton) {
			if (listener != null && dataLoaded) {
				listener.onAddressSelected(selectedProvince, provinceCodes.get(selectedProvince), selectedCity, cityCodesByProvince.get(selectedProvince).get(selectedCity));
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

	private void initData() {
		try {
			JSONArray allProvinces = new JSONArray(jsonData);

			Log.i("ChangeAddressDialog", "initJsonData: " + jsonData);

			provinceNames = new String[allProvinces.length()];

			// 只列出已开通的前两条交路(交路3起暂未开通)
			int limit = Math.min(allProvinces.length(), 2);

			for (int i = 0; i < limit; i++) {
				JSONObject temp = allProvinces.getJSONObject(i);
				provinceNames[i] = "交路" + temp.getLong("id");
				String tempId = String.valueOf(temp.getLong("id"));
				provinceCodes.put(provinceNames[i], tempId);

				JSONArray allStation = temp.getJSONArray("stations");
				List<Station> stations = new ArrayList<Station>();
				cityCodes = new HashMap<String, String>();
				for (int j = 0; j < allStation.length(); j++) {
					Station station = JsonUtil.fromJson(allStation.getString(j), Station.class);
					cityCodes.put(station.getChineseName(), String.valueOf(station.getId()));
					stations.add(station);
				}
				cityCodesByProvince.put(provinceNames[i], cityCodes);
				stationsByProvince.put(provinceNames[i], stations);
				provinceList.add(provinceNames[i]);
			}

			selectedProvince = provinceNames[0];
			selectedCity = stationsByProvince.get(provinceNames[0]).get(0).getChineseName();

			Log.i("ChangeAddressDialog", "onResponse: " + provinceNames.toString());
			provinceAdapter = new AddressWheelAdapter(context, provinceList, getProvinceIndex(selectedProvince), selectedTextSize,
					textSize);
			provinceSp.setVisibleItems(5);

			provinceSp.setViewAdapter(provinceAdapter);
			provinceSp.setCurrentItem(getProvinceIndex(selectedProvince));

			List<Station> sts = stationsByProvince.get(selectedProvince);
			String[] stationNames = new String[sts.size()];
			for (int i = 0; i < sts.size(); i++) {
				stationNames[i] = sts.get(i).getChineseName();
			}
			updateCityList(stationNames);

			cityAdapter = new AddressWheelAdapter(context, cityList, getCityIndex(selectedCity), selectedTextSize, textSize);
			citySp.setVisibleItems(5);
			citySp.setViewAdapter(cityAdapter);
			citySp.setCurrentItem(getCityIndex(selectedCity));

		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToast(context, "车站信息加载失败,请重试");
			return;
		}
		dataLoaded = true;
		AppUtils.setFinished(context, true);

	}

	public void updateCityList(String[] stationNames) {
		if (stationNames != null) {
			cityList.clear();
			for (String s : stationNames) {
				cityList.add(s);
			}
		} else {
			stations = stationsByProvince.get(selectedProvince);
			Station[] sts = new Station[stations.size()];
			for (int i = 0; i < stations.size(); i++) {
				sts[i] = stations.get(i);
			}

			cityList.clear();
			for (Station s : sts) {
				cityList.add(s.getChineseName());
			}
		}

		// 确定一个当前选中的选项
		if (cityList != null && cityList.size() > 0) {
			if (!cityList.contains(selectedCity)) {
				selectedCity = cityList.get(0);
			}
		}
	}

	public int getProvinceIndex(String province) {
		int index = 0, result = 0;
		int len = provinceList.size();

		for (index = 0; index < len; index++) {
			if (province.equals(provinceList.get(index))) {
				return result;
			} else {
				result++;
			}
		}
		selectedProvince = "";
		return 0;
	}

	public int getCityIndex(String city) {
		int index = 0, result = 0;
		int len = cityList.size();

		System.out.println(cityList.toString());
		for (index = 0; index < len; index++) {
			System.out.println(cityList.get(index));
			if (city.equals(cityList.get(index))) {
				return result;
			} else {
				result++;
			}
		}
		selectedCity = "";
		return 0;
	}
	
	private class AddressWheelAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> items;

		protected AddressWheelAdapter(Context context, ArrayList<String> items, int currentItem, int currentValue,
				int textSize) {
			super(context, R.layout.item_birth_year, 0, currentItem, currentValue, textSize);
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
