/*
 * Binds a list of Line beans to rows inflated from item_line, one row per entry in list order.
 * Each new row gets a LineHolder stored as its tag, so recycled rows skip the findViewById
 * lookups. Each row shows the line id three ways: bare, prefixed with Line, and as a 交路 label that
 * gains a suffix for ids 3 to 6.
 */
package com.tordano.netticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordano.netticket.R;
import com.tordano.netticket.bean.Line;

import java.util.List;

public class LineAdapter extends BaseAdapter {
	Context context;
	List<Line> lines;
	LayoutInflater inflater;

	public LineAdapter(Context context, List<Line> lines) {
		this.context = context;
		this.lines = lines;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so once the list changes an id names a slot rather
		// than a particular Line.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LineHolder holder;
		if (convertView == null) {
			holder = new LineHolder();
			convertView = inflater.inflate(R.layout.item_line, null);
			holder.number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.lineNumber = (TextView) convertView.findViewById(R.id.tv_linenumber);
			holder.lineName = (TextView) convertView.findViewById(R.id.line_name);
			holder.defaultLayout = (LinearLayout) convertView.findViewById(R.id.line_default);
			holder.background = (LinearLayout) convertView.findViewById(R.id.ll_line_bg);
			holder.lineView = convertView.findViewById(R.id.line_view);
			convertView.setTag(holder);
		} else {
			holder = (LineHolder) convertView.getTag();
		}
		// Recycled rows can come from any position, so both branches are needed. Row 0 hides
		// defaultLayout, and INVISIBLE keeps its space. Every other row must set it visible again,
		// or a view recycled from row 0 would stay hidden.
		if (position==0) {
			holder.defaultLayout.setVisibility(View.INVISIBLE);
		} else {
			holder.defaultLayout.setVisibility(View.VISIBLE);
		}
		holder.number.setText(""+lines.get(position).getId());
		holder.lineNumber.setText("Line"+lines.get(position).getId());
		
		// Ids 3, 4, 5 and 6 get the (暂未开通) suffix. For example, id 4 reads 交路4(暂未开通) and id 2
		// reads 交路2.
		if (lines.get(position).getId()==3||lines.get(position).getId()==4||lines.get(position).getId()==5||lines.get(position).getId()==6) {
			holder.lineName.setText("交路"+lines.get(position).getId()+"(暂未开通)");
		}else {
			holder.lineName.setText("交路"+lines.get(position).getId());
		}
		
		return convertView;
	}

	private final class LineHolder {
		TextView number, lineNumber, lineName;
		LinearLayout defaultLayout, background;
		View lineView;
	}
}
