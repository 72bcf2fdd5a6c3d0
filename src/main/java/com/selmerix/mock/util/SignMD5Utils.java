/*
 * Computes and checks MD5 signatures over parameter maps. formatMapToSignStr sorts entries by key
 * and joins them as key=value pairs with "&", recursing into nested maps and JSON arrays.
 * signForMD5 appends "&key=" plus the secret, hashes the result with MD5 and returns it as
 * uppercase hex through getMD5 and bytesToHex. verifyForMD5 recomputes the signature and compares
 * it with the given one. main signs and verifies a sample map.
 */
package com.selmerix.mock.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SignMD5Utils {

    /**
     * sign
     *
     * @param params data to be signed
     * @param key sign key
     */
    public static String signForMD5(Map<String, Object> params, String key) {
        // Any exception during hashing is printed, and the empty string is returned instead of a
        // signature.
        String signatures = "";
        try {
            // For example, {b: "2", a: "1"} with key k gives the hash of "a=1&b=2&key=k".
            signatures = getMD5(formatMapToSignStr(params) + "&key=" + key).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatures;
    }

    /**
     * verify signature
     *
     * @param paraMap
     *            data to be signed
     * @param sign
     *            signature
     * @param key
     *            sign key
     */
    public static boolean verifyForMD5(Map<String, Object> paraMap, String sign, String key) {
         // Because the "sign" entry is left out when formatting, a map that already carries its
         // own signature still verifies. sign must not be null.
         return sign.equals(signForMD5(paraMap,key));
    }

    /**
     * make signature
     */
    public static String getMD5(String message) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageByte = message.getBytes("UTF-8");
            byte[] md5Byte = md.digest(messageByte);
            md5 = bytesToHex(md5Byte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer hexStr = new StringBuffer();
        int num;
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so adding 256 maps them to 0..255. For example, byte -1
            // becomes 255, which is "ff". Byte 10 gets a leading zero to become "0a", so each byte
            // always yields exactly two hex digits.
            num = bytes[i];
            if (num < 0) {
                num += 256;
            }
            if (num < 16) {
                hexStr.append("0");
            }
            hexStr.append(Integer.toHexString(num));
        }
        return hexStr.toString().toUpperCase();
    }

    /**
     * Formatted into signed string
     *
     * @param paramMap parameter map to be sorted
     */
    @SuppressWarnings("rawtypes")
    private static String formatMapToSignStr(Map<String, Object> paramMap) {
        String buff = "";
        List<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>(paramMap.entrySet());
        // sort entries by key
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                // String.compareTo orders keys by UTF-16 code unit, so uppercase letters sort
                // before lowercase ones.
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        StringBuffer buf = new StringBuffer();
        for (Map.Entry<String, Object> item : entries) {
            // Empty keys and the "sign" key are left out of the signed string.
            if (StringUtils.isEmpty(item.getKey())) continue;
            if("sign".equals(item.getKey())) continue;
            String key = item.getKey();
            Object val = item.getValue();
            // embedded object
            if((val instanceof JSONObject) || (val instanceof HashMap)){
                // A nested map is flattened without brackets. For example, {p: {y: 1, x: 2}} gives
                // "p=x=2&y=1".
                buf.append(key + "=" + formatMapToSignStr((Map)val));
                buf.append("&");
            }else if(val instanceof JSONArray){
                // nested embedded objects
                for(int i=0; i<((JSONArray)val).size(); i++){
                    // Each element of a JSONArray adds its own key= pair, and each element must be
                    // a JSON object.
                    buf.append(key + "=" + formatMapToSignStr(((JSONArray)val).getJSONObject(i)));
                    buf.append("&");
                }
            }else{
                // Any other value, including a null or a List that is not a JSONArray, is written
                // through its string form.
                buf.append(key + "=" + val);
                buf.append("&");
            }
        }
        buff = buf.toString();
        if (!buff.isEmpty()) {
            // Drops the trailing "&".
            buff = buff.substring(0, buff.length() - 1);
        }
        return buff;
    }

    public static void main(String args[]){
        String merchantMD5Key = "123456789";
        Map<String, Object> params = new HashMap<String, Object>(16);
        Map<String, Object> bizMap = new HashMap<String, Object>(16);
        bizMap.put("bizType", "test");
        Map<String, Object> versionMap = new HashMap<String, Object>(16);
        versionMap.put("version", "test");
        List<Map<String,Object>> countryList = Arrays.asList(bizMap, versionMap);

        params.put("bizType", "test");
        params.put("version", "2.0");
        params.put("merchantId", "SP4189603");
        params.put("orderId", "1535433516149");
        params.put("amount", "13.6");
        params.put("currency", "INR");
        // Arrays.asList gives a plain List, not a JSONArray, so this value is signed through its
        // toString form.
        params.put("countryCode", countryList);
        String sign = signForMD5(params, merchantMD5Key);
        // The sign is added after signing. Verification still matches because the "sign" key is
        // skipped when formatting.
        params.put("sign", sign);
        System.out.println("this is your request params with sign: " + params);
        boolean flag = verifyForMD5(params, sign, merchantMD5Key);
        System.out.println("verify sign result is: " + flag);
    }
}
