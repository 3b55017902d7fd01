/*
 * Builds and sends the app's server calls for obituaries, communities, memorials, feeds, friends,
 * broadcasts and payments. Most public methods build a GET URL from a fixed action string plus
 * query parameters. They fill a RequestDescriptor for JSON with direct remote requests, attach the
 * caller's RemoteResourceHandler and pass it to the inherited requestData. Creating or editing an
 * obituary and saving a memorial instead build a multipart form on a new thread, then report back
 * by posting Message objects to the UIInvocation handler, with arg1 1 for success and 0 for
 * failure. The joined-community and saved-obituary lists are static, so every instance shares
 * them.
 */
package me.zentalix.kholood.Managers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.zentalix.datamanager.DataObjects.Descriptors.RequestDescriptor;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;
import com.zentalix.datamanager.DataObjects.ResponseDictionary;
import com.zentalix.datamanager.Manager;
import com.zentalix.datamanager.Parser.JsonConverter;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Condolence;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.Tools.MultipartUtility;
import me.zentalix.kholood.UIApplication;

import org.json.JSONArray;

/**
 * Extends the library Manager and uses its requestData and its request defaults. The fields hold
 * one endpoint each, plus the handler that receives the results of the multipart posts.
 */
public class DataManager extends Manager {
    /**
     * Static, so one list is shared by every DataManager for as long as the class is loaded.
     * getJoinedCommunity returns this same list object.
     */
    public static ArrayList joinedCommunity = new ArrayList();
    /**
     * Shared in the same way as joinedCommunity and returned as is by getSavedObituary.
     */
    public static ArrayList savedObituary = new ArrayList();
    /**
     * Root that every endpoint below is joined onto. The literal passed in ends with a slash, and
     * the action paths are appended with no separator of their own.
     */
    public final static String BASE_URL = Configuration.serverUrl("https://api.obituary-portal.example/");
    /**
     * Each endpoint already carries its action as the first query parameter, so methods add
     * further parameters with a leading '&'. For example, page 2 gives
     * ...action=recentObituaries&page=2.
     */
    private String RecentObituaries_URL = BASE_URL + "en-lb/v2/api?action=recentObituaries";
    private String DetailObituaries_URL = BASE_URL + "en-lb/v2/api?action=viewObituary";
    private String DetailCommunity_URL = BASE_URL + "en-lb/v2/api?action=viewCommunity";
    private String NearbyCommunities_URL = BASE_URL + "en-lb/v2/api?action=nearbyCommunities";
    private String JoinCommunity_URL = BASE_URL + "en-lb/v2/api?action=joinCommunity";
    private String LeaveCommunity_URL = BASE_URL + "en-lb/v2/api?action=leaveCommunity";
    private String FindCommunity_URL = BASE_URL + "en-lb/v2/api?action=findCommunity";
    private String GetCities_URL = BASE_URL + "en-lb/v2/api?action=getCities";
    private String GetFamilies_URL = BASE_URL + "en-lb/v2/api?action=getFamilies";
    private String MyCommunity_URL = BASE_URL + "en-lb/v2/api?action=myCommunities";
    private String MyGroups_URL = BASE_URL + "en-lb/v2/api?action=myGroups";
    /**
     * Target of the multipart post built by requestMultipart for createObituary, not of a GET
     * request.
     */
    private String SubmitObituary_URL = BASE_URL + "en-lb/v2/api?action=submitObituary";
    /**
     * Used only by editObituary, which posts the same form as a new obituary but with obituaryId
     * included.
     */
    private String EditObituary_URL = BASE_URL+"en-lb/v2/api?action=edit_obituary";
    private String GetObituaryItems_URL = BASE_URL + "en-lb/v2/api?action=getObituaryItems";
    private String AddObituaryItem_URL = BASE_URL + "en-lb/v2/api?action=addObituaryItem";
    private String SuggestCommunity_URL = BASE_URL + "en-lb/v2/api?action=suggestCommunity";
    private String GetFeed_URL = BASE_URL + "en-lb/v2/api?action=getFeed";
    /**
     * Queried by SearchObituary with an encoded term and a page number.
     */
    private String SearchObituaries_URL = BASE_URL + "en-lb/v2/api?action=searchObituaries";
    private String SendBroadCast_URL = BASE_URL +"en-lb/v2/api?action=sendBroadcast";
    private String GetCountries_URL = BASE_URL + "en-lb/v2/api?action=getCountries";
    private String SearchCommunities_URL = BASE_URL + "en-lb/v2/api?action=searchCommunities";
    private String MySentBroadcast_URL = BASE_URL + "en-lb/v2/api?action=myBroadcasts";
    private String Friend_URL = BASE_URL + "en-lb/v2/api?action=myFriends";
    private String RemoveFriend_URL = BASE_URL + "en-lb/v2/api?action=removeFriend";
    private String Thank_You_URL = BASE_URL + "en-lb/v2/api?action=sayThankYou";
    private String ContactUs_URL = BASE_URL + "en-lb/v2/api?action=contactUs";
    /**
     * Shared by GetMyActivity and GetMyCreatedObituariesAndCommemoration. The latter appends its
     * filter text directly after the action.
     */
    private String MyActivityURL = BASE_URL + "en-lb/v2/api?action=myActivity";
    private String Obituary_Price_URL = BASE_URL + "en-lb/v2/api?action=checkObituaryPrice";
    private String SimilarCommunity_URL = BASE_URL + "en-lb/v2/api?action=similarCommunities";
    /**
     * Queried by GetPayment with an id and the user's token.
     */
    private String Obituary_Payment_status = BASE_URL + "en-lb/v2/api?action=buy_check";
    private String ForwardNotification_URL = BASE_URL + "en-lb/v2/api?action=forwardNotification";
    private String LatestCommunities_URL = BASE_URL + "en-lb/v2/api?action=latestCommunities";
    private String ForgotPassword_URL = BASE_URL + "en-lb/v2/api?action=forgot_password";
    /**
     * Queried by Search, which sends only an encoded term and a page.
     */
    private String Search_URL = BASE_URL + "en-lb/v2/api?action=search";


    //memorial
    private String Detail_Memorial_URL = BASE_URL + "/en-lb/v2/api?action=viewMemorial";
    /**
     * Used by AddMemorialItem, which mirrors AddObituaryItem but sends memorialId.
     */
    private String AddMemorialItem_URL = BASE_URL + "en-lb/v2/api?action=addMemorialItem";
    private String Memorial_URL = BASE_URL + "en-lb/v2/api?action=memorials";
    private String Memorial_Item_URL = BASE_URL + "en-lb/v2/api?action=getMemorialItems";
    /**
     * Target of the multipart post built by requestMemorialMultipart for createMemorial.
     */
    private String SubmitMemorial_URL = BASE_URL + "en-lb/v2/api?action=saveMemorial";
    /**
     * Used by both SearchMemorial and AddDepartedPeopleMemorial; the latter also adds a type
     * parameter.
     */
    private String SearchMemorial_URL = BASE_URL + "en-lb/v2/api?action=searchMemorials";

    /**
     * Receives the result Messages from the threads started by createObituary, editObituary and
     * createMemorial. It is checked each time a message is about to be sent, so it must be
     * assigned before those replies arrive; while it is null, results are dropped.
     */
    public Handler UIInvocation = null;
    /**
     * Context passed to the constructor, stored here as well as handed to super.
     */
    Context mContext;
    /**
     * Read as the isPublish argument by createObituary and createMemorial. It starts false, and no
     * method in this class assigns it.
     */
    private boolean isPublished = false;

    /**
     * Gives the context to the base Manager, registers a listener with empty callbacks, then
     * applies the default request options through config.
     */
    public DataManager(Context context) {
        super(context);
        mContext = context;

        // Both callbacks do nothing. Each request method attaches its own RemoteResourceHandler to
        // its descriptor with setExtendedHandler instead.
        setManagerListener(new ManagerListener() {
            @Override
            public void DidReceiveData(ResponseDescriptor response) {

            }

            @Override
            public void DidFail(ResponseDescriptor error) {

            }
        });

        config();
    }


    /**
     * Sets manager-wide defaults: direct remote requests, caching allowed, and GET. Each request
     * method below still sets its own option, cache flag and method on its descriptor.
     */
    void config() {
        setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        setAllowCache(true);
        setRequestMethod(Manager.RequestMethod.Get);

    }

    /**
     * Returns the static shared list itself, so changes made through it are seen by every
     * instance.
     */
    public ArrayList getJoinedCommunity() {
        return joinedCommunity;
    }

    /**
     * Returns the static savedObituary list itself, not a copy, so callers share it with every
     * instance.
     */
    public ArrayList getSavedObituary() {
        return savedObituary;
    }

    /**
     * Fetches one page of recent obituaries; page 3 yields ...action=recentObituaries&page=3. Like
     * every GET helper here, it returns whatever int the base requestData returns for the
     * descriptor.
     */
    public int GetRecentObituaries(RemoteResourceHandler extendedDelegate ,int page){
        // Each GET helper takes the same steps in order: a fresh descriptor, the full URI, the
        // JSON data type, a cache flag, the direct remote option, GET, the caller's handler, and
        // then requestData.
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(RecentObituaries_URL+"&page="+String.valueOf(page)));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        // Ties the caller's handler to this request alone; the manager-wide listener set in the
        // constructor does nothing with the reply.
        descriptor.setExtendedHandler(extendedDelegate);
        // Every GET helper in this class passes the same second argument, 10, to requestData.
        return super.requestData(descriptor, 10);
    }

    /**
     * List overload. The text returned by Configuration.getCommunityIds is appended straight after
     * the action with no '&' added here, followed by the token.
     */
    public int GetSimilarCommunities(RemoteResourceHandler extendedDelegate ,ArrayList communityIds ,String token ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(SimilarCommunity_URL+Configuration.getCommunityIds(communityIds)+"&token="+token));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Single-id overload: sends communityId and token as plain, unencoded query values.
     */
    public int GetSimilarCommunities(RemoteResourceHandler extendedDelegate ,String communityId ,String token ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(SimilarCommunity_URL+"&communityId="+communityId+"&token="+token));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Requests the latest communities. The URL carries no parameters beyond the action, so no user
     * token is sent.
     */
    public int GetLatestCommunities(RemoteResourceHandler extendedDelegate ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(LatestCommunities_URL));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Adds the token only when userInfo reports itself authorized, so anonymous users fetch the
     * obituary by id alone. userInfo must not be null, since isAuthorized is called on it.
     */
    public int GetDetailObituaries(RemoteResourceHandler extendedDelegate,LocalUserInfo userInfo ,String obituaryId ){
        RequestDescriptor descriptor = new RequestDescriptor();
        if (userInfo.isAuthorized()){
            descriptor.setUri(Uri.parse(DetailObituaries_URL+"&obituaryId="+obituaryId+"&token="+userInfo.getToken()));
        }
        else {
            descriptor.setUri(Uri.parse(DetailObituaries_URL + "&obituaryId=" + obituaryId));
        }
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * The token is sent only when it is non-empty. With an empty token, community 12 and language
     * 1, the URL ends in &communityId=12&language=1. A null token throws at isEmpty.
     */
    public int GetDetailCommunity(RemoteResourceHandler extendedDelegate,String token ,int communityId ,int language ){
        RequestDescriptor descriptor = new RequestDescriptor();
        if (!token.isEmpty()){
            descriptor.setUri(Uri.parse(DetailCommunity_URL+"&communityId="+String.valueOf(communityId)+"&token="+token+"&language="+String.valueOf(language)));
        }
        else {
            descriptor.setUri(Uri.parse(DetailCommunity_URL+"&communityId="+String.valueOf(communityId)+"&language="+String.valueOf(language)));
        }
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Uses the same location rules as the three-argument GetNearbyCommunities. Every variant also
     * asks for the city, church and mosque types through repeated type[] parameters.
     */
    public int GetFuneralNearbyCommunities(RemoteResourceHandler extendedDelegate,int cityId ,double Long ,double Lat ){
        RequestDescriptor descriptor = new RequestDescriptor();
        // Coordinates are used only when both are non-zero. With Lat 33.8 and Long 0, the call
        // falls through to the city checks.
        if (Long!=0&&Lat!=0) {
            descriptor.setUri(Uri.parse(NearbyCommunities_URL + "&lat=" + String.valueOf(Lat) + "&long=" + String.valueOf(Long)+"&type[]=city&type[]=church&type[]=mosque"));
        }
        else {
            // A cityId of -1 means no city is given, so the request sends lat=0&long=0 with the
            // type filters.
            if (cityId == -1) {
                descriptor.setUri(Uri.parse(NearbyCommunities_URL + "&lat=0&long=0"+"&type[]=city&type[]=church&type[]=mosque"));
            }
            else {
                descriptor.setUri(Uri.parse(NearbyCommunities_URL + "&cityId=" + String.valueOf(cityId)+"&type[]=city&type[]=church&type[]=mosque"));
            }
        }
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Always sends the coordinates, even when they are zero, and adds no type filter. The doubles
     * are concatenated directly, so 35.5 becomes the text 35.5.
     */
    public int GetNearbyCommunities(RemoteResourceHandler extendedDelegate,double Long ,double Lat ){
        RequestDescriptor descriptor = new RequestDescriptor();

        descriptor.setUri(Uri.parse(NearbyCommunities_URL+"&lat="+Lat+"&long="+Long));

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }



    /**
     * Picks one of three URLs: coordinates when both are non-zero; otherwise lat=0&long=0 when
     * cityId is -1; otherwise the cityId. For cityId 7 and zero coordinates, the URL ends in
     * &cityId=7.
     */
    public int GetNearbyCommunities(RemoteResourceHandler extendedDelegate,int cityId ,double Long ,double Lat ){
        RequestDescriptor descriptor = new RequestDescriptor();
        if (Long!=0&&Lat!=0) {
            descriptor.setUri(Uri.parse(NearbyCommunities_URL + "&lat=" + String.valueOf(Lat) + "&long=" + String.valueOf(Long)));
        }
        else {
            if (cityId == -1) {
                descriptor.setUri(Uri.parse(NearbyCommunities_URL + "&lat=0&long=0"));
            }
            else {
                descriptor.setUri(Uri.parse(NearbyCommunities_URL + "&cityId=" + String.valueOf(cityId)));
            }
        }
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }




    /**
     * Searches communities by name within a country, one page at a time. The name is URL-encoded
     * as UTF-8, while page is appended as given.
     */
    public int GetCountrySearchCommunities(RemoteResourceHandler extendedDelegate,String name,String countryId ,String page){

        RequestDescriptor descriptor = new RequestDescriptor();
        try {

            // A countryId of exactly "[]" is treated as no country and sent as an empty value. Any
            // other text, such as 5, goes in unencoded.
            String region = countryId.toString().equals("[]")?"":countryId;
            descriptor.setUri(Uri.parse(SearchCommunities_URL + "&name=" + URLEncoder.encode(name,"UTF-8") +"&countryId="+region+"&page="+page));
        } catch (UnsupportedEncodingException e) {
        }

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }


    /**
     * Joins the given community for the user identified by the token. The id and token are
     * appended as plain text.
     */
    public int JoinCommunity(RemoteResourceHandler extendedDelegate,String token ,int communityId ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(JoinCommunity_URL+"&communityId="+communityId+"&token="+token));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Requests the country list; the URL carries only the action.
     */
    public int GetCountry(RemoteResourceHandler extendedDelegate,LocalUserInfo localUserInfo){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(GetCountries_URL));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Leaves a community. It has the same shape as JoinCommunity but uses the leave action.
     */
    public int LeaveCommunity(RemoteResourceHandler extendedDelegate,String token ,int communityId ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(LeaveCommunity_URL+"&communityId="+String.valueOf(communityId)+"&token="+token));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Sends the three ids as given, without encoding. Through string concatenation, a null id
     * becomes the text null.
     */
    public int FindCommunity(RemoteResourceHandler extendedDelegate,String homeTownId , String residenceId,String familyId){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(FindCommunity_URL+"&homeTownId="+homeTownId+"&residenceId="+residenceId+"&familyId="+familyId));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }


    /**
     * Forwards a notification to a friend. notificationId, friendId and token are all appended
     * unencoded.
     */
    public int  ForwardNotification(RemoteResourceHandler extendedDelegate,String notificationId , String friendId,String token){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(ForwardNotification_URL+"&notificationId="+notificationId+"&friendId="+friendId+"&token="+token));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * One of only two requests in this class that allow caching; the other is GetFamilies. The URL
     * carries only the action.
     */
    public int GetCities(RemoteResourceHandler extendedDelegate,String country_id ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(GetCities_URL));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(true);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Coordinate overload. It passes longitude and latitude as text in the caller's own format,
     * and does not cache.
     */
    public int GetCities(RemoteResourceHandler extendedDelegate,String longitude ,String latitude){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(GetCities_URL+"&long="+longitude+"&lat="+latitude));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Requests the families list with caching allowed, like the first GetCities overload. The URL
     * carries only the action.
     */
    public int GetFamilies(RemoteResourceHandler extendedDelegate,String country_id ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(GetFamilies_URL));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(true);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Lists the communities of the user identified by the token.
     */
    public int GetMyCommunity(RemoteResourceHandler extendedDelegate,String token ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(MyCommunity_URL+"&token="+token));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }


    /**
     * Lists the user's groups, taking the token from the LocalUserInfo, which must not be null.
     */
    public int GetMyGroups(RemoteResourceHandler extendedDelegate,LocalUserInfo info ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(MyGroups_URL+"&token="+info.getToken()));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }


    /**
     * Pages through the user's friends, sending the token from LocalUserInfo and the page number.
     */
    public int GetMyFriends(RemoteResourceHandler extendedDelegate,LocalUserInfo info,int page){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(Friend_URL+"&token="+info.getToken()+"&page="+String.valueOf(page)));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }




    /**
     * The search term is URL-encoded as UTF-8, so a term with a space, such as "two words", is
     * sent as two+words.
     */
    public int SearchObituary(RemoteResourceHandler extendedDelegate,String term ,int page){
        RequestDescriptor descriptor = new RequestDescriptor();
        try {
            descriptor.setUri(Uri.parse(SearchObituaries_URL + "&term=" + URLEncoder.encode(term, "UTF-8") + "&page=" + String.valueOf(page)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Same as SearchObituary but against the memorial search action.
     */
    public int SearchMemorial(RemoteResourceHandler extendedDelegate,String term ,int page){
        RequestDescriptor descriptor = new RequestDescriptor();
        try {
            descriptor.setUri(Uri.parse(SearchMemorial_URL + "&term=" + URLEncoder.encode(term, "UTF-8") + "&page=" + String.valueOf(page)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Queries the memorial search endpoint. It places the type parameter, unencoded, between the
     * encoded term and the page.
     */
    public int AddDepartedPeopleMemorial(RemoteResourceHandler extendedDelegate,String term ,int page,String type){
        RequestDescriptor descriptor = new RequestDescriptor();
        try {
            descriptor.setUri(Uri.parse(SearchMemorial_URL + "&term=" + URLEncoder.encode(term, "UTF-8") + "&type="+type+"&page=" + String.valueOf(page)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }


    /**
     * Gson turns both id lists into JSON arrays, so a list of "3" and "8" appears in the URL as
     * the literal text ["3","8"]. Only the message is URL-encoded.
     */
    public int SendBroadCast(RemoteResourceHandler extendedDelegate,ArrayList<String> secondaryCommunity,ArrayList communityId,LocalUserInfo localUserInfo,String message){
        RequestDescriptor descriptor = new RequestDescriptor();
        try {
            String secondaryCommunityId = new Gson().toJson(secondaryCommunity);
            String CommunityId = new Gson().toJson(communityId);
            descriptor.setUri(Uri.parse(SendBroadCast_URL + "&token=" + localUserInfo.getToken()+ "&message="+URLEncoder.encode(message, "UTF-8")+"&communityId="+CommunityId +"&secondaryCommunities="+secondaryCommunityId));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Fetches the items attached to one obituary, sending the user's token and the obituary id.
     */
    public int GetObituaryItem(RemoteResourceHandler extendedDelegate ,LocalUserInfo localUserInfo ,int obituaryId ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(GetObituaryItems_URL+"&token="+localUserInfo.getToken()+"&obituaryId="+String.valueOf(obituaryId)));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Only itemId 58 includes the message, URL-encoded. Every other item id sends just the token,
     * obituaryId and itemId, so message is not read for them.
     */
    public int AddObituaryItem(RemoteResourceHandler extendedDelegate , LocalUserInfo localUserInfo ,int obituaryId ,int itemId,String message){
        RequestDescriptor descriptor = new RequestDescriptor();
        if (itemId==58){
            try {
                descriptor.setUri(Uri.parse(AddObituaryItem_URL +"&token="+localUserInfo.getToken()+ "&obituaryId="+String.valueOf(obituaryId)+"&itemId="+String.valueOf(itemId)+"&message="+URLEncoder.encode(message,"UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else {
            descriptor.setUri(Uri.parse(AddObituaryItem_URL +"&token="+localUserInfo.getToken()+ "&obituaryId="+String.valueOf(obituaryId)+"&itemId="+String.valueOf(itemId)));
        }

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Mirrors AddObituaryItem for memorials: again, only itemId 58 carries the encoded message.
     */
    public int AddMemorialItem(RemoteResourceHandler extendedDelegate , LocalUserInfo localUserInfo ,int memorialId ,int itemId,String message){
        RequestDescriptor descriptor = new RequestDescriptor();
        if (itemId==58){
            try {
                descriptor.setUri(Uri.parse(AddMemorialItem_URL +"&token="+localUserInfo.getToken()+ "&memorialId="+String.valueOf(memorialId)+"&itemId="+String.valueOf(itemId)+"&message="+URLEncoder.encode(message,"UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else {
            descriptor.setUri(Uri.parse(AddMemorialItem_URL +"&token="+localUserInfo.getToken()+ "&memorialId="+String.valueOf(memorialId)+"&itemId="+String.valueOf(itemId)));
        }

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * All four user-entered fields are URL-encoded as UTF-8. username and telephone go out as
     * userName and userPhone, and address as location.
     */
    public int SuggestCommunity(RemoteResourceHandler extendedDelegate ,LocalUserInfo localUserInfo ,String username ,String telephone ,String name,String address){
        RequestDescriptor descriptor = new RequestDescriptor();
        try {
            descriptor.setUri(Uri.parse(SuggestCommunity_URL +"&token="+localUserInfo.getToken()+ "&userName="+URLEncoder.encode(username,"UTF-8")+"&userPhone="+URLEncoder.encode(telephone,"UTF-8")+"&name="+URLEncoder.encode(name,"UTF-8")+"&location="+URLEncoder.encode(address,"UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }
    /**
     * Pages through the user's feed. filter is sent as the type parameter, without encoding.
     */
    public int GetFeed(RemoteResourceHandler extendedDelegate ,LocalUserInfo localUserInfo,String filter,int page ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(GetFeed_URL +"&token="+localUserInfo.getToken()+ "&type="+filter+"&page="+String.valueOf(page)));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Extends GetFeed with communityId, countryId and date, each URL-encoded. None of them may be
     * null, since URLEncoder.encode throws on null.
     */
    public int GetFilteredFeed(RemoteResourceHandler extendedDelegate ,LocalUserInfo localUserInfo,String filter,int page,String communityId,String date,String countryId ){
        RequestDescriptor descriptor = new RequestDescriptor();
        try {
            descriptor.setUri(Uri.parse(GetFeed_URL + "&token=" + localUserInfo.getToken() + "&type=" + filter + "&page=" + String.valueOf(page)+"&communityId="+ URLEncoder.encode(communityId, "UTF-8")+"&countryId="+URLEncoder.encode(countryId, "UTF-8")+"&date="+ URLEncoder.encode(date, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Posts the obituary as a multipart form on a new thread, so the call returns at once. The
     * outcome arrives later as one or more Messages on UIInvocation.
     */
    public void createObituary(LocalUserInfo userInfo, final Obituary newObituary) {
        final String url = SubmitObituary_URL;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // isPublished is read when the thread runs, not when this method is called.
                List<String> response = requestMultipart(url, newObituary, userInfo,isPublished);
                // A null list means requestMultipart hit an IOException. Only the first element of
                // the returned list is parsed.
                if (response != null && response.get(0) != null) {
                    String res = response.get(0);
                    try {
                        Message message;
                        if (res != null) {
                            ResponseDictionary responseObj = null;
                            // The reply is parsed into a ResponseDictionary and iterated as a
                            // sequence of maps. One Message is sent per entry, so a reply with
                            // several entries produces several Messages.
                            responseObj = JsonConverter.Parse(res);
                            for (HashMap<Object, Object> obj :
                                    responseObj) {
                                // The cast unboxes the error value. If the key is missing or is
                                // not a Boolean, the exception lands in the catch below and the
                                // generic failure text is sent.
                                boolean hasError = (boolean) (obj.get("error"));

                                if (hasError) {
                                    if (UIInvocation != null) {
                                        message = new Message();
                                        // arg1 0 marks failure, and obj carries the server's
                                        // message for this entry.
                                        message.arg1 = 0;
                                        message.obj = obj.get("message");
                                        UIInvocation.sendMessage(message);
                                    }

                                } else {
                                    if (UIInvocation != null) {
                                        message = new Message();
                                        // arg1 1 marks success, and obj carries the whole parsed
                                        // dictionary, not only this entry.
                                        message.arg1 = 1;
                                        message.obj = responseObj;
                                        UIInvocation.sendMessage(message);
                                    }
                                }

                            }
                        } else {
                            if (UIInvocation != null) {
                                message = new Message();
                                message.arg1 = 0;
                                message.obj = "An error occurred, please try again later";
                                UIInvocation.sendMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or cast failure is reported with the same fixed failure text
                        // that a missing reply gets.
                        Message message;
                        if (UIInvocation != null) {
                            message = new Message();
                            message.arg1 = 0;
                            message.obj = "An error occurred, please try again later";
                            UIInvocation.sendMessage(message);
                        }
                    }
                } else {
                    // Reached when the form could not be built or sent, or when the first reply
                    // element is null.
                    Message message;
                    if (UIInvocation != null) {
                        message = new Message();
                        message.arg1 = 0;
                        message.obj = "An error occurred, please try again later";
                        UIInvocation.sendMessage(message);
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Follows the same thread and Message flow as createObituary, but against the edit endpoint,
     * so the handler cannot tell the two apart by arg1 alone.
     */
    public void editObituary(LocalUserInfo userInfo, final Obituary obituary) {
        final String url = EditObituary_URL;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // An edit always sends the obituaryId; the shared isPublished field is left as it
                // is, so later createObituary calls still send none.
                List<String> response = requestMultipart(url, obituary, userInfo,true);
                if (response != null && response.get(0) != null) {
                    String res = response.get(0);
                    try {
                        Message message;
                        if (res != null) {
                            ResponseDictionary responseObj = null;
                            // Parsed and dispatched exactly as in createObituary: each entry sends
                            // arg1 0 with its message, or arg1 1 with the whole dictionary.
                            responseObj = JsonConverter.Parse(res);
                            for (HashMap<Object, Object> obj :
                                    responseObj) {
                                boolean hasError = (boolean) (obj.get("error"));

                                if (hasError) {
                                    if (UIInvocation != null) {
                                        message = new Message();
                                        message.arg1 = 0;
                                        message.obj = obj.get("message");
                                        UIInvocation.sendMessage(message);
                                    }

                                } else {
                                    if (UIInvocation != null) {
                                        message = new Message();
                                        message.arg1 = 1;
                                        message.obj = responseObj;
                                        UIInvocation.sendMessage(message);
                                    }
                                }

                            }
                        } else {
                            if (UIInvocation != null) {
                                message = new Message();
                                message.arg1 = 0;
                                message.obj = "An error occurred, please try again later";
                                UIInvocation.sendMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        Message message;
                        if (UIInvocation != null) {
                            message = new Message();
                            message.arg1 = 0;
                            message.obj = "An error occurred, please try again later";
                            UIInvocation.sendMessage(message);
                        }
                    }
                } else {
                    Message message;
                    if (UIInvocation != null) {
                        message = new Message();
                        message.arg1 = 0;
                        message.obj = "An error occurred, please try again later";
                        UIInvocation.sendMessage(message);
                    }
                }
            }
        });
        t.start();
    }


    /**
     * Builds and sends the obituary form on the calling thread, returning the list from
     * MultipartUtility.finish. It returns null if opening the connection, attaching the photo or
     * finishing throws IOException. Both callers here run it on a worker thread.
     */
    public List<String> requestMultipart(String url, Obituary newObituary, LocalUserInfo userInfo,boolean isPublish) {
        MultipartUtility multipart = null;
        try {
            multipart = new MultipartUtility(url, "UTF-8");
        } catch (IOException e) {
            return null;
        }
        // The photo is attached only when an image path is set; failing to add it aborts the whole
        // request with null.
        if (newObituary.getImagePath() != null) {
            try {
                multipart.addFilePart("photo", newObituary.getImagePath());
            } catch (IOException e) {
                return null;
            }
        }

        // editObituary passes true and createObituary passes the isPublished field; obituaryId is
        // sent only when the flag is true.
        if (isPublish){
            multipart.addFormField("obituaryId", String.valueOf(newObituary.getId()));
        }
        multipart.addFormField("token", String.valueOf(userInfo.getToken()));
        // String.valueOf turns a null getter result into the text null, which is then sent as the
        // field value.
        multipart.addFormField("firstName", String.valueOf(newObituary.getFirstName()));
        multipart.addFormField("lastName", String.valueOf(newObituary.getLastName()));
        multipart.addFormField("categoryId", String.valueOf(newObituary.getCategoryId()));
        multipart.addFormField("gender", String.valueOf(newObituary.getGender()));
        try {
            // Each date conversion sits in its own try, so a date that fails to convert leaves out
            // just that one field while the rest of the form is still sent.
            multipart.addFormField("dateOfBirth", String.valueOf(newObituary.convertDate(newObituary.getBirthDate())));
        } catch (Exception e) {
        }
        try {
            multipart.addFormField("dateOfDeath", String.valueOf(newObituary.convertDate(newObituary.getDeathDate())));
        } catch (Exception e) {
        }
        try {
            multipart.addFormField("funeralDate", String.valueOf(newObituary.convertDate(newObituary.getFuneralDate())));
        } catch (Exception e) {
        }
        // The funeral time is formatted through getCustomTime before being sent as text.
        multipart.addFormField("funeralTime", String.valueOf(newObituary.getCustomTime(newObituary.getFuneralTime())));
        multipart.addFormField("funeralPlace", String.valueOf(newObituary.getFuneralPlace()));
        multipart.addFormField("funeralCommunityId", String.valueOf(newObituary.getFuneralCommunityId()));
        multipart.addFormField("contents", String.valueOf(newObituary.getNote()));

        // designation is sent only when it is non-empty; an empty designation leaves the field out
        // entirely.
        if (!newObituary.getDesignation().toString().equals("")) {
            multipart.addFormField("designation", String.valueOf(newObituary.getDesignation()));
        }

        // drop condolences that have no field filled in
        if (newObituary.getCondolencesList().size() > 0) {
            // Walks by index and steps back after each removal, so the entry that slides into slot
            // i is checked too. For [empty, empty, filled], it removes at index 0 twice and keeps
            // the filled one. The size is read again on every pass.
            for (int i = 0; i < newObituary.getCondolencesList().size(); i++) {

                Condolence condolence = new Condolence();
                condolence = (Condolence) newObituary.getCondolencesList().get(i);
                // An entry counts as empty only when its start and end dates, start and end times
                // and place are all empty strings.
                if (condolence.getStartDate().equals("") && condolence.getEndDate().equals("") && condolence.getStartTime().equals("") && condolence.getEndTime().equals("") && condolence.getPlace().equals("")) {
                    newObituary.getCondolencesList().remove(i);
                    i--;
                }
            }
        }
        String communityId;
        // Collects the selected community ids as strings, appends the funeral community id if it
        // is set and not already present, and sends the list as a JSON array. Communities 4 and 7
        // with funeral id 9 give ["4","7","9"]; with funeral id 7 they stay ["4","7"].
        if (newObituary.getCommunityList().size() > 0) {
            ArrayList tempCommunityArray = new ArrayList();
            for (Community community:
                    newObituary.getCommunityList()){
                tempCommunityArray.add(String.valueOf(community.getId()));
            }

            try {
                if (!newObituary.getFuneralCommunityId().toString().equals("")) {
                    boolean contains = false;
                    for (String communityID : (List<String>) tempCommunityArray) {
                        if (communityID.toString().equals(newObituary.getFuneralCommunityId().toString())) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        tempCommunityArray.add(newObituary.getFuneralCommunityId().toString());
                    }
                }
            }catch (Exception e) {

            }
            communityId = new Gson().toJson(tempCommunityArray);
        }
        else {
            // With no selected communities, only the funeral id is sent, as a one-element JSON
            // array. It is added as the object itself, so its JSON form depends on its type.
            ArrayList tempCommunityArray = new ArrayList();
            try {
                if (!newObituary.getFuneralCommunityId().toString().equals("")) {

                    tempCommunityArray.add(newObituary.getFuneralCommunityId());
                    communityId = new Gson().toJson(tempCommunityArray);
                }
                else {
                    // An empty result means the communityId field is left out below.
                    communityId = "";
                }
            }catch (Exception e){
                // A failure while reading the funeral id also leaves communityId out.
                communityId = "";
            }

        }

        if (!communityId.toString().equals("")){
            multipart.addFormField("communityId", String.valueOf(communityId));
        }

        // Funeral coordinates are sent as text through String.valueOf, whatever their type.
        multipart.addFormField("funeralLong", String.valueOf(newObituary.getFuneralLongitude()));
        multipart.addFormField("funeralLat", String.valueOf(newObituary.getFuneralLatitude()));
        // burial
        try {
            // As with the other dates, a burial date that fails to convert only drops burialDate
            // from the form.
            multipart.addFormField("burialDate", String.valueOf(newObituary.convertDate(newObituary.getBurialDate())));
        } catch (Exception e) {}
        multipart.addFormField("burialTime", String.valueOf(newObituary.getCustomTime(newObituary.getBurialTime())));
        multipart.addFormField("burialPlace", String.valueOf(newObituary.getBurialPlace()));
        multipart.addFormField("burialLong", String.valueOf(newObituary.getBurialLongitude()));
        multipart.addFormField("burialLat", String.valueOf(newObituary.getBurialLatitude()));
        multipart.addFormField("burialCommunityId", String.valueOf(newObituary.getBurialCommunityId()));
        // The condolences that remain after the empty ones were removed are serialized with toJSON
        // into one JSON array. An empty list still sends [], and a failure anywhere inside skips
        // the field.
        try {
            JSONArray condolencesJson = new JSONArray();
            if (newObituary.getCondolencesList().size() > 0) {
                for (int i = 0; i < newObituary.getCondolencesList().size(); i++) {

                    Condolence condolence = new Condolence();
                    condolence = (Condolence) newObituary.getCondolencesList().get(i);
                    condolencesJson.put(condolence.toJSON());
                }
            }
            multipart.addFormField("condolences", condolencesJson.toString());

        } catch (Exception e) {
        }
        try {
            // The publishing date uses the same skip-on-failure conversion as the other dates.
            multipart.addFormField("dateOfPublish", String.valueOf(newObituary.convertDate(newObituary.getPublishingDate())));
        } catch (Exception e) {
        }
        // The number of days is sent as text, the same value GetPrice takes as its days parameter.
        multipart.addFormField("days", String.valueOf(newObituary.getNumberOfDaysToKeep()));

        // family
        multipart.addFormField("husband", String.valueOf(newObituary.getFamily().getHusbandName()));
        // Each family field goes through String.valueOf; getFamily must return an object, since
        // its getters are called directly.
        multipart.addFormField("wife", String.valueOf(newObituary.getFamily().getWifeName()));
        multipart.addFormField("father", String.valueOf(newObituary.getFamily().getFather()));
        multipart.addFormField("mother", String.valueOf(newObituary.getFamily().getMother()));
        multipart.addFormField("children", String.valueOf(newObituary.getFamily().getChildren()));
        multipart.addFormField("sisters", String.valueOf(newObituary.getFamily().getSister()));
        multipart.addFormField("brothers", String.valueOf(newObituary.getFamily().getBrother()));
        multipart.addFormField("relatives", String.valueOf(newObituary.getFamily().getRelative()));
        // map the app language index to the server's language id
        switch (UIApplication.languageIndex ){
            // Index 0 and any unknown index send languageId 2, index 1 sends 3, and index 2 sends
            // 1. For example, languageIndex 5 falls to the default and sends 2.
            case 0:
                multipart.addFormField("languageId", String.valueOf(2));
                break;
            case 1:
                multipart.addFormField("languageId", String.valueOf(3));
                break;
            case 2:
                multipart.addFormField("languageId", String.valueOf(1));
                break;
            default:
                multipart.addFormField("languageId", String.valueOf(2));
                break;

        }
        try {
            // On an IOException here, the method returns null, which the calling thread turns into
            // the generic failure message.
            return multipart.finish();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Searches communities by encoded name only, with no page and no country filter.
     */
    public int SearchCommunity(RemoteResourceHandler extendedDelegate ,String name ){
        RequestDescriptor descriptor = new RequestDescriptor();
        try {
            descriptor.setUri(Uri.parse(SearchCommunities_URL + "&name=" + URLEncoder.encode(name, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Pages through broadcasts. type and token are appended unencoded, ahead of the page number.
     */
    public int GetBroadcasts(RemoteResourceHandler extendedDelegate ,LocalUserInfo localUserInfo ,String type ,int page ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(MySentBroadcast_URL +"&type="+type+ "&token="+localUserInfo.getToken()+"&page="+String.valueOf(page)));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * filter is appended right after the action with nothing added, so it must carry its own
     * leading '&' to form a separate parameter. An empty filter produces the same URL as
     * GetMyActivity.
     */
    public int GetMyCreatedObituariesAndCommemoration(RemoteResourceHandler extendedDelegate ,LocalUserInfo localUserInfo ,String filter ,int page ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(MyActivityURL +filter+ "&token="+localUserInfo.getToken()+"&page="+String.valueOf(page)));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Pages through the user's activity with just the token and page.
     */
    public int GetMyActivity(RemoteResourceHandler extendedDelegate ,LocalUserInfo localUserInfo ,int page ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(MyActivityURL + "&token="+localUserInfo.getToken()+"&page="+String.valueOf(page)));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }


    /**
     * Sends actionId and token, unencoded, to the thank-you action.
     */
    public int SayThankYou(RemoteResourceHandler extendedDelegate ,String token ,int actionId ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(Thank_You_URL+"&actionId="+actionId+"&token="+token));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * The actionId argument is sent as the friendId parameter.
     */
    public int RemoveFriend(RemoteResourceHandler extendedDelegate ,String token ,int actionId ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(RemoveFriend_URL+"&friendId="+String.valueOf(actionId)+"&token="+token));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * type, name and message are URL-encoded as UTF-8, while email is appended as given.
     */
    public int ContactUs(RemoteResourceHandler extendedDelegate,String name ,String email ,String message,String type){
        RequestDescriptor descriptor = new RequestDescriptor();
        try {
            descriptor.setUri(Uri.parse(ContactUs_URL + "&type=" + URLEncoder.encode(type, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8") + "&email=" + email + "&message="+ URLEncoder.encode(message, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
        }

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }


    /**
     * days and categoryId are passed as the caller's text, together with the token, to the price
     * check action.
     */
    public int GetPrice(RemoteResourceHandler extendedDelegate,String token ,String days ,String categoryId ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(Obituary_Price_URL+"&token="+token+"&days="+days+"&categoryId="+categoryId));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Checks payment status for an id, sending both id and token as given.
     */
    public int GetPayment(RemoteResourceHandler extendedDelegate,String id  ,String token){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(Obituary_Payment_status+"&id="+id+"&token="+token));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    //Memorial
    public int GetDetailMemorial(RemoteResourceHandler extendedDelegate,String token ,int int_Id  ){
        // int_Id is sent as memorialId, together with the token.
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(Detail_Memorial_URL+"&memorialId="+ String.valueOf(int_Id)+"&token="+token));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Pages through memorials of one type, sending token, page and type in that order.
     */
    public int GetMemorial(RemoteResourceHandler extendedDelegate, String token , String type  , int page  ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(Memorial_URL+"&token="+token+"&page="+String.valueOf(page)+"&type="+type));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Fetches the items attached to one memorial, sending the token from LocalUserInfo and the
     * memorial id.
     */
    public int GetMemorialItem(RemoteResourceHandler extendedDelegate ,LocalUserInfo localUserInfo ,int memorialId ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(Memorial_Item_URL+"&token="+localUserInfo.getToken()+"&memorialId="+String.valueOf(memorialId)));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * Saves a memorial with the same threaded pattern as createObituary. The multipart reply is
     * parsed, and each entry produces an arg1 0 or 1 Message on UIInvocation.
     */
    public void createMemorial(LocalUserInfo userInfo, final Memorial memorial) {
        final String url = SubmitMemorial_URL;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Passes the shared isPublished flag through, as createObituary does.
                List<String> response = requestMemorialMultipart(url, memorial, userInfo,isPublished);
                if (response != null && response.get(0) != null) {
                    String res = response.get(0);
                    try {
                        Message message;
                        if (res != null) {
                            ResponseDictionary responseObj = null;
                            responseObj = JsonConverter.Parse(res);
                            for (HashMap<Object, Object> obj :
                                    responseObj) {
                                boolean hasError = (boolean) (obj.get("error"));

                                if (hasError) {
                                    if (UIInvocation != null) {
                                        message = new Message();
                                        message.arg1 = 0;
                                        message.obj = obj.get("message");
                                        UIInvocation.sendMessage(message);
                                    }

                                } else {
                                    if (UIInvocation != null) {
                                        message = new Message();
                                        message.arg1 = 1;
                                        message.obj = responseObj;
                                        UIInvocation.sendMessage(message);
                                    }
                                }

                            }
                        } else {
                            if (UIInvocation != null) {
                                message = new Message();
                                message.arg1 = 0;
                                message.obj = "An error occurred, please try again later";
                                UIInvocation.sendMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        Message message;
                        if (UIInvocation != null) {
                            message = new Message();
                            message.arg1 = 0;
                            message.obj = "An error occurred, please try again later";
                            UIInvocation.sendMessage(message);
                        }
                    }
                } else {
                    Message message;
                    if (UIInvocation != null) {
                        message = new Message();
                        message.arg1 = 0;
                        message.obj = "An error occurred, please try again later";
                        UIInvocation.sendMessage(message);
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Builds and sends the memorial form. It returns null if opening the connection, attaching any
     * file or finishing throws IOException. memorialId is included for any id other than -1.
     */
    private List<String> requestMemorialMultipart(String url, Memorial newMemorial, LocalUserInfo userInfo,boolean isPublish) {
        MultipartUtility multipart = null;
        try {
            multipart = new MultipartUtility(url, "UTF-8");
        } catch (IOException e) {
            return null;
        }
        // The main picture is attached under the field name image, and only when its path is set.
        if (newMemorial.getTheirImagePath() != null) {
            try {
                multipart.addFilePart("image", newMemorial.getTheirImagePath());
            } catch (IOException e) {
                return null;
            }
        }

        // Every file in the image list is attached under the repeated name photos[]. If any one
        // fails, the whole request is abandoned with null.
        if (newMemorial.getImageFileList().size() > 0) {
            for (int i = 0; i < newMemorial.getImageFileList().size(); i++) {
                try {
                    multipart.addFilePart("photos[]", (File) newMemorial.getImageFileList().get(i));
                } catch (IOException e) {
                    return null;
                }
            }
        }

        // -1 is the only value that leaves memorialId out; an id of 0 would still be sent.
        if (newMemorial.getId() != -1) {
            multipart.addFormField("memorialId", String.valueOf(newMemorial.getId()));
        }


        multipart.addFormField("token", String.valueOf(userInfo.getToken()));
        // First and last names are trimmed before sending; the middle name is sent untrimmed.
        multipart.addFormField("firstName", String.valueOf(newMemorial.getFirstName().trim()));
        multipart.addFormField("lastName", String.valueOf(newMemorial.getLastName().trim()));
        multipart.addFormField("middleName", String.valueOf(newMemorial.getMiddleName()));
        multipart.addFormField("dateOfBirth", String.valueOf(newMemorial.convertDate(newMemorial.getDateOfBirth())));
        multipart.addFormField("dateOfDeath", String.valueOf(newMemorial.convertDate(newMemorial.getDateOfDeath())));
        multipart.addFormField("type", String.valueOf(newMemorial.getMemorialType()));
        multipart.addFormField("gender", String.valueOf(newMemorial.getGender()));
        multipart.addFormField("biography", String.valueOf(newMemorial.getBiographyAndFootprints()));
        multipart.addFormField("graveCommunityId", String.valueOf(newMemorial.getGraveCommunityId()));
        multipart.addFormField("privacy", String.valueOf(newMemorial.getPrivacy()));



        // Each entry of getCreateMembers is cast to Memorial and serialized with its toJSON into
        // the createMembers array. An empty list still sends [], and a failure drops the field.
        try {
            JSONArray array = new JSONArray();
            if (newMemorial.getCreateMembers().size() > 0) {
                for (int i = 0; i < newMemorial.getCreateMembers().size(); i++) {

                    Memorial m = new Memorial();
                    m = (Memorial) newMemorial.getCreateMembers().get(i);
                    array.put(m.toJSON());
                }
            }
            multipart.addFormField("createMembers", array.toString());
        } catch (Exception e) {

        }

        // Related communities are sent as a JSON array of id strings, such as ["4","7"]. The field
        // is left out when there are none.
        if (newMemorial.getRelatedCommunity().size() > 0) {
            ArrayList tempCommunityArray = new ArrayList();
            for (Community community :
                    newMemorial.getRelatedCommunity()) {
                tempCommunityArray.add(String.valueOf(community.getId()));
            }


            String communityID = new Gson().toJson(tempCommunityArray);
            multipart.addFormField("communityId", communityID);
        }

        // Departed people are sent the same way under members, using each Memorial's id as a
        // string.
        if (newMemorial.getDepartedList().size() > 0) {
            ArrayList tempCommunityArray = new ArrayList();
            for (Memorial memorial :
                    newMemorial.getDepartedList()) {
                tempCommunityArray.add(String.valueOf(memorial.getId()));
            }


            String communityID = new Gson().toJson(tempCommunityArray);

            multipart.addFormField("members", communityID);
        }
        try {
            return multipart.finish();
        } catch (IOException e) {
            return null;
        }
    }
    /**
     * email is appended without encoding, together with a fixed platform=App parameter.
     */
    public int ForgotPassword(RemoteResourceHandler extendedDelegate,String email  ){
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setUri(Uri.parse(ForgotPassword_URL+"&email="+email+"&platform=App"));
        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

    /**
     * General search: an encoded term and a page sent to the search action.
     */
    public int Search(RemoteResourceHandler extendedDelegate,String term ,int page){
        RequestDescriptor descriptor = new RequestDescriptor();
        try {
            descriptor.setUri(Uri.parse(Search_URL + "&term=" + URLEncoder.encode(term, "UTF-8") + "&page=" + String.valueOf(page)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        descriptor.setDataType(DataType.JSON);
        descriptor.setAllowCache(false);
        descriptor.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
        descriptor.setRequestMethod(RequestMethod.Get);
        descriptor.setExtendedHandler(extendedDelegate);
        return super.requestData(descriptor, 10);
    }

}
