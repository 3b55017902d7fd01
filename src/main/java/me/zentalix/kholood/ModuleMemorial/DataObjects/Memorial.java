/*
 * Holds one memorial record as plain mutable fields with getters and setters, so it can be passed
 * between screens as a Serializable extra and filled in field by field. It also converts display
 * dates of the form "dd MMMMM, yyyy" to "yyyy-MM-dd" and exports a small JSON subset with
 * converted dates. Identity is defined by id, with -1 marking a record that has no id yet. The
 * list and Community fields start as empty instances and only theirImagePath starts null, so most
 * getters return a non-null value until a setter stores null.
 */
package me.zentalix.kholood.ModuleMemorial.DataObjects;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Remembrance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializing a Memorial also writes every list, File and Community it holds, including the nested
 * Memorial lists, so each element type stored in them must itself be Serializable.
 */
public class Memorial implements Serializable {

    MemorialType memorialType = MemorialType.INDIVIDUAL;
    /**
     * The no-argument constructor keeps -1, which is the marker that equals and hashCode check
     * for.
     */
    int id = -1;
    String sponsorId = "";
    String fullName = "";
    String firstName = "";
    String middleName = "";
    String lastName = "";
    String dateOfBirth = "";
    String dateOfDeath = "";
    String theirPhoto = "";
    File theirImagePath;

    /**
     * Defaults to "male" rather than empty, so toJSON sends a gender even when none was set.
     */
    String gender = "male";
    String biographyAndFootprints = "";
    String theirFavourites = "";
    String theirRestingPlace = "";
    ArrayList<Community> relatedCommunity = new ArrayList<Community>();
    String backgroundMusic = "";

    String familyName = "";
    String groupName = "";
    String groupDateOfMemorial = "";
    String about = "";
    String privacy = "";
    String dateOfCreation = "";

    /**
     * Counters are kept as text starting at "0", so callers that need arithmetic must parse them
     * and handle non-numeric values themselves.
     */
    String countCandles = "0";
    String countFlowers = "0";
    String countMessages = "0";

    String graveCommunityId = "";

    String image = "";

    String obituaryId = "";
    String url = "";

    ArrayList<Photo> imageList = new ArrayList<Photo>();
    ArrayList<File> imageFileList = new ArrayList<File>();
    /**
     * A memorial can nest other Memorial objects here and in createMembers, and serialization
     * writes that whole tree along with this one.
     */
    ArrayList<Memorial> departedList = new ArrayList<Memorial>();
    ArrayList<Memorial> createMembers = new ArrayList<Memorial>();
    ArrayList<Remembrance> remembrances = new ArrayList<Remembrance>();

    String graveLocation = "";
    String communityName = "";
    /**
     * Both start as fresh empty Community objects, not null.
     */
    Community community = new Community();
    Community realGrave = new Community();

    public Memorial() {
    }

    /**
     * Sets only the id and the three name parts; every other field, fullName included, keeps its
     * default.
     */
    public Memorial(int id, String firstName, String lastName, String middleName) {
        this.id = id;
        this.lastName = lastName;
        this.firstName = firstName;
        this.middleName = middleName;
    }

    // Converts "dd MMMMM, yyyy" to "yyyy-MM-dd"; returns the input unchanged if it cannot be parsed.
    public String convertDate(String dateOfDepartedTxt) {
        // For example, "05 March, 2010" parses and comes back as "2010-03-05". Both formats use
        // Locale.ENGLISH, so English month names are expected whatever the device language. New
        // formatters are built on each call because SimpleDateFormat instances cannot be shared
        // safely across threads.
        try {

            DateFormat inputFormat = new SimpleDateFormat("dd MMMMM, yyyy", Locale.ENGLISH);
            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            Date d = null;
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range day such as "31
                // February, 2010" rolls over to 2010-03-03 instead of failing.
                d = inputFormat.parse(dateOfDepartedTxt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // When parsing failed, d is still null and formatting it throws. The outer catch
            // swallows that, so the parameter keeps its original text; for example, an already
            // converted "2010-03-05" fails to parse and is returned unchanged.
            dateOfDepartedTxt = outputFormat.format(d);

        } catch (Exception e) {

        }
        return dateOfDepartedTxt;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public Community getCommunity() {
        return community;
    }

    public void setCommunity(Community community) {
        this.community = community;
    }

    public String getGraveLocation() {
        return graveLocation;
    }

    public void setGraveLocation(String graveLocation) {
        this.graveLocation = graveLocation;
    }

    public String getObituaryId() {
        return obituaryId;
    }

    public void setObituaryId(String obituaryId) {
        this.obituaryId = obituaryId;
    }

    public String getDateOfCreation() {
        return dateOfCreation;
    }

    public void setDateOfCreation(String dateOfCreation) {
        this.dateOfCreation = dateOfCreation;
    }

    public MemorialType getMemorialType() {
        return memorialType;
    }

    public void setMemorialType(MemorialType memorialType) {
        this.memorialType = memorialType;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Built from the three name parts joined by single spaces, so an empty middle name gives a
     * double space, e.g. "John  Smith".
     */
    public String getFullName() {
        return firstName + " " + middleName + " " + lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDateOfDeath() {
        return dateOfDeath;
    }

    public void setDateOfDeath(String dateOfDeath) {
        this.dateOfDeath = dateOfDeath;
    }

    public String getTheirPhoto() {
        return theirPhoto;
    }

    public void setTheirPhoto(String theirPhoto) {
        this.theirPhoto = theirPhoto;
    }

    public File getTheirImagePath() {
        return theirImagePath;
    }

    public void setTheirImagePath(File theirImagePath) {
        this.theirImagePath = theirImagePath;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBiographyAndFootprints() {
        return biographyAndFootprints;
    }

    public void setBiographyAndFootprints(String biographyAndFootprints) {
        this.biographyAndFootprints = biographyAndFootprints;
    }

    public String getTheirFavourites() {
        return theirFavourites;
    }

    public void setTheirFavourites(String theirFavourites) {
        this.theirFavourites = theirFavourites;
    }

    public String getTheirRestingPlace() {
        return theirRestingPlace;
    }

    public void setTheirRestingPlace(String theirRestingPlace) {
        this.theirRestingPlace = theirRestingPlace;
    }

    /**
     * The getter returns the stored list itself and the setter keeps the caller's list, so changes
     * made through either side are seen by this Memorial. The same holds for the other list
     * fields.
     */
    public ArrayList<Community> getRelatedCommunity() {
        return relatedCommunity;
    }

    public void setRelatedCommunity(ArrayList<Community> relatedCommunity) {
        this.relatedCommunity = relatedCommunity;
    }

    public String getBackgroundMusic() {
        return backgroundMusic;
    }

    public void setBackgroundMusic(String backgroundMusic) {
        this.backgroundMusic = backgroundMusic;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDateOfMemorial() {
        return groupDateOfMemorial;
    }

    public void setGroupDateOfMemorial(String groupDateOfMemorial) {
        this.groupDateOfMemorial = groupDateOfMemorial;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public ArrayList<Remembrance> getRemembrances() {
        return remembrances;
    }

    public void setRemembrances(ArrayList<Remembrance> remembrances) {
        this.remembrances = remembrances;
    }

    public ArrayList<Memorial> getDepartedList() {
        return departedList;
    }

    public void setDepartedList(ArrayList<Memorial> departedList) {
        this.departedList = departedList;
    }

    public String getCountCandles() {
        return countCandles;
    }

    public void setCountCandles(String countCandles) {
        this.countCandles = countCandles;
    }

    public String getCountFlowers() {
        return countFlowers;
    }

    public void setCountFlowers(String countFlowers) {
        this.countFlowers = countFlowers;
    }

    public String getCountMessages() {
        return countMessages;
    }

    public void setCountMessages(String countMessages) {
        this.countMessages = countMessages;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Photo> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<Photo> imageList) {
        this.imageList = imageList;
    }

    public ArrayList<File> getImageFileList() {
        return imageFileList;
    }

    public void setImageFileList(ArrayList<File> imageFileList) {
        this.imageFileList = imageFileList;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGraveCommunityId() {
        return graveCommunityId;
    }

    public void setGraveCommunityId(String graveCommunityId) {
        this.graveCommunityId = graveCommunityId;
    }

    public Community getRealGrave() {
        return realGrave;
    }

    public void setRealGrave(Community realGrave) {
        this.realGrave = realGrave;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public ArrayList<Memorial> getCreateMembers() {
        return createMembers;
    }

    public void setCreateMembers(ArrayList<Memorial> createMembers) {
        this.createMembers = createMembers;
    }

    /**
     * Exports only the first name, last name, gender and the two dates; every other field, middle
     * name included, is left out.
     */
    public JSONObject toJSON() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("firstName", getFirstName());
            jsonObject.put("lastName", getLastName());
            // convertDate reads no field of its instance, so a throwaway Memorial gives the same
            // result as calling it on this one. Dates not in "dd MMMMM, yyyy" form are sent as
            // stored.
            jsonObject.put("dateOfBirth", new Memorial().convertDate(getDateOfBirth()));
            jsonObject.put("dateOfDeath", new Memorial().convertDate(getDateOfDeath()));
            jsonObject.put("gender", getGender());

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, which yields an empty object rather than a partly
        // filled one.
        return new JSONObject();
    }

    @Override
    public boolean equals(Object obj) {
        // Anything that is not a Memorial, null included, is never equal.
        if (this == obj) return true;
        if (!(obj instanceof Memorial)) return false;
        // Two memorials match when both have the same id and it is not -1. An unsaved one equals
        // only itself. hashCode follows the same rule.
        return (getId() == -1 || getId() != ((Memorial) obj).getId()) ? false : true;
    }

    @Override
    public int hashCode() {
        // A saved memorial hashes to its id, e.g. id 42 gives 42, and an unsaved one uses its
        // identity hash. Changing the id while the object is a HashSet element or HashMap key
        // changes its hash and strands the entry.
        return getId() == -1 ? System.identityHashCode(this) : getId();
    }

    /**
     * The three kinds a memorial can be; like any Java enum, a value is serialized by its name.
     */
    public static enum MemorialType {
        INDIVIDUAL, FAMILY, GROUP
    }
}
