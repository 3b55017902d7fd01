/*
 * Describes one HTTP request: its target URIs, form parameters, method, data type, cache and gzip
 * flags, attached files, and a RemoteResourceHandler whose callbacks receive the result. Callers
 * fill it through setters. toJSON writes a subset of the fields as JSON text, which
 * getRequestDescriptorFromJson reads back through JsonConverter. That round trip does not restore
 * the uri, handler, attached files, extras or identifier, so a descriptor rebuilt from JSON needs
 * them set again.
 */
package pr.zentalix.me.authenticationmanager.Classes.DataObjects.Descriptors;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager.DataType;
import pr.zentalix.me.authenticationmanager.Classes.AuthManager.RequestMethod;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.Handlers.RemoteResourceHandler;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.ResponseDictionary;
import pr.zentalix.me.authenticationmanager.Classes.Parser.JsonConverter;

public class RequestDescriptor {

    //uri for calling login web service
    String loginUri = "";
    //uri for calling register web service
    String registerUri = "";
    //uri for another type of request rather than loginUri and registerUri
    String uri = "";
    Object extras;//extra data carried along with the request
    //identifier of the request
    String identifier;
    RemoteResourceHandler remoteResourceHandler;
    /**
     * Starts empty rather than null; setParams may replace it with null, which toJSON tolerates by
     * writing an empty array.
     */
    ArrayList<NameValuePair> params = new ArrayList<>();
    boolean allowCache = false;
    /**
     * Defaults to NONE; toJSON writes the enum name, which getRequestDescriptorFromJson resolves
     * with Enum.valueOf.
     */
    DataType dataType = DataType.NONE;
    /**
     * Has no default: toJSON writes an unset method as the text null, which cannot be read back as
     * a RequestMethod.
     */
    RequestMethod requestMethod;
    //files attached to the request, keyed by name
    HashMap<String, File> attachedFiles = new HashMap<>();
    //whether gzip compression is allowed for the request
    boolean isAllowGzipCompression;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setLoginUri(String loginUri) {
        this.loginUri = loginUri;
    }

    public String getLoginUri() {
        return loginUri;
    }

    public void setRegisterUri(String registerUri) {
        this.registerUri = registerUri;
    }

    public String getRegisterUri() {
        return registerUri;
    }

    public boolean isAllowCache() {
        return allowCache;
    }

    public void setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public HashMap<String,File> getAttachedFiles() {
        return attachedFiles;
    }

    public void setAttachedFiles(HashMap<String,File> attachedFiles) {
        this.attachedFiles = attachedFiles;
    }

    public Object getExtras() {
        return extras;
    }

    public void setExtras(Object extras) {
        this.extras = extras;
    }

    public ArrayList<NameValuePair> getParams() {
        return params;
    }

    public void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    public boolean isAllowGzipCompression() {
        return isAllowGzipCompression;
    }

    public void setAllowGzipCompression(boolean allowGzipCompression) {
        isAllowGzipCompression = allowGzipCompression;
    }

    /**
     * Builds the JSON by plain concatenation, so names and values pass through unchanged with no
     * escaping. extras and identifier are appended unquoted, exactly as their toString text, and
     * only when they are non-null.
     */
    public String toJSON() {

        String json = "{\"loginUri\":\"" + loginUri + "\"";
        json += ",\"registerUri\":\"" + registerUri + "\"";

        if (extras != null) {
            json += ",\"extras\":" + extras;
        }
        if (identifier != null) {
            json += ",\"identifier\":" + identifier;
        }

        json+=",\"allowCache\":"+allowCache;
        json+=",\"dataType\":\""+dataType+"\"";
        json+=",\"requestMethod\":\""+requestMethod+"\"";
        json+=",\"isAllowGzipCompression\":"+isAllowGzipCompression;

        json+=",\"params\":[";
        // Each pair becomes its own one-key object, e.g. a=1 and b=2 give [{"a":"1"},{"b":"2"}].
        if (params!=null&&params.size()>0) {
            for (int i=0;i<params.size();i++) {
                json+="{\""+params.get(i).getName()+"\":\""+params.get(i).getValue()+"\"},";
            }
            // Drops the trailing comma after the last object; it runs only when there was at least
            // one pair, so no params yields [].
            json = json.substring(0,json.length()-1);
        }
        json+="]";

        json += "}";

        return json;
    }

    /**
     * Reads only the first record of the parsed JSON. dataType, requestMethod, allowCache and
     * isAllowGzipCompression must be present, since a missing key reaches Enum.valueOf or Boolean
     * unboxing as null and throws. A missing loginUri or registerUri becomes the text null through
     * String.valueOf.
     */
    public static RequestDescriptor getRequestDescriptorFromJson(String json) throws JSONException {
        ResponseDictionary response = JsonConverter.Parse(json);
        RequestDescriptor requestDescriptor = new RequestDescriptor();
        DataType dataType = Enum.valueOf(DataType.class,(String) response.get(0).get("dataType"));
        requestDescriptor.setDataType(dataType);
        ArrayList<HashMap<String,String>> paramsArray = (ArrayList<HashMap<String, String>>) response.get(0).get("params");
        if (paramsArray!=null) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            // Every entry of every map becomes a pair, so a map with two keys yields two pairs; a
            // HashMap keeps no key order within one map.
            for (HashMap<String,String> map : paramsArray) {
                for (Map.Entry<String,String> entry:map.entrySet()) {
                    params.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
                }
            }
            requestDescriptor.setParams(params);
        }
        requestDescriptor.setAllowCache((Boolean) response.get(0).get("allowCache"));
        requestDescriptor.setRequestMethod(Enum.valueOf(RequestMethod.class,(String) response.get(0).get("requestMethod")));
        requestDescriptor.setLoginUri(String.valueOf(response.get(0).get("loginUri")));
        requestDescriptor.setRegisterUri(String.valueOf(response.get(0).get("registerUri")));
        requestDescriptor.setAllowGzipCompression((Boolean) response.get(0).get("isAllowGzipCompression"));

        return requestDescriptor;
    }

    public RemoteResourceHandler getRemoteResourceHandler() {
        return remoteResourceHandler;
    }

    public void setRemoteResourceHandler(RemoteResourceHandler remoteResourceHandler) {
        this.remoteResourceHandler = remoteResourceHandler;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
