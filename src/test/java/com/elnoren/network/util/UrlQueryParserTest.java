/*
 * Checks that UrlQueryParser.parseQuery decodes percent escapes, maps an empty value to null and
 * lets a repeated key take its last value.
 */
package com.elnoren.network.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UrlQueryParserTest {

    @Test
    public void emptyValueIsNullAndARepeatedKeyKeepsItsLastValue() throws Exception {
        Map<String, String> query = UrlQueryParser.parseQuery(new URL("https://m.example/p?a=1&b=&a=x%20y"));
        // Keys keep the order in which they first appear, so a stays first even though it appears
        // again after b.
        assertEquals(Arrays.asList("a", "b"), new ArrayList<>(query.keySet()));
        assertEquals("x y", query.get("a"));
        assertNull(query.get("b"));
    }
}
