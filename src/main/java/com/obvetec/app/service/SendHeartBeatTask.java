/*
 * Timer task that asks the SDK to send a ping each time the timer fires, handing the work to a
 * Handler.
 */
package com.obvetec.app.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.manager.SDKManager;

import com.obvetec.scsdk.util.AppLog;

import java.util.TimerTask;

/**
 * 此類別用來實現發送心跳包的計時器。
 */

public class SendHeartBeatTask extends TimerTask{
    Context context;

    SendHeartBeatTask(Context context) {
        this.context = context;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this task, so the ping
     * runs there, not on the timer thread.
     */
    Handler heartbeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (msg.what == 1) {
                SDKManager.getInstance(context).sendPingRequest();
                AppLog.logDebug("SendHeartBeat", "sendHeartBeat ... ");
            }
        }
    };

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = 1;
        heartbeatHandler.sendMessage(msg);
    }

}
