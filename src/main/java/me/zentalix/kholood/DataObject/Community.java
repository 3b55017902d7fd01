/*
 * Describes one community: its names in several languages, member count, leader details, location
 * text, descriptive text and a list of similar communities. Every field starts non-null, and the
 * member count is kept as the string "0" rather than as a number. Equality between two communities
 * depends only on the id returned by getId().
 */
package me.zentalix.kholood.DataObject;

import java.io.Serializable;
import java.util.ArrayList;

public class Community extends GlobalItem implements Serializable{
    /**
     * This is a string, not an int, so any arithmetic on it needs a parse first.
     */
    String memberNumber = "0";
    String communityName = "";
    String message = "";
    String publishingTime = "";
    /**
     * Read through hasCommunityLeader(). The leader name and image fields are separate from this
     * flag and stay empty unless they are set.
     */
    boolean hasCommunityLeader = false;
    String communityLeaderImage = "";
    String communityLeaderName = "";
    String communityDescription = "";
    /**
     * Coordinates are stored as text and stay empty until set; nothing here checks that they parse
     * as numbers.
     */
    String longitude = "";
    String latitude = "";
    String name_en = "";
    String name_fr = "";
    String about="";
    String communityPlace = "";
    /**
     * Holds more Community objects, each of which has a list of its own. The getter returns this
     * very list, not a copy.
     */
    ArrayList<Community> similarCommunity = new ArrayList<>();

    public Community() {
        super();
    }

    public String getCommunityPlace() {
        return communityPlace;
    }

    public void setCommunityPlace(String communityPlace) {
        this.communityPlace = communityPlace;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPublishingTime() {
        return publishingTime;
    }

    public void setPublishingTime(String publishingTime) {
        this.publishingTime = publishingTime;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    /**
     * Sets only the name, and every other field keeps its default.
     */
    public Community(String communityName) {
        this.communityName = communityName;
    }

    public String getCommunityLeaderName() {
        return communityLeaderName;
    }

    public void setCommunityLeaderName(String communityLeaderName) {
        this.communityLeaderName = communityLeaderName;
    }

    public String getCommunityLeaderImage() {
        return communityLeaderImage;
    }

    public void setCommunityLeaderImage(String communityLeaderImage) {
        this.communityLeaderImage = communityLeaderImage;
    }

    public String getCommunityDescription() {
        return communityDescription;
    }

    public void setCommunityDescription(String communityDescription) {
        this.communityDescription = communityDescription;
    }

    public boolean hasCommunityLeader() {
        return hasCommunityLeader;
    }

    public void setHasCommunityLeader(boolean hasCommunityLeader) {
        this.hasCommunityLeader = hasCommunityLeader;
    }

    public ArrayList<Community> getSimilarCommunity() {
        return similarCommunity;
    }

    public void setSimilarCommunity(ArrayList<Community> similarCommunity) {
        this.similarCommunity = similarCommunity;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getName_fr() {
        return name_fr;
    }

    public void setName_fr(String name_fr) {
        this.name_fr = name_fr;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * Compares only the ids from getId() and ignores names and every other field. A String
     * argument is always unequal, and any other argument is cast to Community before its id is
     * read.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof String) {
            return false;
        }
        else {
            return (this.getId() == ((Community) obj).getId());
        }
    }
}
