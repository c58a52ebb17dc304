/*
 * Thin fastjson wrappers that convert between beans, strings, JSONObject, JSONArray and maps; main
 * prints a one-entry round trip.
 */
package com.rennoren.framework.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONUtil {

    public static void main(String[] args) {
        Map map = new HashMap();
        map.put("test", "test");
        JSONObject ss = JSONUtil.map2Json(map);
        System.out.println(ss.toJSONString());
        Map map2 = JSONUtil.json2map(ss);
        System.out.println(map2);
    }

    public static String bean2string(Object object) {
        return JSONObject.toJSONString(object);
    }

    /**
     * Converts by serializing to a JSON string and parsing that string into the target class.
     */
    public static <T> T json2Bean(JSONObject jsonObject, Class<T> clasz) {
        return JSONObject.parseObject(jsonObject.toJSONString(), clasz);
    }

    public static <T> List<T> json2List(JSONArray jsonArray, Class<T> clasz) {
        return JSONObject.parseArray(jsonArray.toJSONString(), clasz);
    }

    public static JSONObject map2Json(Map map) {
        return new JSONObject(map);
    }

    /**
     * Returns the same object, since a JSONObject is a Map, so changes made through the map also
     * change the JSON.
     */
    public static Map json2map(JSONObject jsonObject) {
        return jsonObject;
    }

}
