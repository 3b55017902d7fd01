/*
 * Serializable holder for one remembrance (candle, flower or message) with its obituary, sponsor,
 * category and action ids, a thanked count, message text, deceased and user names, user image URL
 * and submit date. A freshly built object starts with empty strings, -1 for the action and
 * obituary ids, 0 for the others and type MESSAGE. The static getRemembranceIcon maps a type to a
 * drawable resource id.
 */
package me.zentalix.kholood.DataObject;

import java.io.Serializable;

import me.zentalix.kholood.R;

public class Remembrance implements Serializable {

    public enum RemembranceType {
        CANDLE, FLOWER, MESSAGE
    }

    public RemembranceType getRemembranceType() {
        return remembranceType;
    }

    public void setRemembranceType(RemembranceType remembranceType) {
        this.remembranceType = remembranceType;
    }
    /**
     * Each of the three enum constants returns its own drawable. Switching on a null type throws
     * NullPointerException before any case runs.
     */
    public static int getRemembranceIcon(RemembranceType type){

        switch(type){
            case CANDLE:
                return R.drawable.s_candle;
            case FLOWER:
                return R.drawable.s_flower;
            case MESSAGE:
                return R.drawable.s_message;
        }
        // Reached only by a constant that has no case above, so callers get 0 instead of a
        // drawable id.
        return  0;
    }

    
    String categoryId = "";

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }


    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /**
     * Starts at -1, unlike the sponsor id and thanked count, which start at 0.
     */
    int actionId=-1;


    public int getThanked() {
        return thanked;
    }

    public void setThanked(int thanked) {
        this.thanked = thanked;
    }

    int thanked=0;

    public int getObituarySponsorId() {
        return obituarySponsorId;
    }

    public void setObituarySponsorId(int obituarySponsorId) {
        this.obituarySponsorId = obituarySponsorId;
    }

    int obituarySponsorId=0;
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    String message="";

    public String getDeceasedFullName() {
        return deceasedFullName;
    }

    public void setDeceasedFullName(String deceasedFullName) {
        this.deceasedFullName = deceasedFullName;
    }

    String deceasedFullName="";

    public int getObituaryId() {
        return obituaryId;
    }

    public void setObituaryId(int obituaryId) {
        this.obituaryId = obituaryId;
    }

    int obituaryId=-1;

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    String userFullName ="";

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    String userImageUrl="";
    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    /**
     * Kept as the raw string; nothing here parses or checks its format.
     */
    String submitDate="";

    /**
     * Default type, so getRemembranceIcon on a new object yields the message drawable.
     */
    RemembranceType remembranceType=RemembranceType.MESSAGE;
}
