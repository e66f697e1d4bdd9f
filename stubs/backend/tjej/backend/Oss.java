/*
 * The stand-in's object storage: STS credentials issued by api/oss/accredit/, PUT /<key> signed by
 * the OSS SDK on the bucket's own domain and checked against them (key id and security token),
 * anonymous path-style GET/HEAD /<bucket>/<key> (public-read), and OSS-style XML errors.
 */
package tjej.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static tjej.backend.Store.num;
import static tjej.backend.Store.obj;
import static tjej.backend.Store.str;

final class Oss {
    private static final long STS_SECONDS = 3600;
    private final Store store;
    private final String bucket;
    private final Map<String, byte[]> objects = new HashMap<>();

    Oss(Store store) {
        this.store = store;
        bucket = str(store.conf, "oss_bucket");
    }

    /** The user's oss_domain: reads of oss_domain + key reach the objects PUT as bucket/key. */
    String domain(Req r) {
        return r.base() + bucket + "/";
    }

    JsonObject accredit(Req r) {
        r.user();
        JsonObject sts = store.add("sts", obj("access_key_id", "STS." + Store.random(16), "access_key_secret", Store.random(30),
                "security_token", Store.random(64), "expires", Store.epoch() + STS_SECONDS, "user_id", r.session.userId));
        // A host name, not an IP: with an IP endpoint the SDK needs a Host header setting that the app does not make.
        return obj("access_key_id", str(sts, "access_key_id"), "access_key_secret", str(sts, "access_key_secret"),
                "security_token", str(sts, "security_token"), "expiration", Store.epoch() + STS_SECONDS,
                "endpoint", "http://localhost:" + r.server.httpPort(), "bucket", bucket);
    }

    /**
     * The object key of a request, or null: path-style /<bucket>/<key>, or /<key> when the OSS SDK signed it
     * (the endpoint above is then the bucket's own domain, and the SDK puts no bucket in the path).
     */
    String key(HttpExchange ex, String path) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("OSS ") && path.length() > 1) return path.substring(1);
        return path.startsWith("/" + bucket + "/") && path.length() > bucket.length() + 2 ? path.substring(bucket.length() + 2) : null;
    }

    void serve(HttpExchange ex, String key, byte[] body) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", Store.random(24).toUpperCase());
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
            String keyId = auth != null && auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.lastIndexOf(':')) : "";
            JsonObject sts = store.first("sts", x -> str(x, "access_key_id").equals(keyId));
            if (sts == null) {
                error(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
            } else if (!str(sts, "security_token").equals(token) || num(sts, "expires") < Store.epoch()) {
                error(ex, 403, "InvalidSecurityToken", "The security token you provided is invalid or expired.");
            } else {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String etag = Store.md5(body).toUpperCase();
                objects.put(key, body);
                store.remove("oss_object", o -> str(o, "key").equals(key));
                store.add("oss_object", obj("key", key, "size", body.length, "content_type", type == null ? "" : type,
                        "etag", etag, "user_id", num(sts, "user_id"), "created_at", Store.now()));
                ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        } else if (method.equals("GET") || method.equals("HEAD")) {
            byte[] data = objects.get(key);
            if (data == null) {
                error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            JsonObject meta = store.first("oss_object", o -> str(o, "key").equals(key));
            String type = str(meta, "content_type");
            if (type.isEmpty()) type = URLConnection.guessContentTypeFromName(key);
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.getResponseHeaders().set("ETag", "\"" + str(meta, "etag") + "\"");
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                ex.sendResponseHeaders(200, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        } else {
            error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + ex.getResponseHeaders().getFirst("x-oss-request-id") + "</RequestId>\n  <HostId>"
                + ex.getRequestHeaders().getFirst("Host") + "</HostId>\n</Error>\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, xml.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(xml);
        }
    }
}
