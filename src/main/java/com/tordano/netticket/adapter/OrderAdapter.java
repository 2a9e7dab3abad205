/*
 * Shows a list of OrderInfo entries as fixed-height rows inflated from item_order. Each row shows
 * the order id, creation time, ticket count, amount in yuan and the start→end stations. Views are
 * looked up once per inflated row and kept in an OrderHolder tag, so recycled rows reuse them.
 */
package com.tordano.netticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordano.netticket.R;
import com.tordano.netticket.bean.OrderInfo;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.utils.DensityUtils;

import java.util.List;

public class OrderAdapter extends BaseAdapter{
	Context context;
	List<OrderInfo> orders;
	LayoutInflater inflater;
	
	public OrderAdapter(Context context,List<OrderInfo> orders){
		this.context = context;
		this.orders = orders;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return orders.size();
	}
	
	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Returns the position, so ids follow list slots rather than particular orders.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderHolder holder;
		if(convertView == null){
			holder = new OrderHolder();
			convertView = inflater.inflate(R.layout.item_order, null);
			// Inflating with a null parent leaves the root without list layout params. This line
			// therefore gives the row full width and the height that DensityUtils.dpToPx returns
			// for 70.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtils.dpToPx(context, 70.0F)));
			holder.number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.ticketCount = (TextView) convertView.findViewById(R.id.tv_ticket_number);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.payButton = (TextView) convertView.findViewById(R.id.bt_pay);
			holder.station = (TextView) convertView.findViewById(R.id.tv_station);
			convertView.setTag(holder);
		}else{
			holder = (OrderHolder) convertView.getTag();
		}
		holder.number.setText(orders.get(position).getOrderId());
		holder.date.setText(orders.get(position).getCreateTime());
		// The count gets the 张 unit suffix; for example, 3 shows 3张.
		holder.ticketCount.setText(orders.get(position).getCount()+"张");
		// The amount in fen shows as yuan with two decimals, e.g. 1550 shows 金额:￥15.50元.
		holder.amount.setText("金额:￥"+AppUtils.formatYuan(orders.get(position).getAmount())+"元");
		// The stations are joined with an arrow; for example, start A and end B show A→B.
		holder.station.setText(orders.get(position).getStartStation()+"→"+orders.get(position).getEndStation());
		return convertView;
	}
	
	private final class OrderHolder{
		TextView number,date,ticketCount,amount,payButton,station;
	}
}
