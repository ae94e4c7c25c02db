/*
 * Rank home data holding two RankInfo lists, the rankings and the labels, both settable and null
 * until set.
 */
package com.norveza.model.bean;

import java.util.List;

/** 排行首页(ranks) */
public class RankListData {
	private List<RankInfo> ranks;
	private List<RankInfo> labels;

	public List<RankInfo> getRanks() {
		return ranks;
	}

	public void setRanks(List<RankInfo> ranks) {
		this.ranks = ranks;
	}

	public List<RankInfo> getLabels() {
		return labels;
	}

	public void setLabels(List<RankInfo> labels) {
		this.labels = labels;
	}
}
