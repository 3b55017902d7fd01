package me.zentalix.kholood.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place and time where condolences are received. It is a Community, so a condolence place can
 * be one of the communities (its id is kept in condolenceCommunityId) with its coordinates.
 */
public class Condolence extends Community {

    String startDate = "";
    String endDate = "";
    String startTime = "";
    String endTime = "";
    String place = "";
    String condolenceCommunityId = "";

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getLat() {
        return getLatitude();
    }

    public void setLat(String lat) {
        setLatitude(lat);
    }

    public void setCondolenceCommunityId(String condolenceCommunityId) {
        this.condolenceCommunityId = condolenceCommunityId;
    }

    /**
     * The object the API takes in the "condolences" array.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("startDate", startDate);
            json.put("endDate", endDate);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("place", place);
            json.put("lat", getLat());
            json.put("long", getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
