/*
 * Fills the login-history dropdown with one row per saved account. Each row reports two separate
 * user actions to the LoginHistoryListener: a tap on the row selects the account, and a tap on the
 * delete icon deletes it. The list is fixed at construction. Any change to it must be made to the
 * same List instance before the adapter is notified.
 */
package com.norveza.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.activity.LoginHistoryListener;
import com.norveza.cont2.R;
import com.norveza.database.model.UserInfo;

import java.util.List;

/**
 * 登录历史下拉列表：每行一个已保存的登录账号，点击行选中，点击删除图标删除。
 */
public class LoginHistoryAdapter extends BaseAdapter {
	private final List<UserInfo> users;
	private final LoginHistoryListener listener;

	public LoginHistoryAdapter(List<UserInfo> users, LoginHistoryListener listener) {
		this.users = users;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null user list shows an empty dropdown.
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_login_history, parent, false);
		final UserInfo user = users.get(position);
		((TextView) view.findViewById(R.id.login_history_account)).setText(user.getLoginAccount());
		// Both click listeners are set again on every bind, so a recycled row always reports the
		// user now shown in it and not the one it first held.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSelect(user);
			}
		});
		view.findViewById(R.id.login_history_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDelete(user);
			}
		});
		return view;
	}
}
