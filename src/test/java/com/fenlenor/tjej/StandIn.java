package com.fenlenor.tjej;

import org.junit.rules.ExternalResource;

import tjej.backend.StandInServer;

/** Starts a fresh stand-in backend on free ports for each test and points the app's settings at it. */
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
        server.stop();
    }
}
