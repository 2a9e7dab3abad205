/*
 * Shows TicketInfo entries as fixed-height rows inflated from item_ticket_list, with order id,
 * creation time, count, amount, stations and a used-count label. Besides filling views, getView
 * writes back to each TicketInfo, through setShow, whether that label is visible. A TicketHolder
 * tag keeps a row's views for reuse when the list recycles rows.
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
import com.tordano.netticket.bean.TicketInfo;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.utils.DensityUtils;

import java.util.List;

public class TicketAdapter extends BaseAdapter {
	
	Context context;
	List<TicketInfo> tickets;
	LayoutInflater inflater;
	/**
	 * Holds only the amount of the row bound last, and getView sets it before each use.
	 */
	private int amount;

	public TicketAdapter(Context context, List<TicketInfo> tickets) {
		this.context = context;
		this.tickets = tickets;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tickets.size();
	}

	@Override
	public Object getItem(int position) {
		return tickets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TicketHolder holder;
		if (convertView == null) {
			holder = new TicketHolder();
			convertView = inflater.inflate(R.layout.item_ticket_list, null);
			// The null-parent inflate gives the root no list layout params. Full width and the
			// height from DensityUtils.dpToPx(context, 70) are therefore set when the row is first
			// built.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtils.dpToPx(context, 70.0F)));
			holder.number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.usedCount = (TextView) convertView.findViewById(R.id.tv_used_count);
			holder.ticketCount = (TextView) convertView.findViewById(R.id.tv_ticket_number);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.payButton = (TextView) convertView.findViewById(R.id.bt_pay);
			holder.station = (TextView) convertView.findViewById(R.id.tv_station);
			convertView.setTag(holder);
		} else {
			holder = (TicketHolder) convertView.getTag();
		}
		String orderId = tickets.get(position).getOrderId();
		holder.number.setText(orderId);
		holder.date.setText(tickets.get(position).getCreateTime());
		holder.ticketCount.setText(tickets.get(position).getCount() + "张");
		amount = tickets.get(position).getAmount();
		// The amount in fen shows as yuan with two decimals, e.g. 850 shows 金额:￥8.50元.
		holder.amount.setText("金额:￥" + AppUtils.formatYuan(amount) + "元");
		holder.station.setText(tickets.get(position).getStartStation()+"→"+tickets.get(position).getEndStation());
		// Both branches set visibility because a recycled row may carry the other state. For
		// example, 2 used tickets show 已使用2张, while zero hides the label but keeps its space.
		if (tickets.get(position).getUsedCount() > 0) {
			holder.usedCount.setText("已使用"+tickets.get(position).getUsedCount()+"张");
			holder.usedCount.setVisibility(View.VISIBLE);
			// The flag is written only when a row is bound, so items that never scroll into view
			// keep whatever show value they already had.
			tickets.get(position).setShow(true);
		} else {
			holder.usedCount.setVisibility(View.INVISIBLE);
			tickets.get(position).setShow(false);
		}
		return convertView;
	}

	private static final class TicketHolder {
		TextView number, date, ticketCount, amount, payButton, usedCount,station;
	}
}
