/*
 * Stand-in for the JSON codec the sync code uses; it hands the work on to Gson.
 */
package com.json.codec;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class JsonUtils {
	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> List<T> parseList(String json, Class<T> type) {
		return gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
	}
}
