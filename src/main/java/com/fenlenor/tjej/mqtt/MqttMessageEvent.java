/*
 * Immutable carrier of one push payload as text, created by MqttHelper and posted on the main
 * thread.
 */
package com.fenlenor.tjej.mqtt;

/**
 * EventBus 事件：收到的一条推送消息，内容为 JSON 文本（event、type、project_id、timestamp）
 */
public class MqttMessageEvent {
    private String message;

    public MqttMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
