/*
 * The stand-in's MQTT broker (embedded Moquette). Clients log in with their username (or phone)
 * and the message_token of their login, and may only subscribe to their own topics
 * tjej/<enterprise_id>/<user_id>. The server publishes the app's events there.
 */
package tjej.backend;

import com.google.gson.JsonObject;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Mqtt {
    final int port;
    private final Store store;
    private final Server broker = new Server();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    Mqtt(Store store, int port) throws IOException {
        this.store = store;
        this.port = port;
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("netty.epoll", "false");
        p.setProperty("telemetry_enabled", "false");
        IAuthenticator auth = (clientId, username, password) -> password != null && userId(username, new String(password, StandardCharsets.UTF_8)) > 0;
        IAuthorizatorPolicy policy = new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String user, String client) {
                return false;
            }

            @Override
            public boolean canRead(Topic topic, String user, String client) {
                String[] parts = topic.toString().split("/");
                return parts.length == 3 && parts[0].equals("tjej") && parts[2].equals(String.valueOf(userId(user, null)));
            }
        };
        broker.startServer(new MemoryConfig(p), Collections.emptyList(), null, auth, policy);
    }

    /** The user whose username or phone is given (and whose message_token matches, when one is given), else 0. */
    private int userId(String name, String token) {
        synchronized (store) {
            JsonObject u = store.first("users", x -> name != null && !name.isEmpty()
                    && (name.equals(Store.str(x, "username")) || name.equals(Store.str(x, "phone")))
                    && (token == null || token.equals(Store.str(x, "message_token"))));
            return u == null ? 0 : Store.num(u, "id");
        }
    }

    /** Publishes off the caller's thread, in order, so handlers holding the store never wait on the broker. */
    void publish(int enterpriseId, int userId, JsonObject payload) {
        String topic = "tjej/" + enterpriseId + "/" + userId;
        String text = payload.toString();
        sender.execute(() -> broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(text, StandardCharsets.UTF_8)).build(), "tjej-backend"));
    }

    int connectedClients() {
        return broker.listConnectedClients().size();
    }

    void stop() {
        sender.shutdownNow();
        broker.stopServer();
    }
}
