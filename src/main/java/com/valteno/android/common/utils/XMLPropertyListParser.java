/*
 * Reads an XML property list from a stream with a pull parser and builds nested LinkedHashMaps and
 * ArrayLists for its dict and array elements. Inside them it stores strings, integers as Integer
 * or Long, reals as Double, and booleans. The whole parse runs once in the constructor, and the
 * getters then return whichever root was created: the first container tag decides, so at most one
 * of the two roots is non-null. While parsing, a stack of open containers, a current dict, a
 * current array, the pending key and an array flag together decide where each value goes. An
 * exception is printed and leaves the part of the tree built before it, and the stream is closed
 * in every case.
 */
package com.valteno.android.common.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

/**
 * The Class XMLPropertyListParser. Useful to parse property lists stored as xml
 * files, retrieving a {@link LinkedHashMap} representing the root <dict>
 * object, or an {@link ArrayList} representing the root <array> object.
 * 
 */
public final class XMLPropertyListParser {


    /** The Constant PLIST_TAG. */
    private static final String PLIST_TAG = "plist";

    /** The Constant DICT_TAG. */
    private static final String DICT_TAG = "dict";

    private static final String STRING_TAG = "string";

    private static final String INTEGER_TAG = "integer";

    private static final String REAL_TAG = "real";

    private static final String BOOLEAN_TRUE_TAG = "true";

    private static final String BOOLEAN_FALSE_TAG = "false";

    private static final String KEY_TAG = "key";

    private static final String ARRAY_TAG = "array";

    /**
     * The root dictionary of the plist file.
     */
    private LinkedHashMap<String, Object> mPListDict = null;

    /**
     * The root list, set only when the first container tag is an array; it stays null when the
     * root is a dict.
     */
    private ArrayList<Object> mPListArray = null;

    /**
     * Instantiates a new xML property list parser.
     * @param in the InputStream representing the property list.
     */
    public XMLPropertyListParser(InputStream in) {

        // Parsing finishes inside the constructor, so the getters need no further call and always
        // show the final result.
        parse(in);
    }

    /**
     * @return The root dictionary of the property list
     */
    public LinkedHashMap<String, Object> getRootDictionary() {

        // Null when the first container was an array, when no container was found, or when an
        // exception came before the first dict.
        return mPListDict;
    }

    /**
     * Null when the root is a dict, when no container was found, or when parsing failed before the
     * first array.
     */
    public ArrayList<Object> getRootArray() {
        return mPListArray;
    }

    /**
     * Parses the property list and closes the stream.
     * @param in the InputStream from the xml file.
     */
    private void parse(InputStream in) {

        XmlPullParser parser = Xml.newPullParser();
        try {
            // A null encoding lets the pull parser work out the encoding from the input itself.
            parser.setInput(in, null);
            int eventType = parser.getEventType();
            boolean done = false;
            // When true, the next value is appended to array_value; when false, it is put into
            // dict_value under key.
            boolean array = false;

            // Never cleared after use, so a dict value with no key tag before it reuses the
            // previous key and overwrites that entry.
            String key = null;

            LinkedHashMap<String, Object> dict_value = null;
            ArrayList<Object> array_value = null;
            // Holds the open containers with the innermost on top; end tags use it to find the
            // parent to go back to.
            Stack<Object> treeStack = new Stack<Object>();

            // The loop also stops at the closing plist tag, which sets done, so events after it
            // are ignored.
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        String startTagName = parser.getName();

                        if (startTagName.equalsIgnoreCase(DICT_TAG)) {

                            // Only the first container becomes the root; every later one is nested
                            // into the current container.
                            if (mPListArray == null && mPListDict == null) {
                                mPListDict = new LinkedHashMap<String, Object>();
                                mPListDict.clear();
                                treeStack.push(mPListDict);
                                dict_value = mPListDict;
                            } else {
                                LinkedHashMap<String, Object> localDict = new LinkedHashMap<String, Object>();
                                treeStack.push(localDict);
                                if (array) {
                                    array_value.add(localDict);
                                } else {
                                    // Inside a dict, the new container is stored under the last
                                    // key read.
                                    dict_value.put(key, localDict);
                                }
                                dict_value = localDict;

                            }
                            // Set after the new dict has been attached to its parent, so the
                            // values that follow go into the new dict.
                            array = false;
                        } else if (startTagName.equalsIgnoreCase(KEY_TAG)) {
                            // nextText reads the text and moves to the matching end tag, so that
                            // end tag never reaches the END_TAG case.
                            key = parser.nextText();
                        } else if (startTagName.equalsIgnoreCase(INTEGER_TAG)) {
                            if (array) {
                                // A value outside the int range is stored as a Long. One that is
                                // not a number throws NumberFormatException, and the outer catch
                                // then ends parsing.
                                array_value.add(parseInteger(parser.nextText()));
                            } else {
                                dict_value.put(key, parseInteger(parser.nextText()));
                            }
                        } else if (startTagName.equalsIgnoreCase(REAL_TAG)) {
                            if (array) {
                                // Text that is not a number throws NumberFormatException, which
                                // the outer catch handles, and parsing stops.
                                array_value.add(Double.valueOf(parser.nextText()));
                            } else {
                                dict_value.put(key, Double.valueOf(parser.nextText()));
                            }
                        } else if (startTagName.equalsIgnoreCase(BOOLEAN_TRUE_TAG) || startTagName.equalsIgnoreCase(BOOLEAN_FALSE_TAG)) {
                            if (array) {
                                // The tag name itself is the value: Boolean.valueOf ignores case,
                                // so both <true/> and <TRUE/> give true, and a false tag gives
                                // false.
                                array_value.add(Boolean.valueOf(startTagName));
                            } else {
                                dict_value.put(key, Boolean.valueOf(startTagName));
                            }
                        } else if (startTagName.equalsIgnoreCase(STRING_TAG)) {
                            if (array) {
                                array_value.add(parser.nextText());
                            } else {
                                dict_value.put(key, parser.nextText());
                            }
                        } else if (startTagName.equalsIgnoreCase(ARRAY_TAG)) {
                            if (mPListArray == null && mPListDict == null) {
                                mPListArray = new ArrayList<Object>();
                                mPListArray.clear();
                                treeStack.push(mPListArray);
                                array_value = mPListArray;
                                
                            } else {
                                ArrayList<Object> localArray = new ArrayList<Object>();
                                treeStack.push(localArray);
                                if (array) {
                                    array_value.add(localArray);
                                } else {
                                    dict_value.put(key, localArray);
                                }
                                array_value = localArray;
                            }
                            array = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        // Only containers are on the stack; other end tags, such as those of the
                        // true and false tags, pass through here and are ignored.
                        if (endTagName.equalsIgnoreCase(DICT_TAG) || endTagName.equalsIgnoreCase(ARRAY_TAG)) {
                            treeStack.pop();
                            // When the root itself closes, the stack is empty and the current
                            // targets keep pointing at the root.
                            if (!treeStack.empty()) {
                                // Restore the enclosing container as the current target
                                Object currParent = treeStack.peek();
                                // The parent is a dict only if its class matches that of the
                                // current dict. When dict_value is null, no dict exists yet, so
                                // the parent is an array. For example, on </array> inside
                                // <dict><key>a</key><array>, the parent is the root map, so
                                // dict_value is restored and array becomes false.
                                if (dict_value == null || currParent.getClass() != dict_value.getClass()) {
                                    array_value = (ArrayList<Object>) currParent;
                                    array = true;
                                } else {
                                    dict_value = (LinkedHashMap<String, Object>) currParent;
                                    array = false;
                                }
                            }
                        } else if (endTagName.equalsIgnoreCase(PLIST_TAG)) {
                            done = true;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            // Only printed; the fields keep whatever tree was built before the failure.
            e.printStackTrace();
        } finally {
            // The stream is read to its end here, so it is closed here too.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Already read
                }
            }
        }

    }

    /**
     * Parses the text as a long and narrows it only when it fits: "42" becomes Integer 42, while
     * "3000000000" stays a Long. Text outside the long range throws NumberFormatException.
     */
    private static Object parseInteger(String text) {
        long value = Long.parseLong(text);
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            return Integer.valueOf((int) value);
        }
        return Long.valueOf(value);
    }
}
