/*
 * Tests XMLPropertyListParser on plist XML built in memory, checking the Java type each element
 * becomes. string becomes String, integer becomes Integer or Long by size, real becomes Double and
 * true/false become Boolean. array becomes a List and dict becomes a LinkedHashMap, and both root
 * kinds are read.
 */
package com.valteno.android.common.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLPropertyListParserTest {

    private static XMLPropertyListParser parse(String body) {
        // Wraps the body in the XML declaration and the plist element; the parser reads the stream
        // given to its constructor.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + body + "</plist>";
        return new XMLPropertyListParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsEveryValueTypeOfTheConfig() {
        // The entry "after" follows nested arrays and dicts, which checks that parsing returns to
        // the outer dict after them.
        LinkedHashMap<String, Object> root = parse("<dict>"
                + "<key>name</key><string>Radio</string>"
                + "<key>count</key><integer>5</integer>"
                + "<key>ratio</key><real>1.5</real>"
                + "<key>on</key><true/><key>off</key><false/>"
                + "<key>list</key><array><string>a</string><dict><key>x</key><integer>1</integer></dict><integer>2</integer></array>"
                + "<key>sub</key><dict><key>inner</key><string>v</string></dict>"
                + "<key>after</key><string>last</string>"
                + "</dict>").getRootDictionary();

        assertEquals("Radio", root.get("name"));
        // The expected value 5 is boxed as an Integer, so the parser must give an Integer here; a
        // Long 5 would not be equal.
        assertEquals(5, root.get("count"));
        // real parses to a Double.
        assertEquals(1.5, root.get("ratio"));
        assertEquals(Boolean.TRUE, root.get("on"));
        assertEquals(Boolean.FALSE, root.get("off"));
        List<?> list = (List<?>) root.get("list");
        assertEquals("a", list.get(0));
        // A dict inside an array is itself a LinkedHashMap.
        assertEquals(1, ((LinkedHashMap<?, ?>) list.get(1)).get("x"));
        assertEquals(2, list.get(2));
        assertEquals("v", ((LinkedHashMap<?, ?>) root.get("sub")).get("inner"));
        assertEquals("last", root.get("after"));
    }

    @Test
    public void aSixtyFourBitIntegerLosesNoEntries() {
        LinkedHashMap<String, Object> root = parse("<dict><key>big</key><integer>5000000000</integer>"
                + "<key>after</key><string>last</string></dict>").getRootDictionary();

        // 5000000000 is above Integer.MAX_VALUE (2147483647), so it comes back as a Long, and the
        // entry after it is still read.
        assertEquals(5000000000L, root.get("big"));
        assertEquals("last", root.get("after"));
    }

    @Test
    public void readsARootArray() {
        ArrayList<Object> root = parse("<array><string>a</string><array><real>2.0</real></array><true/></array>").getRootArray();
        // List equals compares element by element, so the nested array must hold a Double 2.0 and
        // the last element a Boolean true.
        assertEquals(Arrays.asList("a", Arrays.asList(2.0), true), root);
    }
}
