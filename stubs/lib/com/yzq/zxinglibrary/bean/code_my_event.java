// Stand-in for the code_my_event bean of the locally modified yzq ZXing scanner module:
// the EventBus event that carries a scanned text.
package com.yzq.zxinglibrary.bean;

public class code_my_event {
    private final String content;

    public code_my_event(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
