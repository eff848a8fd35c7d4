/*
 * Converts a Float, Double, Integer or numeric String into int, long, float and double forms once,
 * at construction. Any other type, Long included, or null leaves all four at 0. Fractional values
 * truncate toward zero, so 3.9 gives an intValue of 3.
 */
package com.valteno.android.common.extras;

public class WDTNumber 
{
  private Integer mInteger = 0;
  private Long mLong = (long) 0;
  private Float mFloat = (float)0;
  private Double mDouble = (double)0;
  
  public WDTNumber(Object inNumber)
  {
    if (inNumber != null)
    {
      if (inNumber.getClass() == Float.class)
      {
        mFloat = (Float) inNumber;
        mDouble = (double) mFloat;
        mInteger = mFloat.intValue();
        mLong = mFloat.longValue();
      }
      else if (inNumber.getClass() == Double.class)
      {
        mDouble = (Double) inNumber;
        mFloat = mDouble.floatValue();
        mInteger = mDouble.intValue();
        mLong = mDouble.longValue();
      }
      else if (inNumber.getClass() == Integer.class)
      {
        mInteger = (Integer) inNumber;
        mLong = mInteger.longValue();
        mFloat = mInteger.floatValue();
        mDouble = mInteger.doubleValue();
      }
      else if (inNumber.getClass() == String.class)
      {
        String stringVal = inNumber.toString();
        // Integer.parseInt runs first, so text such as "1.5" or "3000000000" throws
        // NumberFormatException even though the later parsers could read it.
        mInteger = Integer.parseInt(stringVal);
        mLong = Long.parseLong(stringVal);
        mFloat = Float.parseFloat(stringVal);
        mDouble = Double.parseDouble(stringVal);
      }
      
    }
  }
  
  public int intValue()
  {
    return mInteger;
  }
  
  public long longValue()
  {
    return mLong;
  }
  
  public float floatValue()
  {
    return mFloat;
  }
  
  public double doubleValue()
  {
    return mDouble;
  }
  
  /**
   * Each static parse helper builds a throwaway WDTNumber and so follows the same conversion
   * rules.
   */
  public static int parseInt(Object inNumber)
  {
    WDTNumber number = new WDTNumber(inNumber);
    return number.intValue();
  }
  
  public static long parseLong(Object inNumber)
  {
    WDTNumber number = new WDTNumber(inNumber);
    return number.longValue();
  }
  
  public static float parseFloat(Object inNumber)
  {
    WDTNumber number = new WDTNumber(inNumber);
    return number.floatValue();
  }
  
  public static double parseDouble(Object inNumber)
  {
    WDTNumber number = new WDTNumber(inNumber);
    return number.doubleValue();
  }
  
}
