package pr.zentalix.me.authenticationmanager.Classes.Parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.ResponseDictionary;

/**
 * The data manager's JSON converter, answering with this package's ResponseDictionary: an object
 * gives a one-item list, an array one map per element; nested objects are HashMaps and arrays
 * lists.
 */
public class JsonConverter {

    public static ResponseDictionary Parse(String jsonString) throws JSONException {
        ResponseDictionary result = new ResponseDictionary();
        result.addAll(com.zentalix.datamanager.Parser.JsonConverter.Parse(jsonString));
        return result;
    }

    public static HashMap<Object, Object> toMap(JSONObject object) throws JSONException {
        return com.zentalix.datamanager.Parser.JsonConverter.toMap(object);
    }
}
