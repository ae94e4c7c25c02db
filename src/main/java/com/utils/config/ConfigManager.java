/*
 * Holds one shared SparseArray that maps an ad place number to its AdDetail array. load replaces
 * its contents from the server's reply, and getAdConfig hands out the same live array, so readers
 * see each load's changes.
 */
package com.utils.config;

import android.content.Context;
import android.util.SparseArray;

import com.norveza.controller.ActivityController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import proto.ReaderConfig;

/**
 * The remote configuration: the ad sources of each ad place (1 splash, 2 home FoxWall, 12-16 native
 * lists, 17-24 other screens), as the server's app/config gives them. Empty until it is loaded.
 */
public class ConfigManager {

	private static final ConfigManager instance = new ConfigManager();
	private final SparseArray<ReaderConfig.AdDetail[]> adConfig = new SparseArray<ReaderConfig.AdDetail[]>();

	public static ConfigManager getInstance() {
		return instance;
	}

	public SparseArray<ReaderConfig.AdDetail[]> getAdConfig() {
		return adConfig;
	}

	/** Asks the server for the configuration (blocking, on a worker thread); a failure keeps the one held. */
	public void load(Context context) {
		JSONObject reply = ActivityController.callApi(context, false, "app/config", null);
		JSONObject data = reply == null ? null : reply.optJSONObject("data");
		if (data == null) {
			return;
		}
		JSONObject ads = data.optJSONObject("ads");
		// The array is cleared only after data has arrived, so places missing from the new reply
		// are dropped rather than kept.
		adConfig.clear();
		for (Iterator<String> keys = ads.keys(); keys.hasNext();) {
			String key = keys.next();
			JSONArray items = ads.optJSONArray(key);
			ReaderConfig.AdDetail[] details = new ReaderConfig.AdDetail[items.length()];
			for (int i = 0; i < details.length; i++) {
				details[i] = ActivityController.toBean(items.opt(i), ReaderConfig.AdDetail.class);
			}
			// Each key of ads is a place number as text, so "12" becomes index 12; each array
			// element becomes a bean through ActivityController.toBean.
			adConfig.put(Integer.parseInt(key), details);
		}
	}
}
