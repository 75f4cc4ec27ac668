/*
 * Runs a 90-second countdown off the main thread. Once a second it posts a GETMSG_BEGIN message to
 * the given Handler, with arg1 holding the seconds left (90, 89, ... 1), and then posts one
 * GETMSG_END message.
 */
package com.belnelia.app.carsharing.thread;

import android.os.Handler;
import android.os.Message;

import com.belnelia.app.carsharing.CommonPara;

public class GetMsgThread extends Thread{
    private Handler mHandler;

    public GetMsgThread(Handler mHandler){
        this.mHandler = mHandler;
    }
    @Override
    public void run() {

                for (int i = 90; i > 0; i--) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread at once, so no GETMSG_END message is sent.
                        return;
                    }
                    Message msg = new Message();
                    msg.what = CommonPara.GETMSG_BEGIN;
                    msg.arg1 = i;
                    mHandler.sendMessage(msg);
                }
                Message msg = new Message();
                msg.what = CommonPara.GETMSG_END;
                mHandler.sendMessage(msg);

    }
}
