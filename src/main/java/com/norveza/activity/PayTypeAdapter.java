/*
 * Feeds an expandable list in which each group is a pay channel and its children are that
 * channel's recharge amounts, all read from the list given at construction. Group rows show the
 * channel name; child rows show the amount followed by the balance unit string.
 */
package com.norveza.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.norveza.data.model.PayChannelItem;

import java.util.List;

/**
 * 充值卡渠道列表：一级为渠道，二级为该渠道的充值金额
 */
class PayTypeAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	/**
	 * Looked up once in the constructor, so each child row appends the same suffix without a
	 * resource lookup per row.
	 */
	private final String unit;
	/**
	 * Kept as the same list that was passed in; changes to it show only after the adapter is told
	 * to refresh.
	 */
	private final List<PayChannelItem> channels;

	PayTypeAdapter(Context context, PayOtherActivity activity, List<PayChannelItem> channels) {
		this.inflater = LayoutInflater.from(context);
		this.unit = activity.getString(R.string.payform_balance);
		this.channels = channels;
	}

	@Override
	public int getGroupCount() {
		return channels.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A channel whose items are null shows no children instead of throwing.
		List<?> items = channels.get(groupPosition).getItems();
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return channels.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return channels.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_expandable_list_item_1 is a single TextView, so the cast below holds; a
			// recycled view is reused.
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView).setText(channels.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// Child rows use the framework single-line item; an amount of 30 shows as 30 followed
			// by the unit string.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(channels.get(groupPosition).getItems().get(childPosition).getAmount() + unit);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every amount row is selectable, so the list reports child clicks.
		return true;
	}
}
