/*
 * Defers a Runnable through one static Handler: post wraps it in a message with what set to 1000,
 * and handleMessage unwraps and runs it.
 */
package com.zalratec.widget;

import android.os.Handler;
import android.os.Message;

public class PostHandler {
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * first initializes this class.
     */
    private static final Handler handler = new MainHandler();

    public static class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                    break;
                }
            }
        }
    }

    // Runs the task on the handler's thread after a 16 ms delay
    public static void post(Runnable runnable) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = runnable;
        handler.sendMessageDelayed(msg, 16);
    }

}
