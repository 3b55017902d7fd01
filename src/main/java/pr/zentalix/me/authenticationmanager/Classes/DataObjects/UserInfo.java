package pr.zentalix.me.authenticationmanager.Classes.DataObjects;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user as the server described it: the reply's entries ("data", "error"...) plus
 * "Authorized". The user type is kept beside the entries and written as "UserType" when saved.
 */
public class UserInfo extends HashMap<Object, Object> {

    public enum UserType {
        NONE, HTTPUser, FacebookUser
    }

    UserType userType = UserType.NONE;

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public boolean isAuthorized() {
        return Boolean.TRUE.equals(get("Authorized"));
    }

    public void setAuthorized(boolean authorized) {
        put("Authorized", authorized);
    }

    /**
     * Copies every entry of map; a "UserType" entry (as saved) sets the user type.
     */
    public static UserInfo toUserInfo(Map map) {
        UserInfo userInfo = new UserInfo();
        if (map == null)
            return userInfo;
        userInfo.putAll(map);
        Object type = map.get("UserType");
        if (type != null) {
            try {
                userInfo.setUserType(UserType.valueOf(String.valueOf(type)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return userInfo;
    }
}
