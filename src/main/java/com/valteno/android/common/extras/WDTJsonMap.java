/*
 * Wraps org.json's JSONObject so reads and writes never throw. Each typed getter returns a default
 * (null, false, 0 or an empty string) when the key is missing or its value cannot be read as that
 * type, and each put swallows the JSONException. Nested objects are copied by serializing to text
 * and parsing again, so maps returned by getJsonMap and getJsonMapArray are detached from this
 * object. toHashMap and mapToJsonMap convert between this tree and plain HashMap/ArrayList trees,
 * using private recursive helpers for array elements.
 */
package com.valteno.android.common.extras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WDTJsonMap extends JSONObject
{
/********************************************************************************/
  // Construction
/********************************************************************************/
	public WDTJsonMap()
	{
	  super();
	}
	
	/**
	 * Copies by serializing inObject and parsing that text, which gives a deep copy: later edits
	 * to either object do not reach the other. Throws only if the text fails to parse.
	 */
	public WDTJsonMap(JSONObject inObject) throws JSONException
  {
	  super(inObject.toString());
	}

	public WDTJsonMap(JSONTokener inReadFrom) throws JSONException
  {
	  super(inReadFrom);
	}

	public WDTJsonMap(String inJson) throws JSONException
  {
	  super(inJson);
	}

	public WDTJsonMap(JSONObject inCopyFrom, String[] inNames) throws JSONException
  {
	  super(inCopyFrom, inNames);
	}

	public WDTJsonMap(WDTJsonMap inMap) throws JSONException
  {
	  super(inMap.toString());
	}
	
  public boolean isEmpty()
  {
    return this.keySet().isEmpty();
  }
  
  /**
   * Returns a new HashSet filled from keys(), sized to length() up front, so adding to or removing
   * from it does not change this map. Iteration follows HashSet order, not the order of the JSON
   * text.
   */
  public Set<String> keySet()
  {
    int numKeys = this.length();
    HashSet<String> keySet = new HashSet<String>(numKeys);
    Iterator<String>  keysIter = this.keys();
    while (keysIter.hasNext())
    {
      String key = keysIter.next();
      keySet.add(key);
    }

    return keySet;
  }
  
  /**
   * Unlike JSONObject.get, a missing key gives null instead of throwing. The typed getters below
   * follow the same pattern with their own defaults.
   */
  public Object get(String inName)
  {
    Object value = null;
    try 
    {
      value = super.get(inName);
    }
    catch (JSONException ex)
    {
    }

    return value;
  }

  public boolean getBoolean(String inName)
  {
    boolean value = false;
    try 
    {
      value = super.getBoolean(inName);
    }
    catch (JSONException ex)
    {
    }

    return value;
  }

  public double getDouble(String inName)
  {
    double value = 0;
    try 
    {
      value = super.getDouble(inName);
    }
    catch (JSONException ex)
    {
    }

    return value;
  }

  /**
   * super.getInt also throws when the value is neither a number nor numeric text, so both that
   * case and a missing key yield 0, which a caller cannot tell apart from a stored 0.
   */
  public int getInt(String inName)
  {
    int value = 0;
    try 
    {
      value = super.getInt(inName);
    }
    catch (JSONException ex)
    {
    }

    return value;
  }

  public JSONArray getJSONArray(String inName)
  {
    JSONArray value = null;
    try 
    {
      value = super.getJSONArray(inName);
    }
    catch (JSONException ex)
    {
    }

    return value;
  }

  public JSONObject getJSONObject(String inName)
  {
    JSONObject value = null;
    try 
    {
      value = super.getJSONObject(inName);
    }
    catch (JSONException ex)
    {
    }

    return value;
  }

  public long getLong(String inName)
  {
    long value = 0;
    try 
    {
      value = super.getLong(inName);
    }
    catch (JSONException ex)
    {
    }

    return value;
  }

  public String getString(String inName)
  {
    String value = "";
    try 
    {
      value = super.getString(inName);
    }
    catch (JSONException ex)
    {
    }

    return value;
  }
	
	/**
	 * optJSONObject gives null when the key is missing or holds a non-object. The result is a
	 * detached copy, so changes to it are not written back into this map unless it is stored again
	 * with put.
	 */
	public WDTJsonMap getJsonMap(String inKey)
	{
	  WDTJsonMap jsonMap = null;
	  try
	  {
	    JSONObject obj = this.optJSONObject(inKey);
	    if (obj != null)
	      jsonMap = new WDTJsonMap(obj);

	  }
    catch (JSONException ex)
    {
    }

	  return jsonMap;
	}
	
	/**
	 * Never returns null: a missing key or a non-array value yields an empty list. Elements are
	 * read with optString, so non-string elements are converted to text rather than skipped.
	 */
	public ArrayList<String> getStringArray(String inKey)
	{
	  JSONArray jsonArray = this.optJSONArray(inKey);
	  
	  ArrayList<String> outArray = new ArrayList<String>();
	  for (int i=0; jsonArray != null && i < jsonArray.length(); ++i)
	  {
	    String value = jsonArray.optString(i);
	    if (value != null)
	      outArray.add(value);
	  }

    return outArray;
  }
	

  /**
   * Elements that are not objects are skipped, so list positions may not match array indices; for
   * example, an array of object, 5, object gives a list of two.
   */
  public ArrayList<JSONObject> getJSONObjectArray(String inKey)
  {
    JSONArray jsonArray = this.optJSONArray(inKey);
    
    ArrayList<JSONObject> outArray = new ArrayList<JSONObject>();
    for (int i=0; jsonArray != null && i < jsonArray.length(); ++i)
    {
      JSONObject value = jsonArray.optJSONObject(i);
      if (value != null)
        outArray.add(value);
    }

    return outArray;
  }
  

  /**
   * Each object element is copied into a new WDTJsonMap. If any copy fails to parse, the partial
   * list is discarded and an empty list is returned.
   */
  public ArrayList<WDTJsonMap> getJsonMapArray(String inKey)
  {
    JSONArray jsonArray = this.optJSONArray(inKey);
    
    ArrayList<WDTJsonMap> outArray = new ArrayList<WDTJsonMap>();
    try
    {
      for (int i=0; jsonArray != null && i < jsonArray.length(); ++i)
      {
        JSONObject obj = jsonArray.optJSONObject(i);
        if (obj != null)
        {
          WDTJsonMap value = new WDTJsonMap(obj);
          outArray.add(value);
        }
      }
    }
    catch (JSONException ex)
    {
      outArray = new ArrayList<WDTJsonMap>();
    }

    return outArray;
  }

  
  /**
   * Each put overload returns this for chaining and drops the JSONException that JSONObject.put
   * raises, for example for a null name or, in the double overload, a NaN or infinite value; the
   * map is then left unchanged.
   */
  public JSONObject put(String inName, int inValue)
  {
    try 
    {
      super.put(inName, inValue);
    }
    catch (JSONException ex)
    {
    }

    return this;
  }
  
  public JSONObject put(String inName, long inValue)
  {
    try 
    {
      super.put(inName, inValue);
    }
    catch (JSONException ex)
    {
    }

    return this;
  }
  
  public JSONObject put(String inName, Object inValue)
  {
    try 
    {
      super.put(inName, inValue);
    }
    catch (JSONException ex)
    {
    }

    return this;
  }
  
  public JSONObject put(String inName, boolean inValue)
  {
    try 
    {
      super.put(inName, inValue);
    }
    catch (JSONException ex)
    {
    }

    return this;
  }
  
  public JSONObject put(String inName, double inValue)
  {
    try 
    {
      super.put(inName, inValue);
    }
    catch (JSONException ex)
    {
    }

    return this;
  }
  
  /**
   * Chosen by overload resolution whenever the value's static type is WDTJsonMap. A null map
   * returns early, so an existing value under inKey is kept rather than replaced. Unlike the other
   * put overloads, it returns void.
   */
  public void put(String inKey, WDTJsonMap inMap)
  {
    if (inMap == null) return;

    try
    {
      super.put(inKey, inMap);
    }
    catch (JSONException ex)
    {
    }
  }
  
  /**
   * A null or empty list writes nothing and leaves any existing value under inKey in place, so an
   * empty array is never stored; getStringArray reads both cases back as an empty list.
   */
  public void putStringArray(String inKey, ArrayList<String> inArray)
  {
    if ((inArray == null) || (inArray.size() == 0)) return;
    
    JSONArray jsonArray = new JSONArray();
    for(String entry: inArray)
      jsonArray.put(entry);
    
    try
    {
      super.put(inKey, jsonArray);
    }
    catch (JSONException ex)
    {
    }
    
  }
  
  public void putJSONObjectArray(String inKey, ArrayList<JSONObject> inArray)
  {
    if ((inArray == null) || (inArray.size() == 0)) return;
    
    JSONArray jsonArray = new JSONArray();
    for(JSONObject entry: inArray)
      jsonArray.put(entry);
    
    try
    {
      super.put(inKey, jsonArray);
    }
    catch (JSONException ex)
    {
    }
    
  }

  public void putJsonMapArray(String inKey, ArrayList<WDTJsonMap> inArray)
  {
    if ((inArray == null) || (inArray.size() == 0)) return;
    
    JSONArray jsonArray = new JSONArray();
    for(JSONObject entry: inArray)
      jsonArray.put(entry);
    
    try
    {
      super.put(inKey, jsonArray);
    }
    catch (JSONException ex)
    {
    }
    
  }
  
  public JSONObject putOpt(String inName, Object inValue)
  {
    try 
    {
      super.putOpt(inName, inValue);
    }
    catch (JSONException ex)
    {
    }

    return this;
  }
  
  /**
   * Converts one array element for toHashMap and appends it to inArray. Objects become nested
   * HashMaps, arrays become ArrayLists built by recursing on each element, and any other value,
   * JSONObject.NULL included, is added unchanged. A JSONException drops the element being
   * converted.
   */
  private void parseArrayObject(Object inObject, ArrayList<Object> inArray)
  {
    try
    {
      if (inObject instanceof JSONObject)
      {
        JSONObject jsonObj = (JSONObject) inObject;
        if (jsonObj != null)
        {
          WDTJsonMap subMap = new WDTJsonMap(jsonObj);
          HashMap<String, Object> subHashMap = subMap.toHashMap();
          inArray.add(subHashMap);
        }
      }
      else if (inObject instanceof JSONArray)
      {
        JSONArray jsonArray = (JSONArray) inObject;
        ArrayList<Object> subArray = new ArrayList<Object>();
        for(int i=0; i < jsonArray.length(); ++i)
        {
          Object arrayObj = jsonArray.get(i);
          parseArrayObject(arrayObj, subArray);
        }
        inArray.add(subArray);
      }
      else
      {
        inArray.add(inObject);
      }
    }
    catch (JSONException ex)
    {
    }
    
  }
  
  /**
   * Recursively converts this object into HashMap/ArrayList form; for example
   * {"a":{"b":1},"c":[1,[2]]} becomes a map with a={b=1} and c=[1,[2]]. A JSONException stops the
   * loop and returns only the keys converted so far.
   */
  public HashMap<String, Object> toHashMap()
  {
    HashMap<String, Object> map = new HashMap<String, Object>();
    
    try
    {
      Set<String> keySet = this.keySet();
      for (String key: keySet)
      {
        Object value = this.get(key);
        if (value instanceof JSONObject)
        {
          JSONObject jsonObj = this.optJSONObject(key);
          if (jsonObj != null)
          {
            WDTJsonMap subMap = new WDTJsonMap(jsonObj);
            HashMap<String, Object> subHashMap = subMap.toHashMap();
            map.put(key, subHashMap);
          }
        }
        else if (value instanceof JSONArray)
        {
          JSONArray jsonArray = this.optJSONArray(key);
          ArrayList<Object> subArray = new ArrayList<Object>();
          for(int i=0; i < jsonArray.length(); ++i)
          {
            Object arrayObj = jsonArray.get(i);
            parseArrayObject(arrayObj, subArray);
          }
          map.put(key, subArray);
        }
        else
        {
          map.put(key, value);
        }
      }
    }
    catch (JSONException ex)
    {
    }
    
    return map;
  }
  
  /**
   * Casts each value to String, so this expects every top-level value to be a string.
   */
  public HashMap<String, String> toHashMapWithStringValues()
  {
    HashMap<String, String> map = new HashMap<String, String>();
    
    Set<String> keySet = this.keySet();
    for (String key: keySet)
    {
      String value = (String) this.get(key);
      map.put(key, value);
    }
    
    return map;
  }
  
  public Hashtable<String, Object> toHashTable()
  {
    HashMap<String, Object> map = this.toHashMap();
    return new Hashtable<String, Object>(map);
  }
  
  /**
   * Inverse of parseArrayObject, used by mapToJsonMap. HashMap elements become WDTJsonMaps,
   * ArrayList elements become JSONArrays filled by recursion, and anything else is appended as it
   * is.
   */
  private static void parseJsonArrayObject(Object inObject, JSONArray inArray)
  {
    if (inObject instanceof HashMap<?, ?>)
    {
      @SuppressWarnings("unchecked")
      HashMap<String, Object> mapObj = (HashMap<String, Object>) inObject;
      if (mapObj != null)
      {
        WDTJsonMap subMap = WDTJsonMap.mapToJsonMap(mapObj);
        inArray.put(subMap);
      }
    }
    else if (inObject instanceof ArrayList<?>)
    {
      @SuppressWarnings("unchecked")
      ArrayList<Object> arrayObj = (ArrayList<Object>) inObject;
      JSONArray subArray = new JSONArray();
      for (int i=0; i < arrayObj.size(); ++i)
      {
        Object objectVal = arrayObj.get(i);
        parseJsonArrayObject(objectVal, subArray);
      }
      inArray.put(subArray);
    }
    else
    {
      inArray.put(inObject);
    }
  }
  
  /**
   * Builds a WDTJsonMap from a HashMap tree such as the one toHashMap produces, and returns null
   * for null input. Only HashMap and ArrayList instances, including their subclasses, are recursed
   * into; any other Map or List goes to put(String, Object) unchanged.
   */
  public static WDTJsonMap mapToJsonMap(HashMap<String, Object> inMap)
  {
    WDTJsonMap outMap = null;
    
    if (inMap == null) return outMap;

    
    outMap = new WDTJsonMap();
    Set<String> keySet = inMap.keySet();
    for (String key: keySet)
    {
      Object value = inMap.get(key);
      if (value instanceof HashMap<?, ?>)
      {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> mapObj = (HashMap<String, Object>)inMap.get(key);
        if (mapObj != null)
        {
          WDTJsonMap subMap = WDTJsonMap.mapToJsonMap(mapObj);
          outMap.put(key, subMap);
        }
      }
      else if (value instanceof ArrayList<?>)
      {
        @SuppressWarnings("unchecked")
        ArrayList<Object> arrayObj = (ArrayList<Object>)inMap.get(key);
        JSONArray subArray = new JSONArray();
        for (int i=0; i < arrayObj.size(); ++i)
        {
          Object objectVal = arrayObj.get(i);
          parseJsonArrayObject(objectVal, subArray);
        }
        outMap.put(key, subArray);
      }
      else
      {
        outMap.put(key, value);
      }
    }

    return outMap;
  }
  
}
