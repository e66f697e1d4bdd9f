/*
 * Keeps at most one live MQTT client for the logged-in user and routes its messages onto the main
 * thread. connect replaces any earlier client and stores the new one in the volatile client field
 * before connecting; the callbacks compare themselves with that field, so a replaced client's
 * messages are dropped and it is released once it finishes connecting. topic is shared state:
 * connect and switchingEnterprise set it, and connectComplete subscribes whatever topic holds at
 * that moment. disconnect clears the field first, then releases the old client without waiting for
 * it.
 */
package com.fenlenor.tjej.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenlenor.tjej.utils.KvDataUtil;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;

/**
 * 消息推送（MQTT）
 * The broker address is a setting: system property "tjej.mqtt.url", by default the broker on
 * this machine (tcp://127.0.0.1:1883). The user name is the account's username and the password
 * its message_token. Each user receives the events of the selected enterprise on the topic
 * tjej/<enterprise_id>/<user_id>; every message is posted on EventBus as MqttMessageEvent on the
 * main thread.
 */
public class MqttHelper {
    private static final String TAG = "MqttHelper";
    /**
     * QoS 1 means at-least-once delivery, so a subscriber may see the same message twice.
     */
    private static final int QOS = 1;

    /**
     * Bound to the main looper so EventBus posts and releases requested from Paho's threads run on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because Paho's callback threads read client and topic while the main thread
     * replaces them.
     */
    private volatile MqttAsyncClient client;
    private volatile String topic;

    public static String getServerUri() {
        return System.getProperty("tjej.mqtt.url", "tcp://127.0.0.1:1883");
    }

    public static String getTopic(String enterpriseId, String userId) {
        return "tjej/" + enterpriseId + "/" + userId;
    }

    /**
     * 登录后连接，订阅当前企业下当前用户的主题（用户信息须已存入 KvDataUtil）
     */
    public void connect(Context context, String username, String token) {
        // Clears and releases any previous client first, so its callbacks see that client has
        // changed and stop delivering.
        disconnect();
        // Reads the ids from KvDataUtil, so they must be stored before connect. Example:
        // enterprise "5" and user "42" give tjej/5/42.
        topic = getTopic(KvDataUtil.GetEnterprise_id(), KvDataUtil.get_user_id());
        try {
            // A fresh random client id and in-memory persistence on each call, so nothing from an
            // earlier session is reused.
            final MqttAsyncClient newClient = new MqttAsyncClient(getServerUri(),
                    MqttAsyncClient.generateClientId(), new MemoryPersistence());
            newClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // Also runs after an automatic reconnect, when a clean session has lost the
                    // subscription. A client replaced while it was connecting is let go here.
                    if (client == newClient) {
                        subscribe(newClient, topic);
                    } else {
                        // Paho refuses a disconnect from its own callback thread.
                        mainHandler.post(() -> release(newClient));
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.w(TAG, "connection lost", cause);
                }

                @Override
                public void messageArrived(String t, MqttMessage message) {
                    // A message from a client that has since been replaced or disconnected is
                    // dropped here.
                    if (client != newClient) {
                        return;
                    }
                    String text = new String(message.getPayload(), StandardCharsets.UTF_8);
                    // Decoded on Paho's thread, then posted through mainHandler so subscribers
                    // using EventBus's default thread mode run on the main thread.
                    mainHandler.post(() -> EventBus.getDefault().post(new MqttMessageEvent(text)));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });

            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(username);
            // token must not be null; it becomes the password char array here.
            options.setPassword(token.toCharArray());
            options.setCleanSession(true);
            // Automatic reconnect lets Paho retry after connectionLost, which only logs; the
            // keep-alive interval is 60 seconds.
            options.setAutomaticReconnect(true);
            options.setKeepAliveInterval(60);
            // Stored before connect starts, because connectComplete may run on another thread
            // before connect returns and must find client equal to newClient.
            client = newClient;
            // Success or failure is only logged here; the subscription is made in connectComplete,
            // not in onSuccess.
            newClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, "connected " + getServerUri());
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.w(TAG, "connect failed " + getServerUri(), exception);
                }
            });
        } catch (MqttException e) {
            // If connect itself throws, client still refers to newClient, so a later
            // switchingEnterprise finds it not connected and calls connect again.
            Log.w(TAG, "connect failed", e);
        }
    }

    /**
     * 切换企业：退订旧企业的主题，订阅新企业的主题；未连接时重新连接
     */
    public void switchingEnterprise(Context context, String username, String token, String oldUserId, String oldEnterpriseId) {
        // Read once so the check and the calls below use the same client even if the field changes
        // meanwhile.
        MqttAsyncClient current = client;
        if (current == null || !current.isConnected()) {
            // With no connected client, a full connect drops the old client and subscribes the new
            // topic, so no unsubscribe is needed.
            connect(context, username, token);
            return;
        }
        // Set before subscribing so a later automatic reconnect subscribes the new enterprise's
        // topic, not the old one.
        topic = getTopic(KvDataUtil.GetEnterprise_id(), KvDataUtil.get_user_id());
        try {
            // The old topic is rebuilt from the ids passed in, since KvDataUtil already holds the
            // new ones. Example: oldEnterpriseId "5" and oldUserId "42" unsubscribe tjej/5/42.
            current.unsubscribe(getTopic(oldEnterpriseId, oldUserId), null, null);
        } catch (MqttException e) {
            Log.w(TAG, "unsubscribe failed", e);
        }
        subscribe(current, topic);
    }

    /**
     * 断开连接（回到登录页时）
     */
    public void disconnect() {
        MqttAsyncClient old = client;
        // Cleared before release so the old client's callbacks see it as replaced and drop further
        // messages.
        client = null;
        if (old != null) {
            release(old);
        }
    }

    private static void release(final MqttAsyncClient c) {
        try {
            if (c.isConnected()) {
                // A quiesce timeout of 0 means the disconnect does not wait for work in flight;
                // both outcomes then close the client.
                c.disconnect(0, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        close(c);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        close(c);
                    }
                });
            } else {
                close(c);
            }
        } catch (MqttException e) {
            // The client is closed whether the disconnect succeeds, fails or throws.
            close(c);
        }
    }

    private void subscribe(MqttAsyncClient c, String t) {
        try {
            // The subscribe runs asynchronously; only an exception thrown right away reaches the
            // log here.
            c.subscribe(t, QOS);
        } catch (MqttException e) {
            Log.w(TAG, "subscribe failed " + t, e);
        }
    }

    private static void close(MqttAsyncClient c) {
        try {
            // close(true) forces the close.
            c.close(true);
        } catch (MqttException e) {
            Log.w(TAG, "close failed", e);
        }
    }
}
