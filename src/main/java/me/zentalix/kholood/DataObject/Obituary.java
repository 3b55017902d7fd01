/*
 * Carries everything about one obituary. That covers the deceased's names, dates and gender;
 * funeral and burial details with coordinates and community ids; publishing and expiry data;
 * remembrance lists for messages, candles and flowers; counters; and the Community it belongs to.
 * Every field except imagePath starts non-null, and -1 marks unset numeric ids and the step
 * counter. Helper methods convert incoming date and time strings to yyyy-MM-dd or 24-hour HH:mm.
 */
package me.zentalix.kholood.DataObject;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.zentalix.kholood.Configuration.Configuration;

public class Obituary extends GlobalItem implements Serializable{

    /**
     * The only field without an initializer, so it is null until setImagePath is called.
     */
    File imagePath ;
    String paymentURL = "";
    String paymentCost = "";
    String firstName = "";
    String middleName = "";
    String lastName = "";
    /**
     * Separate from publishingDate further down; the two are read and written independently.
     */
    String dateOfPublish = "";
    String relatives = "";
    /**
     * Starts at -1 until set; this class gives no meaning to other values.
     */
    int type = -1;
    String deathDate = "";

    String birthDate = "";

    public String getPaymentURL() {
        return paymentURL;
    }

    public void setPaymentURL(String paymentURL) {
        this.paymentURL = paymentURL;
    }
    /**
     * This is a raw ArrayList, so its elements come out as Object and the caller must cast them.
     */
    public ArrayList getCondolencesList() {
        return condolencesList;
    }

    public void setCondolencesList(ArrayList condolencesList) {
        this.condolencesList = condolencesList;
    }

    public String getPaymentCost() {
        return paymentCost;
    }

    public void setPaymentCost(String paymentCost) {
        this.paymentCost = paymentCost;
    }

    public String getNotifyCommunityId() {
        return notifyCommunityId;
    }

    public void setNotifyCommunityId(String notifyCommunityId) {
        this.notifyCommunityId = notifyCommunityId;
    }

    public String getFuneralCommunityId() {
        return funeralCommunityId;
    }

    public void setFuneralCommunityId(String funeralCommunityId) {
        this.funeralCommunityId = funeralCommunityId;
    }

    public String getRelatives() {
        return relatives;
    }

    public void setRelatives(String relatives) {
        this.relatives = relatives;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /** First, middle and last name, e.g. "John Paul Doe"; a missing or empty middle name is left out. */
    public String getFullName() {
        return getFirstName() + " " + (getMiddleName() == null || getMiddleName().isEmpty() ? "" : getMiddleName() + " ") + getLastName();
    }

    public File getImagePath() {
        return imagePath;
    }

    public void setImagePath(File imagePath) {
        this.imagePath = imagePath;
    }


    public String getDeathDate() {
        return deathDate;
    }

    public void setDeathDate(String deathDate) {
        this.deathDate = deathDate;
    }

    public String getFuneralDate() {
        return funeralDate;
    }

    public void setFuneralDate(String funeralDate) {
        this.funeralDate = funeralDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFuneralTime() {
        return funeralTime;
    }

    public void setFuneralTime(String funeralTime) {
        this.funeralTime = funeralTime;
    }

    public String getFuneralPlace() {
        return funeralPlace;
    }

    public void setFuneralPlace(String funeralPlace) {
        this.funeralPlace = funeralPlace;
    }

    public String getFuneralLongitude() {
        return funeralLongitude;
    }

    public void setFuneralLongitude(String funeralLongitude) {
        this.funeralLongitude = funeralLongitude;
    }

    public String getFuneralLatitude() {
        return funeralLatitude;
    }

    public void setFuneralLatitude(String funeralLatitude) {
        this.funeralLatitude = funeralLatitude;
    }

    public String getBurialDate() {
        return burialDate;
    }

    public void setBurialDate(String burialDate) {
        this.burialDate = burialDate;
    }

    public String getBurialTime() {
        return burialTime;
    }

    public void setBurialTime(String burialTime) {
        this.burialTime = burialTime;
    }

    public String getBurialPlace() {
        return burialPlace;
    }

    public void setBurialPlace(String burialPlace) {
        this.burialPlace = burialPlace;
    }

    public String getBurialLongitude() {
        return burialLongitude;
    }

    public void setBurialLongitude(String burialLongitude) {
        this.burialLongitude = burialLongitude;
    }

    public String getBurialLatitude() {
        return burialLatitude;
    }

    public void setBurialLatitude(String burialLatitude) {
        this.burialLatitude = burialLatitude;
    }

    /**
     * The funeral and burial details are all strings. Dates, times and coordinates are stored as
     * received, and the community ids are plain strings, not Community objects.
     */
    String funeralDate = "";
    String funeralTime = "";
    String funeralPlace = "";
    String funeralLongitude = "";
    String funeralLatitude = "";
    String funeralCommunityId = "";
    String burialDate = "";
    String burialTime = "";
    String burialPlace = "";
    String burialLongitude = "";
    String burialLatitude = "";
    String burialCommunityId = "";

    public String getBurialCommunityId() {
        return burialCommunityId;
    }

    public void setBurialCommunityId(String burialCommunityId) {
        this.burialCommunityId = burialCommunityId;
    }

    /**
     * Separate from the single community field; the getter hands out this same list.
     */
    ArrayList<Community> communityList = new ArrayList<>();
    String communityName="";
    String notifyCommunityId="";

    public ArrayList<Community> getCommunityList() {
        return communityList;
    }

    public void setCommunityList(ArrayList<Community> communityList) {
        this.communityList = communityList;
    }

    public String getNote() {
        return note;
    }

    String note = "";

    public void setNote(String note) {
        this.note = note;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Defaults to "Male" rather than empty, so an obituary built without a gender reads as male.
     */
    String gender = "Male";

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public FamilyMember getFamily() {
        return familyMember;
    }

    public void setFamily(FamilyMember familyMember) {
        this.familyMember = familyMember;
    }

    public ArrayList<Remembrance> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Remembrance> messages) {
        this.messages = messages;
    }

    public ArrayList<Remembrance> getCandles() {
        return candles;
    }

    public void setCandles(ArrayList<Remembrance> candles) {
        this.candles = candles;
    }

    public ArrayList<Remembrance> getFlowers() {
        return flowers;
    }

    public void setFlowers(ArrayList<Remembrance> flowers) {
        this.flowers = flowers;
    }

    /**
     * A default FamilyMember and three empty lists, so getFamily, getMessages, getCandles and
     * getFlowers return non-null values until a setter replaces them.
     */
    FamilyMember familyMember = new FamilyMember();
    ArrayList<Remembrance> messages = new ArrayList<>();
    ArrayList<Remembrance> candles = new ArrayList<>();
    ArrayList<Remembrance> flowers = new ArrayList<>();

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getPublishingDate() {
        return publishingDate;
    }

    public void setPublishingDate(String publishingDate) {
        this.publishingDate = publishingDate;
    }

    public String getNumberOfDaysToKeep() {
        return numberOfDaysToKeep;
    }

    public void setNumberOfDaysToKeep(String numberOfDaysToKeep) {
        this.numberOfDaysToKeep = numberOfDaysToKeep;
    }

    String designation = "";
    String publishingDate="";
    /**
     * Held as a string starting at "0", so a caller must parse it before doing any day arithmetic.
     */
    String numberOfDaysToKeep="0";



    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
    /**
     * Parses "dd MMMMM, yyyy" (full English month name) and returns yyyy-MM-dd. If the parse
     * fails, d stays null and formatting it fails into the outer catch, so the input is returned
     * unchanged.
     */
    public String convertDate(String stringDate){
        String date = stringDate;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMMM, yyyy", Locale.ENGLISH);
            SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date d = null;
            try {
                d = sdf.parse(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            date = desiredFormat.format(d);
        }catch (Exception e){
        }
        return date;
    }
    /**
     * Tries "dd MMMMM, yyyy hh:mm" first, then "yyyy-MM-dd hh:mm", and reduces either one to
     * yyyy-MM-dd. The second layout is reached because formatting the null Date left by a failed
     * first parse throws. If both fail, the input comes back as is.
     */
    public String convertReceivedDate(String stringDate){
        String date = stringDate;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMMM, yyyy hh:mm", Locale.ENGLISH);
            SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date d = null;
            try {
                d = sdf.parse(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            date = desiredFormat.format(d);
        }catch (Exception e){
            try{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.ENGLISH);
                SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date d = null;
                try {
                    d = sdf.parse(stringDate);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
                date = desiredFormat.format(d);
            }catch (Exception e1){
            }

        }
        return date;
    }

    /**
     * Same two layouts as convertReceivedDate, read with a 24-hour clock, but it keeps the time and
     * returns "" when both fail. The output is 24-hour "HH:mm", so "22:15" stays apart from "10:15".
     */
    public String convertReceivedTime(String stringDate){
        String time = "";
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMMM, yyyy HH:mm", Locale.ENGLISH);
            SimpleDateFormat desiredFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            Date d = null;
            try {
                d = sdf.parse(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Formatting the null left by a failed parse throws, and that is what sends control to
            // the second layout.
            time = desiredFormat.format(d);
        }catch (Exception e){
            try{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                SimpleDateFormat desiredFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                Date d = null;
                try {
                    d = sdf.parse(stringDate);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
                // If this parse also failed, formatting null throws again and time keeps its ""
                // starting value.
                time = desiredFormat.format(d);
            }catch (Exception e1){
            }

        }
        return time;
    }

    /**
     * -1 marks a country or language that has not been set. The four counters start at zero and
     * are not computed from the lists above; they hold whatever a caller sets.
     */
    int countryId = -1;
    int languageId = -1;
    int countMessages = 0;
    int countFlowers = 0;
    int countCandles = 0;
    int countTotal = 0;
    String dateOfExpiry = "";

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public int getCountMessages() {
        return countMessages;
    }

    public void setCountMessages(int countMessages) {
        this.countMessages = countMessages;
    }

    public int getCountFlowers() {
        return countFlowers;
    }

    public void setCountFlowers(int countFlowers) {
        this.countFlowers = countFlowers;
    }

    public int getCountCandles() {
        return countCandles;
    }

    public void setCountCandles(int countCandles) {
        this.countCandles = countCandles;
    }

    public int getCountTotal() {
        return countTotal;
    }

    public void setCountTotal(int countTotal) {
        this.countTotal = countTotal;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public void setDateOfExpiry(String dateOfExpiry) {
        this.dateOfExpiry = dateOfExpiry;
    }

    public String getDateOfPublish() {
        return dateOfPublish;
    }

    public void setDateOfPublish(String dateOfPublish) {
        this.dateOfPublish = dateOfPublish;
    }
    /**
     * Turns a 12-hour time with an English AM/PM marker into 24-hour form; for example, "02:30 PM"
     * gives "14:30" and "12:05 AM" gives "00:05". Input that does not parse is returned unchanged,
     * and that includes a 24-hour string such as "14:30" with no marker.
     */
    public String getCustomTime(String time12){
        String time24 = time12;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        try {
            Date date = sdf.parse(time12);
            time24 = simpleDateFormat.format(date);
        } catch (ParseException ignored) {            }
        return  time24;
    }
    ArrayList condolencesList = new ArrayList();

    /**
     * Starts as an empty Community rather than null, so getCommunity() can be chained without a
     * null check unless a setter stores null.
     */
    Community community = new Community();

    public Community getCommunity() {
        return community;
    }

    public void setCommunity(Community community) {
        this.community = community;
    }

    public int getCreateObituarySteps() {
        return createObituarySteps;
    }

    public void setCreateObituarySteps(int createObituarySteps) {
        this.createObituarySteps = createObituarySteps;
    }

    /**
     * Starts at -1 and changes only through the setter.
     */
    int createObituarySteps = -1;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Computed through Configuration for the obituary announcement type each time an Obituary is
     * constructed, so every new object starts with that id until setCategoryId replaces it.
     */
    String categoryId = Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY);
}
