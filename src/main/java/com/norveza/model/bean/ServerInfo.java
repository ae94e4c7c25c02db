/*
 * Holds one server line as a name plus twelve addresses in a fixed three-by-four grid, one field
 * per cell, the same shape as one line of ServerDefaults.DEFAULT_SERVERS ([group][index]). There
 * is no array or index accessor, so code walking the grid must address each field by name.
 */
package com.norveza.model.bean;

/** 一条服务器线路: serverGS = 第 G 组第 S 个地址 */
public class ServerInfo {
	/**
	 * Has a setter but no getter.
	 */
	private String name;
	/**
	 * First group, indices 0 to 3; the two digits in each name are group then index.
	 */
	private String server00;
	private String server01;
	private String server02;
	private String server03;
	/**
	 * Second group, indices 0 to 3.
	 */
	private String server10;
	private String server11;
	private String server12;
	private String server13;
	/**
	 * Third group, indices 0 to 3.
	 */
	private String server20;
	private String server21;
	private String server22;
	private String server23;

	public void setName(String name) {
		this.name = name;
	}

	public String getServer00() {
		return server00;
	}

	public void setServer00(String server00) {
		this.server00 = server00;
	}

	public String getServer01() {
		return server01;
	}

	public void setServer01(String server01) {
		this.server01 = server01;
	}

	public String getServer02() {
		return server02;
	}

	public void setServer02(String server02) {
		this.server02 = server02;
	}

	public String getServer03() {
		return server03;
	}

	public void setServer03(String server03) {
		this.server03 = server03;
	}

	public String getServer10() {
		return server10;
	}

	public void setServer10(String server10) {
		this.server10 = server10;
	}

	public String getServer11() {
		return server11;
	}

	public void setServer11(String server11) {
		this.server11 = server11;
	}

	public String getServer12() {
		return server12;
	}

	public void setServer12(String server12) {
		this.server12 = server12;
	}

	public String getServer13() {
		return server13;
	}

	public void setServer13(String server13) {
		this.server13 = server13;
	}

	public String getServer20() {
		return server20;
	}

	public void setServer20(String server20) {
		this.server20 = server20;
	}

	public String getServer21() {
		return server21;
	}

	public void setServer21(String server21) {
		this.server21 = server21;
	}

	public String getServer22() {
		return server22;
	}

	public void setServer22(String server22) {
		this.server22 = server22;
	}

	public String getServer23() {
		return server23;
	}

	public void setServer23(String server23) {
		this.server23 = server23;
	}
}
