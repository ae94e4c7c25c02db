/*
 * One payment channel with its hint lines and selectable amounts; it is serializable with a fixed
 * version id, and its PayItem entries are serializable too, which serializing the items list
 * needs.
 */
package com.norveza.data.model;

import java.io.Serializable;
import java.util.List;

/** 充值渠道 */
public class PayChannelItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private List<String> hints;
	private List<PayItem> items;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<String> getHints() {
		return hints;
	}

	public List<PayItem> getItems() {
		return items;
	}
}
