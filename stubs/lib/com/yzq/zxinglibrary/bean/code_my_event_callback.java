// Stand-in for the code_my_event_callback bean of the locally modified yzq ZXing scanner module:
// the EventBus command sent back to the scanner ("finish" closes it, "refresh" scans again).
package com.yzq.zxinglibrary.bean;

public class code_my_event_callback {
    private final String content;

    public code_my_event_callback(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
