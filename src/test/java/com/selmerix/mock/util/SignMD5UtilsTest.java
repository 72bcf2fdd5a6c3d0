/*
 * Checks the MD5 signature against one hand-worked example and checks that verification depends on
 * the key.
 */
package com.selmerix.mock.util;

import com.alibaba.fastjson.JSONArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SignMD5UtilsTest {

    @Test
    void signsSortedNestedEntriesAndVerifies() {
        Map<String, Object> nested = new HashMap<>();
        nested.put("y", "2");
        nested.put("x", "1");
        JSONArray list = new JSONArray();
        list.add(new HashMap<>(Collections.singletonMap("k", "v")));
        Map<String, Object> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("n", nested);
        params.put("l", list);
        params.put("sign", "ignored");

        // The "sign" entry is left out and top-level keys are sorted. The nested map was filled y
        // then x, yet it comes out as x=1&y=2, so nested keys are sorted too. The result is
        // uppercase hex.
        String sign = SignMD5Utils.signForMD5(params, "k");

        // md5 of "a=1&b=2&l=k=v&n=x=1&y=2&key=k"
        assertEquals("6E18D6E6F7C35335C24D082518F94878", sign);
        assertTrue(SignMD5Utils.verifyForMD5(params, sign, "k"));
        // Verification recomputes the signature with the given key, so a different key fails.
        assertFalse(SignMD5Utils.verifyForMD5(params, sign, "other"));
    }
}
