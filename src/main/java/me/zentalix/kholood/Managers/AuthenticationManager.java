/*
 * Extends AuthManager so that, after the parent handles received user info or a reset, an optional
 * UserAccessListener is notified. The listener is set through setAccessListenerChanger and may be
 * null, in which case both hooks run only the parent behaviour.
 */
package me.zentalix.kholood.Managers;

import android.content.Context;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

public class AuthenticationManager extends AuthManager {

    UserAccessListener mListener;
    /**
     * Passed unchanged to onUserAccessChanged; it starts false and nothing in this class changes
     * it.
     */
    boolean shouldOverrideMainInterfaceData = false;

    public AuthenticationManager(Context context) {
        super(context);
    }

    @Override
    public void userInfoReceived(UserInfo user) {
        super.userInfoReceived(user);
        if(null != mListener) {
            mListener.onUserAccessChanged(shouldOverrideMainInterfaceData);
        }
    }

    @Override
    public void reset() {
        super.reset();
        if(null != mListener)
            mListener.onReset();
    }

    public UserAccessListener getAccessListener() {
        return mListener;
    }

    public void setAccessListenerChanger(UserAccessListener accessListenerChanger) {
        this.mListener = accessListenerChanger;
    }
}
