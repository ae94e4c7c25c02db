/*
 * Base class for both record lists. It owns the record list, the count and the row recycling.
 * Subclasses supply only bind, which fills the four views of an item_pay_record row. getView finds
 * the four views in the row and hands them to bind with the record at that position.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.cont2.R;

import java.util.List;

/**
 * 充值、购买记录列表的基类：每行为标题、说明、时间和一个可选按钮(item_pay_record)
 */
abstract class RecordAdapter<T> extends BaseAdapter {
	private final Context context;
	/**
	 * Package-private so subclasses assign it directly in their own setters.
	 */
	List<T> records;

	RecordAdapter(Context context) {
		this.context = context;
	}

	/** 填写一行 */
	abstract void bind(T record, TextView title, TextView info, TextView time, TextView button);

	@Override
	public int getCount() {
		// No records yet means an empty list.
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_record, parent, false);
		}
		// The views are looked up on every bind; bind must set every field it uses, because a
		// recycled row still shows the previous record's values.
		bind(records.get(position), (TextView) convertView.findViewById(R.id.record_title),
				(TextView) convertView.findViewById(R.id.record_info),
				(TextView) convertView.findViewById(R.id.record_time),
				(TextView) convertView.findViewById(R.id.record_button));
		return convertView;
	}
}
