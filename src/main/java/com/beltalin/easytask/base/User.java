/*
 * One row of the local easytask_user table, written at login with the service's account fields.
 * OtherDB.existUser returns all rows, so an empty list means nobody is logged in.
 */
package com.beltalin.easytask.base;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Local copy of the logged-in user, read through FinalDb. Entry 0 is taken as the current user.
 */
@Table(name="easytask_user")
public class User {
	@Id(column="id")
	private int id;

	/**
	 * The service's user id, such as "1" for the demo account in LoginTest; id is only the local
	 * row key.
	 */
	private String uid;

	private String nickname;

	private String email;

	private String phone;

	private String addtime;

	private String addip;

	private String status;

	private String usertag;

	/**
	 * The platform used to sign in, such as "sina" for a Weibo sign-in.
	 */
	private String logintype;

	/**
	 * The platform's token as stored; LoginTest expects a token of "ab|cd" to be kept as "ab_cd".
	 */
	private String logintoken;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getAddip() {
		return addip;
	}

	public void setAddip(String addip) {
		this.addip = addip;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsertag() {
		return usertag;
	}

	public void setUsertag(String usertag) {
		this.usertag = usertag;
	}

	public String getLogintype() {
		return logintype;
	}

	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}

	public String getLogintoken() {
		return logintoken;
	}

	public void setLogintoken(String logintoken) {
		this.logintoken = logintoken;
	}
}
