package com.zentalix.datamanager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zentalix.datamanager.Config.Configuration;
import com.zentalix.datamanager.DataObjects.Descriptors.RequestDescriptor;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;
import com.zentalix.datamanager.DataObjects.ResponseDictionary;
import com.zentalix.datamanager.Parser.JsonConverter;
import com.zentalix.datamanager.Parser.RSSConverter;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Front end for remote requests: checks settings, builds request descriptors, parses responses and
 * caches the raw text by request identifier.
 */
public class Manager {

    /**
     * Declaration of all methods type
     **/
    public enum RequestMethod {
        None,
        Get,
        Post
    }

    /**
     * Declaration of all data types
     **/
    public static enum DataType {
        NONE, JSON, XML, RSS
    }

    /**
     * Options for how a remote request is made
     **/
    public static enum RemoteRequestOption {
        DirectRequest, UrlRequest
    }

    ManagerListener delegate;
    /**
     * Internal variables
     **/
    RequestMethod requestMethod = RequestMethod.None;

    RemoteResourceHandler externalHandler;
    DataType dataType = DataType.NONE;
    Context mContext;
    Boolean allowCache = true;
    RemoteRequestOption remoteOption = RemoteRequestOption.DirectRequest;
    boolean allowGzipCompression = false;
    RemoteResourcesManager remoteManager;
    RemoteResourceHandler handler;

    public Manager(Context context) {
        mContext = context;
        remoteManager = new RemoteResourcesManager(mContext);
        handler = new RemoteResourceHandler();
        // On cancel, the stored copy for this identifier is loaded as the response data before
        // parsing, so the listener can still get earlier content.
        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                // If nothing was stored, getStoredData returns null and parsing is expected to
                // fail, so the listener gets DidFail.
                descriptor.setResponseData(getStoredData(descriptor
                        .getRequestDescriptor().getIdentifier()));
                processData(descriptor);
                // The extended handler is told only after this manager's own listener has been
                // notified by processData.
                if (descriptor.getRequestDescriptor().getExtendedHandler() != null) {
                    Message msg1 = new Message();
                    msg1.obj = descriptor;
                    descriptor.getRequestDescriptor().getExtendedHandler().getDidCancel()
                            .sendMessage(msg1);
                }
            }
        });
        // Failure follows the same path as cancel: fall back to stored content, then forward to
        // the extended handler.
        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                descriptor.setResponseData(getStoredData(descriptor
                        .getRequestDescriptor().getIdentifier()));
                processData(descriptor);
                if (descriptor.getRequestDescriptor().getExtendedHandler() != null) {
                    Message msg1 = new Message();
                    msg1.obj = descriptor;
                    descriptor.getRequestDescriptor().getExtendedHandler().getDidFail()
                            .sendMessage(msg1);
                }
            }
        });
        // A finished request already carries fresh data, so no stored copy is read.
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                processData(descriptor);
                if (descriptor.getRequestDescriptor().getExtendedHandler() != null) {
                    Message msg1 = new Message();
                    msg1.obj = descriptor;
                    descriptor.getRequestDescriptor().getExtendedHandler().getDidFinish()
                            .sendMessage(msg1);
                }
            }
        });
    }

    /**
     * Process the response from remote request.
     * Parses data based on the DataType and if ManagerListener is not null, send the response to the delegate
     *
     * @param descriptor
     */
    void processData(ResponseDescriptor descriptor) {
        // The data type comes from the request descriptor, not this manager's field, so a request
        // keeps the type it was sent with.
        DataType dataType = descriptor.getRequestDescriptor().getDataType();
        String response = descriptor.getResponseString();
        descriptor.getRequestDescriptor().getUri().toString();
        ResponseDictionary dictionary = null;
        // XML and any other type leave the dictionary null, which ends in DidFail below.
        if (dataType == DataType.RSS) {
            dictionary = RSSConverter.Parse(response);

        } else if (dataType == DataType.JSON) {
            try {
                dictionary = JsonConverter.Parse(response);
            } catch (JSONException e) {
                // A JSON parse error clears both data and dictionary so the listener never sees a
                // half-parsed result.
                descriptor
                        .setTag(ResponseDescriptor.ResponseTag.Failed);
                descriptor.setResponseData(null);
                descriptor.setResponseDictionary(null);

                if (delegate != null) {
                    delegate.DidFail(descriptor);
                }
                return;
            }
        }
        descriptor.setResponseDictionary(dictionary);
        // A null dictionary, from an unsupported type or an unparsable response, is reported as a
        // failure.
        if (dictionary == null) {
            descriptor
                    .setTag(ResponseDescriptor.ResponseTag.Failed);
            descriptor.setResponseData(null);
            if (delegate != null) {
                delegate.DidFail(descriptor);
            }
            return;
        }
        // The per-request flag decides caching, and only counts when the tag is Finished.
        if (descriptor.getRequestDescriptor().isAllowCache() && descriptor
                .getTag() == ResponseDescriptor.ResponseTag.Finished) {
            // Empty responses are not cached, so an earlier good copy is not overwritten by
            // nothing.
            if (response.getBytes() != null && response.getBytes().length > 0) {
                // The preference entry marks the identifier as cached; StorageController.available
                // checks it.
                Configuration
                        .SaveToPreferences(
                                mContext,
                                String.valueOf(descriptor
                                        .getRequestDescriptor()
                                        .getIdentifier()), "1");
                // Cached bytes are saved under the request identifier, the same key that
                // getStoredData reads on cancel or failure.
                StorageController.SaveContent(mContext, response.getBytes(),
                        descriptor.getRequestDescriptor().getIdentifier());
            }

        }
        if (delegate != null) {
            delegate.DidReceiveData(descriptor);
        }
    }

    /**
     * Get the Request Method
     *
     * @return Request Method
     */
    public RequestMethod getRequestMethod() {
        return this.requestMethod;
    }

    /**
     * Set Request Method
     *
     * @param method
     */
    public void setRequestMethod(RequestMethod method) {
        this.requestMethod = method;
    }

    /**
     * Get Data Type
     */
    public DataType getDataType() {
        return this.dataType;
    }

    /**
     * Set Data Type
     *
     * @param dataType
     */
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Is cache allowed
     */
    public Boolean allowCache() {
        return this.allowCache;
    }

    public void setAllowCache(Boolean allowCache) {
        this.allowCache = allowCache;
    }

    /**
     * Is gzip compression allowed
     */
    public boolean isAllowGzipCompression() {
        return allowGzipCompression;
    }

    /**
     * Set allow gzip compression
     *
     * @param allowGzipCompression true or false
     */
    public void setAllowGzipCompression(boolean allowGzipCompression) {
        this.allowGzipCompression = allowGzipCompression;
    }

    /**
     * Get the request option
     *
     * @see RemoteRequestOption
     */
    public RemoteRequestOption getRequestRemoteOption() {
        return remoteOption;
    }

    /**
     * Set the remote request option
     *
     * @param remoteRequestOption remote request option to be set
     * @see RemoteRequestOption
     */
    public void setRequestRemoteOption(
            RemoteRequestOption remoteRequestOption) {
        this.remoteOption = remoteRequestOption;
    }

    public RemoteResourceHandler getExternalHandler() {
        return externalHandler;
    }

    /**
     * Set as global handler
     */
    public void setExternalHandler(RemoteResourceHandler handler) {
        this.externalHandler = handler;
    }

    /**
     * Invoke Request.
     *
     * @param remoteUri
     * @param priority  (Not yet implemented)
     * @param params    Parameters if any for the Request
     * @return trackingIdentifier. Identifies one particular request.
     * @throws IllegalArgumentException Throws IllegalArgumentException if Uri is Null, or
     *                                  if Data type is not specified or if Request Method type is not
     *                                  specified
     */
    public int requestData(Uri remoteUri, int priority,
                           BasicNameValuePair... params)
            throws IllegalArgumentException {
        // Checks run in this order, so a missing Uri is reported before the other missing
        // settings.
        if (remoteUri == null) {
            throw new IllegalArgumentException("No Uri found");
        }
        if (dataType == DataType.NONE) {
            throw new IllegalArgumentException("No data type selected");
        }
        if (requestMethod == RequestMethod.None) {
            throw new IllegalArgumentException(
                    "No Remote Method specified");
        }
        RequestDescriptor descriptor = new RequestDescriptor();

        descriptor.setUri(remoteUri);
        descriptor.setRequestMethod(requestMethod);
        // Settings are copied into the descriptor when the request is made, so later setter calls
        // do not change requests already sent.
        descriptor.setAllowCache(allowCache);
        descriptor.setDataType(dataType);
        descriptor.setRequestRemoteOption(remoteOption);
        ArrayList<NameValuePair> temp = new ArrayList<NameValuePair>();
        for (BasicNameValuePair param : params) {
            temp.add(param);
        }
        descriptor.setParams(temp);
        descriptor.setHandler(handler);
        // A new descriptor has no extended handler yet, so the global external handler is used
        // when one is set.
        if (descriptor.getExtendedHandler() == null) {
            descriptor.setExtendedHandler(externalHandler);
        }

        remoteManager.Request(descriptor, priority);

        return descriptor.getTrackingIdentifier();
    }

    /**
     * Invoke request
     *
     * @param requestDescriptor Information about the request
     * @param priority          (Not yet implemented)
     * @return trackingIdentifier. Identifies one particular request.
     * @throws IllegalArgumentException Throws IllegalArgumentException if Uri is Null, or
     *                                  if Data type is not specified or if Request Method type is not
     *                                  specified
     */
    public int requestData(RequestDescriptor requestDescriptor, int priority)
            throws IllegalArgumentException {
        if (requestDescriptor.getUri() == null) {
            throw new IllegalArgumentException("No Uri found");
        }
        if (requestDescriptor.getDataType() == DataType.NONE) {
            throw new IllegalArgumentException("No data type selected");
        }
        if (requestDescriptor.getRequestMethod() == RequestMethod.None) {
            throw new IllegalArgumentException(
                    "No Remote Method specified");
        }
        // The internal handler always replaces any handler on the descriptor, so responses go
        // through processData.
        requestDescriptor.setHandler(handler);
        if (requestDescriptor.getExtendedHandler() == null) {
            requestDescriptor.setExtendedHandler(externalHandler);
        }
        remoteManager.Request(requestDescriptor, priority);
        return requestDescriptor.getTrackingIdentifier();
    }

    /**
     * Execute request
     *
     * @param requestDescriptors information about the requests
     * @return trackingIdentifiers. Identifies one particular request.
     */
    public int[] requestData(RequestDescriptor... requestDescriptors) {
        // Each descriptor is sent with priority 0; an invalid one throws and stops the loop,
        // leaving earlier requests already sent.
        int i = 0;
        int tracks[] = new int[requestDescriptors.length];
        for (RequestDescriptor descriptor : requestDescriptors) {
            tracks[i++] = requestData(descriptor, 0);
        }
        return tracks;
    }

    // Get stored data incase the request fails or cancelled
    synchronized byte[] getStoredData(int identifier) {
        byte[] responseData = null;

        responseData = StorageController.ReadContent(mContext,
                identifier);

        return responseData;
    }

    /**
     * Cancel all unfinished requests on this manager
     */
    public void cancelAll() {
        // Clearing the delegate after cancelling means callbacks that arrive later reach no
        // listener.
        remoteManager.cancelAll();
        delegate = null;
    }

    public void setManagerListener(ManagerListener listener) {
        delegate = listener;
    }

    public void removeManagerListener() {
        delegate = null;
    }

    public static interface ManagerListener {
        public void DidReceiveData(ResponseDescriptor descriptor);

        public void DidFail(ResponseDescriptor descriptor);
    }
}
