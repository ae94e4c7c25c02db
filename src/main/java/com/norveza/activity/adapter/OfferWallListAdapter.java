/*
 * Lists recommended apps with icon, name and size, plus one action button per row. At bind time
 * the button checks the PackageManager for a launch intent. If the app is installed the button
 * reads "打开" and starts that intent. Otherwise it reads "下载" and opens OfferWallItemActivity with
 * the source, item id and package name. setData sets the items and the source together, so every
 * row's details request carries the source of the list currently shown.
 */
package com.norveza.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.cache.ImageManager;
import com.norveza.activity.ActivityNavigator;
import com.norveza.activity.OfferWallItemActivity;
import com.norveza.cont2.R;
import com.norveza.model.bean.OfferWallItem;

import java.util.List;

/**
 * 应用推荐列表；每行的按钮打开已安装的应用，未安装时打开应用详情下载
 */
public class OfferWallListAdapter extends BaseAdapter {
	private final Activity activity;
	private List<OfferWallItem> items;
	/** 列表来源 "app" 或 "game"，传给应用详情 */
	private String from;

	public OfferWallListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setData(List<OfferWallItem> items, String from) {
		this.items = items;
		this.from = from;
	}

	@Override
	public int getCount() {
		// An adapter with no data reports zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_offerwall_list, parent, false);
		}
		// Final so the click listener created below can capture the item bound to this row.
		final OfferWallItem item = items.get(position);
		ImageManager.getInstance().displayImage(item.getIconUrl(),
				(ImageView) convertView.findViewById(R.id.offerwall_list_icon), "default");
		((TextView) convertView.findViewById(R.id.offerwall_list_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.offerwall_list_size)).setText("大小 : " + item.getSize());
		// The installed check runs on each bind, so the label follows the current install state
		// whenever the row is redrawn.
		final Intent launch = activity.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
		TextView actionView = (TextView) convertView.findViewById(R.id.offerwall_list_action);
		actionView.setText(launch != null ? "打开" : "下载");
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the app is installed it is launched directly and the details screen is
				// never opened.
				if (launch != null) {
					activity.startActivity(launch);
					return;
				}
				// The details screen reads these three extras under the same keys; renaming one
				// here breaks that lookup.
				Intent intent = new Intent(activity, OfferWallItemActivity.class);
				intent.putExtra("from", from);
				intent.putExtra("itemid", item.getItemId());
				intent.putExtra("packagename", item.getPackageName());
				ActivityNavigator.startActivity(intent, activity);
			}
		});
		return convertView;
	}
}
