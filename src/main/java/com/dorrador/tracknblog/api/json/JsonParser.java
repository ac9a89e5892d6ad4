/*
 * Turns JSON text into maps. getMap reads an object with integer keys and values through Gson.
 * getValues uses org.json to join each key's array of strings into one string per key.
 */
package com.dorrador.tracknblog.api.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Returns null when parsing fails for any reason. Gson converts the object's keys and values
	 * to Integer, so {"1":5} gives 1→5.
	 */
	public static Map<Integer, Integer> getMap(String json){
	
		try {
			Gson gson = new Gson();
			Map<Integer, Integer> mp =
						gson.fromJson(json, new TypeToken<HashMap<Integer, Integer>>() {}.getType());
			return mp;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Each value must be an array. Its entries are joined with no separator, so {"a":["x","y"]}
	 * gives a→"xy". If any exception occurs, the loop stops and the map keeps only the keys
	 * finished before it.
	 */
	public static HashMap<String, String> getValues(String json){
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject js = new JSONObject(json);
			Iterator it = js.keys(); 
			while (it.hasNext()){
				String name = (String) it.next();
				JSONArray listArray = js.getJSONArray(name);
				StringBuilder list = new StringBuilder();
				for (int i = 0; i < listArray.length(); i++){
					list.append(listArray.getString(i));
				}
				map.put(name, list.toString());
		}} catch (Exception ex) {}
		return map;
	}
	
}
