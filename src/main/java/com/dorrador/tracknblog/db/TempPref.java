/*
 * Stores one stats object as a JSON string in the private "Temp" preferences file and reads it
 * back as an integer map. loadStats returns an empty map until saveStats has run. apply updates
 * the preferences in memory at once and writes them to disk in the background.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.json.JsonParser;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class TempPref {

	public static Map<Integer, Integer> loadStats() {
		SharedPreferences sp =
				App.getContext().getSharedPreferences("Temp", Context.MODE_PRIVATE);

		String savedSummary = sp.getString("training_summary", null);
		if (savedSummary == null) {
			return new HashMap<>();
		}

		return JsonParser.getMap(savedSummary);
	}

	public static void saveStats(JsonObject stats) {
		App
				.getContext()
				.getSharedPreferences("Temp", Context.MODE_PRIVATE)
				.edit()
				.putString("training_summary", stats.toString())
				.apply();
	}
}
