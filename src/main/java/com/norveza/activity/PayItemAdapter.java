/*
 * Lists the Alipay recharge amounts, reading the activity's itemList on every call, so a replaced
 * list shows once the adapter is told the data changed.
 */
package com.norveza.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.cont2.R;

/**
 * 支付宝充值金额列表，数据为界面当前的 itemList
 */
class PayItemAdapter extends BaseAdapter {
	private final Context context;
	private final PayAlipayActivity activity;

	PayItemAdapter(Context context, PayAlipayActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows before items exist.
		return activity.itemList == null ? 0 : activity.itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is reused as is; the framework layout is a single TextView, which
			// the cast relies on, and an amount of 50 shows as 50 followed by the balance unit
			// string.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(activity.itemList.get(position).getAmount()
				+ context.getString(R.string.payform_balance));
		return convertView;
	}
}
