/*
 * Fills the shared record row with a recharge's method name, amount with state, and time; the
 * row's button is left as the layout defines it.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.widget.TextView;

import com.norveza.model.bean.RechargeRecord;

import java.util.List;

/**
 * 充值记录列表
 */
public class RechargeAdapter extends RecordAdapter<RechargeRecord> {

	public RechargeAdapter(Context context) {
		super(context);
	}

	public void setRecords(List<RechargeRecord> list) {
		records = list;
	}

	@Override
	void bind(RechargeRecord record, TextView title, TextView info, TextView time, TextView button) {
		title.setText(record.getModeName());
		// For example, an amount of 30 gives "30元  " followed by the state.
		info.setText(record.getAmount() + "元  " + record.getState());
		time.setText(record.getTime());
	}
}
