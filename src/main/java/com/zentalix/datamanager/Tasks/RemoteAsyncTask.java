/*
 * Runs one or more request descriptors on an AsyncTask background thread, fetches each over HTTP,
 * and reports the results through each request's handlers once the whole batch is done.
 * doInBackground turns each request into a ResponseDescriptor tagged Finished, Failed or Canceled.
 * A UrlRequest request takes two fetches: the body of the first reply is read as the URL for the
 * second. processRemoteData wraps HttpRemoteData, which builds the query or form body with
 * GetBody, sends the request and reads the body. onPostExecute then walks the results in input
 * order, and invokeManagerHandler posts each one as a Message to the handler that matches its tag.
 */
package com.zentalix.datamanager.Tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.webkit.URLUtil;

import com.zentalix.datamanager.Config.Configuration;
import com.zentalix.datamanager.DataObjects.Descriptors.RequestDescriptor;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.Manager;
import com.zentalix.datamanager.StorageController;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.util.ByteArrayBuffer;

public class RemoteAsyncTask extends AsyncTask<RequestDescriptor, Void, ArrayList<ResponseDescriptor>>
{

    /**
     * Used only for the StorageController lookup that can cancel a request before its network
     * fetch.
     */
    Context mContext;

    public RemoteAsyncTask(Context Ctx){
        mContext = Ctx;
    }

    /**
     * Runs off the main thread and returns one ResponseDescriptor per input descriptor, in the
     * same order, so an empty call yields an empty list. No handler is notified here; dispatch
     * waits for onPostExecute.
     */
    @Override
    protected ArrayList<ResponseDescriptor> doInBackground(RequestDescriptor... requestDescriptor)
    {

        ArrayList<ResponseDescriptor> FinalResults = new ArrayList<ResponseDescriptor>();

        for(RequestDescriptor RequestDescriptor : requestDescriptor)
        {
            // For UrlRequest, the first fetch must return a URL as its body, and that URL becomes
            // the request's URI for a second fetch. The cache check happens only before the second
            // fetch, so the first fetch always goes to the network.
            if (RequestDescriptor.getRequestRemoteOption() == Manager.RemoteRequestOption.UrlRequest)
            {

                ResponseDescriptor responseDescriptor = new ResponseDescriptor();
                responseDescriptor.setRequestDescriptor(RequestDescriptor);

                processRemoteData(responseDescriptor);

                // A first fetch that is Failed or otherwise not Finished is reported as it is, and
                // the second fetch is skipped.
                if (responseDescriptor.getTag() == ResponseDescriptor.ResponseTag.Finished)
                {

                    Uri URI = null;

                    try
                    {
                        if (responseDescriptor.getResponseData() != null)
                        {
                            // The body bytes are decoded with the platform default charset, and
                            // the whole text, untrimmed, is parsed as the URI.
                            URI = Uri.parse(new String(responseDescriptor.getResponseData()));
                        }
                        else
                        {
                            responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Failed);
                            FinalResults.add(responseDescriptor);
                            continue;
                        }
                    }catch (Exception E){
                        responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Failed);
                        FinalResults.add(responseDescriptor);
                        continue;
                    }

                    // If URLUtil rejects the text as a URL, the request fails and the first
                    // reply's data and dictionary are cleared, so the handler receives no leftover
                    // body.
                    if (!URLUtil.isValidUrl(URI.toString()))
                    {
                        responseDescriptor.setResponseData(null);
                        responseDescriptor.setResponseDictionary(null);
                        responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Failed);
                        FinalResults.add(responseDescriptor);
                    }
                    else
                    {
                        String Url = URI.toString();
                        if(RequestDescriptor.getExtras() != null) {
                            Url = Url + (Url.contains("?") ? "&" : "?") + "page=" + RequestDescriptor.getExtras();
                        }

                        Uri NewUri = Uri.parse(Url);
                        // The fetched URL replaces the URI on the caller's request descriptor, so
                        // the second fetch uses it together with the request's own params and
                        // method.
                        responseDescriptor.getRequestDescriptor().setUri(NewUri);

                        // When caching is allowed and StorageController reports the identifier as
                        // available, the second fetch is skipped and the response is tagged
                        // Canceled with SystemCanceled.
                        if(RequestDescriptor.isAllowCache() && StorageController.available(mContext,RequestDescriptor.getIdentifier())){
                            responseDescriptor.setCancelType(ResponseDescriptor.CancellationType.SystemCanceled);
                            responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Canceled);
                            FinalResults.add(responseDescriptor);
                        }else {
                            processRemoteData(responseDescriptor);
                            FinalResults.add(responseDescriptor);
                        }
                    }
                }else{
                    FinalResults.add(responseDescriptor);
                }

            }else{

                ResponseDescriptor responseDescriptor = new ResponseDescriptor();
                responseDescriptor.setRequestDescriptor(RequestDescriptor);

                // Other requests check the cache first and are fetched once, only if nothing is
                // stored for their identifier.
                if(RequestDescriptor.isAllowCache() && StorageController.available(mContext,RequestDescriptor.getIdentifier())){
                    responseDescriptor.setCancelType(ResponseDescriptor.CancellationType.SystemCanceled);
                    responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Canceled);
                    FinalResults.add(responseDescriptor);
                }else {
                    processRemoteData(responseDescriptor);
                    FinalResults.add(responseDescriptor);
                }
            }
        }

        return FinalResults;
    }

    /**
     * AsyncTask runs this on the main thread after doInBackground returns, so handlers are
     * notified in input order only after every request has finished.
     */
    @Override
    protected void onPostExecute(ArrayList<ResponseDescriptor> responseDescriptors)
    {
        for (ResponseDescriptor response : responseDescriptors) {
            invokeManagerHandler(response);
        }
    }


    /**
     * Any exception that escapes HttpRemoteData, including unchecked ones, becomes a Failed tag
     * instead of ending the background work.
     */
    public ResponseDescriptor processRemoteData(ResponseDescriptor response)
    {
        try {
            response.setResponseData(HttpRemoteData(response));
            return response;
        }catch (Exception e){
            response.setTag(ResponseDescriptor.ResponseTag.Failed);
            return response;
        }
    }

    /**
     * Sends the response as Message.obj to the didFail, didCancel or didFinish target that matches
     * its tag. If the handler object or that target is null, nothing is sent.
     */
    void invokeManagerHandler(ResponseDescriptor Obj)
    {
        Message msg = new Message();
        msg.obj = Obj;

        if (Obj.getRequestDescriptor().getHandler() != null)
        {

            if (Obj.getTag() == ResponseDescriptor.ResponseTag.Failed)
            {
                if (Obj.getRequestDescriptor().getHandler().getDidFail() != null)
                    Obj.getRequestDescriptor().getHandler().getDidFail().sendMessage(msg);
            }
            else if (Obj.getTag() == ResponseDescriptor.ResponseTag.Canceled)
            {
                if (Obj.getRequestDescriptor().getHandler().getDidCancel() != null)
                    Obj.getRequestDescriptor().getHandler().getDidCancel().sendMessage(msg);
            }
            else if (Obj.getTag() == ResponseDescriptor.ResponseTag.Finished)
            {
                if (Obj.getRequestDescriptor().getHandler().getDidFinish() != null)
                    Obj.getRequestDescriptor().getHandler().getDidFinish().sendMessage(msg);
            }

        }

    }

    /**
     * Performs one HTTP exchange for the response's current URI and returns the body bytes, or
     * null. It also sets the tag: Failed on a malformed URL, an I/O error or a non-200 status, and
     * Finished only after the whole body has been read.
     */
    private byte[] HttpRemoteData(ResponseDescriptor responseDescriptor)
    {

        RequestDescriptor requestDescriptor = responseDescriptor.getRequestDescriptor();

        int Http_Response_Buffer_size = Configuration.Http_Response_Buffer_size;

        HttpURLConnection connection = null;
        OutputStream outputStream;
        InputStream inputStream;

        StringBuilder postbody = new StringBuilder();

        postbody.append(GetBody(requestDescriptor.getParams()));

        URL url = null;

        try
        {

            if(!postbody.toString().isEmpty()) {
                if (requestDescriptor.getRequestMethod() == Manager.RequestMethod.Get)
                    url = new URL(requestDescriptor.getUri().toString() + (requestDescriptor.getUri().toString().contains("?") ? "&" : "?") + postbody.toString());
                else
                    url = new URL(requestDescriptor.getUri().toString());

            }else {
                url = new URL(requestDescriptor.getUri().toString());
            }

        }
        catch (MalformedURLException e)
        {
            responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Failed);
            return null;
        }

        byte[] ByteBuffer = null;

        try
        {

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setUseCaches(false);


            if(requestDescriptor.isAllowGzipCompression()){
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // Gzip is requested only when enabled, and the body is unwrapped as gzip only if
                // the reply is gzip encoded.
                connection.addRequestProperty("Accept-Encoding", "gzip");
            }else{
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            }


            // The body is written before getResponseCode, which is what sends the request.
            // getBytes uses the platform default charset.
            if (requestDescriptor.getRequestMethod() == Manager.RequestMethod.Post) {
                byte[] postBytes = postbody.toString().getBytes();

                connection.setRequestMethod("POST");

                outputStream = connection.getOutputStream();
                outputStream.write(postBytes);
                outputStream.close();

            } else if (requestDescriptor.getRequestMethod() == Manager.RequestMethod.Get) {
                connection.setRequestMethod("GET");
            }


            int responseCode = connection.getResponseCode();

            // Only status 200 counts as success; any other code, including other 2xx codes, ends
            // as Failed with null data.
            if (responseCode != 200) {
                responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Failed);
                return null;
            }

            try
            {
                inputStream = connection.getInputStream();

                // The gzip stream is used only when gzip was requested and the server marked the
                // reply as gzip; otherwise the raw stream is read.
                if(requestDescriptor.isAllowGzipCompression()
                        && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    GZIPInputStream gzipinputStream = new GZIPInputStream(inputStream,
                            Http_Response_Buffer_size);
                    try {

                    int current = 0;

                    // The buffer starts at the configured size and grows as bytes are appended one
                    // at a time; toByteArray copies out exactly the bytes read.
                    ByteArrayBuffer baf = new ByteArrayBuffer(Http_Response_Buffer_size);

                    while ((current = gzipinputStream.read()) != (-1)) {
                        baf.append((byte) current);
                    }

                    ByteBuffer = baf.toByteArray();
                    inputStream.close();

                    baf.clear();
                    } finally {
                        // Closing the gzip wrapper also closes the underlying stream, and this
                        // runs even when reading throws.
                        gzipinputStream.close();
                    }
                }else{
                    BufferedInputStream bufferedStream = new BufferedInputStream(inputStream,
                            Http_Response_Buffer_size);


                    int current = 0;

                    ByteArrayBuffer baf = new ByteArrayBuffer(Http_Response_Buffer_size);

                    while ((current = bufferedStream.read()) != (-1)) {
                        baf.append((byte) current);
                    }

                    ByteBuffer = baf.toByteArray();
                    inputStream.close();

                    baf.clear();
                }
            }
            catch (IOException e)
            {
                // A read error after a 200 status still fails the request and returns null.
                responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Failed);
                return null;
            }

        }catch (ProtocolException e)
        {
            responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Failed);
            return null;
        }
        catch (IOException e)
        {
            responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Failed);
            return null;
        }
        finally
        {
            // Releases the connection on every exit from the try, including the early null
            // returns.
            if (connection != null) connection.disconnect();
        }


        // Reached only after a full read, so Finished always comes with a non-null array, which
        // may be empty.
        responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Finished);
        return ByteBuffer;
    }

    /**
     * Joins parameters as name=value pairs separated by '&', with values URL-encoded as UTF-8. For
     * example, [(a,1),(b,x y)] gives "a=1&b=x+y". A null or empty list gives "".
     */
    String GetBody(ArrayList<NameValuePair> params){

        if(params == null || params.size() == 0){
            return "";
        }

        StringBuilder result = new StringBuilder();

        Iterator<NameValuePair> iterator = params.iterator();
        while (iterator.hasNext())
        {
            NameValuePair pair = iterator.next();
            // Names are appended exactly as given; only values pass through URLEncoder.
            result.append(pair.getName());
            result.append('=');
            try {
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                result.append(pair.getValue());
            }
            if (iterator.hasNext())
                result.append('&');
        }


        return result.toString();
    }
}
