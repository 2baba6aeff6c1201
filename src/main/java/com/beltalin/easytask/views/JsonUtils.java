/*
 * Wraps the map in a JSONObject; org.json converts nested maps and lists inside it.
 */
package com.beltalin.easytask.views;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Turns the user data a sign-in platform returns into JSON, nested maps and lists included.
 */
public class JsonUtils {

	public JSONObject fromHashMap(HashMap<String, Object> map) {
		return new JSONObject(map);
	}
}
