/*
 * Callbacks that AuthenticationManager fires after user info arrives or after a reset.
 */
package me.zentalix.kholood.Managers;

public interface UserAccessListener {
    void onUserAccessChanged(boolean shouldOverrideMainInterfaceData);
    void onReset();
}
