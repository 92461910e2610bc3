/*
 * Builds a JSON event from the session, name, app and channel ids, a timestamp and extras, and
 * posts it with HttpClient. Each call starts a new thread, so the caller never waits for the
 * network. Failures are only logged.
 */
package com.myapp.sdkproxy.core;

import android.content.Context;

import com.myapp.sdkproxy.net.HttpClient;
import com.myapp.sdkproxy.net.Logger;

import java.util.Map;

import org.json.JSONObject;

/** Posts one event to the vendor's events address on a background thread. */
public class EventSender {

    public static void send(final Context context, final String sessionId, final String eventName, final Map<String, String> extras) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject event = new JSONObject();
                    event.put("session", sessionId);
                    event.put("event", eventName);
                    // The app and channel ids are read on the worker thread when it runs, not when
                    // send was called.
                    event.put("appid", SdkFacade.getAppId());
                    event.put("chid", SdkFacade.getChannelId());
                    // Milliseconds since the epoch, taken when the thread runs.
                    event.put("time", System.currentTimeMillis());
                    // Null extras become an empty object, so the field is always present.
                    event.put("extras", extras != null ? new JSONObject(extras) : new JSONObject());
                    new HttpClient(context).postJson(event.toString(), RequestKeys.getEventUrl());
                } catch (Exception e) {
                    // Any failure, in JSON building or the network, is logged and the event is
                    // dropped without a retry.
                    Logger.error(e);
                }
            }
        }).start();
    }
}
