/*
 * Pairs two Android Handlers, one for finished and one for failed responses, through which a
 * request reports its outcome; both start null until set.
 */
package pr.zentalix.me.authenticationmanager.Classes.DataObjects.Handlers;

import android.os.Handler;

public class RemoteResourceHandler {
    //handler for a finished response
    Handler DidFinish;
    //handler for a failed response
    Handler DidFail;

    public Handler getDidFinish() {
        return DidFinish;
    }

    public void setDidFinish(Handler didFinish) {
        DidFinish = didFinish;
    }

    public Handler getDidFail() {
        return DidFail;
    }

    public void setDidFail(Handler didFail) {
        DidFail = didFail;
    }
}
