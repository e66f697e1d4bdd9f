/*
 * Phone number field that rewrites its text after each edit into 3-4-4 groups and puts the cursor
 * back after the same number of digits it followed before. afterTextChanged strips spaces through
 * format, replaces the whole text, and maps the old digit count to a position with cursorFor.
 */
package com.fenlenor.tjej.base;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 手机号输入框：输入时按 3-4-4 插入空格（138 1234 5678），读取时由调用方去掉空格
 */
public class BasePhoneEditText extends AppCompatEditText {
    /**
     * Set while the text is being replaced, because s.replace fires afterTextChanged again and
     * would otherwise recurse.
     */
    private boolean formatting;

    public BasePhoneEditText(Context context) {
        super(context);
        init();
    }

    public BasePhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasePhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String formatted = format(s.toString());
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    // The cursor keeps its place among the digits.
                    int end = Math.max(0, Math.min(getSelectionEnd(), s.length()));
                    // Counts digits left of the cursor: with "1381" and the cursor at the end this
                    // is 4, and after formatting to "138 1" cursorFor returns 5.
                    int digitsBefore = s.subSequence(0, end).toString().replace(" ", "").length();
                    s.replace(0, s.length(), formatted);
                    setSelection(cursorFor(formatted, digitsBefore));
                    formatting = false;
                }
            }
        });
    }

    private static String format(String text) {
        String digits = text.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before the 4th and 8th digit, so 13812345678 becomes 138 1234 5678; any
            // characters past the 11th simply follow the last group.
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    private static int cursorFor(String formatted, int digits) {
        int pos = 0;
        while (pos < formatted.length() && digits > 0) {
            if (formatted.charAt(pos) != ' ') {
                digits--;
            }
            pos++;
        }
        return pos;
    }
}
