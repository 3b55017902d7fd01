/*
 * Process-wide handler that tells the registered activity to show its update dot when a message's
 * object text is gcmNewMessage. The single instance exists from class load; such messages have no
 * effect until setActivity registers an activity.
 */
package me.zentalix.kholood.Tools;

import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import me.zentalix.kholood.MainActivity;

public class ActiveMessageHandler extends Handler {
    private static ActiveMessageHandler _instance = new ActiveMessageHandler();
    private AppCompatActivity _activity = null;

    public void handleMessage(Message msg){
        if (msg.obj.toString().equals("gcmNewMessage")){
            if (_activity != null) {
                ((MainActivity)_activity).ShowUpdateRedDot();
            }
        }
        super.handleMessage(msg);
    }

    static public ActiveMessageHandler instance(){
        return _instance;
    }

    public void setActivity(AppCompatActivity activity) {
        this._activity = activity;
    }

    public AppCompatActivity getActivity(){
        return this._activity;
    }
}
