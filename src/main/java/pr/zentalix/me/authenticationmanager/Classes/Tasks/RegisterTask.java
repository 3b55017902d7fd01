/*
 * Sends a multipart registration request through MultipartUtility to the request's register URI
 * and reports the result to the handlers on the RequestDescriptor. run adds every parameter as a
 * form field, then each attached file, then calls finish, whose returned lines supply the
 * response. Failures map to error code 101 when building the request, 102 when adding a file and
 * 103 when finishing, all flagged HTTP_REGISTRATION_ERROR. Each failure stops run after a single
 * fail message.
 */
package pr.zentalix.me.authenticationmanager.Classes.Tasks;

import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.Descriptors.RequestDescriptor;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.Descriptors.ResponseDescriptor;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;
import pr.zentalix.me.authenticationmanager.Classes.Utilities.MultipartUtility;

public class RegisterTask implements Runnable{

    RequestDescriptor requestDescriptor;
    LoginException loginException;

    /**
     * @param requestDescriptor - Request information used by the Register task.
     */
    public RegisterTask(RequestDescriptor requestDescriptor) throws UnknownHostException {
        this.requestDescriptor = requestDescriptor;
    }

    @Override
    public void run() {
        ResponseDescriptor descriptor = new ResponseDescriptor();
        descriptor.setRequestDescriptor(requestDescriptor);

        MultipartUtility multipart;
        try {
            // On an IOException from the constructor, the exception's text is appended to the
            // message; no inner exception is attached to the LoginException here.
            multipart = new MultipartUtility(requestDescriptor.getRegisterUri(), "UTF-8");
        } catch (IOException e) {
            loginException = new LoginException();
            loginException.setErrorCode(101);
            loginException.setMessage("Error creating multipart request exception:" + e.getMessage());
            loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_REGISTRATION_ERROR);
            invokeDidFail(descriptor, loginException);
            return;
        }
        // Parameters are added in list order, before any file part; addFormField throws no checked
        // exception, so this loop has no error path of its own.
        for (NameValuePair nvp : requestDescriptor.getParams()) {
            multipart.addFormField(nvp.getName(), nvp.getValue());
        }

        if (requestDescriptor.getAttachedFiles() != null) {
            try {
                // Each map key is the form field name and each value the file to upload. The first
                // IOException stops the loop, so later files are never added and finish is never
                // called.
                for (Map.Entry<String, File> entry : requestDescriptor.getAttachedFiles().entrySet()) {
                        multipart.addFilePart(entry.getKey(), entry.getValue());
                }
            } catch (IOException e) {
                loginException = new LoginException();
                loginException.setErrorCode(102);
                loginException.setMessage("Error sending files exception:" + e.getMessage());
                loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_REGISTRATION_ERROR);
                invokeDidFail(descriptor, loginException);
                return;
            }
        }

        List<String> response;
        try {
             response = multipart.finish();
        } catch (IOException e) {
            loginException = new LoginException();
            loginException.setErrorCode(103);
            loginException.setMessage("Error while establishing a connection exception:" + e.getMessage());
            loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_REGISTRATION_ERROR);
            invokeDidFail(descriptor, loginException);
            return;
        }

        // Only the first returned line becomes the response string: ["ok", "extra"] gives "ok".
        // With no lines, the request is still reported as finished, with no response string set.
        if (response.size() > 0) {
            descriptor.setResponseString(response.get(0));
        }
        invokeDidFinish(descriptor);
    }
    /**
     * Drops the failure when the request has no remote resource handler. Otherwise it tags the
     * descriptor Failed, attaches the exception and sends it as msg.obj to the didFail target, if
     * that target is set.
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
     * Tags the descriptor Finished and sends it to the didFinish target. Both the handler and the
     * target may be null, and then nothing is delivered.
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

}
