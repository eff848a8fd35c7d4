package com.valteno.android.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a collection of helpful utility functions for manipulating JsonElement objects.
 *
 */
public final class WDTGsonUtils {

	//------------------------------------------------------------------------
	/*
	 * Validation Methods
	 */
	//------------------------------------------------------------------------	
	/**
	 * Checks if inElement is not null and is not a JsonNull
	 * @param inElement
	 * @return
	 */
	public static boolean isValid(JsonElement inElement){
		return (inElement != null && ! (inElement instanceof JsonNull));
	}

	/**
	 * Checks if inElement is null or if it is a JsonNull
	 * @param inElement
	 * @return
	 */
	public static boolean isNull(JsonElement inElement){
		return (inElement == null || (inElement instanceof JsonNull));
	}

	/**
	 * Checks if an Object is empty. Empty is defined as existing, but having no members.
	 * @param inElement
	 * @return
	 */
	public static boolean isEmpty(JsonObject inElement){
		// A null object counts as empty, the same as one with no members.
		if( isNull(inElement) )
			return true;

		Set<Map.Entry<String, JsonElement>> entries = inElement.entrySet();
		return entries.isEmpty();
	}

	//------------------------------------------------------------------------
	/*
	 * Array manipulation Methods
	 */
	//------------------------------------------------------------------------
	/**
	 * Adds a String to an array.
	 * @param inArray	 Array
	 * @param inString	 String to add
	 */
	public static void addStringToArray(JsonArray inArray, String inString){
		// inString is parsed as JSON text, not stored verbatim, so "12" is added as a number and
		// "[1]" as a nested array; input that fails to parse gives a null element.
		JsonElement element = jsonElementFromString(inString);
		inArray.add(element);
	}

	/**
	 * Determines if a String elements exist in an array.
	 * @param inArray	 Array to look in
	 * @param inString	 String to look for.
	 * @return		 True if a matching String is found. False otherwise.
	 */
	public static boolean arrayContainsString(JsonArray inArray, String inString) {

		if( ! isValid(inArray))
			return false;

		Iterator<JsonElement> arrayIter = inArray.iterator();
		boolean found = false;
		while(!found && arrayIter.hasNext()) {
			JsonElement nextElement = arrayIter.next();
			// Every element checked must be a primitive, because getAsString throws on an object,
			// an array or JsonNull. The loop stops at the first match, so elements after it are
			// never read.
			String stringElement = nextElement.getAsString();
			found = stringElement.equals(inString);
		}
		return found;
	}

	/**
	 * Deserializes a JSON representation of an ArrayList<String> into real Java ArrayList<String>.
	 * @param inJson	 JSON representation of an ArrayList.
	 * @return		 Deserialized ArrayList
	 */
	public static ArrayList<String> arrayListFromJson(String inJson) {
		// A null string gives null here, while the JsonArray overload turns null into an empty
		// list.
		if( inJson == null )
			return null;

		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the ArrayList<String> type argument that erasure
		// would drop, so Gson builds that exact list type.
		Type listType = new TypeToken<ArrayList<String>>(){}.getType();
		return gson.fromJson(inJson, listType);
	}

	/**
	 * Deserializes a JSON representation of an ArrayList<String> into real Java ArrayList<String>.
	 * @param inJson	 JSON representation of an ArrayList.
	 * @return		 Deserialized ArrayList
	 */
	public static ArrayList<String> arrayListFromJson(JsonArray inJson) {
		// Unlike the String overload, a null array yields an empty list, not null.
		if( inJson != null )
			return arrayListFromJson(inJson.toString());
		return new ArrayList<String>();
	}

	/**
	 * Converts an ArrayList<String> into a JSON message representing that ArrayList.
	 * @param inList	 ArrayList to serialize.
	 * @return		 JSON representing the ArrayList
	 */
	public static JsonArray arrayListToJson(ArrayList<String> inList) {

		if( inList == null )
			return null;

		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<String>>(){}.getType();
		String serializedList = gson.toJson(inList, listType);
		JsonElement outElement = jsonElementFromString(serializedList);
		return outElement.getAsJsonArray();
	}







	/**
	 * Deserializes a JSON representation of an ArrayList<?> into real Java ArrayList<?>.
	 * @param inJson	 JSON representation of an ArrayList.
	 * @return		 Deserialized ArrayList
	 */
	@SuppressWarnings("rawtypes")
	public static List<?> arrayListFromJson(String inJson, Type inListType) {
		List deserializedList;
		if( inJson == null ){
			deserializedList = null;
		}else{
			Gson gson = new Gson();
			// inListType must describe a List, since the generic result is cast to List when
			// assigned here.
			deserializedList = gson.fromJson(inJson, inListType);
		}
		return deserializedList;
	}

	/**
	 * Converts a List into a JSON message representing that List.
	 * @param inList	 List to serialize.
	 * @return		 JSON representing the List
	 */
	public static JsonArray arrayListToJson(List<?> inList, Type inListType) {
		JsonArray outElement;
		if( inList == null ){
			outElement = null;
		}else{
			Gson gson = new Gson();
			String serializedList = gson.toJson(inList, inListType);
			JsonElement element = jsonElementFromString(serializedList);
			outElement = element.getAsJsonArray();
		}
		return outElement;
	}


	//------------------------------------------------------------------------
	/*
	 * JSON Parsing Methods
	 */
	//------------------------------------------------------------------------
	/**
	 * Returns a boolean for a given key in an object. If inObj or the key does not exist, a value of false will be used.
	 * @param inObj	 Object to get the boolean from
	 * @param inKey	 Key used to find the boolean. 
	 * @return		 true or false. false is returned if inObj or locaiton is null.
	 */
	public static boolean booleanForKey(JsonObject inObj, String inKey) {
		boolean outBoolean = false;
		if(inObj != null){
			JsonElement element = inObj.get(inKey);
			if( isValid(element) )
				outBoolean = element.getAsBoolean();
		}
		return outBoolean;
	}

	/**
	 * Returns an integer for a given key in an object. If inObj or the key does not exist, a value of 0 will be used.
	 * @param inObj	 Object to get the integer from
	 * @param inKey	 Key used to find the integer. 
	 * @return		 The integer representation. 0 is returned if inObj or location points to missing value.
	 */
	public static int integerForKey(JsonObject inObj, String inKey) {
		int outInteger = 0;
		if(inObj != null){
			JsonElement element = inObj.get(inKey);
			if(isValid(element) )
				outInteger = element.getAsInt();
		}
		return outInteger;
	}

	/**
	 * Returns a long for a given location in an object. If inObj or location does not exist, a value of 0 will be used.
	 * @param inObj		 Object to fill location in.
	 * @param inKey		 Location to retrieve long from.
	 * @return		 Value of location as a long. Default value is 0.
	 */
	public  static long longForKey(JsonObject inObj, String inKey){
		long outLong = 0l;
		if(inObj != null){
			JsonElement element = inObj.get(inKey);
			if( isValid(element) )
				outLong = element.getAsLong();
		}
		return outLong;
	}

	/**
	 * Returns a double for a given location in an object. If inObj or location does not exist, a value of 0 will be used.
	 * @param inObj		 Object to fill location in.
	 * @param inKey		 Location to retrieve double from.
	 * @return		 Value of location as a double. Default value is 0.
	 */
	public  static double doubleForKey(JsonObject inObj, String inKey){
		double outDouble = 0;
		if(inObj != null){
			JsonElement element = inObj.get(inKey);
			if( isValid(element) )
				outDouble = element.getAsDouble();
		}
		return outDouble;
	}

	/**
	 * Returns a float for a given location in an object. If inObj or location does not exist, a value of 0 will be used.
	 * @param inObj		 Object to fill location in.
	 * @param inKey		 Location to retrieve float from.
	 * @return		 Value of location as a float. Default value is 0.
	 */
	public  static float floatForKey(JsonObject inObj, String inKey){
		float outFloat = 0;
		if(inObj != null){
			JsonElement element = inObj.get(inKey);
			if( isValid(element) )
				outFloat = element.getAsFloat();
		}
		return outFloat;
	}

	/**
	 * Returns a string for a given key in an object.
	 * @param inObj	 Object to get the string from
	 * @param inKey	 Key used to find the string. 
	 * @return		 The string. Returns null if invalid parameters are passed.
	 */
	public static String stringForKey(JsonObject inObj, String inKey){
		String outString = null;
		if(inObj != null){
			JsonElement element = inObj.get(inKey);
			if(isValid(element) )
				outString = element.getAsString();
		}
		return outString;
	}

	/**
	 * Returns an array for a given key in an object.
	 * @param inObj	 Object to get the array from
	 * @param inKey	 Key used to find the array. 
	 * @return		 The array. Returns null if invalid parameters are passed.
	 */
	public static JsonArray arrayForKey(JsonObject inObj, String inKey) {
		JsonArray outArray = null;
		if(inObj != null){
			JsonElement element = inObj.get(inKey);
			if(isValid(element) )
				outArray = element.getAsJsonArray();
		}
		return outArray;
	}

	/**
	 * Returns an object for a given key in an object.
	 * @param inObj	 Object to get the object from
	 * @param inKey	 Key used to find the object. 
	 * @return		 The object. Returns null if invalid parameters are passed.
	 */
	public static JsonObject objectForKey(JsonObject inObj, String inKey) {
		JsonObject outObj = null;
		if(inObj != null){
			JsonElement element = inObj.get(inKey);
			if(isValid(element) )
				outObj = element.getAsJsonObject();
		}
		return outObj;
	}

	//------------------------------------------------------------------------
	/*
	 * JSON Generation Methods
	 */
	//------------------------------------------------------------------------
	/**
	 * Converts a Map into a JSON representation
	 * @param inMap	 Map to serialize
	 * @return		 JSON representation of the Map
	 */
	public static JsonObject mapToJson(Map<String,Object> inMap) {
		if( inMap == null )
			return null;

		Gson gson = new Gson();
		Type mapType = new TypeToken<HashMap<String,Object>>(){}.getType();
		// The map is written as a HashMap<String,Object> whatever its own class is; each value is
		// serialized by its runtime class.
		String serializedList = gson.toJson(inMap, mapType);
		JsonElement outElement = jsonElementFromString(serializedList);
		return outElement.getAsJsonObject();
	}

	/**
	 * Converts a Map into a JSON representation
	 * @param inMap	 Map to serialize
	 * @return		 JSON representation of the Map
	 */
	public static JsonObject mapToJson(Map<?,?> inMap, Type inMapType) {
		JsonObject outEl;
		if( inMap == null ){
			outEl = null;
		}else{
			Gson gson = new Gson();
			String serializedList = gson.toJson(inMap, inMapType);
			JsonElement result = jsonElementFromString(serializedList);
			outEl = result.getAsJsonObject();
		}
		return outEl;
	}











	//------------------------------------------------------------------------
	/*
	 * Standard Collections API Methods
	 */
	//------------------------------------------------------------------------
	/**
	 * Deserializes a JsonObject into a Hashtable
	 * @param inObj	 JsonObject to deserialize
	 * @return		 A Hashtable representation of the JsonObject
	 */
	public static Hashtable<String,Object> hashTableFromJson(JsonObject inObj) {
		Hashtable<String, Object> deserializedList;
		if(inObj == null){
			deserializedList = null;
		}else{
			Gson gson = new Gson();
			Type mapType = new TypeToken<Hashtable<String,Object>>(){}.getType();
			// Values typed Object come back in Gson's generic forms: JSON numbers as Double,
			// nested objects as maps and arrays as lists. Hashtable refuses null values, so a
			// member holding JSON null makes this throw.
			deserializedList = gson.fromJson(inObj, mapType);
		}
		return deserializedList; 
	}

	//------------------------------------------------------------------------
	/*
	 * JSON Copy Methods
	 */
	//------------------------------------------------------------------------
	/**
	 * Makes a true deep copy of a JsonArray
	 * @param inObj	 JsonArray to copy
	 * @return		 A new instance of the array
	 */
	public static JsonArray copyJsonObject(JsonArray inObj) {
		JsonArray outObj;
		if( inObj == null ){
			outObj = null;
		}else{
			// The copy is made by writing to text and parsing it back, so no element is shared
			// with inObj; the cost grows with the size of the whole tree.
			String objectString = inObj.toString();
			outObj = jsonArrayFromString(objectString);
		}
		return outObj;
	}

	/**
	 * Makes a true deep copy of a JsonElement
	 * @param inObj	 Object to copy
	 * @return		 A new instance of the Object
	 */
	public static JsonElement copyJsonObject(JsonElement inObj) {
		JsonElement outObj;
		// Only a Java null short-circuits; any element, JsonNull included, goes through the text
		// round trip.
		if( inObj == null ){
			outObj = null;
		}else{
			String objectString = inObj.toString();
			outObj = jsonElementFromString(objectString);
		}
		return outObj;
	}

	/**
	 * Makes a true deep copy of a JsonObject
	 * @param inObj	 Object to copy
	 * @return		 A new instance of the Object
	 */
	public static JsonObject copyJsonObject(JsonObject inObj) {
		JsonObject outObj;
		if( inObj == null ){
			outObj = null;
		}else{
			String objectString = inObj.toString();
			outObj = jsonObjectFromString(objectString);
		}
		return outObj;
	}

	//------------------------------------------------------------------------
	/*
	 * As[Json] Generation Methods
	 * Safe implementations of the standard .Get As... methods
	 */
	//------------------------------------------------------------------------
	/**
	 * Safe implementation of {@link JsonElement#getAsJsonArray()}. It performs a
	 * null check before converting.
	 * @param inElement JsonElement in must be a JsonArray
	 * @return null if <code>inElement</code> is null, the to-be-converted object is not JsonArray, otherwise the JsonArray is returned.
	 */
	public static JsonArray getAsJsonArray(JsonElement inElement){
		// Returns null where JsonElement.getAsJsonArray would throw IllegalStateException, so a
		// null, a JsonNull, an object or a primitive all give null.
		boolean validElement = (inElement != null && inElement.isJsonArray());
		return (( validElement ) ? inElement.getAsJsonArray() : null);
	}

	/**
	 * Safe implementation of {@link JsonElement#getAsJsonObject()}. It performs a
	 * null check before converting. 
	 * @param inElement JsonElement in must be a JsonObject
	 * @return null if <code>inElement</code> is null, the to-be-converted object is not JsonObject, otherwise the JsonObject is returned.
	 */
	public static JsonObject getAsJsonObject(JsonElement inElement){
		// Same contract as getAsJsonArray: a missing, JsonNull, array or primitive element gives
		// null rather than an exception.
		boolean validElement = (inElement != null && inElement.isJsonObject());
		return (( validElement ) ? inElement.getAsJsonObject() : null);
	}

	//------------------------------------------------------------------------
	/*
	 * Method to generate objects from strings and data
	 */
	//------------------------------------------------------------------------
	/**
	 * Creates a JSON Array from a string
	 * @param inString	 String representing the Array
	 * @return		 Deserialized JSON array
	 */
	public static JsonArray jsonArrayFromString(String inString){
		JsonElement element = jsonElementFromString(inString);
		return getAsJsonArray(element);
	}

	/**
	 * Creates a JsonElement from a String 
	 * @param inString			 The string to parse
	 * @return			 A new JsonElement instance, or null if the string is invalid or cannot be parsed
	 */
	public static JsonElement jsonElementFromString(String inString){

		// Output object
		JsonElement outJson = null;

		// Parse errors are printed and swallowed, so every caller must expect null, both for input
		// WDTStringUtils.isValid rejects and for malformed text. Example: "12" parses to the
		// number 12 and "[1,2]" to a two-element array.
		try {
			if (WDTStringUtils.isValid(inString)) {
				JsonParser jsonParser = new JsonParser();

				outJson = jsonParser.parse(inString);
			}

		} catch (JsonSyntaxException exception) {
			exception.printStackTrace();
		}

		return outJson;
	}

	/**
	 * Creates a JSON Object from a string
	 * @param inString	 String representing the JsonObject
	 * @return		 Deserialized JSON Object
	 */
	public static JsonObject jsonObjectFromString(String inString){
		JsonElement element = jsonElementFromString(inString);
		return getAsJsonObject(element);
	}

	/**
	 * Deserializes a JSON array from a byte array
	 */
	public static JsonArray jsonArrayFromData(byte[] inData){
		// Bytes are decoded with the platform default charset, matching the encoding used by
		// dataFromJsonObject on the same device.
		String dataString = new String(inData);
		return jsonArrayFromString(dataString);
	}

	/**
	 * Deserializes a JSON object from a byte array
	 */
	public static JsonObject jsonObjectFromData(byte[] inData){
		String dataString = new String(inData);
		return jsonObjectFromString(dataString);
	}

	/**
	 * Serializes a JSON object to a byte array
	 * @param inObj		 Object to serialize
	 * @return			 Bytes representing the object.
	 */
	public static byte[] dataFromJsonObject(JsonObject inObj){
		// inObj must not be null. Encodes with the platform default charset, the inverse of
		// jsonObjectFromData.
		String objectString = inObj.toString();
		return objectString.getBytes();
	}

	//------------------------------------------------------------------------
	/*
	 * JSON filtering methods
	 */
	//------------------------------------------------------------------------
	/**
	 * Given a JSON array and a JSON String, this returns a JSON array without any instances of that String. 
	 * This method does NOT remove any objects that are below the top level and does not modify the inArray 
	 * @param inArray	 JsonArray of items to parse
	 * @param inString	 String to remove
	 * @return		 A new JSONArray with that String removed.
	 */
	public static JsonArray removeStringFromArray(JsonArray inArray, String inString) {
		JsonArray outArray = inArray;
		if (outArray == null) {
			// A null or empty input is returned as the same instance; only a non-empty array
			// produces a new JsonArray.
			outArray = null;
		} else if (outArray.size() != 0) {

			outArray = new JsonArray();
			Iterator<JsonElement> arrayIter = inArray.iterator();
			while (arrayIter.hasNext()) {
				JsonElement nextElement = arrayIter.next();
				String stringElement = nextElement.getAsString();
				// Every element must be a primitive, since getAsString throws on objects, arrays
				// and JsonNull. Kept elements are the same instances as in inArray, not copies.
				if( ! stringElement.equals(inString) ){
					outArray.add(nextElement);
				}
			}
		}
		return outArray;
	}

	/**
	 * Given a JSON array and a JsonObject, this returns a JSON array without any instances of that JsonObject. 
	 * This method does NOT remove any objects that are below the top level and does not modify the inArray 
	 * @param inArray	 JsonArray of items to parse
	 * @param inObject	 JsonObject to remove
	 * @return		 A new JSONArray with that object removed.
	 */
	public static JsonArray removeJsonObjectFromArray(JsonArray inArray, JsonObject inObject){
		JsonArray outArray = inArray;
		// As in removeStringFromArray, a null or empty input comes back as the same instance.
		if( outArray == null ){
			outArray = null;
		}else if( outArray.size() != 0 ){
			outArray = new JsonArray();
			Iterator<JsonElement> arrayIter = inArray.iterator();
			while(arrayIter.hasNext()) {
				JsonElement nextElement = arrayIter.next();
				// Every element must be an object, or getAsJsonObject throws. Matching uses
				// JsonObject.equals, which compares members, so every structurally equal object is
				// removed.
				JsonObject obj = nextElement.getAsJsonObject();
				if( ! obj.equals(inObject) ){
					outArray.add(nextElement);
				}
			}
		}
		return outArray;
	}

	//------------------------------------------------------------------------
	/*
	 * Misc Methods
	 */
	//------------------------------------------------------------------------
	/**
	 * Returns all keys found in a JSONObject
	 * @param inObj				 Object to get keys from
	 * @return			 A set containing all keys.
	 */
	public static Set<String> keySet(JsonObject inObj) {
		Set<String> outSet;

		// A null object gives an empty set rather than null, so callers can iterate without a
		// check.
		if( inObj == null ){
			outSet = new HashSet<String>();
		}else{
			Set<Map.Entry<String, JsonElement>> entries = inObj.entrySet();
			outSet = new HashSet<String>(entries.size());
			for(Map.Entry<String, JsonElement> entry : entries){
				String key = entry.getKey();
				outSet.add(key);
			}
		}		

		return outSet;
	}

	/**
	 * Creates an array of JSON strings from a list of strings
	 * @param inSet		 Strings to put into a JSON Array
	 * @return		 A JSON array containing all strings given.
	 */
	public static JsonArray jsonArrayFromSet(Set<String> inSet) {
		JsonArray outArray;
		if( inSet == null ){
			outArray = new JsonArray();
		}else{
			Iterator<String> iter = inSet.iterator();
			outArray = new JsonArray();
			while( iter.hasNext() ){
				String keyString = iter.next();
				// Each string is parsed as JSON text, as in addStringToArray, so numeric strings
				// become numbers; output order follows the set's iterator.
				JsonElement stringElement = jsonElementFromString(keyString);
				outArray.add(stringElement);
			}
		}

		return outArray;
	}

	/**
	 * Helper method for quickly re-setting a property in a JSONObject. Use only for strings.
	 */
	public static void setProperty(JsonObject inObj, String inProperty, String inValue){

		// Bail if there's nothing to edit
		if( inObj == null )
			return;

		// Remove any values if we are overwritting
		if( inObj.has(inProperty) )
			inObj.remove(inProperty);

		// Set the property
		inObj.addProperty(inProperty, inValue);
	}

	/**
	 * Helper method for quickly re-setting a property in a JSONObject. Use only for JsonObjects.
	 */
	public static void setProperty(JsonObject inObj, String inProperty, JsonObject inValue){

		// Bail if there's nothing to edit
		if( inObj == null )
			return;

		// Remove any values if we are overwritting
		if( inObj.has(inProperty) )
			inObj.remove(inProperty);

		// Set the property
		inObj.add(inProperty, inValue);
	}

	//------------------------------------------------------------------------
	/*
	 * Gson Instance Methods
	 */
	//------------------------------------------------------------------------
	/**
	 * Creates a GSon object with a registered TypeAdapter
	 * @param inClass	 Class to register
	 * @return		 A Gson instance configured with inClass
	 */
	public static Gson gsonWithTypeAdapter(Class<?> inClass, Object inTypeAdapter) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Gson accepts only a JsonSerializer, JsonDeserializer, InstanceCreator or TypeAdapter
		// here and throws IllegalArgumentException for anything else. The adapter applies to
		// inClass exactly, not to its subclasses.
		gsonBuilder.registerTypeAdapter(inClass, inTypeAdapter);
		return gsonBuilder.create();
	}

	//------------------------------------------------------------------------
	/*
	 * JSON Default Serialization Methods
	 */
	//------------------------------------------------------------------------
	/**
	 * Serializes an object using Gson's default serialization.
	 * @param inObj The object to serialize
	 * @return The serialized object.
	 */
	public static JsonElement serialize(Object inObj) {
		Gson gson = new Gson();
		// The runtime class drives serialization, so generic type arguments are lost; use the Type
		// overload for collections. A null inObj yields JsonNull.
		return gson.toJsonTree(inObj);
	}

	/**
	 * Serializes an object using Gson's default serialization. Examples of
	 * the tokens you may send in are
	 * <code>new TypeToken&ltSampleClass&gt(){}.getType()</code>
	 * @param inObj The object to serialize
	 * @param inTypeToken Token used to specify the type
	 * @return The serialized object.
	 */
	public static JsonElement serialize(Object inObj, Type inTypeToken) {
		Gson gson = new Gson();
		return gson.toJsonTree(inObj, inTypeToken);
	}

	/**
	 * Serializes an object using a specific TypeAdapter
	 * @param inObj The object to serialize
	 * @param inClass The specific class to handle.
	 * @param inTypeAdapter
	 * @return The serialized object.
	 */
	public static JsonElement serialize(Object inObj, Class<?> inClass, Object inTypeAdapter) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(inClass, inTypeAdapter);
		Gson gson = gsonBuilder.create();
		return gson.toJsonTree(inObj);
	}

	//------------------------------------------------------------------------
	/*
	 * JSON Default Deserializtion Methods
	 */
	//------------------------------------------------------------------------
	/**
	 * Deserializes an object using Gson's default deserialization.
	 * @param inElement serialized object to deserialized
	 * @param inClass The specific class to handle.
	 * @return The deserialized object.
	 */
	public static Object deserialize(JsonElement inElement, Class<?> inClass) {
		Gson gson = new Gson();
		return gson.fromJson(inElement, inClass);
	}

	/**
	 * Deserializes an object using Gson's default deserialization.
	 * @param inJsonElement serialized object to deserialized
	 * @param inClass The specific class to handle.
	 * @return The deserialized object.
	 */
	public static Object deserialize(String inJsonElement, Class<?> inClass) {
		// Text that fails to parse becomes a null element, so the result is null rather than an
		// exception.
		JsonElement element = jsonElementFromString(inJsonElement);
		return deserialize(element, inClass);
	}

	/**
	 * Deserializes an object using Gson's default deserialization.
	 * @param inMap The object containing the value to deserialize
	 * @param inKey Key of the value to deserialize
	 * @param inClass The specific class to handle.
	 * @return The deserialized object.
	 */
	public static Object deserialize(JsonObject inMap, String inKey, Class<?> inClass) {
		// inMap must not be null. A missing key passes a null element on, and Gson returns null
		// for it.
		JsonElement element = inMap.get(inKey);
		return deserialize(element, inClass);
	}

	/**
	 * Deserializes an object using the specified TypeAdapter
	 * @param inElement	 Object to deserialized
	 * @param inTypeAdapter	 TypeAdapter to use when deserializing
	 * @param inClass	 Class to handle
	 * @return		 The deserialized object
	 */
	public static Object deserialize(JsonElement inElement, Class<?> inClass, Object inTypeAdapter){
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(inClass, inTypeAdapter);
		Gson gson = gsonBuilder.create();
		return gson.fromJson(inElement, inClass);
	}

	/**
	 * Deserializes an object using the specified TypeAdapter
	 * @param inJsonElement	 Object to deserialized
	 * @param inTypeAdapter	 TypeAdapter to use when deserializing
	 * @param inClass	 Class to handle
	 * @return		 The deserialized object
	 */
	public static Object deserialize(String inJsonElement, Class<?> inClass, Object inTypeAdapter){
		JsonElement element = jsonElementFromString(inJsonElement);
		return deserialize(element, inClass, inTypeAdapter);
	}

	//------------------------------------------------------------------------
	/*
	 * JSON Array Access Methods
	 */
	//------------------------------------------------------------------------
	/**
	 * Gets a string at a specific index in an array
	 * @param inArray Array to parse
	 * @param inIndex	 Index to get
	 * @return		 String found or null 
	 */
	public static String stringFromArrayAtIndex(JsonArray inArray, int inIndex) {
		String result = null;
		try {
			// An index out of range, negative included, gives null, but a null inArray still
			// throws NullPointerException. A non-primitive element makes getAsString throw.
			JsonElement element = inArray.get(inIndex);
			if( WDTGsonUtils.isValid(element) )
				result = element.getAsString();
		} catch (final IndexOutOfBoundsException ignored) {
		}

		return result;
	}

	/**
	 * Gets an object at a specific index in an array
	 * @param inArray Array to parse
	 * @param inIndex	 Index to get
	 * @return		 Object found or null 
	 */
	public static JsonObject objectFromArrayAtIndex(JsonArray inArray, int inIndex) {
		JsonObject result = null;
		try {
			JsonElement element = inArray.get(inIndex);
			// Out-of-range indexes and elements that are not objects both give null.
			result = WDTGsonUtils.getAsJsonObject(element);
		} catch (final IndexOutOfBoundsException ignored) {
		}

		return result;
	}
}
