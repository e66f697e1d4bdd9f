/*
 * Nickname entry screen with a clear icon and a confirm button that validates the text. The
 * confirm button checks for empty input first and then runs Util.isNick, showing a toast for
 * either failure. Two keyboard helpers are defined alongside: showSoftKeyboard focuses a view and
 * asks the input method to show, and hideInput hides the keyboard for this window.
 */
package com.fenlenor.tjej.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.Util;

public class NickNameActivity extends BaseActivity implements BaseInterface{
    RelativeLayout rela_nick_back;
    TextView tx_nick_enterprise;
    EditText edi_nick_name;
    ImageView ima_nick_cancle;
    LinearLayout lin_nick_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nick_name);
        // initView must run first, because initViewOperate attaches listeners to the views it
        // looks up.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_nick_back = (RelativeLayout) findViewById(R.id.rela_nick_back);
        tx_nick_enterprise = (TextView) findViewById(R.id.tx_nick_enterprise);
        edi_nick_name = (EditText) findViewById(R.id.edi_nick_name);
        ima_nick_cancle = (ImageView) findViewById(R.id.ima_nick_cancle);
        lin_nick_ok = (LinearLayout) findViewById(R.id.lin_nick_ok);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewOperate() {
        rela_nick_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edi_nick_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon is only shown here and is not hidden when the text becomes empty; e.g.
                // deleting every character with backspace leaves it visible.
                if (s.toString().length() > 0){
                    ima_nick_cancle.setVisibility(View.VISIBLE);
                }
            }
        });

        ima_nick_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden before clearing; setText("") fires the watcher, whose check fails on
                // empty text, so the icon stays hidden.
                ima_nick_cancle.setVisibility(View.GONE);
                edi_nick_name.setText("");
            }
        });

        lin_nick_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is checked first, then Util.isNick; either failure shows a toast and
                // returns early.
                if (edi_nick_name.getText().toString().length() == 0){
                    ToastUtils.show("请输入企业昵称");
                    return;
                }else{
                    if (!Util.isNick(edi_nick_name.getText().toString())){
                        ToastUtils.show("请输入中文、英文字母、数字下划线等字符");
                        return;
                    }
                }
            }
        });
    }

    /**
     * 键盘调起
     * @param et edittext获取焦点
     * @param act 在哪个activity上弹出键盘
     */
    public void showSoftKeyboard(View et, Context act){
        // showSoftInput acts on a focused view, so focus is requested first; SHOW_IMPLICIT marks
        // the request as not explicitly made by the user.
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) act.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    //隐藏软键盘
    protected void hideInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no decor yet, in which case there is no
        // token to hide from and the call is skipped.
        View v = getWindow().peekDecorView();
        if (null != v) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
