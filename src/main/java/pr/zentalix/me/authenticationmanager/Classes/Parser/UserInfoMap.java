/*
 * Converts JSON into an authorized UserInfo through JsonConverter.Parse and UserInfo.toUserInfo,
 * or returns null with the message in ERROR_MESSAGE when the first record's error flag is true.
 * The overloads differ only in the user type assigned and the exception declared.
 */
package pr.zentalix.me.authenticationmanager.Classes.Parser;

import java.util.HashMap;

import org.json.JSONException;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.ResponseDictionary;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

public class UserInfoMap
{

    /**
     * Shared by every call; each failing call overwrites it, and a success leaves the old message
     * in place.
     */
    public static String ERROR_MESSAGE = "";

    public static UserInfo MapJson(String json)throws Exception
    {
        ResponseDictionary dic= JsonConverter.Parse(json);
        UserInfo userInfo = new UserInfo();

        HashMap<Object,Object> hdic = dic.get(0);

        // A missing flag becomes the text null and parses as false; only true, in any letter case,
        // counts as an error.
        Boolean error = Boolean.parseBoolean(String.valueOf(hdic.get("error")));

        if (error)
        {
            ERROR_MESSAGE = (String) hdic.get("message");
            return null;
        }

        // Marks the parsed map itself as authorized before conversion, so toUserInfo sees the
        // flag.
        hdic.put("Authorized", true);
        userInfo=UserInfo.toUserInfo(hdic);
        userInfo.setUserType(UserInfo.UserType.HTTPUser);
        userInfo.setAuthorized(true);

        return userInfo;
    }

    public static UserInfo MapJson(String json,UserInfo.UserType userType) throws JSONException
    {
        ResponseDictionary dic= JsonConverter.Parse(json);
        UserInfo userInfo = new UserInfo();

        HashMap<Object,Object> hdic = dic.get(0);

        Boolean error = Boolean.parseBoolean(String.valueOf(hdic.get("error")));

        if (error)
        {
            ERROR_MESSAGE = (String) hdic.get("message");
            return null;
        }

        hdic.put("Authorized", true);
        userInfo=UserInfo.toUserInfo(hdic);
        userInfo.setUserType(userType);
        userInfo.setAuthorized(true);

        return userInfo;
    }
}
