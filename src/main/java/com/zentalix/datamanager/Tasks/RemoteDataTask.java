/*
 * Performs the HTTP work for a single request descriptor as a Runnable and posts the result to the
 * request's handlers from whichever thread runs it. A UrlRequest request fetches once, uses the
 * reply body as the real URL and fetches again. Any other request fetches once, unless
 * StorageController already holds its identifier. HttpRemoteData builds the query or form body
 * through GetBody, sends the request, reads the body and sets the response tag. Each task notifies
 * its handler as soon as its own request ends.
 */
package com.zentalix.datamanager.Tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.os.Process;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.util.ByteArrayBuffer;

public class RemoteDataTask implements Runnable
{

    RequestDescriptor requestDescriptor;
    /**
     * Static, so every task shares the context most recently passed to any constructor; volatile
     * makes that write visible to the threads that run tasks.
     */
    static volatile Context mContext;

    public RemoteDataTask(Context ctx,RequestDescriptor descriptor) {
        requestDescriptor = descriptor;
        // Stores the application context rather than the caller's context, and keeps null if null
        // was passed.
        mContext = ctx != null ? ctx.getApplicationContext() : null;
    }

    /**
     * Each path that returns normally ends in exactly one invokeManagerHandler call, made on the
     * thread running the task.
     */
    @Override
    public void run()
    {
        // The first fetch must return a URL as its body; the cache check happens only before the
        // second fetch, so the first fetch always goes to the network.
        if (requestDescriptor.getRequestRemoteOption() == Manager.RemoteRequestOption.UrlRequest)
        {

            ResponseDescriptor responseDescriptor = new ResponseDescriptor();
            responseDescriptor.setRequestDescriptor(requestDescriptor);

            processRemoteData(responseDescriptor);

            if (responseDescriptor.getTag() == ResponseDescriptor.ResponseTag.Finished)
            {

                Uri URI = null;

                try
                {
                    if (responseDescriptor.getResponseData() != null)
                    {
                        // The body is decoded with the platform default charset and parsed as the
                        // URI without trimming.
                        URI = Uri.parse(new String(responseDescriptor.getResponseData()));
                    }
                    else
                    {
                        responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Failed);
                        invokeManagerHandler(responseDescriptor);
                        return;
                    }
                }catch (Exception E){
                    responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Failed);
                    invokeManagerHandler(responseDescriptor);
                    return;
                }

                // Text that URLUtil rejects fails the request and clears the first reply's data
                // and dictionary before the handler sees them.
                if (!URLUtil.isValidUrl(URI.toString()))
                {
                    responseDescriptor.setResponseData(null);
                    responseDescriptor.setResponseDictionary(null);
                    responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Failed);
                    invokeManagerHandler(responseDescriptor);
                }
                else
                {
                    String Url = URI.toString();
                    if(requestDescriptor.getExtras() != null) {
                        // Extras become an encoded "page=<extras>" query parameter appended to
                        // any existing query of the URL.
                        Url = URI.buildUpon().appendQueryParameter("page",
                                String.valueOf(requestDescriptor.getExtras())).build().toString();
                    }

                    Uri NewUri = Uri.parse(Url);
                    responseDescriptor.getRequestDescriptor().setUri(NewUri);

                    // Caching is allowed and StorageController holds this identifier, so the fetch
                    // is skipped and the response is reported as Canceled with SystemCanceled.
                    if(requestDescriptor.isAllowCache() && StorageController.available(mContext,this.requestDescriptor.getIdentifier())){
                        responseDescriptor.setCancelType(ResponseDescriptor.CancellationType.SystemCanceled);
                        responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Canceled);
                        invokeManagerHandler(responseDescriptor);
                    }else {
                        processRemoteData(responseDescriptor);
                        invokeManagerHandler(responseDescriptor);
                    }
                }
            }else{
                invokeManagerHandler(responseDescriptor);
            }

        }else{

            ResponseDescriptor responseDescriptor = new ResponseDescriptor();
            responseDescriptor.setRequestDescriptor(requestDescriptor);

            // Other requests check the cache first and fetch once, only if nothing is stored for
            // their identifier.
            if(requestDescriptor.isAllowCache() && StorageController.available(mContext,requestDescriptor.getIdentifier())){
                responseDescriptor.setCancelType(ResponseDescriptor.CancellationType.SystemCanceled);
                responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Canceled);
                invokeManagerHandler(responseDescriptor);
            }else {
                processRemoteData(responseDescriptor);
                invokeManagerHandler(responseDescriptor);
            }
        }


    }

    /**
     * HttpRemoteData handles its own I/O and URL errors; any other exception propagates from here
     * into run.
     */
    public ResponseDescriptor processRemoteData(ResponseDescriptor response)
    {
        response.setResponseData( HttpRemoteData(response));
        return response;
    }


    /**
     * A value of -1 selects THREAD_PRIORITY_BACKGROUND, and any other value goes to
     * Process.setThreadPriority unchanged. The change applies to the thread that calls this
     * method, so it affects the task only when called from the thread running it.
     */
    public void setPriority(int i) {
       if(i == -1){
           Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
       }else{
           Process.setThreadPriority(i);
       }

    }


    /**
     * Called from the worker thread. The response travels as Message.obj to the didFail, didCancel
     * or didFinish target that matches its tag, and nothing is sent when the handler object or
     * that target is null.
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
     * Performs one HTTP exchange for the response's current URI and returns the body, or null. It
     * sets the tag to Failed on a malformed URL, an I/O error or a non-200 status, and to Finished
     * only after a full read.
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
                // When gzip is requested, the body is read through GZIPInputStream only if the
                // reply is gzip encoded.
                connection.addRequestProperty("Accept-Encoding", "gzip");
            }else{
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            }


            // The body must be written before getResponseCode, which sends the request; getBytes
            // uses the platform default charset.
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

            // Any status other than 200, including other 2xx codes, ends as Failed with null data.
            if (responseCode != 200) {
                responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Failed);
                return null;
            }

            try
            {
                inputStream = connection.getInputStream();

                // The body is decompressed only when gzip was requested and the reply is marked
                // gzip; otherwise it is read raw.
                if(requestDescriptor.isAllowGzipCompression()
                        && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    GZIPInputStream gzipinputStream = new GZIPInputStream(inputStream,
                            Http_Response_Buffer_size);
                    try {

                    int current = 0;

                    // The buffer starts at the configured size and grows as single bytes are
                    // appended; toByteArray copies out exactly the bytes read.
                    ByteArrayBuffer baf = new ByteArrayBuffer(Http_Response_Buffer_size);

                    while ((current = gzipinputStream.read()) != (-1)) {
                        baf.append((byte) current);
                    }

                    ByteBuffer = baf.toByteArray();
                    inputStream.close();

                    baf.clear();
                    } finally {
                        // Also closes the underlying stream, and runs even when reading throws.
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
            // Releases the connection on every exit, including the early null returns.
            if (connection != null) connection.disconnect();
        }


        // Reached only after a full read, so Finished always comes with a non-null array, which
        // may be empty.
        responseDescriptor.setTag(ResponseDescriptor.ResponseTag.Finished);
        return ByteBuffer;
    }

    /**
     * Builds URL-encoded name=value pairs joined with '&'. For example, [(q,a&b)] gives
     * "q=a%26b". A null or empty list gives "".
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
            // Both names and values are encoded, and Uri.encode writes a space as %20, so [(a
            // b,c)] gives "a%20b=c".
            result.append(Uri.encode(pair.getName()));
            result.append('=');
            result.append(Uri.encode(pair.getValue()));
            if (iterator.hasNext())
                result.append('&');
        }


        return result.toString();
    }

    /**
     * Returns the thread calling this method, which is the worker thread only when the call comes
     * from within run.
     */
    public Thread getCurrentThread() {
        return Thread.currentThread();
    }
}
