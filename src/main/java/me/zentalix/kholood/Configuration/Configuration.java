/*
 * Collects app-wide constants and static helpers: server URL rewriting, announcement-type ids and
 * names, preference storage, and time and date formatting. Announcement names come from
 * UIApplication.AppVariables, keyed by enum constant or by the numeric id string used by the API.
 * Plain strings and booleans go to the default SharedPreferences, while JSON built with Gson
 * (filters, Obituary and Community lists, a single Obituary) goes to the private KHOOLOOD_FILE, so
 * a value must be read back from the same store it was written to. getTimeAgo measures how far a
 * past Date is from now in minutes and picks a localized phrase from string resources by range.
 */
package me.zentalix.kholood.Configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Condolence;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {
    /**
     * Name of the private preferences file used by the Gson-based helpers, kept apart from the
     * default preferences that the string and boolean helpers use.
     */
    private static final String KHOOLOOD_FILE = "KHOOLOOD_FILE";
    public static String OS_VERSION = "";
    public static String DEVICE_IDENTIFIER = "";

    /**
     * Computed once when the class loads, so the kholood.server property must be set before
     * Configuration is first touched for the override to apply.
     */
    public static String Authentication_Manager_Base_URL = serverUrl("https://api.service.example/en-lb/v2/api");
    public static final String PAYMENT_PROCESSED_URL = serverUrl("https://api.service.example/en-lb/v2/api?action=buy_process");

    public static final String ANALYTICS_ID = "YOUR_ANALYTICS_ID";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    public static final String INTRO_VISIBILITY_STATUS = "INTRO_VISIBILITY_STATUS";
    public static  String ChannelIdKey = "CHANNEL_ID";

    //Values for filters
    public static final String LebanonCountryId = "119";

    public static String android_id = "";

    public static String Push_notification_Token = "";

    public static final String GCM_Register_URI = "http://pushapi.provider.example/RegisterDevices.aspx";
    public static final String GCM_Project_Identifier = "YOUR_GCM_PROJECT_ID";
    public static final String OBITUARY_DRAFT_KEY = "OBITUARY_DRAFT";

    public static final int ItemReceivedLimit = 15;
    public static final int PENDING_REMOVAL_TIMEOUT = 1750;

    public static int obituaryFragmentName = 1;
    public static int commemorationFragmentName = 2;


    /**
     * The system property kholood.server (e.g. http://127.0.0.1:8080/), when set, replaces the
     * scheme and host of url, so the app talks to another server; unset, url stays as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("kholood.server");
        if (server == null || server.isEmpty())
            return url;
        return server.replaceAll("/+$", "") + url.replaceFirst("^[a-z]+://[^/]+", "");
    }

     // Condolence types

    public enum Type {
        Candle, Message, Flower
    }

    public enum AnnouncementType {
        COMMEMORATION_3_DAYS, COMMEMORATION_WEEK, COMMEMORATION_40_DAYS,
        COMMEMORATION_YEARLY, COMMEMORATION_OTHER, OBITUARY
    }

    /**
     *
     * @param type
     * @return Announcement Card Type  ID for API
     */
    public static String getAnnouncementTypeId(Configuration.AnnouncementType type){
        // Maps the six enum constants to the API ids "3" through "8", in declaration order.
        switch (type){
            case COMMEMORATION_3_DAYS:
                return "3";
            case COMMEMORATION_WEEK:
                return "4";
            case COMMEMORATION_40_DAYS:
                return "5";
            case COMMEMORATION_YEARLY:
                return "6";
            case COMMEMORATION_OTHER:
                return "7";
            case OBITUARY:
                return "8";
            default:
                return "";
        }
    }

    /**
     *
     * @param type
     * @return Announcement Card Type Name
     */
    public static String getAnnouncementName(AnnouncementType type) {
        // OBITUARY has no case of its own here and falls to the default, so it gets an empty name.
        switch (type) {
            case COMMEMORATION_3_DAYS:
                return UIApplication.AppVariables.get("commemoration3day");
            case COMMEMORATION_WEEK:
                return  UIApplication.AppVariables.get("commemoration1Week");
            case COMMEMORATION_40_DAYS:
                return  UIApplication.AppVariables.get("commemoration40day");
            case COMMEMORATION_YEARLY:
                return UIApplication.AppVariables.get("commemorationYearly");
            case COMMEMORATION_OTHER:
                return UIApplication.AppVariables.get("commemorationOther");
            default:
                return "";

        }
    }

    /**
     *
     * @param  id return the Announcement CardTypeName
     */
    public static String getAnnouncementName(String id) {
        // This id-based lookup also knows "9", which has no AnnouncementType constant; "8" and any
        // unknown id give an empty string.
        switch (id) {
            case "3":
                return UIApplication.AppVariables.get("commemoration3day");
            case "4":
                return  UIApplication.AppVariables.get("commemoration1Week");
            case "5":
                return  UIApplication.AppVariables.get("commemoration40day");
            case "6":
                return UIApplication.AppVariables.get("commemorationYearly");
            case "7":
                return UIApplication.AppVariables.get("commemorationOther");
            case "8":
                return "";
            case "9":
                return UIApplication.AppVariables.get("thanksforcondolences");
            default:
                return "";

        }
    }

    //---Saved Preferences---------------//
    public static final String OBITUARY_Favorite_KEY= "OBITUARIES_SAVED";

    /**
     * Writes synchronously to the default preferences, and returns false only when the context is
     * null, in which case nothing is saved.
     */
    public static boolean SaveToPreferences(Context context, String alias, String message) {

        if (context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(alias, message);
            editor.commit();
            return true;
        }
        else return false;
    }

    public static boolean SaveFilterToPreferences(Context mContext, HashMap FilterValues) {
        // The whole map is stored as one JSON string under "FilterMap" in KHOOLOOD_FILE, so each
        // save replaces the previous filters.
        String hashMapString = new Gson().toJson(FilterValues);
        if (mContext != null) {
            SharedPreferences prefs = mContext.getSharedPreferences(KHOOLOOD_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("FilterMap", hashMapString);
            editor.commit();
            return true;
        }
        else return false;
    }

    public static HashMap ReadFilterToPreferences(Context mContext) {
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(KHOOLOOD_FILE, Context.MODE_PRIVATE);
            String restored = prefs.getString("FilterMap", "");

            Gson gson = new Gson();
            // The stored JSON is always read back as a String-to-String map, whatever value types
            // were saved, and any exception during the read or parse gives an empty map.
            java.lang.reflect.Type typeOfHashMap = new TypeToken<HashMap<String, String>>() { }.getType();
            HashMap newMap = gson.fromJson(restored, typeOfHashMap);
            return newMap;
        }
        catch (Exception e){
            return new HashMap();
        }
    }

    public static String convertTime(String timeStr) {
        // Only text with no "am" or "pm" in it is treated as 24-hour "HH:mm" and rewritten as
        // lowercase 12-hour, so "14:30" becomes "02:30 pm"; text that does not parse comes back
        // unchanged.
        if (!timeStr.toString().toLowerCase().contains("am") && !timeStr.toString().toLowerCase().contains("pm")){
            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            Date date = null;
            try {
                date = parseFormat.parse(timeStr);
                timeStr = displayFormat.format(date).toLowerCase();
                return timeStr;
            } catch (ParseException e) {

            }

        }
        return timeStr;
    }
    public static String getCommunityIds(ArrayList ListCommunity){
        String ids  = "";
        for (Object community : ListCommunity){
            // Builds a query fragment from the community ids: ids 4 and 9 give
            // "&communityId[]=4&communityId[]=9", and an empty list gives "". Every element must
            // be a Community, or the cast fails.
            ids = ids+"&communityId[]="+String.valueOf(((Community) community).getId());
        }

        return ids;
    }

    public static void hideKeyboardFrom(Context context, View view) {
        // Hides the soft keyboard attached to the view's window; the view supplies the window
        // token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean SaveToSharedPreferences(Context context, String alias, String message) {

        if (context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(alias, message);
            editor.commit();
            return true;
        }
        else return false;
    }

    public static String ReadSharedPreferences(Context context, String alias, String Default) {
        if (context != null) {
            // When the context is null this returns "" instead of the caller's default, unlike the
            // boolean reader below.
            return PreferenceManager.getDefaultSharedPreferences(context).getString(alias, Default);
        }
        else return "";
    }

    public static boolean SaveBooleanToSharedPreferences(Context context, String alias, boolean state) {

        if (context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(alias, state);
            editor.commit();
            return true;
        }
        else return false;
    }

    public static boolean ReadBooleanSharedPreferences(Context context, String alias, boolean Default) {
        if (context != null) {
            // When the context is null this falls back to the caller's default.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(alias, Default);
        }
        else return Default;
    }

    public static void SaveArrayListToPreferences(Context mContext, String key, ArrayList list)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(KHOOLOOD_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        // Serializes the list with Gson under the given key in KHOOLOOD_FILE, replacing any list
        // already stored under that key.
        editor.putString(key, json);
        editor.commit();
    }

    public static ArrayList GetArrayListFromPreferences(Context mContext, String key)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(KHOOLOOD_FILE, Context.MODE_PRIVATE);
        ArrayList<Obituary> list = new ArrayList<>();
        // A missing key gives null rather than an empty list; a stored list is always parsed as
        // Obituary objects and copied into a new, resizable ArrayList.
        if (prefs.contains(key)) {
            String json = prefs.getString(key, null);
            Gson gson = new Gson();
            Obituary[] listobj = gson.fromJson(json, Obituary[].class);
            List<Obituary> listItems = Arrays.asList(listobj);
            list = new ArrayList<Obituary>(listItems);
            return list;
        }
        else return null;
    }

    public static ArrayList GetArrayCommunityListFromPreferences(Context mContext, String key)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(KHOOLOOD_FILE, Context.MODE_PRIVATE);
        ArrayList<Community> list = new ArrayList<>();
        if (prefs.contains(key)) {
            String json = prefs.getString(key, null);
            Gson gson = new Gson();
            // Same read path as the obituary list, but the JSON is parsed as Community objects,
            // and a missing key again gives null.
            Community[] listobj = gson.fromJson(json, Community[].class);
            List<Community> listItems = Arrays.asList(listobj);
            list = new ArrayList<Community>(listItems);
            return list;
        }
        else return null;
    }

    public static void saveObj(Context mContext, String key, Obituary obitObj) {
        SharedPreferences appSharedPrefs = mContext.getSharedPreferences(KHOOLOOD_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(obitObj);
        // The object is written under the fixed key "MyObject", so each call replaces the
        // previously saved obituary.
        prefsEditor.putString("MyObject", json);
        prefsEditor.commit();
    }

    public static Obituary GetObj(Context mContext, String key) {
        SharedPreferences appSharedPrefs = mContext.getSharedPreferences(KHOOLOOD_FILE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Reads the same fixed "MyObject" entry that saveObj writes.
        String json = appSharedPrefs.getString("MyObject", "");
        Obituary obj = gson.fromJson(json, Obituary.class);
        return obj;
    }

    public static String ReadPreferences(Context context, String alias, String Default) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(alias, Default);
        }
        else return "";
    }
    /**
     * Instance method that packs a condolence's start and end date and time, place and coordinates
     * into JSON, with longitude under "long"; it returns "" if JSONException is thrown.
     */
    public String toJSON(Condolence cond) {
        JSONObject json = new JSONObject();
        try {
            json.put("startDate", cond.getStartDate());
            json.put("endDate", cond.getEndDate());
            json.put("startTime", cond.getStartTime());
            json.put("endTime", cond.getEndTime());
            json.put("place", cond.getPlace());
            json.put("lat", cond.getLat());
            json.put("long", cond.getLongitude());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean validateDates(String startDate, String endDate){
        // Both dates must be in the English "dd MMMMM, yyyy" form; the result is true only when
        // the start date is before or equal to the end date, and false when either date fails to
        // parse.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMMM, yyyy", Locale.ENGLISH);
        java.util.Date date1 = null, date2 = null;
        try {
            date1 = dateFormat.parse(startDate);
            date2 = dateFormat.parse(endDate);
            if (date1.before(date2) || date1.equals(date2))
                return true;
        } catch (ParseException parseException) {
            return false;
        }
        return false;
    }

    public static boolean isProbablyArabic(String s) {
        // only the first five code points are inspected
        for (int i = 0, count = (s.length() <= 5) ? s.length() : 5; i < count; ) {
            int c = s.codePointAt(i);
            // A single code point in U+0600–U+06E0 is enough to return true.
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    public static Date currentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    private static int getTimeDistanceInMinutes(long time) {
        long timeDistance = currentDate().getTime() - time;
        // Uses the absolute gap, and integer division truncates to whole seconds and then to whole
        // minutes; for example, 119,999 ms gives 1 minute.
        return Math.round((Math.abs(timeDistance) / 1000) / 60);
    }

    public static String getTimeAgo(Date date , Context mContext) {
        if (date == null) {
            return null;
        }

        long time = date.getTime();
        // Future times and non-positive epoch values give null, so every branch below works on a
        // past moment.
        if (time > currentDate().getTime() || time <= 0) {
            return null;
        }

        String timeAgo = null;

        int dim = getTimeDistanceInMinutes(time);

        // Each range below picks a phrase by minutes elapsed: 0 is "less than a minute", and 2–44
        // are shown as exact minutes.
        if (dim == 0) {
            timeAgo = mContext.getResources().getString(R.string.date_util_term_less) + " " +
                    mContext.getResources().getString(R.string.date_util_term_a) + " " +
                    mContext.getResources().getString(R.string.date_util_unit_minute);
        } else if (dim == 1) {
            return "1 " + mContext.getResources().getString(R.string.date_util_unit_minute);
        } else if (dim >= 2 && dim <= 44) {
            timeAgo = dim + " " + mContext.getResources().getString(R.string.date_util_unit_minutes);
        } else if (dim >= 45 && dim <= 89) {
            timeAgo = mContext.getResources().getString(R.string.date_util_prefix_about) + " "
                    + mContext.getResources().getString(R.string.date_util_term_an) + " "
                    + mContext.getResources().getString(R.string.date_util_unit_hour);
        } else if (dim >= 90 && dim <= 1439) {
            // Hours are rounded to the nearest whole hour; for example, 150 minutes is 2.5 hours,
            // which rounds to "about 3 hours".
            timeAgo = mContext.getResources().getString(R.string.date_util_prefix_about) + " "
                    + (Math.round(dim / 60f)) + " "
                    + mContext.getResources().getString(R.string.date_util_unit_hours);
        } else if (dim >= 1440 && dim <= 2519) {
            timeAgo = "1 " + mContext.getResources().getString(R.string.date_util_unit_day);
        } else if (dim >= 2520 && dim <= 43199) {
            // Rounded to the nearest day, so 4319 minutes shows 3 days.
            timeAgo = (Math.round(dim / (1440f))) + " "
                    + mContext.getResources().getString(R.string.date_util_unit_days);
        } else if (dim >= 43200 && dim <= 86399) {
            timeAgo = mContext.getResources().getString(R.string.date_util_prefix_about) + " "
                    + mContext.getResources().getString(R.string.date_util_term_a) + " "
                    + mContext.getResources().getString(R.string.date_util_unit_month);
        } else if (dim >= 86400 && dim <= 525599) {
            // Months count as 43,200 minutes (30 days); for example, 100,000 minutes is about
            // 2.31, which rounds to 2 months.
            timeAgo = (Math.round(dim / 43200f)) + " "
                    + mContext.getResources().getString(R.string.date_util_unit_months);
        } else if (dim >= 525600 && dim <= 655199) {
            timeAgo = mContext.getResources().getString(R.string.date_util_prefix_about) + " "
                    + mContext.getResources().getString(R.string.date_util_term_a) + " "
                    + mContext.getResources().getString(R.string.date_util_unit_year);
        } else if (dim >= 655200 && dim <= 914399) {
            timeAgo = mContext.getResources().getString(R.string.date_util_prefix_over) + " "
                    + mContext.getResources().getString(R.string.date_util_term_a) + " "
                    + mContext.getResources().getString(R.string.date_util_unit_year);
        } else if (dim >= 914400 && dim <= 1051199) {
            // From 914,400 up to 1,051,199 minutes (just under two 365-day years), the text reads
            // "almost 2 years".
            timeAgo = mContext.getResources().getString(R.string.date_util_prefix_almost) + " " + 2 + " "
                    +  mContext.getResources().getString(R.string.date_util_unit_years);
        } else {
            // Beyond that range, years count as 525,600 minutes and are rounded; for example,
            // 1,200,000 minutes is about 2.28, which gives "about 2 years".
            timeAgo =  mContext.getResources().getString(R.string.date_util_prefix_about) + " "
                    + (Math.round(dim / 525600f)) + " "
                    + mContext.getResources().getString(R.string.date_util_unit_years);
        }

        // The localized suffix is added to every phrase that went through timeAgo.
        return timeAgo + " " + mContext.getResources().getString(R.string.date_util_suffix);
    }

}
