package me.zentalix.kholood.DataObject;

/**
 * What Parser makes of a server reply: the error flag and message, and the parsed object (a list,
 * a Community, an Obituary, a Memorial...) that the caller casts back.
 */
public class ServerDataResponse {

    boolean error = false;
    String errorMessage = "";
    Object responseObject;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Object getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(Object responseObject) {
        this.responseObject = responseObject;
    }
}
