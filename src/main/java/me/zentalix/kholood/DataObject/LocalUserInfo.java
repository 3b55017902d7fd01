/*
 * Keeps the signed-in user's profile and session data, including id, name, contact details,
 * password, token, user type and leader flag, in a Serializable object. parseUserInfo builds one
 * from a UserInfo by reading a nested "data" map and a few top-level keys. Most reads sit in their
 * own try block, so a missing or badly typed value does not stop the rest. convertDate reformats a
 * day-month-year string as yyyy-MM-dd.
 */
package me.zentalix.kholood.DataObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

public class LocalUserInfo implements Serializable {
    /**
     * -1 marks an id that was never set or could not be parsed from "userId".
     */
    int id = -1;
    String fullName = "";
    String email = "";
    String password = "";
    String profilePhoto = "";
    boolean authorized = false;
    String dateOfBirth = "";
    String token = "";
    String phone = "";
    String cityOfOrigin = "";
    String cityOfResidence = "";
    String work = "";
    /**
     * Stays NONE until parseUserInfo or a caller sets it.
     */
    UserInfo.UserType userType = UserInfo.UserType.NONE;
    boolean isCommunityLeader = false;

    public UserInfo.UserType getUserType() {
        return userType;
    }

    public void setUserType(UserInfo.UserType userType) {
        this.userType = userType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isCommunityLeader() {
        return isCommunityLeader;
    }

    public void setCommunityLeader(boolean communityLeader) {
        isCommunityLeader = communityLeader;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The setters accept null, and parseUserInfo can pass one in, so this getter and getPassword
     * return "" in place of null. The other getters have no such guard.
     */
    public String getEmail() {
        return email!=null?email:"";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password!=null?password:"";
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCityOfOrigin() {
        return cityOfOrigin;
    }

    public void setCityOfOrigin(String cityOfOrigin) {
        this.cityOfOrigin = cityOfOrigin;
    }

    public String getCityOfResidence() {
        return cityOfResidence;
    }

    public void setCityOfResidence(String cityOfResidence) {
        this.cityOfResidence = cityOfResidence;
    }
    /**
     * Parses "dd MMMM, yyyy" with English month names and returns yyyy-MM-dd. Unlike the other
     * date converters in these classes, any failure yields "" rather than the input.
     */
    public String convertDate(String stringDate){
        String date = "";
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
            SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
                date = desiredFormat.format(sdf.parse(stringDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
        }
        return date;
    }
    public static LocalUserInfo parseUserInfo(UserInfo assembleUserInfo){
        LocalUserInfo userInfo = new LocalUserInfo();
        // The profile fields come from the nested map under "data", while "Authorized" and
        // "local_password" are read from the top level.
        HashMap helperData = (HashMap) assembleUserInfo.get("data");
        // Without the nested map nothing can be read, so a fresh default object is returned.
        if(helperData == null) {
            return new LocalUserInfo();
        }
        try{
            // The id must arrive as a String of digits. An Integer value or non-numeric text
            // throws inside the try, and the id stays -1.
            userInfo.setId(Integer.parseInt((String)helperData.get("userId")));
        }catch (Exception e){
        }
        try{
            // The cast to boolean unboxes, so a missing or non-Boolean value throws and authorized
            // stays false.
            userInfo.setAuthorized((boolean)assembleUserInfo.get("Authorized"));
        }catch (Exception e){
        }
        try{
            // A missing key casts to null and null is stored, replacing the "" default. The same
            // holds for email, profile photo and token.
            userInfo.setFullName((String)helperData.get("displayName"));
        }catch (Exception e){
        }
        try{
            userInfo.setUserType(assembleUserInfo.getUserType());
        }catch (Exception e){
        }
        try{
            userInfo.setEmail((String)helperData.get("email"));
        }catch (Exception e){
        }

        try{
            userInfo.setProfilePhoto((String)helperData.get("profilePhoto"));
        }catch (Exception e){
        }
        try{
            // A missing password is stored as "" rather than null.
            if(assembleUserInfo.get("local_password")==null){
                userInfo.setPassword("");
            }else{
                userInfo.setPassword((String)assembleUserInfo.get("local_password"));
            }
        }catch (Exception e){
        }
        try{
            userInfo.setToken((String)helperData.get("token"));
        }catch (Exception e){
        }
        try{

            // These five reads share one try block and skip absent keys, so those fields keep "".
            // A value of the wrong type ends the block, and every field after it stays unset.
            if(helperData.get("phone")!=null)
            userInfo.setPhone((String)helperData.get("phone"));
            if(helperData.get("dateOfBirth")!=null)
            userInfo.setDateOfBirth((String)helperData.get("dateOfBirth"));
            if(helperData.get("cityOfOriginName")!=null)
            userInfo.setCityOfOrigin((String)helperData.get("cityOfOriginName"));
            if(helperData.get("cityOfResidenceName")!=null)
            userInfo.setCityOfResidence((String)helperData.get("cityOfResidenceName"));
            if(helperData.get("work")!=null)
            userInfo.setWork((String)helperData.get("work"));


        }catch (Exception e){
        }
        try{
            if(helperData.get("isCommunityLeader")!=null){
                // An Integer equal to 1 sets the flag, and any other Integer clears it. A value of
                // a different type, such as a String, throws, and the flag stays false.
                if(((Integer)helperData.get("isCommunityLeader")) == 1) {
                    userInfo.setCommunityLeader(true);
                }else{
                    userInfo.setCommunityLeader(false);
                }
            }
        }catch (Exception e){
        }

        return userInfo;
    }
}
