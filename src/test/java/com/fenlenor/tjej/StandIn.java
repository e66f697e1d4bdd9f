package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;

import com.fenlenor.tjej.utils.MD5Util;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import tjej.backend.StandInServer;

/**
 * Starts a fresh stand-in backend on free ports for each test and points the app's settings at it;
 * closes the app's screens after the test. Other users act on it through its HTTP API.
 */
public class StandIn extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() {
        server = StandInServer.start(0, 0);
        System.setProperty("tjej.api.url", "http://127.0.0.1:" + server.httpPort() + "/");
        System.setProperty("tjej.mqtt.url", "tcp://127.0.0.1:" + server.mqttPort());
    }

    @Override
    protected void after() {
        AppDriver.closeAll();
        server.stop();
    }

    /** Logs another user in through the API and selects the enterprise; returns the Authorization value. */
    public String token(String username, String password, int enterprise) throws Exception {
        JSONObject login = new JSONObject(post(null, "api/login/username", "username", username,
                "password", MD5Util.encrypt(password), "scope", "app")).getJSONObject("data");
        String token = login.getString("token_type") + " " + login.getString("access_token");
        post(token, "api/user/select/enterprise", "enterprise_id", String.valueOf(enterprise));
        return token;
    }

    /** A form POST to the stand-in's API as the user of the token (or none); fails unless it answers 200. */
    public String post(String token, String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
