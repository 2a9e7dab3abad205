/*
 * Shows RefundInfo entries as fixed-height rows inflated from item_refund. Each row carries the
 * order id, refund time, ticket count, amount, refund status and stations. A RefundHolder tag
 * keeps a row's views, so recycled rows skip findViewById. The status label and the refunded-count
 * text both come from getRefundCount.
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
import com.tordano.netticket.bean.RefundInfo;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.utils.DensityUtils;

import java.util.List;

public class RefundAdapter extends BaseAdapter{
	Context context;
	List<RefundInfo> refunds;
	LayoutInflater inflater;
	/**
	 * Holds only the amount of the row bound most recently, and each getView call overwrites it
	 * before use.
	 */
	private int amount;
	
	public RefundAdapter(Context context,List<RefundInfo> refunds){
		this.context = context;
		this.refunds = refunds;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return refunds.size();
	}
	
	@Override
	public Object getItem(int position) {
		return refunds.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RefundHolder holder;
		if(convertView == null){
			holder = new RefundHolder();
			convertView = inflater.inflate(R.layout.item_refund, null);
			// A null parent gives the inflated root no list layout params. Full width and the
			// height DensityUtils.dpToPx returns for 70 are therefore set here, once per new row.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtils.dpToPx(context, 70.0F)));
			holder.number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.ticketCount = (TextView) convertView.findViewById(R.id.tv_ticket_number);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.refund = (TextView) convertView.findViewById(R.id.tv_refund);
			holder.used = (TextView) convertView.findViewById(R.id.tv_used);
			holder.station = (TextView) convertView.findViewById(R.id.tv_station);
			convertView.setTag(holder);
		}else{
			holder = (RefundHolder) convertView.getTag();
		}
		String orderId = refunds.get(position).getOrderId();
		holder.number.setText(orderId);
		holder.date.setText(refunds.get(position).getRefundTime());
		holder.ticketCount.setText(refunds.get(position).getCount()+"张");
		amount = refunds.get(position).getAmount();
		// The amount in fen shows as yuan with two decimals, e.g. 1250 shows 金额:￥12.50元.
		holder.amount.setText("金额:￥"+AppUtils.formatYuan(amount)+"元");
		// Any refunded ticket marks the row 已退票, and a count of zero marks it 已使用.
		if ((refunds.get(position).getRefundCount())>0) {
			holder.used.setText("已退票");
		}else {
			holder.used.setText("已使用");
		}
		// This text is shown whatever the count. A row with no refunds reads 已退票0张, and a row with
		// 2 refunds reads 已退票2张.
		holder.refund.setText("已退票"+refunds.get(position).getRefundCount()+"张");
		holder.station.setText(refunds.get(position).getStartStation()+"→"+refunds.get(position).getEndStation());
		return convertView;
	}
	
	private static final class RefundHolder{
		TextView number,date,ticketCount,amount,used,refund,station;
	}
}
