package com.valteno.android.common.utils;

import android.graphics.RectF;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

/**
 * Static string helpers. Several of them treat the literal text "null" like a null or empty
 * string, so that text counts as empty wherever isEmpty is used.
 */
public final class WDTStringUtils {

    public final static String CHARSET_UPPERCASE_LETTER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public final static String CHARSET_DECIMAL = "0123456789";

    /**
     * Get whether or not the input string is valid.
     * @param inString  string to check
     * @return  true if inString is valid, false otherwise
     */
    public static boolean isValid(String inString) {

        // The four-character text "null" is rejected too, so isValid always returns the exact
        // negation of isEmpty.
        return (inString != null && inString.length() > 0 && !inString.equals("null"));
    }

    /**
     * Get whether or not the input string is empty.
     * @param inString  string to check
     * @return  true if inString is empty, false otherwise
     */
    public static boolean isEmpty(String inString) {

        return (inString == null || inString.length() == 0 || inString.equals("null"));
    }

    /**
     * Strip all whitespace from inString
     * @param inString  string to clean
     * @return  inString with all whitespace stripped out
     */
    public static String stripWhitespace(String inString) {

        return inString.replaceAll("\\s+", "");
    }

    /**
     * Determine if the inString is comprised of only alpha characters
     * @param inString  string to check
     * @return true if only alpha, false otherwise
     */
    public static boolean isAlpha(String inString) {

        boolean result = false;

        if (!isEmpty(inString)) {
            // The class is repeated exactly length times, so every character must be an ASCII
            // letter. For example, "abc" builds "[a-zA-Z]{3}". Accented letters fail.
            String regex = String.format(Locale.US, "[a-zA-Z]{%d}", inString.length());
            result = inString.matches(regex);
        }

        return result;
    }

    /**
     * Determine if the range is only alpha
     * @param inString        string to check
     * @param inStartIndex  start index of range to check
     * @param inEndIndex    end index of range to check
     * @return  true if only alpha, false otherwise
     */
    public static boolean isAlphaForRange(String inString, int inStartIndex, int inEndIndex) {

        boolean result;

        if (isEmpty(inString)) {
            result = false;
        } else {
            // Indices follow String.substring: the end index is exclusive and out-of-range values
            // throw. Emptiness is checked on the whole string, not the range. An empty range
            // returns false because isAlpha rejects empty strings.
            inString = inString.substring(inStartIndex, inEndIndex);
            result = isAlpha(inString);
        }

        return result;
    }

    /**
     * Determine if the inString is comprised of only numeric characters
     * @param inString  string to check
     * @return true if only numeric, false otherwise
     */
    public static boolean isNumeric(String inString) {

        boolean result = false;

        if (!isEmpty(inString)) {
            // Only ASCII digits pass, so signs, decimal points and spaces make the result false.
            String regex = String.format(Locale.US, "[0-9]{%d}", inString.length());
            result = inString.matches(regex);
        }

        return result;
    }

    /**
     * Determine if the range is only numeric
     * @param inString        string to check
     * @param inStartIndex  start index of range to check
     * @param inEndIndex    end index of range to check
     * @return  true if only numeric, false otherwise
     */
    public static boolean isNumericForRange(String inString, int inStartIndex, int inEndIndex) {

        boolean result;

        if (isEmpty(inString)) {
            result = false;
        } else {
            // Same index rules and empty-range result as isAlphaForRange.
            inString = inString.substring(inStartIndex, inEndIndex);
            result = isNumeric(inString);
        }

        return result;
    }

    /**
     * Determine if the inString is comprised of only alpha or numeric characters
     * @param inString  string to check
     * @return true if only alpha or numeric, false otherwise
     */
    public static boolean isAlphaNumeric(String inString) {

        boolean result = false;

        if (!isEmpty(inString)) {
            // \w also accepts underscore, so "a_1" returns true.
            String regex = String.format(Locale.US, "\\w{%d}", inString.length());
            result = inString.matches(regex);
        }

        return result;
    }

    /**
     * Determine if the range is only alpha or numeric
     * @param inString        string to check
     * @param inStartIndex  start index of range to check
     * @param inEndIndex    end index of range to check
     * @return  true if only alpha or numeric, false otherwise
     */
    public static boolean isAlphaNumericForRange(String inString, int inStartIndex, int inEndIndex) {

        boolean result;

        if (isEmpty(inString)) {
            result = false;
        } else {
            inString = inString.substring(inStartIndex, inEndIndex);
            result = isAlphaNumeric(inString);
        }

        return result;
    }

    /**
     * Take a list of strings, merge the list via a delimiter, and return the merged result
     * as a string
     * @param inList            lists of strings to merge
     * @param inDelimiter       the delimiting string
     * @return merged string, or null if inList is null
     */
    public static String arrayListToDelimitedString(ArrayList<String> inList, String inDelimiter) {

        // A null list yields null and an empty list yields "".
        if (inList != null) {

            StringBuilder result = new StringBuilder();

            // Iterate through the list and append the delimiter
            Iterator<String> iter = inList.iterator();
            while (iter.hasNext()) {
                result.append(iter.next());
                if (iter.hasNext()) {
                    result.append(inDelimiter);
                }
            }

            return result.toString();

        } else {
            return null;
        }
    }

    /**
     * Convert a delimited string into an array of strings.
     * @param inString    input delimited string
     * @param inDelimiter delimiter expected between all the array strings
     * @return array list of delimited strings
     */
    public static ArrayList<String> delimitedStringToArrayList(String inString, String inDelimiter) {

        ArrayList<String> list;

        // A null input gives an empty list, not null, unlike delimitedStringToStringArray.
        if (inString == null) {
            list = new ArrayList<String>();
        } else {
            // split takes a regular expression, so delimiters such as "|" or "." must be escaped.
            // Trailing empty pieces are dropped: "a,b,," gives [a, b], while "" gives one empty
            // element.
            String[] delimitedStrings = inString.split(inDelimiter);
            list = new ArrayList<String>(Arrays.asList(delimitedStrings));
        }

        return list;
    }

    /**
     * Convert a delimited string into an array of strings.
     * @param inString    input delimited string
     * @param inDelimiter delimiter expected between all the array strings
     * @return array of delimited strings
     */
    public static String[] delimitedStringToStringArray(String inString, String inDelimiter) {

        if (inString == null) {
            return null;
        }

        // Same regular-expression and trailing-empty rules as delimitedStringToArrayList.
        return inString.split(inDelimiter);
    }

    /**
     * Take a String Array, and add all the values to one string separated by the separator
     * @param inArray   array to convert
     * @param separator string placed between the values
     * @return  separated string of all the values in the input array
     */
    public static String stringArrayToDelimitedString(String[] inArray, String separator) {

        StringBuffer result = new StringBuffer();
        // A null array throws and an empty one yields "".
        if (inArray.length > 0) {
            result.append(inArray[0]);
            for (int i = 1; i < inArray.length; i++) {
                result.append(separator);
                result.append(inArray[i]);
            }
        }
        return result.toString();
    }

    /**
     * Take a list of strings encapsulated within a JsonArray and merge the list into
     * a delimited string.
     * @param inList            Json array to convert
     * @param inDelimiter       delimiting string
     * @return delimited string version of the JSON array
     */
    public static String jsonArrayToDelimitedString(JsonArray inList, String inDelimiter) {

        Gson gson = new Gson();
        Type arrayType = new TypeToken<ArrayList<String>>() {}.getType();
        // Gson returns null for a null JsonArray, so the method then returns null.
        ArrayList<String> strings = gson.fromJson(inList, arrayType);

        return WDTStringUtils.arrayListToDelimitedString(strings, inDelimiter);
    }

    /**
     * Take a delimited string, and convert all the values into a JSON Array
     * @param inString      delimited string to convert
     * @param inDelimiter   delimiter expected between the values
     * @return  JSON array containing all the strings within the input string
     */
    public static JsonArray delimitedStringToJsonArray(String inString, String inDelimiter) {

        ArrayList<String> array = WDTStringUtils.delimitedStringToArrayList(inString, inDelimiter);

        Gson gson = new Gson();
        JsonParser parser = new JsonParser();

        // The list is serialised and reparsed to build the JsonArray. A null input string yields
        // an empty array "[]".
        String json = gson.toJson(array);
        JsonElement element = parser.parse(json);
        return element.getAsJsonArray();
    }

    /**
     * Take a list of strings, merge the list, and return the merged result
     * as a string
     * @param inList    lists of strings to merge
     * @return  merged list as a single comma separated string enclosed in brackets
     */
    public static String arrayListToJsonArray(ArrayList<String> inList) {

        // Elements are neither quoted nor escaped, so [a, b] gives "[a,b]". A null list gives
        // "[null]" because the null result is concatenated.
        String array = WDTStringUtils.arrayListToDelimitedString(inList, ",");
        array = "[" + array + "]";

        return array;
    }

    /**
     * Take a list of strings, convert the list, and return the converted result
     * as a string array
     * @param inList    lists of strings to convert
     * @return  converted list as a string array
     */
    public static String[] arrayListToStringArray(ArrayList<String> inList) {

        // A null list throws.
        return inList.toArray(new String[inList.size()]);
    }

    /**
     * Determine if the input string is comprised only of the characters within
     * the input charSet string.
     * @param inString  string to analyze
     * @param inCharSet string containing all possible character within the input string
     * @return true if inString is comprised only of characters within the inCharSet, false otherwise
     */
    public static boolean stringComprisedOfCharacterSet(String inString, String inCharSet) {

        boolean valid = true;

        // An empty inString returns true for any character set. The scan stops at the first
        // character not found in inCharSet.
        for (int i = 0; valid && i < inString.length(); i ++) {

            boolean found = false;

            char theChar = inString.charAt(i);

            for (int j = 0; !found && j < inCharSet.length(); j++) {
                if (theChar == inCharSet.charAt(j)) {
                    found = true;
                } else {
                    found = false;
                }
            }

            if (!found) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * URI-encode the string, using UTF-8 for non-ASCII characters
     * @param inString  string to encode
     * @return  encoded string
     */
    public static String encodeUTF8(String inString) {

        // Characters outside the URI unreserved set are percent-encoded from their UTF-8 bytes.
        return Uri.encode(inString);
    }

    /**
     * Does the input string start with a '[', which indicates
     * that the string is a Json Array.
     * @param inString  String to check
     * @return  true if first character is '[', false otherwise
     */
    public static boolean isJsonArray(String inString) {

        boolean isJsonArray = false;

        // An empty string throws. Leading whitespace is not skipped, so " [1]" returns false.
        char firstCharacter = inString.charAt(0);

        if (firstCharacter ==  '[') {
            isJsonArray = true;
        }

        return isJsonArray;
    }

    /**
     * Convert string array into a rect
     * @param inCoords  string values of bounding box coordinates
     * @return  rect
     */
    public static RectF stringArrayToRectF(String[] inCoords) {

        float north = 0;
        float south = 0;
        float east = 0;
        float west = 0;

        try {
            // Expected order is north, east, south, west. Any other length, or any unparsable
            // value, leaves all four at zero.
            if (inCoords.length == 4) {
                north = Float.valueOf(inCoords[0]);
                east = Float.valueOf(inCoords[1]);
                south = Float.valueOf(inCoords[2]);
                west = Float.valueOf(inCoords[3]);
            }
        } catch (NumberFormatException numEx) {
            north = 0;
            east = 0;
            south = 0;
            west = 0;
        }

        // RectF takes left, top, right, bottom, so left is east, top is north, right is west and
        // bottom is south. For example, {"40", "-100", "30", "-90"} gives left -100, top 40, right
        // -90 and bottom 30.
        return new RectF(east, north, west, south);
    }

    /**
     * Convert rect into a string array
     * @param inRect    Rect to convert to string array
     * @return  string values of bounding box coordinates
     */
    public static String[] rectFtoStringArray(RectF inRect) {

        // Output follows RectF order, which is east, north, west, south. This is not the north,
        // east, south, west order stringArrayToRectF reads.
        String[] coords = new String[] { Float.toString(inRect.left),
                                         Float.toString(inRect.top),
                                         Float.toString(inRect.right),
                                         Float.toString(inRect.bottom)
                                        };

        return coords;
    }

    /**
     * Get the last character from the input string
     * @param inString  input string
     * @return The last character in the input string
     */
    public static String lastChar(String inString) {

        // Throws on an empty string.
        return inString.substring(inString.length()-1);
    }

    /**
     * Get a substring from the input String using the last instance of a specific substring
     * within the input String.
     * @param inFullString          input string to get substring from
     * @param inSearchSubstring     last instance of the search substring within inFullString
     * @param inIncludeSearchString true to get start substring at first char of inSubString, false to skip it
     * @return substring of the inFullString
     */
    public static String substringFrom(String inFullString, String inSearchSubstring, boolean inIncludeSearchString) {

        // For example, "a/b/c" with "/" gives "/c" when the search string is included and "c" when
        // it is skipped.
        int lastIndex = inFullString.lastIndexOf(inSearchSubstring);

        if (!inIncludeSearchString) {
            lastIndex += inSearchSubstring.length();
        }
        return inFullString.substring(lastIndex);
    }

    /**
     * Get a substring from the input String using up to the last instance of a specific substring
     * within the input String.
     * @param inFullString          input string to get substring from
     * @param inSearchSubstring     last instance of the search substring within inFullString
     * @return substring of the inFullString
     */
    public static String substringTo(String inFullString, String inSearchSubstring) {

        // For example, "a/b/c" with "/" gives "a/b". Throws when the search string is absent,
        // since lastIndexOf then returns -1.
        int lastIndex = inFullString.lastIndexOf(inSearchSubstring);
        return inFullString.substring(0, lastIndex);
    }

    /**
     * Parse an input string which is indicating whether an item is true or false.
     * @param boolString    string to parse
     * @return true for "yes", "true" or "1" (case-insensitive), false otherwise
     */
    public static boolean parseBoolean(String boolString) {

        boolean result = false;

        if (!isEmpty(boolString)) {
            // Locale.US keeps lower-casing independent of the device language, so "TRUE" still
            // matches "true" under a Turkish locale.
            String lowerBoolString = boolString.toLowerCase(Locale.US);
            boolean isYes = lowerBoolString.equals("yes");
            boolean isTrue = lowerBoolString.equals("true");
            boolean isOne = lowerBoolString.equals("1");

            if (isYes || isTrue || isOne) {
                result = true;
            }
        }
        return result;
    }
}
