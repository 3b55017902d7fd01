package pr.zentalix.me.authenticationmanager.Classes.DataObjects;

/**
 * Why a login or registration failed: a numeric code, a flag for the kind of failure, the message
 * (the server's own message where it sent one) and the exception behind it, if any.
 */
public class LoginException extends Exception {

    public enum ErrorFlag {
        NO_USER, HTTP_AUTHENTICATION_ERROR, HTTP_REGISTRATION_ERROR, FACEBOOK_PARSING_ERROR
    }

    int errorCode;
    ErrorFlag errorFlag;
    String message = "";
    Exception innerException;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorFlag getErrorFlag() {
        return errorFlag;
    }

    public void setErrorFlag(ErrorFlag errorFlag) {
        this.errorFlag = errorFlag;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Exception getInnerException() {
        return innerException;
    }

    public void setInnerException(Exception innerException) {
        this.innerException = innerException;
    }
}
