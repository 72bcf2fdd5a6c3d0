/*
 * Pins down ProviderUtils helpers by example: merging a config array, form and query encoding,
 * taking first values from parameter maps, lookup by part of a key, and reading the Date header.
 */
package com.selmerix.mock.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import static org.junit.jupiter.api.Assertions.*;

class ProviderUtilsTest {

    @Test
    void loadConfigMergesTheArray() {
        // The array's single-key objects are merged into one JSONObject that holds every key.
        JSONObject config = ProviderUtils.loadConfig("[{\"merchantKey\":\"k\"},{\"paymentUrl\":\"u\"}]");
        assertEquals("k", config.getString("merchantKey"));
        assertEquals("u", config.getString("paymentUrl"));
    }

    @Test
    void urlAndFormEncodeAndSkipNulls() {
        // LinkedHashMap keeps insertion order, so the expected strings are fixed.
        Map<String, Object> entity = new LinkedHashMap<>();
        entity.put("a", "x y");
        entity.put("b", null);
        entity.put("c", "é&");
        // A space becomes "+", "é" becomes its UTF-8 bytes %C3%A9 and "&" becomes %26. The null
        // entry b is dropped entirely, with no "b=".
        assertEquals("a=x+y&c=%C3%A9%26", ProviderUtils.generateFormParams(entity));
        assertEquals("http://h/p?a=x+y&c=%C3%A9%26", ProviderUtils.generateUrl("http://h/p", entity));
        // When the URL already has a query, the pairs are joined with "&" instead of "?".
        assertEquals("http://h/p?z=1&a=x+y&c=%C3%A9%26", ProviderUtils.generateUrl("http://h/p?z=1", entity));
    }

    @Test
    void resolvesFormParameters() {
        Map<String, Object> params = new HashMap<>();
        // A String[] value resolves to its first element, so {"1","2"} gives "1".
        params.put("a", new String[]{"1", "2"});
        assertEquals(Collections.singletonMap("a", "1"), ProviderUtils.resolveFormParameters(params));
        params.put("b", "3");
        // The Sub variant accepts plain String values beside arrays.
        Map<String, String> sub = ProviderUtils.resolveFormParametersForSub(params);
        assertEquals("1", sub.get("a"));
        assertEquals("3", sub.get("b"));
        // A null map gives an empty map, not null.
        assertTrue(ProviderUtils.resolveFormParameters(null).isEmpty());
    }

    @Test
    void getValueMatchesPartOfAKey() {
        // Trace: "email" is not a substring of "userEmail" because of the capital E, so the second
        // candidate, "Email", is the one that matches.
        assertEquals("e", ProviderUtils.getValue(Collections.singletonMap("userEmail", "e"), "email", "Email"));
        // An empty map gives "", while a map without a match gives null.
        assertEquals("", ProviderUtils.getValue(Collections.<String, String>emptyMap(), "email"));
        assertNull(ProviderUtils.getValue(Collections.singletonMap("x", "y"), "email"));
    }

    @Test
    void responseDateFromTheHeader() {
        HttpHeaders headers = new HttpHeaders();
        // The header value comes back verbatim, and a missing header gives null.
        headers.set("Date", "Thu, 10 Dec 2026 10:00:00 GMT");
        assertEquals("Thu, 10 Dec 2026 10:00:00 GMT",
                ProviderUtils.getResponseDate(new ResponseEntity<>(headers, HttpStatus.OK)));
        assertNull(ProviderUtils.getResponseDate(new ResponseEntity<>(HttpStatus.OK)));
    }
}
