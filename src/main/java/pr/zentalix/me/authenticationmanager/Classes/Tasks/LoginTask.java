/*
 * Sends one authentication request over HttpURLConnection on whatever thread runs it, and reports
 * the outcome to handlers carried by the RequestDescriptor. run builds the URL, adding a query
 * string for GET when there are parameters. It then opens the connection, writes the form-encoded
 * body for POST and reads the status code; only 200 counts as success, and the body lines are
 * joined into the ResponseDescriptor. Every failure builds a LoginException with code 101 and
 * HTTP_AUTHENTICATION_ERROR, passes it to invokeDidFail and returns, so each run delivers at most
 * one message, to either the fail or the finish handler.
 */
package pr.zentalix.me.authenticationmanager.Classes.Tasks;

import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager;
import pr.zentalix.me.authenticationmanager.Classes.Configuration.Configuration;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.Descriptors.RequestDescriptor;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.Descriptors.ResponseDescriptor;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;

public class LoginTask implements Runnable {

    /**
     * Read timeout in milliseconds, passed to setReadTimeout; no connect timeout is set in this
     * class.
     */
    int requestTimeOut = Configuration.httpRequestTimeout;


    RequestDescriptor requestDescriptor;

    /**
     * Reassigned on each failure path, so after run it holds the last LoginException built, or
     * null if the request succeeded.
     */
    LoginException loginException;
    String urlString;

    public LoginTask(RequestDescriptor requestDescriptor) throws UnknownHostException {
        this.requestDescriptor = requestDescriptor;
    }

    @Override
    public void run() {
        // Created first and linked to the request so that failure messages also carry the original
        // RequestDescriptor, letting the handler tell which call ended.
        ResponseDescriptor descriptor = new ResponseDescriptor();

        descriptor.setRequestDescriptor(requestDescriptor);
        // This string is only tested for emptiness: it is empty exactly when params is null or
        // empty, and then the bare URI is used whatever the method. The query and the POST body
        // both come from GetURLParams instead.
        String bodyString = GetBody(requestDescriptor.getParams());
        URL url;

        if (!bodyString.isEmpty()) {
            try {
                if (requestDescriptor.getRequestMethod() == AuthManager.RequestMethod.GET) {
                    // Values are URL-encoded here but names are not, as in the POST body below.
                    url = new URL(requestDescriptor.getUri() + "?" + GetURLParams(requestDescriptor.getParams()));
                } else {
                    url = new URL(requestDescriptor.getUri());
                }
            } catch (MalformedURLException e) {
                // A URI that java.net.URL cannot parse ends run here, before any connection
                // exists.
                loginException = new LoginException();
                loginException.setErrorCode(101);
                loginException.setMessage("Malformed URL Exception");
                loginException.setInnerException(e);
                loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_AUTHENTICATION_ERROR);
                invokeDidFail(descriptor, loginException);
                return;
            }
        } else {
            try {
                url = new URL(requestDescriptor.getUri());
            } catch (MalformedURLException e) {
                loginException = new LoginException();
                loginException.setErrorCode(101);
                loginException.setMessage("Malformed URL Exception");
                loginException.setInnerException(e);
                loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_AUTHENTICATION_ERROR);
                invokeDidFail(descriptor, loginException);
                return;
            }
        }


        HttpURLConnection connection;
        try {
            // openConnection does not contact the server; the request actually goes out at
            // getOutputStream for POST or at getResponseCode for GET.
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            loginException = new LoginException();
            loginException.setErrorCode(101);
            loginException.setMessage("Open Connection Exception");
            loginException.setInnerException(e);
            loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_AUTHENTICATION_ERROR);
            invokeDidFail(descriptor, loginException);
            return;
        }
        try {
            // The name comes from the enum constant's toString; HttpURLConnection throws
            // ProtocolException for a method name it does not accept.
            connection.setRequestMethod(requestDescriptor.getRequestMethod().toString());
        } catch (ProtocolException e) {
            loginException = new LoginException();
            loginException.setErrorCode(101);
            loginException.setMessage("Request Method Exception");
            loginException.setInnerException(e);
            loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_AUTHENTICATION_ERROR);
            invokeDidFail(descriptor, loginException);
            return;
        }

        connection.setReadTimeout(requestTimeOut);

        connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        // Needed for getOutputStream below, which throws if output is not enabled.
        connection.setDoOutput(true);
        // Turns off response caching so each login is sent to the server.
        connection.setUseCaches (false);

        try {
            if (requestDescriptor.getRequestMethod() == AuthManager.RequestMethod.POST) {
                // The same name=value pairs as a GET query, values URL-encoded, so a value holding
                // '&', '=' or '+' stays one field.
                byte[] postData = GetURLParams(requestDescriptor.getParams()).getBytes();

                connection.setRequestMethod("POST");
                // Opening the stream connects and sends the headers; an IOException from here or
                // from write is reported by the catch below as "Response Code Exception". The
                // finally closes the stream even when write fails.
                OutputStream outputStream = connection.getOutputStream();
                try {
                    outputStream.write(postData);
                } finally {
                    outputStream.close();
                }

            } else if (requestDescriptor.getRequestMethod() ==  AuthManager.RequestMethod.GET) {
                connection.setRequestMethod("GET");
            }
        } catch (ProtocolException e) {
            loginException = new LoginException();
            loginException.setErrorCode(101);
            loginException.setMessage("Response Code Exception");
            loginException.setInnerException(e);
            loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_AUTHENTICATION_ERROR);
            invokeDidFail(descriptor, loginException);
            return;
        } catch (IOException e) {
            loginException = new LoginException();
            loginException.setErrorCode(101);
            loginException.setMessage("Response Code Exception");
            loginException.setInnerException(e);
            loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_AUTHENTICATION_ERROR);
            invokeDidFail(descriptor, loginException);
            return;
        }

        int code;
        try {
            // For GET this sends the request and waits for the status line. An unreachable host or
            // a read timeout surfaces here, and the exception's own message is passed on.
            code = connection.getResponseCode();
        } catch (IOException e) {
            loginException = new LoginException();
            loginException.setErrorCode(101);
            loginException.setMessage(e.getMessage());
            loginException.setInnerException(e);
            loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_AUTHENTICATION_ERROR);
            invokeDidFail(descriptor, loginException);
            return;

        }


        // Only exactly 200 is success; any other code, such as 201 or 401, goes to the else branch
        // with a message like "Server Side Error, code 401".
        if (code == 200) {
            BufferedReader in = null;
            try {
                 in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            } catch (IOException e) {
                loginException = new LoginException();
                loginException.setErrorCode(101);
                loginException.setMessage(e.getMessage());
                loginException.setInnerException(e);
                loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_AUTHENTICATION_ERROR);
                invokeDidFail(descriptor, loginException);
                return;
            }

            String inputLine;
            StringBuffer response = new StringBuffer();
            try {
                // readLine drops line terminators, so a body of "a\nb" is stored as "ab".
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            } catch (IOException e) {
                loginException = new LoginException();
                loginException.setErrorCode(101);
                loginException.setMessage(e.getMessage());
                loginException.setInnerException(e);
                loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_AUTHENTICATION_ERROR);
                invokeDidFail(descriptor, loginException);
                return;
            } finally {
                // The finally also runs when a read fails, closing the reader and disconnecting
                // before the catch's return completes.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                connection.disconnect();
            }

            // Set only after the finally, so the connection is already released when the finish
            // handler receives the descriptor.
            descriptor.setResponseString(response.toString());
            invokeDidFinish(descriptor);


        } else {
            loginException = new LoginException();
            loginException.setErrorCode(101);
            loginException.setMessage("Server Side Error, code " + code);
            loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_AUTHENTICATION_ERROR);
            invokeDidFail(descriptor, loginException);
        }



    }

    /**
     * With no remote resource handler on the request, the failure is dropped and the descriptor is
     * not even tagged. Otherwise it is tagged Failed, given the exception and sent as msg.obj to
     * the didFail target, which may itself be null and is then skipped.
     */
    void invokeDidFail(ResponseDescriptor obj, LoginException loginException) {
        if (obj.getRequestDescriptor().getRemoteResourceHandler() == null)
            return;
        obj.setTag(ResponseDescriptor.ResponseTag.Failed);
        obj.setResponseException(loginException);
        Message msg = new Message();
        msg.obj = obj;

        if (obj.getRequestDescriptor().getRemoteResourceHandler().getDidFail() != null)
        obj.getRequestDescriptor().getRemoteResourceHandler().getDidFail().sendMessage(msg);
    }

    /**
     * Same delivery as invokeDidFail but tagged Finished, with no exception attached, and sent to
     * the didFinish target.
     */
    void invokeDidFinish(ResponseDescriptor obj) {
        if (obj.getRequestDescriptor().getRemoteResourceHandler() == null)
            return;
        obj.setTag(ResponseDescriptor.ResponseTag.Finished);

        Message msg = new Message();
        msg.obj = obj;
        if (obj.getRequestDescriptor().getRemoteResourceHandler().getDidFinish() != null)
        obj.getRequestDescriptor().getRemoteResourceHandler().getDidFinish().sendMessage(msg);
    }


    /**
     * Joins pairs as name=value separated by '&', with neither part encoded: [a=1, b="x y"] gives
     * "a=1&b=x y". It returns an empty string for a null or empty list.
     */
    String GetBody(ArrayList<NameValuePair> params){

        if(params == null || params.size() == 0)
            return "";

        StringBuilder builder = new StringBuilder();
        for (Iterator<NameValuePair> it = params.iterator(); it.hasNext();) {
            NameValuePair nvp = it.next();

            builder.append(nvp.getName()).append('=').append(nvp.getValue());
            if (it.hasNext())
                builder.append('&');
        }
        return builder.toString();
    }


    /**
     * Same layout as GetBody, but each value passes through URLEncoder with UTF-8, so a space
     * becomes '+' and '&' becomes %26: [user = "a b&c"] gives "user=a+b%26c".
     */
    String GetURLParams(ArrayList<NameValuePair> params){

        if(params == null || params.size() == 0)
            return "";

        StringBuilder builder = new StringBuilder();
        for (Iterator<NameValuePair> it = params.iterator(); it.hasNext();) {
            NameValuePair nvp = it.next();
            try{
                builder.append(nvp.getName()).append('=').append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
            }catch(UnsupportedEncodingException e){
                continue;
            }
            if (it.hasNext())
                builder.append('&');
        }
        return builder.toString();
    }
}
