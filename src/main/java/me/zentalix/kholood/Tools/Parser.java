/*
 * Turns decoded server replies into the app's model objects. Each public method walks the maps in
 * a ResponseDictionary and reads the Boolean "error" flag. On an error it returns early with the
 * server's message; otherwise it fills a ServerDataResponse whose response object holds one parsed
 * model or a list of them. Private helpers map one HashMap to an Obituary, Community, Remembrance,
 * Memorial, Country, Friend, BroadcastMessage and similar types, reading fields by key and
 * converting numeric text with Integer.parseInt. Feed, search and activity entries are dispatched
 * on their "type" value, so one list can mix classes, and localized names depend on the shared
 * static UIApplication.languageIndex. Many failures end in empty or partial results rather than
 * exceptions, but the community, family and city list parsers have no such guard around their
 * loops.
 */
package me.zentalix.kholood.Tools;

import com.google.gson.internal.LinkedTreeMap;
import com.zentalix.datamanager.DataObjects.ResponseDictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import me.zentalix.kholood.DataObject.BroadcastMessage;
import me.zentalix.kholood.DataObject.Cities;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Condolence;
import me.zentalix.kholood.DataObject.Country;
import me.zentalix.kholood.DataObject.Family;
import me.zentalix.kholood.DataObject.FamilyMember;
import me.zentalix.kholood.DataObject.Friend;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Photo;
import me.zentalix.kholood.UIApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no fields of its own; the only outside state it reads
 * is UIApplication.languageIndex, which is consulted at parse time whenever a localized name is
 * chosen.
 */
public class Parser {
    /**
     * Builds the feed as a list with one parseFeedArray result per entry of data.items, in server
     * order. Each map in the reply gets its own new list, and setResponseObject is called once per
     * map with that map's list.
     */
    public static ServerDataResponse parseFeeds(ResponseDictionary res){
        // A null reply yields a default response; this code sets neither an error flag nor a
        // response object on it.
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        // success is overwritten from each map before it is used, so its starting value only
        // matters if the reply holds no maps, in which case result is returned without setError
        // ever being called.
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                // A non-Boolean "error" throws ClassCastException here. A missing one is null and
                // throws NullPointerException when unboxed, at the latest in the if below. Both
                // cases land in the catch. The same check opens every public parser in this class.
                success = (Boolean) item.get("error");
                result.setError(success);
                // A true flag on any map stops the walk at once and returns with only the error
                // flag and message set, whatever earlier maps produced.
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                // A failure while reading the flag discards whatever earlier maps put into result
                // and returns a fresh response.
                return new ServerDataResponse();
            }
            ArrayList<Object> feedArrayList=new ArrayList<>();
            // success is always false when control reaches this point, because a true flag has
            // already returned, so only the presence of data decides the branch.
            if(!success&&item.get("data")!=null){
                try {
                    // data.items is looked up again on every pass. A missing items key, or a data
                    // value that is not a HashMap, throws before the first entry and leaves the
                    // list empty.
                    for (int i = 0; i < ((ArrayList<HashMap>) ((HashMap) item.get("data")).get("items")).size(); i++) {
                        feedArrayList.add(parseFeedArray((HashMap) ((ArrayList) ((HashMap) item.get("data")).get("items")).get(i)));
                    }
                }
                catch (Exception ex){

                }
                // The empty catch keeps the entries parsed before a failure, so one bad entry cuts
                // the feed short instead of emptying it. Example: with three items where the
                // second has obituaryId "x", parseInt throws on the second and the feed holds one
                // Obituary.
                result.setResponseObject(feedArrayList);
            }
            else{
                // Without data the response object is still a list, just an empty one, so success
                // always carries a list here.
                result.setResponseObject(feedArrayList);
            }
        }
        return result;
    }
    /**
     * Checks only the error flag, in the same way as parseFeeds; on success the response object is
     * a new empty list rather than parsed data.
     */
    public static ServerDataResponse parseSayThankYouResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            ArrayList<Object> feedArrayList=new ArrayList<>();
            result.setResponseObject(feedArrayList);
        }
        return result;
    }
    /**
     * Flattens three optional groups from data into one list in a fixed order. Obituaries come
     * first, then commemorations, both parsed by parseSearchArray into Obituary objects, then
     * memorials parsed into Memorial objects. Callers need to check each entry's class to tell the
     * groups apart.
     */
    public static ServerDataResponse parseSearch(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            ArrayList<Object> feedArrayList=new ArrayList<>();
            if(!success&&item.get("data")!=null){
                try {
                    // Each group is optional: a missing key gives null and that group is skipped,
                    // so a reply with only memorials still works.
                    ArrayList<HashMap> obituaries = (ArrayList<HashMap>) ((HashMap) item.get("data")).get("obituaries");
                    if(obituaries!=null)
                    {

                        for (int i=0;i<((ArrayList<HashMap>)((HashMap)item.get("data")).get("obituaries")).size();i++){
                            feedArrayList.add(parseSearchArray((HashMap) ((ArrayList) ((HashMap)item.get("data")).get("obituaries")).get(i)));
                        }
                    }
                     // The same variable is reused for commemorations, which are parsed exactly
                     // like obituaries and so come back as Obituary objects too.
                     obituaries = (ArrayList<HashMap>) ((HashMap) item.get("data")).get("commemorations");
                    if(obituaries!=null)
                    {

                        for (int i=0;i<((ArrayList<HashMap>)((HashMap)item.get("data")).get("commemorations")).size();i++){
                            feedArrayList.add(parseSearchArray((HashMap) ((ArrayList) ((HashMap)item.get("data")).get("commemorations")).get(i)));
                        }
                    }
                    // Memorials are appended last. Example: with 2 obituaries, 1 commemoration and
                    // 3 memorials, the memorials occupy indexes 3 to 5 of the list.
                    ArrayList<HashMap> memorials = (ArrayList<HashMap>) ((HashMap) item.get("data")).get("memorials");
                    if (memorials != null) {
                        for (int i = 0; i < ((ArrayList<HashMap>) ((HashMap) item.get("data")).get("memorials")).size(); i++) {
                            feedArrayList.add(parseMemorials((HashMap) ((ArrayList<HashMap>) ((HashMap) item.get("data")).get("memorials")).get(i)));
                        }
                    }
                }
                catch (Exception ex){

                }
                // A failure in any group stops parsing at that point. Entries from earlier groups,
                // and earlier entries of the failing group, stay in the list, and later groups are
                // not read.
                result.setResponseObject(feedArrayList);
            }
            else{
                result.setResponseObject(feedArrayList);
            }
        }
        return result;
    }
    /**
     * Unlike the list parsers, every failure path here sets the error flag: an unreadable flag, a
     * map without data, or an exception while parsing data.obituary. On success the response
     * object is one Obituary.
     */
    public static ServerDataResponse parseDetailObituariesResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        Obituary obituary =new Obituary();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                // The fresh response is marked as an error, but this code sets no message on it,
                // so it differs from a server-reported error only by the missing message.
                result=new ServerDataResponse();
                result.setError(true);
                return result;
            }
            if(!success&&item.get("data")!=null){
                try {
                  // parseDetailObituary throws when any required numeric field is absent or not an
                  // integer, for example countryId, since Integer.parseInt rejects null. That
                  // failure becomes an error response below.
                  obituary= (Obituary)parseDetailObituary((HashMap)((HashMap)item.get("data")).get("obituary"));
                }
                catch (Exception ex){
                    result=new ServerDataResponse();
                    result.setError(true);
                    return result;
                }
                // obituary is declared outside the loop, so a later map that also has data
                // replaces it, while a later map without data returns an error instead.
                result.setResponseObject(obituary);
            }
            else{
                result=new ServerDataResponse();
                result.setError(true);
                return result;
            }
        }
        return result;
    }
    /**
     * Maps data.communities to Community objects through parseCommunities. No try guards this
     * loop, so a data value that is not a map, a missing communities list or an entry whose id is
     * not numeric throws out of the method to the caller instead of giving an empty list.
     */
    public static ServerDataResponse parseCommunitiesResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            ArrayList<Object> commList=new ArrayList<>();
            if(!success&&item.get("data")!=null){
                for (int i=0;i<((ArrayList<HashMap>)((HashMap)item.get("data")).get("communities")).size();i++){
                    commList.add(parseCommunities((HashMap)((ArrayList<HashMap>)((HashMap)item.get("data")).get("communities")).get(i)));
                }
                result.setResponseObject(commList);
            }
            else{
                result.setResponseObject(commList);
            }
        }
        return result;
    }
    /**
     * Reports only the error flag and message, using the same check as parseFeeds; no response
     * object is set on success.
     */
    public static ServerDataResponse parseUserInteractionResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
        }
        // An empty reply returns result untouched; setError is never called on it.
        return result;
    }
    /**
     * Same flag-only handling as parseUserInteractionResponse: on success the caller gets a
     * response with no object set by this code.
     */
    public static ServerDataResponse parseSendBroadCastResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
        }
        return result;
    }
    /**
     * Like parseCommunitiesResponse, maps data.families with no try around the loop, so a data
     * value that is not a map or a missing families list throws to the caller. parseFamilies
     * swallows bad field types itself, so individual entries do not throw.
     */
    public static ServerDataResponse parseFamiliesResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            ArrayList<Object> commList=new ArrayList<>();
            if(!success&&item.get("data")!=null){
                for (int i=0;i<((ArrayList<HashMap>)((HashMap)item.get("data")).get("families")).size();i++){
                    commList.add(parseFamilies((HashMap)((ArrayList<HashMap>)((HashMap)item.get("data")).get("families")).get(i)));
                }
                result.setResponseObject(commList);
            }
            else{
                result.setResponseObject(commList);
            }
        }
        return result;
    }
    /**
     * Same shape as parseFamiliesResponse, using data.cities and parseCities. A missing cities
     * list throws to the caller, while bad fields inside an entry only leave that City half
     * filled.
     */
    public static ServerDataResponse parseCitiesResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            ArrayList<Object> commList=new ArrayList<>();
            if(!success&&item.get("data")!=null){
                for (int i=0;i<((ArrayList<HashMap>)((HashMap)item.get("data")).get("cities")).size();i++){
                    commList.add(parseCities((HashMap)((ArrayList<HashMap>)((HashMap)item.get("data")).get("cities")).get(i)));
                }
                result.setResponseObject(commList);
            }
            else{
                result.setResponseObject(commList);
            }
        }
        return result;
    }
    /**
     * Flag-only handling, identical to parseSimpleResponse and parseUserInteractionResponse.
     */
    public static ServerDataResponse parseSuggestCommunityResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
        }
        return result;
    }
    /**
     * Checks the error flag and message only; a successful reply gives a response with no object
     * set here.
     */
    public static ServerDataResponse parseSimpleResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
        }
        return result;
    }
    /**
     * Returns data.price exactly as decoded, with no conversion, so its class depends on the
     * reply. If data lacks a price key, the object becomes null.
     */
    public static ServerDataResponse parsePriceResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        // priceResponse is declared outside the loop and starts as an empty string. It is kept
        // when data is not a map, so a later map with unreadable data reuses the price from an
        // earlier map.
        Object priceResponse="";
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            if(!success&&item.get("data")!=null){
                try {
                   priceResponse=((HashMap)item.get("data")).get("price");
                }
                catch (Exception ex){

                }
                result.setResponseObject(priceResponse);
            }
            else{
                result.setResponseObject(priceResponse);
            }
        }
        return result;
    }
    /**
     * Reads status from the top level of the map, not from inside data, and passes it on as
     * decoded; a missing status gives null.
     */
    public static ServerDataResponse parsePaymentResult(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        Object status="";
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            // The condition holds whenever control reaches it, because a true flag has already
            // returned, so the success branch always runs.
            if(!success ){
                try {
                    status=item.get("status");
                }
                catch (Exception ex){

                }
                result.setResponseObject(status);
            }
            else{
                result.setResponseObject(status);
            }
        }
        return result;
    }
    /**
     * Any exception in parseDetailCommunity yields an empty Community rather than an error flag.
     * For example, a non-numeric "id" makes parseInt throw.
     */
    public static ServerDataResponse parseDetailCommunityResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        // Declared outside the loop, so a map without data reuses the Community from an earlier
        // map, or the blank one if none was parsed.
        Community community =new Community();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            if(!success&&item.get("data")!=null){
                try {
                    // The community key is read from data. If data is not a map, the cast throws;
                    // if community is missing, parseDetailCommunity gets null and its first get
                    // throws. Either way the blank Community below is used.
                    community= (Community)parseDetailCommunity((HashMap)((HashMap)item.get("data")).get("community"));
                }
                catch (Exception ex){
                    community=new Community();
                }
                result.setResponseObject(community);
            }
            else{
                result.setResponseObject(community);
            }
        }
        return result;
    }
    public static ServerDataResponse parseAddItem(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
        }
        return result;
    }
    /**
     * Turns data.items into Remembrance entries through parseRemembrancesItems. The list is
     * created once before the loop, so items from several successful maps accumulate in one list.
     * Any failure replaces it with a new empty list, which drops entries from earlier maps as
     * well.
     */
    public static ServerDataResponse parseGetObituaryItem(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ArrayList<Object> remembrancesList=new ArrayList<Object>();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            if(!success&&item.get("data")!=null){
                try {
                    for (int i=0;i<((ArrayList<HashMap>)((HashMap)item.get("data")).get("items")).size();i++){
                        remembrancesList.add(parseRemembrancesItems((HashMap)((ArrayList<HashMap>)((HashMap)item.get("data")).get("items")).get(i)));
                    }
                }
                catch (Exception ex){
                    remembrancesList=new ArrayList<Object>();
                }
                result.setResponseObject(remembrancesList);
            }
            else{
                result.setResponseObject(remembrancesList);
            }
        }
        return result;
    }
    /**
     * Same shape as parseGetObituaryItem, but the list is typed as Country. One countryId that is
     * not an integer empties the whole list.
     */
    public static ServerDataResponse parseCountryResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ArrayList<Country> countryList=new ArrayList<Country>();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            if(!success&&item.get("data")!=null){
                try {
                    for (int i=0;i<((ArrayList<HashMap>)((HashMap)item.get("data")).get("countries")).size();i++){
                        countryList.add((Country) parseCountry((HashMap)((ArrayList<HashMap>)((HashMap)item.get("data")).get("countries")).get(i)));
                    }
                }
                catch (Exception ex){
                    countryList=new ArrayList<Country>();
                }
                result.setResponseObject(countryList);
            }
            else{
                result.setResponseObject(countryList);
            }
        }
        return result;
    }
    /**
     * Each entry in data.notifications goes through parseNotification, which turns plain
     * notifications into BroadcastMessage objects and every other type into a Remembrance, so the
     * list can mix both classes. An entry with no type throws NullPointerException, and the catch
     * empties the list.
     */
    public static ServerDataResponse parseNotificationsResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ArrayList<Object> notificationsList=new ArrayList<Object>();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            if(!success&&item.get("data")!=null){
                try {
                    for (int i=0;i<((ArrayList<HashMap>)((HashMap)item.get("data")).get("notifications")).size();i++){
                        notificationsList.add( parseNotification((HashMap)((ArrayList<HashMap>)((HashMap)item.get("data")).get("notifications")).get(i)));
                    }
                }
                catch (Exception ex){
                    notificationsList=new ArrayList<Object>();
                }
                result.setResponseObject(notificationsList);
            }
            else{
                result.setResponseObject(notificationsList);
            }
        }
        return result;
    }
    /**
     * Builds the activity list from data.items through parseMyActivities, which can yield
     * Obituary, Memorial or Remembrance objects. Any failure empties the list, as in
     * parseNotificationsResponse, and lists from several maps accumulate in one list.
     */
    public static ServerDataResponse parseMyActivitiesResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ArrayList<Object> myActivitiesList=new ArrayList<Object>();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            if(!success&&item.get("data")!=null){
                try {
                    for (int i=0;i<((ArrayList<HashMap>)((HashMap)item.get("data")).get("items")).size();i++){
                        myActivitiesList.add( parseMyActivities((HashMap)((ArrayList<HashMap>)((HashMap)item.get("data")).get("items")).get(i)));
                    }
                }
                catch (Exception ex){
                    myActivitiesList=new ArrayList<Object>();
                }
                result.setResponseObject(myActivitiesList);
            }
            else{
                result.setResponseObject(myActivitiesList);
            }
        }
        return result;
    }
    /**
     * Dispatches on the entry's type, compared case-sensitively. "Obituary" and "Commemoration" go
     * to parseSearchArray, "group", "family" and "individual" go to parseMemorials, and anything
     * else is handled as an action. A missing type throws NullPointerException on the first
     * equals.
     */
    private static Object parseMyActivities(HashMap item) {
        if(item.get("type").equals("Obituary")||item.get("type").equals("Commemoration")){
            Obituary obituary= new Obituary();
            // parseSearchArray builds and returns an Obituary on every path that returns, so this
            // cast cannot fail.
            obituary=(Obituary) parseSearchArray((HashMap) item.get("object"));
            return obituary;
        }
        else{
            if(item.get("type").equals("group")||item.get("type").equals("family")||item.get("type").equals("individual"))
            {
                // The memorial kind is taken again from the object's own type by parseMemorials,
                // not from the outer type checked here.
                return parseMemorials((HashMap)item.get("object"));
            }
            else{
                // The whole entry is passed, not its object, because parseMyActivitiesAction reads
                // type and object itself. Example: type "flower" comes back as a FLOWER
                // Remembrance, while an unknown type such as "share" gives a Remembrance with no
                // type set.
                return  parseMyActivitiesAction((HashMap) item);
            }
        }
    }

    /**
     * Reads data.notifications like parseNotificationsResponse, but treats every entry as a
     * broadcast in its own right rather than as a wrapper with type and object, so fields are read
     * from the entry directly.
     */
    public static ServerDataResponse parseBroadcastResponse(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ArrayList<Object> broadcastList=new ArrayList<Object>();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            if(!success&&item.get("data")!=null){
                try {
                    for (int i=0;i<((ArrayList<HashMap>)((HashMap)item.get("data")).get("notifications")).size();i++){
                        broadcastList.add( parseBroadcast((HashMap)((ArrayList<HashMap>)((HashMap)item.get("data")).get("notifications")).get(i)));
                    }
                }
                catch (Exception ex){
                    broadcastList=new ArrayList<Object>();
                }
                result.setResponseObject(broadcastList);
            }
            else{
                result.setResponseObject(broadcastList);
            }
        }
        return result;
    }
    /**
     * Maps data.friends to Friend objects; the local broadcastList holds Friend objects here. A
     * userId that is not numeric throws in parseFriend and empties the whole list.
     */
    public static ServerDataResponse parseFriends(ResponseDictionary res){
        if(res==null)
            return new ServerDataResponse();
        ArrayList<Object> broadcastList=new ArrayList<Object>();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            if(!success&&item.get("data")!=null){
                try {
                    for (int i=0;i<((ArrayList<HashMap>)((HashMap)item.get("data")).get("friends")).size();i++){
                        broadcastList.add( parseFriend((HashMap)((ArrayList<HashMap>)((HashMap)item.get("data")).get("friends")).get(i)));
                    }
                }
                catch (Exception ex){
                    broadcastList=new ArrayList<Object>();
                }
                result.setResponseObject(broadcastList);
            }
            else{
                result.setResponseObject(broadcastList);
            }
        }
        return result;
    }
    /**
     * The type is read from the outer entry but the payload from its object map. parseAction then
     * reads a second type from inside that object to choose between candle, flower and comment.
     */
    private static Object parseNotification(HashMap item) {

        if(item.get("type").equals("notification")){

            return parseBroadcast((HashMap) item.get("object"));
        }
        else{
            return  parseAction((HashMap) item.get("object"));
        }

    }
    /**
     * Builds a Remembrance from the entry's object map and picks CANDLE, FLOWER or MESSAGE from
     * the outer type. All three branches read the same keys; only the Remembrance type differs.
     * Present values must be Strings, and obituaryId, actionId, obituarySponsorId and thanked must
     * hold decimal integers, otherwise ClassCastException or NumberFormatException reaches the
     * caller.
     */
    private static Remembrance parseMyActivitiesAction(HashMap item) {
        // If the entry has no object, activityObj is null and the first get in a matching branch
        // throws NullPointerException; an unknown type never touches it.
        HashMap activityObj=new HashMap();
        activityObj=(HashMap) item.get("object");
        if(((String) item.get("type")).equals("candle")) {
            Remembrance remembrance =new Remembrance();
            remembrance.setRemembranceType(Remembrance.RemembranceType.CANDLE);

            // Each field is copied only when its key is present, so a missing key leaves the
            // Remembrance's own default for that field.
            if ((String) activityObj.get("categoryId") != null) {
                remembrance.setCategoryId(( String) activityObj.get("categoryId"));
            }
            if ((String) activityObj.get("userPhoto") != null) {
                remembrance.setUserImageUrl(( String) activityObj.get("userPhoto"));
            }

            if ((String) activityObj.get("userName") != null) {
                remembrance.setUserFullName(( String) activityObj.get("userName"));
            }
            if ((String) activityObj.get("timestamp") != null) {
                remembrance.setSubmitDate(( String) activityObj.get("timestamp"));
            }

            if ((String) activityObj.get("deceasedName") != null) { remembrance.setDeceasedFullName(( String) activityObj.get("deceasedName"));
            }
            // Example: obituaryId "42" becomes 42, while "42.0" or an empty string throws
            // NumberFormatException out of the method.
            if ((String) activityObj.get("obituaryId") != null) { remembrance.setObituaryId(Integer.parseInt( (String) activityObj.get("obituaryId")));
            }
            if ((String) activityObj.get("actionId") != null) { remembrance.setActionId(Integer.parseInt( (String) activityObj.get("actionId")));
            }
            if ((String) activityObj.get("obituarySponsorId") != null) {
                remembrance.setObituarySponsorId(Integer.parseInt( (String) activityObj.get("obituarySponsorId")));
            }
            if ((String) activityObj.get("thanked") != null) {
                // thanked is parsed as an int, so a flag sent as "1" works but "true" throws.
                remembrance.setThanked(Integer.parseInt( (String) activityObj.get("thanked")));
            }
            return remembrance;
        } else {
            if(((String) item.get("type")).equals("flower")) {
                Remembrance remembrance =new Remembrance();
                remembrance.setRemembranceType(Remembrance.RemembranceType.FLOWER);

                if ((String) activityObj.get("categoryId") != null) {
                    remembrance.setCategoryId(( String) activityObj.get("categoryId"));
                }
                if ((String) activityObj.get("userPhoto") != null) {
                    remembrance.setUserImageUrl(( String) activityObj.get("userPhoto"));
                }

                if ((String) activityObj.get("userName") != null) {
                    remembrance.setUserFullName(( String) activityObj.get("userName"));
                }
                if ((String) activityObj.get("timestamp") != null) {
                    remembrance.setSubmitDate(( String) activityObj.get("timestamp"));
                }

                if ((String) activityObj.get("deceasedName") != null) { remembrance.setDeceasedFullName(( String) activityObj.get("deceasedName"));
                }
                if ((String) activityObj.get("obituaryId") != null) { remembrance.setObituaryId(Integer.parseInt( (String) activityObj.get("obituaryId")));
                }
                if ((String) activityObj.get("actionId") != null) { remembrance.setActionId(Integer.parseInt( (String) activityObj.get("actionId")));
                }
                if ((String) activityObj.get("obituarySponsorId") != null) {
                    remembrance.setObituarySponsorId(Integer.parseInt( (String) activityObj.get("obituarySponsorId")));
                }
                if ((String) activityObj.get("thanked") != null) {
                    remembrance.setThanked(Integer.parseInt( (String) activityObj.get("thanked")));
                }
                return  remembrance;
            }
            else if (((String)item.get("type")).equals("comment")){
                Remembrance remembrance =new Remembrance();
                remembrance.setRemembranceType(Remembrance.RemembranceType.MESSAGE);

                if ((String) activityObj.get("categoryId") != null) {
                    remembrance.setCategoryId(( String) activityObj.get("categoryId"));
                }
                if ((String) activityObj.get("userPhoto") != null) {
                    remembrance.setUserImageUrl(( String) activityObj.get("userPhoto"));
                }

                if ((String) activityObj.get("userName") != null) {
                    remembrance.setUserFullName(( String) activityObj.get("userName"));
                }
                if ((String) activityObj.get("timestamp") != null) {
                    remembrance.setSubmitDate(( String) activityObj.get("timestamp"));
                }
                if ((String) activityObj.get("deceasedName") != null) { remembrance.setDeceasedFullName(( String) activityObj.get("deceasedName"));
                }

                if ((String) activityObj.get("obituaryId") != null) {
                    remembrance.setObituaryId(Integer.parseInt((String) activityObj.get("obituaryId")));
                }
                if ((String) activityObj.get("actionId") != null) {
                    remembrance.setActionId(Integer.parseInt((String) activityObj.get("actionId")));
                }
                if ((String) activityObj.get("obituarySponsorId") != null) {
                    remembrance.setObituarySponsorId(Integer.parseInt( (String) activityObj.get("obituarySponsorId")));
                }

                if ((String) activityObj.get("thanked") != null) {
                    remembrance.setThanked(Integer.parseInt( (String) activityObj.get("thanked")));
                }

                return  remembrance;
            }
        }

        // Reached only when type is present but is none of candle, flower or comment; the result
        // carries no type and no fields.
        return  new Remembrance();
    }
    /**
     * Same mapping as parseMyActivitiesAction, but it reads type and every field from the map it
     * is given, which is a notification's object rather than an outer entry. A null map or a
     * missing type throws NullPointerException to the caller.
     */
    private static Remembrance parseAction(HashMap item) {
        if(((String) item.get("type")).equals("candle")) {
            Remembrance remembrance =new Remembrance();
            remembrance.setRemembranceType(Remembrance.RemembranceType.CANDLE);

            if ((String) item.get("categoryId") != null) {
                remembrance.setCategoryId(( String) item.get("categoryId"));
            }
            if ((String) item.get("userPhoto") != null) {
                remembrance.setUserImageUrl(( String) item.get("userPhoto"));
            }

            if ((String) item.get("userName") != null) {
                remembrance.setUserFullName(( String) item.get("userName"));
            }
            if ((String) item.get("timestamp") != null) {
                remembrance.setSubmitDate(( String) item.get("timestamp"));
            }

            if ((String) item.get("deceasedName") != null) { remembrance.setDeceasedFullName(( String) item.get("deceasedName"));
            }
            // Numeric fields follow the same rule as in parseMyActivitiesAction: decimal text
            // only, or NumberFormatException propagates and the notifications list is emptied.
            if ((String) item.get("obituaryId") != null) { remembrance.setObituaryId(Integer.parseInt( (String) item.get("obituaryId")));
            }
            if ((String) item.get("actionId") != null) { remembrance.setActionId(Integer.parseInt( (String) item.get("actionId")));
            }
            if ((String) item.get("obituarySponsorId") != null) {
                remembrance.setObituarySponsorId(Integer.parseInt( (String) item.get("obituarySponsorId")));
            }
            if ((String) item.get("thanked") != null) {
                remembrance.setThanked(Integer.parseInt( (String) item.get("thanked")));
            }
            return remembrance;
        } else {
            if(((String) item.get("type")).equals("flower")) {
                Remembrance remembrance =new Remembrance();
                remembrance.setRemembranceType(Remembrance.RemembranceType.FLOWER);

                if ((String) item.get("categoryId") != null) {
                    remembrance.setCategoryId(( String) item.get("categoryId"));
                }
                if ((String) item.get("userPhoto") != null) {
                    remembrance.setUserImageUrl(( String) item.get("userPhoto"));
                }

                if ((String) item.get("userName") != null) {
                    remembrance.setUserFullName(( String) item.get("userName"));
                }
                if ((String) item.get("timestamp") != null) {
                    remembrance.setSubmitDate(( String) item.get("timestamp"));
                }

                if ((String) item.get("deceasedName") != null) { remembrance.setDeceasedFullName(( String) item.get("deceasedName"));
                }
                if ((String) item.get("obituaryId") != null) { remembrance.setObituaryId(Integer.parseInt( (String) item.get("obituaryId")));
                }
                if ((String) item.get("actionId") != null) { remembrance.setActionId(Integer.parseInt( (String) item.get("actionId")));
                }
                if ((String) item.get("obituarySponsorId") != null) {
                    remembrance.setObituarySponsorId(Integer.parseInt( (String) item.get("obituarySponsorId")));
                }
                if ((String) item.get("thanked") != null) {
                    remembrance.setThanked(Integer.parseInt( (String) item.get("thanked")));
                }
                return  remembrance;
            }
            else if (((String)item.get("type")).equals("comment")){
                Remembrance remembrance =new Remembrance();
                remembrance.setRemembranceType(Remembrance.RemembranceType.MESSAGE);

                if ((String) item.get("categoryId") != null) {
                    remembrance.setCategoryId(( String) item.get("categoryId"));
                }
                if ((String) item.get("userPhoto") != null) {
                    remembrance.setUserImageUrl(( String) item.get("userPhoto"));
                }

                if ((String) item.get("userName") != null) {
                    remembrance.setUserFullName(( String) item.get("userName"));
                }
                if ((String) item.get("timestamp") != null) {
                    remembrance.setSubmitDate(( String) item.get("timestamp"));
                }
                if ((String) item.get("deceasedName") != null) { remembrance.setDeceasedFullName(( String) item.get("deceasedName"));
                }

                if ((String) item.get("obituaryId") != null) {
                    remembrance.setObituaryId(Integer.parseInt((String) item.get("obituaryId")));
                }
                if ((String) item.get("actionId") != null) {
                    remembrance.setActionId(Integer.parseInt((String) item.get("actionId")));
                }
                if ((String) item.get("obituarySponsorId") != null) {
                    remembrance.setObituarySponsorId(Integer.parseInt( (String) item.get("obituarySponsorId")));
                }

                if ((String) item.get("thanked") != null) {
                    remembrance.setThanked(Integer.parseInt( (String) item.get("thanked")));
                }

                return  remembrance;
            }
        }

        // An unrecognized type gives a blank Remembrance with no type, which still takes a place
        // in the notifications list.
        return  new Remembrance();
    }

    /**
     * Each field is optional. A userId that is present must be decimal text, for example "17"
     * gives 17; anything else makes parseInt throw, and the caller empties the friends list.
     */
    private static Object parseFriend(HashMap item) {
        Friend friend=new Friend();
        if(item.get("displayName")!=null){
            friend.setName((String) item.get("displayName"));
        }
        if(item.get("userId")!=null){
            friend.setId(Integer.parseInt((String) item.get("userId")));
        }
        if(item.get("photo")!=null){
            friend.setImage((String) item.get("photo"));
        }
        return friend;
    }

    /**
     * Picks the display name from UIApplication.languageIndex. Index 0 prefers name_en and index 1
     * prefers name_fr, each falling back to name when the localized value is an empty string; any
     * other index uses name directly.
     */
    private static BroadcastMessage parseBroadcast(HashMap item) {
        BroadcastMessage broadcastMessage=new BroadcastMessage();
        try {
            // A missing localized key makes the cast value null, and calling toString on it
            // throws; the catch then uses the plain name. Example: index 1, no name_fr and name
            // "Notice" gives "Notice".
            switch (UIApplication.languageIndex) {
                case 0:
                    if (!((String) item.get("name_en")).toString().equals("")) {
                        broadcastMessage.setName((String) item.get("name_en"));
                    } else {
                        broadcastMessage.setName((String) item.get("name"));
                    }
                    break;
                case 1:
                    if (!((String) item.get("name_fr")).toString().equals("")) {
                        broadcastMessage.setName((String) item.get("name_fr"));
                    } else {
                        broadcastMessage.setName((String) item.get("name"));
                    }
                    break;

                default:
                    broadcastMessage.setName((String) item.get("name"));
                    break;
            }
        }
        catch (Exception e){
            broadcastMessage.setName((String) item.get("name"));
        }
        // notificationId is kept as a String, so no numeric check is made on it, unlike the ids in
        // the action parsers.
        if(item.get("notificationId")!=null){
            broadcastMessage.setId((String) item.get("notificationId"));
        }
        if(item.get("message")!=null){
            broadcastMessage.setBroadcastMessage((String) item.get("message"));
        }
        if(item.get("timestamp")!=null){
            broadcastMessage.setPublishDate((String) item.get("timestamp"));
        }
        return broadcastMessage;
    }
    /**
     * String.valueOf lets countryId arrive either as text or as an Integer: both "12" and 12
     * become 12. A value whose text is not a plain integer, such as 12.0, throws
     * NumberFormatException, and parseCountryResponse empties the country list.
     */
    private static Object parseCountry(HashMap item) {
        Country country =new Country();
        if(item.get("countryId")!=null){country.setId(Integer.parseInt(String.valueOf(item.get("countryId"))));}
        if(item.get("name")!=null){country.setName(( String) item.get("name"));}
        return  country;
    }
    /**
     * Maps an item to a Remembrance using the item's own keys, with no object wrapper. "comment",
     * "flower" and "candle" set the type; any other value leaves it unset, and a missing type
     * throws NullPointerException. Unlike the action parsers it copies message but no ids or
     * thanked value.
     */
    private static Object parseRemembrancesItems(HashMap item) {
        Remembrance remembrance=new Remembrance();
        if(item.get("type").toString().equals("comment")){
            remembrance.setRemembranceType(Remembrance.RemembranceType.MESSAGE);
        }
        else if (item.get("type").toString().equals("flower")){
            remembrance.setRemembranceType(Remembrance.RemembranceType.FLOWER);
        }
        else if(item.get("type").toString().equals("candle")){
            remembrance.setRemembranceType(Remembrance.RemembranceType.CANDLE);
        }

        if(item.get("userPhoto")!=null){remembrance.setUserImageUrl((String) item.get("userPhoto")); }
        if(item.get("userName")!=null){remembrance.setUserFullName((String) item.get("userName")); }
        if(item.get("timestamp")!=null){remembrance.setSubmitDate((String) item.get("timestamp")); }
        if(item.get("deceasedName")!=null){remembrance.setDeceasedFullName((String) item.get("deceasedName"));}
        if(item.get("message")!=null){remembrance.setMessage((String) item.get("message")); }
        return remembrance;
    }
    /**
     * Builds one detailed Community: a name chosen by the same language rule as parseBroadcast,
     * location from place, leader details and coordinates. The id accepts a String or a number
     * through String.valueOf and throws on text that is not an integer.
     */
    private static Community parseDetailCommunity(HashMap item) {
        Community community=new Community();
        if(item.get("id")!=null){
            community.setId(Integer.parseInt(String.valueOf(item.get("id"))));
        }
        try {
            switch (UIApplication.languageIndex) {
                case 0:
                    if (!((String) item.get("name_en")).toString().equals("")) {
                        community.setCommunityName((String) item.get("name_en"));
                    } else {
                        community.setCommunityName((String) item.get("name"));
                    }
                    break;
                case 1:
                    if (!((String) item.get("name_fr")).toString().equals("")) {
                        community.setCommunityName((String) item.get("name_fr"));
                    } else {
                        community.setCommunityName((String) item.get("name"));
                    }
                    break;

                default:
                    community.setCommunityName((String) item.get("name"));
                    break;
            }
        }
        catch (Exception e){
            community.setCommunityName((String) item.get("name"));
        }
       // These optional fields must be Strings when present; any other type throws
       // ClassCastException out of the method, since no try surrounds them.
       if(item.get("place")!=null) {community.setLocation((String) item.get("place"));}
        if(item.get("membersCount")!=null) {community.setMemberNumber((String) item.get("membersCount"));}
       if(item.get("image")!=null) {community.setImage((String) item.get("image"));}
        if(item.get("description")!=null) {community.setCommunityDescription((String) item.get("description"));}
        if(item.get("leaderName")!=null) {community.setCommunityLeaderName((String) item.get("leaderName"));
}           if(item.get("leaderPhoto")!=null) {community.setCommunityLeaderImage((String) item.get("leaderPhoto"));
}           if(item.get("leaderName")!=null && !((String) item.get("leaderName")).equals("")){
            // hasCommunityLeader is set to true only for a non-empty leaderName; with "" or no key
            // it keeps the Community default, even if a leader photo was stored.
            community.setHasCommunityLeader(true);
        }
        // The raw localized names are stored as well, separately from the display name chosen
        // above, even when they are empty.
        if(item.get("name_en")!=null) {community.setName_en((String) item.get("name_en"));}
        if(item.get("name_fr")!=null) {community.setName_fr((String) item.get("name_fr"));}
        // Coordinates are guarded on their own: a lat or long that is not a String is dropped, and
        // a bad long after a good lat leaves the latitude set.
        try {
            if (item.get("lat") != null) {
                community.setLatitude((String) item.get("lat"));
            }
            if (item.get("long") != null) {
                community.setLongitude((String) item.get("long"));
            }
        }
        catch (Exception ex)
        {

        }
        if(item.get("about")!=null) {community.setAbout((String) item.get("about"));
        }
        return community;
    }

    /**
     * Builds a summary Obituary from a search, feed or activity entry: id, death day, category,
     * name and photo, plus an optional funeral block and an optional community block. Apart from
     * String and map casts, the only conversions are Integer.parseInt on obituaryId and on the
     * community id, both outside any try, so non-numeric text in either throws to the caller.
     */
    private static Object parseSearchArray(HashMap item) {
        Obituary obituary =new Obituary();

        if(item.get("obituaryId")!=null) {
            obituary.setId(Integer.parseInt( (String) item.get("obituaryId")));
        }

        if(item.get("deathDay")!=null) {
            obituary.setDeathDate((String) item.get("deathDay"));
        }
        try {
            if (item.get("categoryId") != null) {
                obituary.setCategoryId((String) item.get("categoryId"));
            }
        }
        catch (Exception ex){

        }
        // The funeral block is read only when it is a non-empty map. A value that is not a map, or
        // a field that is not a String, is swallowed, possibly after some funeral fields were
        // already set.
        try {
            if(item.get("funeral")!=null){
                if(((HashMap)item.get("funeral")).size()>0){
                    HashMap item_funeral = new HashMap();
                    item_funeral = (HashMap)item.get("funeral");
                    if(item_funeral.get("funeralDate")!=null){obituary.setFuneralDate((String) item_funeral.get("funeralDate")); }
                    if(item_funeral.get("funeralTime")!=null){obituary.setFuneralTime((String) item_funeral.get("funeralTime")); }
                    if(item_funeral.get("place")!=null){obituary.setFuneralPlace((String) item_funeral.get("place")); }
                    if(item_funeral.get("long")!=null){obituary.setFuneralLongitude((String) item_funeral.get("long")); }
                    if(item_funeral.get("lat")!=null){obituary.setFuneralLatitude((String) item_funeral.get("lat")); }

                }
            }
        }catch (Exception ex){}
        if(item.get("name")!=null) {
            // The whole name goes into firstName; no split into first, middle and last is made
            // here.
            obituary.setFirstName((String) item.get("name"));
        }
        if(item.get("photo")!=null) {
            obituary.setImage((String) item.get("photo"));
        }
        Community community=new Community();
       if(item.get("community")!=null){
           if(((HashMap)item.get("community")).size()>0){
               HashMap item_community=new HashMap();
               item_community=(HashMap)item.get("community");
              if((item_community).get("name")!=null && (item_community).get("place")!=null) {
                  // The label joins name and place with " - ", for example name "North" and place
                  // "Hall" give "North - Hall". Both keys must be present, or neither the label
                  // nor the Community's name and place are set.
                  obituary.setCommunityName((String) item_community.get("name") + " - " + (item_community).get("place"));
                  try {
                      // The Community's own name follows the same language rule as parseBroadcast,
                      // applied to the nested community map rather than to the obituary entry.
                      switch (UIApplication.languageIndex) {
                          case 0:
                              if (!((String) item_community.get("name_en")).toString().equals("")) {
                                  community.setCommunityName((String) item_community.get("name_en"));
                              } else {
                                  community.setCommunityName((String) item_community.get("name"));
                              }

                              break;
                          case 1:
                              if (!((String) item_community.get("name_fr")).toString().equals("")) {
                                  community.setCommunityName((String) item_community.get("name_fr"));
                              } else {
                                  community.setCommunityName((String) item_community.get("name"));
                              }
                              break;

                          default:
                              community.setCommunityName((String) item_community.get("name"));
                              break;
                      }
                  }
                  catch (Exception e){
                      community.setCommunityName((String) item_community.get("name"));
                  }


                  community.setCommunityPlace((String) item_community.get("place"));
              }
               // id, membersCount and image are copied even when name or place is missing, so the
               // Community can carry an id without a name.
               if((item_community).get("id")!=null) {
                   community.setId(Integer.parseInt((String) item_community.get("id")));
               }
               if((item_community).get("membersCount")!=null) {
                   community.setMemberNumber((String) item_community.get("membersCount"));
               }
               if((item_community).get("image")!=null) {
                   community.setImage((String) item_community.get("image"));
               }
               try {
                   // These coordinates are read from the outer entry's lat and long, not from the
                   // nested community map.
                   if (item.get("lat") != null) {
                       community.setLatitude((String) item.get("lat"));
                   }
                   if (item.get("long") != null) {
                       community.setLongitude((String) item.get("long"));
                   }
               }
               catch (Exception ex)
               {

               }
               // The community list gets exactly one element and is set only when the community
               // map is non-empty; otherwise the obituary's community list is left untouched.
               ArrayList<Community> communityList=new ArrayList<Community>();
               communityList.add(community);
               obituary.setCommunityList(communityList);
           }
       }
        return obituary;
    }

    /**
     * Converts one feed entry by its type. "Obituary" and "Commemoration" build an Obituary from
     * the object map; "candle", "flower" and "comment" build a typed Remembrance; any other type
     * returns an empty ArrayList, which parseFeeds still adds to the feed. A missing type throws
     * NullPointerException, which ends parseFeeds' loop.
     */
    private static Object parseFeedArray(HashMap item) {
        Obituary obituary =new Obituary();
      if(((String) item.get("type")).equals("Obituary")||((String) item.get("type")).equals("Commemoration")) {
            // With no object map the Obituary is returned blank and still counts as a feed entry.
            if(item.get("object")!=null){
                HashMap item_object =new HashMap();
                item_object=(HashMap)item.get("object");
                // obituaryId sits outside any try, so non-numeric text here throws to parseFeeds,
                // which keeps only the entries parsed before this one.
                if(item_object.get("obituaryId")!=null) {obituary.setId(Integer.parseInt( (String) item_object.get("obituaryId")));
                }
                if(item_object.get("deathDay")!=null) {obituary.setDeathDate((String) item_object.get("deathDay")); }
                if(item_object.get("name")!=null) {obituary.setFirstName((String) item_object.get("name")); }
                if(item_object.get("photo")!=null) { obituary.setImage((String) item_object.get("photo")); }
                // A categoryId that is not a String is dropped here instead of failing the whole
                // entry.
                try {
                    if (item_object.get("categoryId") != null) {
                        obituary.setCategoryId((String) item_object.get("categoryId"));
                    }
                }
                catch (Exception ex){

                }
                try {
                    if(item_object.get("funeral")!=null){
                        if(((HashMap)item_object.get("funeral")).size()>0){
                            HashMap item_funeral = new HashMap();
                            item_funeral = (HashMap)item_object.get("funeral");
                            if(item_funeral.get("funeralDate")!=null){obituary.setFuneralDate((String) item_funeral.get("funeralDate")); }
                            if(item_funeral.get("funeralTime")!=null){obituary.setFuneralTime((String) item_funeral.get("funeralTime")); }
                            if(item_funeral.get("place")!=null){obituary.setFuneralPlace((String) item_funeral.get("place")); }
                            if(item_funeral.get("long")!=null){obituary.setFuneralLongitude((String) item_funeral.get("long")); }
                            if(item_funeral.get("lat")!=null){obituary.setFuneralLatitude((String) item_funeral.get("lat")); }

                        }
                    }
                }catch (Exception ex){}
            }
            return obituary;
        }
      else if(((String) item.get("type")).equals("candle")) {
              Remembrance remembrance =new Remembrance();
              // When object is missing, the Remembrance comes back with no type at all, even
              // though the outer type names candle; the same holds in the flower and comment
              // branches.
              if(item.get("object")!=null) {
                  HashMap remembeance_byKey = new HashMap();
                  remembeance_byKey=(HashMap)item.get("object");

                  remembrance.setRemembranceType(Remembrance.RemembranceType.CANDLE);

                  if ((String) remembeance_byKey.get("categoryId") != null) {
                      remembrance.setCategoryId(( String) remembeance_byKey.get("categoryId"));
                  }
                  if ((String) remembeance_byKey.get("userPhoto") != null) {
                      remembrance.setUserImageUrl(( String) remembeance_byKey.get("userPhoto"));
                  }

                  if ((String) remembeance_byKey.get("userName") != null) {
                      remembrance.setUserFullName(( String) remembeance_byKey.get("userName"));
                  }
                  if ((String) remembeance_byKey.get("timestamp") != null) {
                      remembrance.setSubmitDate(( String) remembeance_byKey.get("timestamp"));
                  }

                  if ((String) remembeance_byKey.get("deceasedName") != null) { remembrance.setDeceasedFullName(( String) remembeance_byKey.get("deceasedName"));
                  }
                  // As in the action parsers, obituaryId, actionId, obituarySponsorId and thanked
                  // must be decimal text, or the exception stops the feed at this entry.
                  if ((String) remembeance_byKey.get("obituaryId") != null) { remembrance.setObituaryId(Integer.parseInt( (String) remembeance_byKey.get("obituaryId")));
                  }
                  if ((String) remembeance_byKey.get("actionId") != null) { remembrance.setActionId(Integer.parseInt( (String) remembeance_byKey.get("actionId")));
                  }
                  if ((String) remembeance_byKey.get("obituarySponsorId") != null) {
                      remembrance.setObituarySponsorId(Integer.parseInt( (String) remembeance_byKey.get("obituarySponsorId")));
                  }
                  if ((String) remembeance_byKey.get("thanked") != null) {
                      remembrance.setThanked(Integer.parseInt( (String) remembeance_byKey.get("thanked")));
                  }
              }
              return remembrance;
      } else {
          if(((String) item.get("type")).equals("flower")) {
              Remembrance remembrance =new Remembrance();
              if(item.get("object")!=null) {
                  HashMap remembeance_byKey = new HashMap();
                  remembeance_byKey=(HashMap)item.get("object");

                  remembrance.setRemembranceType(Remembrance.RemembranceType.FLOWER);

                  if ((String) remembeance_byKey.get("categoryId") != null) {
                      remembrance.setCategoryId(( String) remembeance_byKey.get("categoryId"));
                  }
                  if ((String) remembeance_byKey.get("userPhoto") != null) {
                      remembrance.setUserImageUrl(( String) remembeance_byKey.get("userPhoto"));
                  }

                  if ((String) remembeance_byKey.get("userName") != null) {
                      remembrance.setUserFullName(( String) remembeance_byKey.get("userName"));
                  }
                  if ((String) remembeance_byKey.get("timestamp") != null) {
                      remembrance.setSubmitDate(( String) remembeance_byKey.get("timestamp"));
                  }

                  if ((String) remembeance_byKey.get("deceasedName") != null) { remembrance.setDeceasedFullName(( String) remembeance_byKey.get("deceasedName"));
                  }
                  if ((String) remembeance_byKey.get("obituaryId") != null) { remembrance.setObituaryId(Integer.parseInt( (String) remembeance_byKey.get("obituaryId")));
                  }
                  if ((String) remembeance_byKey.get("actionId") != null) { remembrance.setActionId(Integer.parseInt( (String) remembeance_byKey.get("actionId")));
                  }
                  if ((String) remembeance_byKey.get("obituarySponsorId") != null) {
                      remembrance.setObituarySponsorId(Integer.parseInt( (String) remembeance_byKey.get("obituarySponsorId")));
                  }
                  if ((String) remembeance_byKey.get("thanked") != null) {
                      remembrance.setThanked(Integer.parseInt( (String) remembeance_byKey.get("thanked")));
                  }
              }
              return  remembrance;
          }
          else if (((String) item.get("type")).equals("comment")){
              Remembrance remembrance =new Remembrance();
              if(item.get("object")!=null) {
                  HashMap remembeance_byKey = new HashMap();
                  remembeance_byKey=(HashMap)item.get("object");

                  remembrance.setRemembranceType(Remembrance.RemembranceType.MESSAGE);

                  if ((String) remembeance_byKey.get("categoryId") != null) {
                      remembrance.setCategoryId(( String) remembeance_byKey.get("categoryId"));
                  }
                  if ((String) remembeance_byKey.get("userPhoto") != null) {
                      remembrance.setUserImageUrl(( String) remembeance_byKey.get("userPhoto"));
                  }

                  if ((String) remembeance_byKey.get("userName") != null) {
                      remembrance.setUserFullName(( String) remembeance_byKey.get("userName"));
                  }
                  if ((String) remembeance_byKey.get("timestamp") != null) {
                      remembrance.setSubmitDate(( String) remembeance_byKey.get("timestamp"));
                  }
                  if ((String) remembeance_byKey.get("deceasedName") != null) { remembrance.setDeceasedFullName(( String) remembeance_byKey.get("deceasedName"));
                  }

                  if ((String) remembeance_byKey.get("obituaryId") != null) {
                      remembrance.setObituaryId(Integer.parseInt((String) remembeance_byKey.get("obituaryId")));
                  }
                  if ((String) remembeance_byKey.get("actionId") != null) {
                      remembrance.setActionId(Integer.parseInt((String) remembeance_byKey.get("actionId")));
                  }
                  if ((String) remembeance_byKey.get("obituarySponsorId") != null) {
                      remembrance.setObituarySponsorId(Integer.parseInt( (String) remembeance_byKey.get("obituarySponsorId")));
                  }

                  if ((String) remembeance_byKey.get("thanked") != null) {
                      remembrance.setThanked(Integer.parseInt( (String) remembeance_byKey.get("thanked")));
                  }
              }
              return  remembrance;
          } }

        // Reached for any unrecognized type, so the caller receives a list object in place of a
        // model and needs a class check before using feed entries.
        return new ArrayList<Object>();
    }

    /**
     * Builds the full Obituary for the detail view. obituaryId, countryId, languageId and the four
     * counters go through Integer.parseInt without guards, and parseInt throws on null, so a
     * missing one fails the whole parse and parseDetailObituariesResponse reports an error.
     * Communities, funerals and burials can also throw; only condolences and relatives are wrapped
     * so that their failure leaves just that part unset.
     */
    private static Object parseDetailObituary(HashMap item) {
        Obituary obituary =new Obituary();
        obituary.setId(Integer.parseInt( (String) item.get("obituaryId")));
        // These plain fields may be absent and are then stored as null; a cast fails only when a
        // value exists but is not a String.
        obituary.setFirstName((String) item.get("firstName"));
        obituary.setMiddleName((String) item.get("middleName"));
        obituary.setLastName((String) item.get("lastName"));
        obituary.setDeathDate((String) item.get("dateOfDeath"));
        obituary.setBirthDate((String) item.get("dateOfBirth"));
        obituary.setCategoryId((String) item.get("categoryId"));
        obituary.setImage((String) item.get("photo"));
        obituary.setGender((String) item.get("gender"));
        if(item.get("dateOfPublish")!=null){obituary.setDateOfPublish((String) item.get("dateOfPublish"));}
        if(item.get("contents")!=null){obituary.setNote((String) item.get("contents"));}
        // url is wrapped so that a non-String value is skipped instead of failing the whole
        // obituary.
        try{obituary.setUrl((String) item.get("url"));}catch (Exception ex){}

        obituary.setCountryId(Integer.parseInt((String) item.get("countryId")));
        obituary.setLanguageId(Integer.parseInt((String) item.get("languageId")));
        // Counters arrive as text, for example "5" becomes 5, while a missing counter fails the
        // whole parse.
        obituary.setCountCandles(Integer.parseInt((String) item.get("countCandles")));
        obituary.setCountFlowers(Integer.parseInt((String) item.get("countFlowers")));
        obituary.setCountMessages(Integer.parseInt((String) item.get("countMessages")));
        obituary.setCountTotal(Integer.parseInt((String) item.get("countTotal")));
        obituary.setDateOfExpiry((String) item.get("dateOfExpiry"));
        if(item.get("designation")!=null){obituary.setDesignation((String) item.get("designation"));}

        // Each community entry needs a numeric id, since parseCommunities parses it without a
        // guard, and one bad entry fails the whole obituary.
        if (item.get("communities") != null) {
            ArrayList<Community> communityList = new ArrayList<Community>();
            for (int i = 0; i < ((ArrayList) item.get("communities")).size(); i++) {
                Community community = (Community)parseCommunities((HashMap) ((ArrayList) item.get("communities")).get(i));
               // Duplicates are skipped through contains, which relies on Community.equals. The
               // first occurrence of each keeps its server order.
               if (!communityList.contains(community))
                    communityList.add(community);
            }
            obituary.setCommunityList(communityList);
        }
        if (item.get("funerals") != null) {
            // funerals is treated as a single map, not a list. An empty map is skipped, and a
            // value that is not a map throws out of this method.
            if (((HashMap)item.get("funerals")).size()>0)
            {
                HashMap funerals_item=new HashMap();
                funerals_item=(HashMap)item.get("funerals");
                if(funerals_item.get("funeralDate")!=null){obituary.setFuneralDate((String) funerals_item.get("funeralDate")); }
                if(funerals_item.get("funeralTime")!=null){obituary.setFuneralTime((String) funerals_item.get("funeralTime")); }
                if(funerals_item.get("place")!=null){obituary.setFuneralPlace((String) funerals_item.get("place")); }
                // The funeral's community id is stored as text, without the numeric check used for
                // community ids elsewhere.
                if(funerals_item.get("communityId")!=null){obituary.setFuneralCommunityId((String) funerals_item.get("communityId")); }
                try {
                    if (funerals_item.get("long") != null) {
                        obituary.setFuneralLongitude((String) funerals_item.get("long"));
                    }
                    if (funerals_item.get("lat") != null) {
                        obituary.setFuneralLatitude((String) funerals_item.get("lat"));
                    }
                } catch (Exception ex) {}
            }
        }
        // burials follows the same single-map pattern as funerals, without the community id.
        if (item.get("burials") != null) {
            if (((HashMap)item.get("burials")).size()>0)
            {
                HashMap burials_item=new HashMap();
                burials_item=(HashMap)item.get("burials");
                if(burials_item.get("burialDate")!=null){obituary.setBurialDate((String) burials_item.get("burialDate")); }
                if(burials_item.get("burialTime")!=null){obituary.setBurialTime((String) burials_item.get("burialTime")); }
                if(burials_item.get("place")!=null){obituary.setBurialPlace((String) burials_item.get("place")); }
                try {
                    if (burials_item.get("long") != null) {
                        obituary.setBurialLongitude((String) burials_item.get("long"));
                    }
                    if (burials_item.get("lat") != null) {
                        obituary.setBurialLatitude((String) burials_item.get("lat"));
                    }
                } catch (Exception ex) {}
            }
        }
        try{
            if (item.get("condolences") != null) {
                ArrayList<Condolence> condolencesList=new ArrayList<Condolence>();
                // A list is wrapped by org.json directly; any other value must be valid JSON
                // text. Any failure leaves the condolences list unset.
                JSONArray jArray =item.get("condolences") instanceof Collection ? new JSONArray((Collection) item.get("condolences")) : new JSONArray(String.valueOf(item.get("condolences")));
                for(int i=0;i<jArray.length();i++){
                    JSONObject jObject=jArray.getJSONObject(i);
                    Condolence condolence=new Condolence();
                    // getString throws when a key is absent, so these five keys are required for
                    // each condolence; lat and long below are the only optional ones.
                    condolence.setStartDate(jObject.getString("startDate"));
                    condolence.setEndDate(jObject.getString("endDate"));
                    condolence.setStartTime(jObject.getString("startTime"));
                    condolence.setEndTime(jObject.getString("endTime"));
                    condolence.setPlace(jObject.getString("place"));
                    try
                    {
                        // lat is set before long, so when lat exists but long does not, lat stays
                        // set and only the longitude is skipped.
                        condolence.setLat(jObject.getString("lat"));
                        condolence.setLongitude(jObject.getString("long"));
                    }
                    catch (Exception ex){}

                    // A condolence is kept when at least one of its five text fields is non-empty.
                    // Example: all five set to "" drops it, while place "Hall" with empty dates
                    // and times keeps it. Coordinates play no part in this test.
                    if(!condolence.getStartDate().toString().equals("")||!condolence.getEndDate().toString().equals("")
                            ||!condolence.getStartTime().toString().equals("")||!condolence.getEndTime().toString().equals("")||!condolence.getPlace().toString().equals("")){
                        condolencesList.add(condolence);
                    }
                }
                obituary.setCondolencesList(condolencesList);
            }
        }
        catch (Exception ex){

        }
        //parse relatives
        try {
            // parsRelatives returns a blank FamilyMember for an absent or non-map value, so the
            // family is set unless one of the relative values is not a String.
            obituary.setFamily(parsRelatives(item.get("relatives")));
        }
        catch (Exception ex)
        {

        }

        return  obituary;
    }

    /**
     * Maps a community summary. id must be numeric text, and membersCount, place and image must be
     * Strings or absent; otherwise the exception reaches the caller. Only the coordinates are
     * guarded. The name follows the same language rule as parseBroadcast.
     */
    private static Object parseCommunities(HashMap item) {
        Community community =new Community();
        community.setId(Integer.parseInt((String) item.get("id")));

        try {
            switch (UIApplication.languageIndex) {
                case 0:
                    if (!((String) item.get("name_en")).toString().equals("")) {
                        community.setCommunityName((String) item.get("name_en"));
                    } else {
                        community.setCommunityName((String) item.get("name"));
                    }
                    break;
                case 1:
                    if (!((String) item.get("name_fr")).toString().equals("")) {
                        community.setCommunityName((String) item.get("name_fr"));
                    } else {
                        community.setCommunityName((String) item.get("name"));
                    }
                    break;

                default:
                    community.setCommunityName((String) item.get("name"));
                    break;
            }
        }
        catch (Exception e){
            community.setCommunityName((String) item.get("name"));
        }



        community.setMemberNumber((String) item.get("membersCount"));
        community.setLocation((String) item.get("place"));
        community.setImage((String) item.get("image"));
        try {

            // longitude is set before latitude, so a bad long leaves both unset while a bad lat
            // leaves only the longitude.
            community.setLongitude((String) item.get("long"));
            community.setLatitude((String) item.get("lat"));
        }
        catch (Exception ex){

        }
        return  community;
    }

    /**
     * id and name are kept as Strings. A non-String id also skips the name, since both sit in one
     * try, and a half-filled Family is still returned.
     */
    private static Object parseFamilies(HashMap item) {
        Family family =new Family();
        try {
            family.setId((String) item.get("id"));
            family.setName((String) item.get("name"));
        }
        catch (Exception ex){
        }
        return  family;
    }
    /**
     * Copies the relative fields from a map; any input that is not a HashMap, including null,
     * gives a blank FamilyMember. Each present value must be a String, or ClassCastException
     * reaches the catch in parseDetailObituary.
     */
    private static FamilyMember parsRelatives(Object object) {
        FamilyMember familyMember=new FamilyMember();
        if(object instanceof HashMap){
            HashMap item_relative=(HashMap) object;
            if(item_relative.get("relatives")!=null){
                familyMember.setRelative((String)item_relative.get("relatives"));
            }
            if(item_relative.get("husband")!=null){
                familyMember.setHusbandName((String)item_relative.get("husband"));
            }
            if(item_relative.get("wife")!=null){
                familyMember.setWifeName((String)item_relative.get("wife"));
            }
            if(item_relative.get("father")!=null){
                familyMember.setFather((String)item_relative.get("father"));
            }
            if(item_relative.get("mother")!=null){
                familyMember.setMother((String)item_relative.get("mother"));
            }
            if(item_relative.get("children")!=null){
                familyMember.setChildren((String)item_relative.get("children"));
            }
            if(item_relative.get("sisters")!=null){
                familyMember.setSister((String)item_relative.get("sisters"));
            }
            if(item_relative.get("brothers")!=null){
                familyMember.setBrother((String)item_relative.get("brothers"));
            }
            return familyMember;
        }
        else{
            return new FamilyMember();
        }
    }
    /**
     * Same pattern as parseFamilies: id and name are text, and a bad id also skips the name but
     * still returns the City.
     */
    private static Object parseCities(HashMap item) {
        Cities city =new Cities();
        try {
            city.setId((String) item.get("id"));
            city.setName((String) item.get("name"));
        }
        catch (Exception ex){

        }
        return  city;
    }


    /**
     * On success the response holds an Obituary that carries only the payment URL and the new id
     * from data.
     */
    public static ServerDataResponse ParseCreateObituaryResponse(ResponseDictionary res) {
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        // Declared outside the loop, so across several maps the last data read wins, while a map
        // without data still returns the shared object.
        Obituary obituary=new Obituary();
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            if(!success&&item.get("data")!=null){
                try {
                    // String.valueOf turns a missing buyUrl into the text "null" rather than a
                    // null reference, so the URL is never null after this line.
                    obituary.setPaymentURL(String.valueOf(((HashMap)item.get("data")).get("buyUrl")));
                    // The id is parsed after the URL, so a non-numeric obituaryId leaves the URL
                    // set and the id at its default. The swallowed exception still lets the
                    // obituary be returned.
                    obituary.setId(Integer.parseInt(String.valueOf(((HashMap)item.get("data")).get("obituaryId"))));
                }
                catch (Exception ex){
                }
                result.setResponseObject(obituary);
            }
            else{
                result.setResponseObject(obituary);
            }
        }
        return result;
    }

    /**
     * Converts a list of map entries into Condolence objects, trying LinkedHashMap entries first
     * and Gson's LinkedTreeMap entries second. Each pass starts over from the first entry, so one
     * entry of the wrong kind discards everything built in that pass. If both passes fail, the
     * input list is returned as it is, so its elements need not be Condolence objects.
     */
    public static ArrayList<Condolence> parseLinkedHashMap(ArrayList arrayList) {
        try
        {
            ArrayList<Condolence> condolenceList=new ArrayList<Condolence>();

            for (int i=0;i<arrayList.size();i++)
            {
                Condolence condolence=new Condolence();
                LinkedHashMap condolence_obj=new LinkedHashMap();
                condolence_obj=(LinkedHashMap) arrayList.get(i);

                // Values are cast without null checks; missing keys become null fields, and only a
                // value that is not a String makes the pass fail.
                condolence.setPlace((String) condolence_obj.get("place"));
                condolence.setStartTime((String) condolence_obj.get("startTime"));
                condolence.setEndTime((String) condolence_obj.get("endTime"));
                condolence.setStartDate((String) condolence_obj.get("startDate"));
                condolence.setEndDate((String) condolence_obj.get("endDate"));
                condolence.setLat((String) condolence_obj.get("lat"));
                // The longitude key here is "longitude", while parseDetailObituary reads "long"
                // for the same Condolence field.
                condolence.setLongitude((String) condolence_obj.get("longitude"));
                condolenceList.add(condolence);
            }
            return condolenceList;
        }
        catch (Exception ex){

            // Retry with Gson's map type when the entries are not LinkedHashMaps
            try
            {
                ArrayList<Condolence> condolenceList=new ArrayList<Condolence>();

                for (int i=0;i<arrayList.size();i++)
                {
                    Condolence condolence=new Condolence();

                    LinkedTreeMap condolence_obj=new LinkedTreeMap();
                    condolence_obj=(LinkedTreeMap) arrayList.get(i);

                    condolence.setPlace((String) condolence_obj.get("place"));
                    condolence.setStartTime((String) condolence_obj.get("startTime"));
                    condolence.setEndTime((String) condolence_obj.get("endTime"));
                    condolence.setStartDate((String) condolence_obj.get("startDate"));
                    condolence.setEndDate((String) condolence_obj.get("endDate"));
                    condolence.setLat((String) condolence_obj.get("lat"));
                    condolence.setLongitude((String) condolence_obj.get("longitude"));
                    condolenceList.add(condolence);
                }
                return condolenceList;
            }
            catch (Exception ex1)
            {
                return arrayList;
            }

        }
    }

    /**
     * Expects data to be a list and parses only its first element as a detailed Memorial; any
     * further elements are ignored. An empty list, a data value that is not a list, or a parse
     * error leaves memorial at its prior value, a blank Memorial unless an earlier map succeeded.
     */
    public static ServerDataResponse parseDetailMemorialResponse(ResponseDictionary res) {
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        Memorial memorial=new Memorial();
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            if(!success&&item.get("data")!=null){
                try {
                    memorial= (Memorial) parseDetailMemorials((HashMap) ((ArrayList)item.get("data")).get(0));
                }
                catch (Exception ex){
                    result.setResponseObject(new Memorial());
                }
                result.setResponseObject(memorial);
            }
            else{
                result.setResponseObject(new Memorial());
                result.setResponseObject(memorial);
            }
        }
        return result;
    }

    /**
     * Here data is itself the list of memorials, not a map that holds one. Entries parsed before a
     * failure are kept, and the list is shared across maps until a map without data replaces it.
     */
    public static ServerDataResponse parseMemorialResponse(ResponseDictionary res) {

        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        ArrayList<Object> memorialsList=new ArrayList<>();
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            if(!success&&item.get("data")!=null){
                try {
                    for (int index=0;index<((ArrayList)item.get("data")).size();index++) {
                        memorialsList.add(parseMemorials((HashMap) ((ArrayList)item.get("data")).get(index)));
                    }
                }
                catch (Exception ex){
                }
                result.setResponseObject(memorialsList);
            }
            else{
                // A map without data starts a new empty list, which drops memorials collected from
                // earlier maps.
                memorialsList=new ArrayList<>();
                result.setResponseObject(memorialsList);
            }
        }

        return result;
    }
    /**
     * memorialId must be numeric text. type picks INDIVIDUAL or GROUP, and every other value falls
     * to FAMILY, but a missing type throws NullPointerException. The counters and creation date go
     * through String.valueOf, so the number 3 becomes "3" and a missing value becomes "null".
     */
    private static Memorial parseMemorials(HashMap memorial_obj) {
        Memorial memorial=new Memorial();

        memorial.setId(Integer.parseInt((String) memorial_obj.get("memorialId")));
        memorial.setFirstName((String) memorial_obj.get("firstName"));
        memorial.setLastName((String) memorial_obj.get("lastName"));
        memorial.setMiddleName((String) memorial_obj.get("middleName"));
        if(((String)memorial_obj.get("type")).equals("individual")){
            memorial.setMemorialType(Memorial.MemorialType.INDIVIDUAL);
        }else if(((String)memorial_obj.get("type")).equals("group")){
            memorial.setMemorialType(Memorial.MemorialType.GROUP);
        } else{
            memorial.setMemorialType(Memorial.MemorialType.FAMILY);
        }

        memorial.setDateOfDeath((String) memorial_obj.get("dateOfDeath"));
        memorial.setCountCandles(String.valueOf(memorial_obj.get("countCandles")));
        memorial.setCountFlowers(String.valueOf(memorial_obj.get("countFlowers")));
        memorial.setCountMessages(String.valueOf(memorial_obj.get("countMessages")));
        memorial.setDateOfCreation(String.valueOf(memorial_obj.get("creationDate")));
        memorial.setImage((String) memorial_obj.get("image"));
        memorial.setUrl((String) memorial_obj.get("url"));
        return memorial;
    }

    /**
     * Starts with the same fields as parseMemorials and adds birth date, sponsor, privacy,
     * biography, obituary id and five nested sections. Each nested section has its own try, so a
     * bad photos list does not stop the guestbook or members from loading; a failed section is
     * simply left unset.
     */
    private static Memorial parseDetailMemorials(HashMap memorial_obj) {
        Memorial memorial=new Memorial();

        memorial.setId(Integer.parseInt((String) memorial_obj.get("memorialId")));
        memorial.setFirstName((String) memorial_obj.get("firstName"));
        memorial.setLastName((String) memorial_obj.get("lastName"));
        memorial.setMiddleName((String) memorial_obj.get("middleName"));
        if(((String)memorial_obj.get("type")).equals("individual")){
            memorial.setMemorialType(Memorial.MemorialType.INDIVIDUAL);
        }else if(((String)memorial_obj.get("type")).equals("group")){
            memorial.setMemorialType(Memorial.MemorialType.GROUP);
        } else{
            memorial.setMemorialType(Memorial.MemorialType.FAMILY);
        }
        memorial.setUrl((String) memorial_obj.get("url"));
        memorial.setDateOfDeath((String) memorial_obj.get("dateOfDeath"));
        memorial.setCountCandles(String.valueOf(memorial_obj.get("countCandles")));
        memorial.setCountFlowers(String.valueOf(memorial_obj.get("countFlowers")));
        memorial.setCountMessages(String.valueOf(memorial_obj.get("countMessages")));
        memorial.setDateOfCreation(String.valueOf(memorial_obj.get("creationDate")));
        memorial.setImage((String) memorial_obj.get("image"));
        memorial.setDateOfBirth((String) memorial_obj.get("dateOfBirth"));
        try{memorial.setSponsorId((String) memorial_obj.get("sponsorId"));}catch (Exception ex){}
        try{memorial.setPrivacy((String) memorial_obj.get("privacy"));}catch (Exception ex){}
        // biography has no guard, so a non-String value fails the whole memorial and
        // parseDetailMemorialResponse keeps its earlier memorial.
        memorial.setBiographyAndFootprints((String) memorial_obj.get("biography"));
        // obituaryId is kept as text, and a missing one is stored as "null".
        memorial.setObituaryId(String.valueOf(memorial_obj.get("obituaryId")));

        try{memorial.setImageList(getPhotos((ArrayList<HashMap>)memorial_obj.get("photos")));}catch (Exception ex){}
        try{memorial.setRemembrances(getRemembrances((ArrayList<HashMap>)memorial_obj.get("guestbook")));}catch (Exception ex){}
        try{memorial.setDepartedList(getDepartedPeople((ArrayList<HashMap>)memorial_obj.get("members")));}catch (Exception ex){}
        try {
            memorial.setRelatedCommunity(getRelatedCommunities((ArrayList<HashMap>)memorial_obj.get("relatedCommunities")));
        }
        catch (Exception ex){

        }
        try{
            // realGrave is a single map parsed like a community summary, so it needs a numeric id
            // or it is skipped.
            memorial.setRealGrave((Community) parseCommunities((HashMap) memorial_obj.get("realGrave")));
        }
        catch (Exception ex){

        }
        return memorial;
    }
    /**
     * One bad entry throws out of the loop, and parseDetailMemorials then leaves all related
     * communities unset, not just that entry.
     */
    private static ArrayList<Community> getRelatedCommunities(ArrayList<HashMap> relatedCommunities) {
        ArrayList<Community> communityList=new ArrayList<Community>();
        for(int i=0;i<relatedCommunities.size();i++){
            communityList.add( (Community) parseCommunities(relatedCommunities.get(i)));
        }
        return communityList;
    }
    /**
     * Builds light Memorial entries for a memorial's members. id is required through
     * Integer.valueOf, which throws on null or non-numeric text and fails the whole members
     * section. The name, date and image fields use String.valueOf, so absent ones read "null".
     */
    private static ArrayList<Memorial> getDepartedPeople(ArrayList<HashMap> members) {
        ArrayList<Memorial> membersList=new ArrayList<Memorial>();
        for(int i=0;i<members.size();i++){
            HashMap memember_obj=new HashMap();
            memember_obj=members.get(i);
            Memorial memorial=new Memorial();
            memorial.setId(Integer.valueOf((String) memember_obj.get("id")));
            memorial.setFirstName(String.valueOf(memember_obj.get("firstName")));
            memorial.setMiddleName(String.valueOf(memember_obj.get("middleName")));
            memorial.setLastName(String.valueOf(memember_obj.get("lastName")));
            memorial.setDateOfDeath(String.valueOf(memember_obj.get("dateOfDeath")));
            memorial.setImage(String.valueOf(memember_obj.get("image")));
            try{
                memorial.setCountCandles(String.valueOf(memember_obj.get("countCandles")));
                memorial.setCountFlowers(String.valueOf(memember_obj.get("countFlowers")));
                memorial.setCountMessages(String.valueOf(memember_obj.get("countMessages")));

            }catch (Exception ex){}
            try {
                // A missing relatedCommunities list throws NullPointerException here. The catch
                // absorbs it, so the member is still added, without a community.
                if(((ArrayList<HashMap>) memember_obj.get("relatedCommunities")).size()>0){
                Community community=new Community();
                // Only the first related community is attached, and its chosen name is copied onto
                // the member as communityName.
                community= (Community) parseCommunities((HashMap) ((ArrayList<HashMap>) memember_obj.get("relatedCommunities")).get(0));
                memorial.setCommunity(community);
                memorial.setCommunityName(community.getCommunityName());
            }
            }
            catch (Exception ex){

            }
            membersList.add(memorial);
        }
        return membersList;
    }

    /**
     * Copies the three image sizes for each photo. A null list throws on size, and
     * parseDetailMemorials then leaves the image list unset.
     */
    private static ArrayList<Photo> getPhotos(ArrayList<HashMap> remembrance_objects) {
        ArrayList<Photo> photoList=new ArrayList<Photo>();
        for(int i=0;i<remembrance_objects.size();i++){
            Photo photo=new Photo();
            photo.setHighres((String) remembrance_objects.get(i).get("highres"));
            photo.setLarge((String) remembrance_objects.get(i).get("large"));
            photo.setThumbnail((String) remembrance_objects.get(i).get("thumbnail"));
            photoList.add(photo);
        }
        return photoList;
    }

    /**
     * Guestbook entries carry no type, so the Remembrance type stays at its default; only name,
     * photo, message and timestamp are copied.
     */
    private static ArrayList<Remembrance> getRemembrances(ArrayList<HashMap> remembrance_objects) {
        ArrayList<Remembrance> remembranceList=new ArrayList<Remembrance>();
        for(int i=0;i<remembrance_objects.size();i++){
            HashMap remembeance_byKey=new HashMap();
            remembeance_byKey=remembrance_objects.get(i);
            Remembrance remembrance=new Remembrance();
            remembrance.setUserFullName((String) remembeance_byKey.get("userName"));
            remembrance.setUserImageUrl((String) remembeance_byKey.get("userPhoto"));
            remembrance.setMessage((String) remembeance_byKey.get("message"));
            remembrance.setSubmitDate((String) remembeance_byKey.get("timestamp"));
            remembranceList.add(remembrance);
        }
        return remembranceList;
    }

    /**
     * Reads data.memorials into Memorial summaries. Entries parsed before a failure are kept, and
     * a reply without data gets a new empty list.
     */
    public static ServerDataResponse parseSearchMemorial(ResponseDictionary res) {
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                if (success) {
                    result.setErrorMessage((String) item.get("message"));
                    return result;
                }
            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
            ArrayList<Object> feedArrayList=new ArrayList<>();
            if(!success&&item.get("data")!=null){
                try {
                    for (int i=0;i<((ArrayList<HashMap>)((HashMap)item.get("data")).get("memorials")).size();i++){
                        feedArrayList.add(parseMemorials((HashMap)((ArrayList<HashMap>)((HashMap)item.get("data")).get("memorials")).get(i)));
                    }
                }
                catch (Exception ex){

                }
                result.setResponseObject(feedArrayList);
            }
            else{
                result.setResponseObject(new ArrayList<>());
            }
        }
        return result;
    }

    /**
     * Returns after the first map whatever its flag, and copies message on success as well as on
     * error. A flag that is not a Boolean gives a fresh response.
     */
    public static ServerDataResponse parseForgotPasswordResponse(ResponseDictionary res) {
        if(res==null)
            return new ServerDataResponse();
        ServerDataResponse result=new ServerDataResponse();
        Boolean success=true;
        for (HashMap<Object, Object> item :res){
            try {
                success = (Boolean) item.get("error");
                result.setError(success);
                    result.setErrorMessage((String) item.get("message"));
                    return result;

            }
            catch (Exception ex)
            {
                return new ServerDataResponse();
            }
        }
        // Reached only for an empty reply, which gets a fresh response rather than result.
        return new ServerDataResponse();
    }
}
