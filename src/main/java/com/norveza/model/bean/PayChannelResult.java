/*
 * Channel list reply with its code and message; the channels list is null when it was never
 * filled.
 */
package com.norveza.model.bean;

import com.norveza.data.model.PayChannelItem;

import java.util.List;

/** 充值渠道列表(pay/channels) */
public class PayChannelResult {
	private String code;
	private String message;
	private List<PayChannelItem> channels;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<PayChannelItem> getChannels() {
		return channels;
	}
}
