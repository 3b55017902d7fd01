/*
 * Carries the outcome of one request: the raw body, its text form, a tag for finished, failed or
 * canceled, the request that produced it, and any exception raised.
 */
package pr.zentalix.me.authenticationmanager.Classes.DataObjects.Descriptors;

public class ResponseDescriptor {

    byte[] responseData;
    String responseString;
    ResponseTag tag;
    RequestDescriptor requestDescriptor;
    Exception responseException;

    /**
     * Keeps responseString in step with the bytes: null gives an empty string, and otherwise the
     * bytes are decoded with the platform default charset.
     */
    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
        if (responseData==null) {
            responseString = "";
        }
        else {
            responseString = new String(responseData);
        }
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public String getResponseString() {
        return responseString;
    }

    /**
     * Sets the text alone and leaves responseData as it was, so the two can differ after this
     * call.
     */
    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public ResponseTag getTag() {
        return tag;
    }

    public void setTag(ResponseTag tag) {
        this.tag = tag;
    }

    public RequestDescriptor getRequestDescriptor() {
        return requestDescriptor;
    }

    public void setRequestDescriptor(RequestDescriptor requestDescriptor) {
        this.requestDescriptor = requestDescriptor;
    }

    public Exception getResponseException() {
        return responseException;
    }

    public void setResponseException(Exception responseException) {
        this.responseException = responseException;
    }

    //Canceled = request canceled
    //Finished = request completed
    //Failed = an error occurred during connection
    public enum ResponseTag {
        Canceled,
        Finished,
        Failed
    }
}
