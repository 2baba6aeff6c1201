/*
 * One row of the local easytask_userbinding table, saved at login for each of the user's bindings
 * and linked to its user through uid.
 */
package com.beltalin.easytask.base;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Local copy of one of the user's bindings (b_type phone, email, sina, qq, douban or renren), read through FinalDb.
 */
@Table(name="easytask_userbinding")
public class UserBinding {
	@Id(column="id")
	private int id;

	private String bid;

	private String uid;

	private String b_type;

	private String b_state;

	private String verify;

	/**
	 * The bound identifier for b_type: the phone number, the email address or the platform's
	 * account id. LoginTest, for example, expects phone with 13800000001 and sina with 5550001.
	 */
	private String account;

	private String bidtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getB_type() {
		return b_type;
	}

	public void setB_type(String b_type) {
		this.b_type = b_type;
	}

	public String getB_state() {
		return b_state;
	}

	public void setB_state(String b_state) {
		this.b_state = b_state;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBidtime() {
		return bidtime;
	}

	public void setBidtime(String bidtime) {
		this.bidtime = bidtime;
	}
}
