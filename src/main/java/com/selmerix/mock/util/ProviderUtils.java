/*
 * Static helpers for provider integrations. They read the Date header from a response and pick a
 * value from a map by partial key match. They flatten request parameter maps whose values are
 * String arrays, and they build URL-encoded query or form strings. They also merge a JSON array of
 * configuration objects into one JSONObject. The class holds no state apart from a logger, and its
 * private constructor blocks instantiation.
 */
package com.selmerix.mock.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;

public final class ProviderUtils {

    private static final Logger log = LoggerFactory.getLogger(ProviderUtils.class);

    private ProviderUtils() {
    }

    /**
     * Returns the first Date header value. A null entity, a missing header or any exception gives
     * null.
     */
    public static String getResponseDate(ResponseEntity responseEntity) {
        try{
            if(responseEntity==null)return null;
            List<String> date = responseEntity.getHeaders().get("Date");
            return date!=null && !date.isEmpty()? date.get(0) :null;
        }catch (Exception ex){
            log.error(ex.getMessage(),ex);
            return null;
        }
    }

    /**
     * Note the two empty results: a null or empty map returns "", while a non-empty map with no
     * matching key returns null. Matching is by substring and is case-sensitive, and when several
     * keys match, the map's iteration order decides which value is returned.
     */
    public static String getValue(Map<String, String> params, String... matches){
        if (null == params || params.size()==0) return "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            if (null == key) continue;
            for (String match : matches) {
                if(key.contains(match)){
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Every value must be a String[]. Only the first element is kept, and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Map<String, String> resolveFormParameters(Map<String, ?> params){
        if (null == params || params.isEmpty()) return new HashMap<>();
        Map<String, String> result = new HashMap<>(params.size() * 2);
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            result.put(entry.getKey(), ((String[])entry.getValue())[0]);
        }
        return result;
    }

    /**
     * Like resolveFormParameters, but a plain String value is also accepted and copied as is.
     */
    public static Map<String, String> resolveFormParametersForSub(Map<String, ?> params){
        if (null == params || params.isEmpty()) return new HashMap<>();
        Map<String, String> result = new HashMap<>(params.size() * 2);
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if(entry.getValue() instanceof String)
                result.put(entry.getKey(), (String)entry.getValue());
            else
                result.put(entry.getKey(), ((String[])entry.getValue())[0]);
        }
        return result;
    }

    /**
     * Values are URL-encoded as UTF-8 but keys are not, and entries with a null key or value are
     * skipped. For example, "a?x=1" with {b: "c d"} gives "a?x=1&b=c+d". With no usable entries
     * the result still ends with "?" or "&".
     */
    public static String generateUrl(String url, Map<String,Object> entity){
        Object key;
        Object value;
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String,Object> entry : entity.entrySet()){
           key=entry.getKey();
           value=entry.getValue();
           if(null==value || null ==key)continue;
           try {
               value= URLEncoder.encode(value.toString(), StandardCharsets.UTF_8.displayName());
           }catch (Exception e){
               log.error(e.getMessage(),e);
               continue;
           }
           params.append(key).append("=").append(value).append("&");
        }
        // drop the trailing "&"
        if (params.length() > 0) {
            params.delete(params.length()-1,params.length());
        }
        url +=url.contains("?")?"&":"?";
        url +=params.toString();
        return url;
    }

    /**
     * This is the same encoding as generateUrl, returning only the joined pairs, for example
     * "b=c+d&e=1".
     */
    public static String generateFormParams(Map<String,Object> entity){
        Object key;
        Object value;
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String,Object> entry : entity.entrySet()){
            key=entry.getKey();
            value=entry.getValue();
            if(null==value || null ==key)continue;
            try {
                value= URLEncoder.encode(value.toString(), StandardCharsets.UTF_8.displayName());
            }catch (Exception e){
                log.error(e.getMessage(),e);
                continue;
            }
            params.append(key).append("=").append(value).append("&");
        }
        // drop the trailing "&"
        if (params.length() > 0) {
            params.delete(params.length()-1,params.length());
        }
        return params.toString();
    }
    
    /**
     * config must be a JSON array whose elements are all objects, or the cast throws. Keys merge
     * in array order, so a later object overrides an earlier one.
     */
    public static JSONObject loadConfig(String config){
        JSONObject serverParam= new JSONObject();
        JSONArray array=JSONArray.parseArray(config);
        for (Object o : array) {
            JSONObject item = (JSONObject) o;
            serverParam.putAll(item);
        }
        return serverParam;
    }
}
