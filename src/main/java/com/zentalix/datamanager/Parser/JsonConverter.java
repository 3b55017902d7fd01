package com.zentalix.datamanager.Parser;

import com.zentalix.datamanager.DataObjects.ResponseDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {

    public static ResponseDictionary Parse(String jsonString) throws JSONException {
        // A leading '[' after any whitespace selects array parsing; anything else goes to
        // ParseObject. A null string throws NullPointerException.
        if (jsonString.trim().startsWith("["))
            return ParseArray(jsonString);
        else
            return ParseObject(jsonString);
    }

    /**
     * در این متد پردازش اطلاعات ارسالی در قالب JSON  برای مقادیر تک آیتمی صورت می گیرد
     *
     * @param jsonString
     */
    public static ResponseDictionary ParseObject(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        HashMap<Object, Object> resultObjects = new HashMap<Object, Object>();

        // Always true for an object built by the constructor, so the map is always filled from the
        // parsed keys.
        if (jsonObject != JSONObject.NULL)
            resultObjects = toMap(jsonObject);

        // نتایج به دست آمده در یک شی واحد بازگشت داده می شوند
        ResponseDictionary responseDictionaryData = new ResponseDictionary();
        // A single object is still wrapped as a one-item list, so callers can treat every result
        // alike.
        responseDictionaryData.add(resultObjects);

        return responseDictionaryData;
    }

    /**
     * در این متد پردازش اطلاعات ارسالی در قالب JSON  برای مقادیر آرایه ای صورت می گیرد
     *
     * @param jsonString
     * @return {@link com.zentalix.datamanager.DataObjects.ResponseDictionary}
     * @throws JSONException
     */
    public static ResponseDictionary ParseArray(String jsonString) throws JSONException {

        // بدنه جواب JSON سرور را در یک شی آرایه ای می ریزیم تا محتویات داخلی آنرا بررسی کنیم
        JSONArray jsonArray = new JSONArray(jsonString);

        ResponseDictionary responseDictionaryData = new ResponseDictionary();
        HashMap<Object, Object> resultObjects = new HashMap<Object, Object>();

        // در یک حلقه تمامی اشیاء جی سون را با فرمتی که تعریف شده بود به لیست اضافه می کنیم
        for (int i = 0; i < jsonArray.length(); i++) {
            // Elements that are not objects (such as null, numbers or strings) are skipped.
            if (jsonArray.opt(i) instanceof JSONObject)
                responseDictionaryData.add(toMap(jsonArray.getJSONObject(i)));
        }

        return responseDictionaryData;
    }

    /**
     * نگاشت یک آبجکت
     *
     * @return
     */
    public static HashMap<Object, Object> toMap(JSONObject object) throws JSONException {
        HashMap<Object, Object> map = new HashMap<Object, Object>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            // Converts nested values recursively, so the result holds only maps, lists and plain
            // JSON values. Nesting depth is limited only by the stack.
            if (value instanceof JSONArray)
                value = toList((JSONArray) value);
            else if (value instanceof JSONObject)
                value = toMap((JSONObject) value);
            map.put(key, value);
        }

        return map;
    }

    /**
     * نگاشت یک آرایه
     *
     * @return
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);

            if (value instanceof JSONArray)
                value = toList((JSONArray) value);
            else if (value instanceof JSONObject)
                value = toMap((JSONObject) value);
            list.add(value);
        }

        return list;
    }
}
