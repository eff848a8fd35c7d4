/*
 * Converts WDTLocation objects to and from Gson JSON trees. serialize writes each string field
 * only when WDTStringUtils.isValid accepts it, and always writes the coordinates and a 0/1 LBS
 * flag. deserialize passes the JSON object to a WDTLocation constructor and yields null on
 * failure. The static array helpers register this adapter on a fresh Gson, so every list element
 * goes through serialize or deserialize, and deserializeArray then drops entries rejected by
 * WDTLocation.isValidLocation.
 */
package com.valteno.android.common.location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.valteno.android.common.utils.WDTStringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Translates WDTLocations to and from JSON.
 *
 */
public class WDTLocationSerializer implements JsonSerializer<WDTLocation>, JsonDeserializer<WDTLocation> {

	// Implement a WDTLocation type adapter

	public JsonElement serialize(WDTLocation inObject, Type inType, JsonSerializationContext inContext) {

		String name = inObject.getName();
		String zip = inObject.getZip();
		String countryCode = inObject.getCountryCode();
		String targetId = inObject.getTargetId();
		String tileName = inObject.getTileName();
		JsonObject outJson = new JsonObject();

		// A rejected string leaves its key out entirely rather than writing null or an empty
		// value; targetId is stored under the key "id".
		if (WDTStringUtils.isValid(name))
			outJson.addProperty("name", name); 
		if (WDTStringUtils.isValid(zip))
			outJson.addProperty("zip", zip); 
		if (WDTStringUtils.isValid(countryCode))
			outJson.addProperty("countryCode", countryCode); 
		if (WDTStringUtils.isValid(targetId))
			outJson.addProperty("id", targetId); 
		if (WDTStringUtils.isValid(tileName))
			outJson.addProperty("tileName", tileName); 
		
		outJson.add("latitude", new JsonPrimitive(inObject.getLatitude()));
		outJson.add("longitude", new JsonPrimitive(inObject.getLongitude()));
		// The flag is written as a numeric byte, 1 for true and 0 for false, not as a JSON
		// boolean.
		outJson.add("isLBSLocation", new JsonPrimitive((byte) (inObject.getIsLBSLocation() ? 1 : 0)));
		return outJson;
	}

	public WDTLocation deserialize(JsonElement inJson, Type inType, JsonDeserializationContext inContext) throws JsonParseException {
        // Stays null when getAsJsonObject meets a non-object element or the constructor throws
        // IllegalStateException, so Gson receives a null element instead of an exception.
        WDTLocation location = null;
		 try {
			 JsonObject obj = inJson.getAsJsonObject();
		     location = new WDTLocation(obj);
		 }
		 catch(IllegalStateException ex) {
			// The location was not succesfully constructed from the JsonObject.
		}
		return location;
	}

	public static JsonArray serializeArray(ArrayList<WDTLocation> inLocationArray) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(WDTLocation.class,new WDTLocationSerializer());
		Gson gson = gsonBuilder.create();
		// The list is rendered to text and parsed back, which yields the JsonArray tree that
		// callers receive.
		JsonParser parser = new JsonParser();
		String json = gson.toJson(inLocationArray);
		JsonElement element = parser.parse(json);
		return element.getAsJsonArray();
	}
	
	public static ArrayList<WDTLocation> deserializeArray(JsonArray inLocationArray) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(WDTLocation.class,new WDTLocationSerializer());
		Gson gson = gsonBuilder.create();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson uses the
		// registered adapter for each element.
		Type arrayType = new TypeToken<ArrayList<WDTLocation>>(){}.getType();
		ArrayList<WDTLocation> locations = gson.fromJson(inLocationArray, arrayType);

		// remove any invalid locations.
		for (int i = locations.size() - 1 ; i >= 0 ; i--) {
			WDTLocation location = locations.get(i);
			if (!WDTLocation.isValidLocation(location)) {
				locations.remove(i);
			}
		}
        return locations;
	}
}
