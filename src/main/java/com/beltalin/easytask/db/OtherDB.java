/*
 * Static helpers. formatDateD turns service timestamps into dates, existUser reads the local
 * users, and each menu method builds its choice list through choices, which numbers the names in
 * order from a starting id. The ids are strings, so callers store and compare them as text.
 */
package com.beltalin.easytask.db;

import android.content.Context;

import com.beltalin.easytask.base.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalDb;

/**
 * Dates, the local user, and the choices of the filter menus and subscription screens. Each choice
 * is a map with "id" (the value the callers compare or store) and "name" (as its menu item or
 * radio button shows it).
 */
public class OtherDB {

	/** The service's times are unix seconds. */
	public static String formatDateD(long time) {
		// Seconds are multiplied into milliseconds for Date and printed in the device's time zone;
		// for example, 86400 is 1970-01-02 in UTC.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time * 1000));
	}

	/** The locally stored users: empty when nobody is logged in. */
	public static List<User> existUser(Context context) {
		// Opens the same easytask_db database as the screens and returns every User row.
		return FinalDb.create(context, "easytask_db").findAll(User.class);
	}

	/** Sort menu: ids 0 to 3 ask the service for order 4, 3, 1 and 2. */
	public static ArrayList<HashMap<String, String>> setPaiXu() {
		return choices(0, "最新发布", "赏金最高", "即将截止", "最多赞");
	}

	/** Source menu: ids 1 to 4 are zbj, ep, tb and fr. */
	public static ArrayList<HashMap<String, String>> setLaiYuan() {
		return choices(0, "全部来源", "猪八戒", "一品威客", "淘宝威客", "freelancer");
	}

	/** Language menu: ids 1 and 2 are cn and en. */
	public static ArrayList<HashMap<String, String>> setYuYan() {
		return choices(0, "全部语言", "中文", "英文");
	}

	/** gettime, as SubscribeTime stores it. */
	public static ArrayList<HashMap<String, String>> setTime() {
		return choices(1, "早上", "中午", "晚上");
	}

	/** getperiod, as SubscribePeriod stores it. */
	public static ArrayList<HashMap<String, String>> setPeriod() {
		return choices(1, "每天", "每三天", "每周", "每月");
	}

	/** tasktype, as RegisterTaskType and SubscribeTaskType store it. */
	public static ArrayList<HashMap<String, String>> subTaskType() {
		return choices(0, "不限", "悬赏任务", "招标任务");
	}

	/** price, as RegisterTaskMoney and SubscribeTaskMoney store it. */
	public static ArrayList<HashMap<String, String>> subPrice() {
		return choices(0, "不限", "500元以下", "500-1000元", "1000-3000元", "3000-5000元", "5000元以上");
	}

	/** lang, as RegisterLanguage and SubscribeLanguage store it. */
	public static ArrayList<HashMap<String, String>> setLang() {
		return choices(0, "不限", "中文", "英文");
	}

	/**
	 * Ids rise by one from firstId in the order the names are given. setTime yields 1 早上, 2 中午 and
	 * 3 晚上, while setPaiXu starts at 0. Reordering the names changes what every stored id means.
	 */
	private static ArrayList<HashMap<String, String>> choices(int firstId, String... names) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < names.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(firstId + i));
			map.put("name", names[i]);
			list.add(map);
		}
		return list;
	}
}
