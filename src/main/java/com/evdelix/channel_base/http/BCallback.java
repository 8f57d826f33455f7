/*
 * Adapts OkHttp's background-thread callback to one that runs on the main thread. The OkHttp
 * methods pack the body text or the exception into a Message. UIHandler, bound to the main looper,
 * unpacks it and calls the abstract onResponse(String) or onFailure(IOException) that subclasses
 * implement.
 */
package com.evdelix.channel_base.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class BCallback implements Callback {

    private static final int CALLBACK_SUC = 1;
    private static final int CALLBACK_FAIL = 2;

    /**
     * Each callback owns its handler. The handler holds the callback only weakly, so if the
     * callback has been collected before the message is handled, the result is dropped.
     */
    private UIHandler handler = new UIHandler(this);
    @Override
    public void onFailure(Call call, IOException e) {
        Message message = Message.obtain();
        message.what = CALLBACK_FAIL;
        message.obj = e;
        handler.sendMessage(message);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        if(response.isSuccessful()){
            // Reading the body as a string consumes and closes it, and this happens here on the
            // OkHttp thread, not on the main thread.
            String result = response.body().string();
            Message message = Message.obtain();
            message.what = CALLBACK_SUC;
            message.obj = result;
            handler.sendMessage(message);
        }else{
            // Non-2xx responses are closed unread and reported as a failure with no exception
            // attached.
            response.close();
            Message message = Message.obtain();
            message.what = CALLBACK_FAIL;
            handler.sendMessage(message);
        }
    }

    class UIHandler extends Handler {
        private WeakReference<BCallback> weakReference;

        public UIHandler(BCallback callback) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            BCallback callback = weakReference.get();
            if(msg.what==CALLBACK_SUC){
                String str = (String)msg.obj;

                if(callback!=null){
                    callback.onResponse(str);
                }
            }else if(msg.what == CALLBACK_FAIL){
                IOException e = (IOException) msg.obj;

                // A failure from a non-2xx response carries no exception, so a generic one with
                // message "default" is created instead.
                if(e == null){
                    e = new IOException("default");
                }

                if(callback!=null){
                    callback.onFailure(e);
                }
            }else{
                super.handleMessage(msg);
            }

        }
    }

    public abstract void onResponse(String pResult);
    public abstract void onFailure(IOException e);
}
