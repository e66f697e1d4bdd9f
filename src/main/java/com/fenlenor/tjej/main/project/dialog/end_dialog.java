/*
 * Completion-confirmation dialog that reuses the starts_dialog layout, relabels it, lets the user
 * pick a date and time, and reports the choice through OndismissClickListener. onCreate inflates
 * the layout and then runs initView, initData and initViewOperate in that order, because the later
 * two use the views that initView looks up. Tapping mLinear opens selectTimeUtil. Its callback
 * shows only the date part but keeps the full time in mStr_time. The confirm button checks that a
 * time was chosen and that mStr_time is not earlier than real_start before it calls the listener
 * and dismisses.
 */
package com.fenlenor.tjej.main.project.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.selectTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class end_dialog extends AlertDialog implements BaseInterface {
    /**
     * Receives the displayed time text once confirm passes both checks; the dialog dismisses
     * itself right after the call.
     */
    public interface OndismissClickListener{
        /**
         * 点击确定按钮事件
         */
        void ondismissClick(String string);
    }
    private Activity activity;
    private Button mButton1;
    private Button mButton2;
    private TextView mTv_time;//时间

    private TextView mTv_title;
    private TextView mTv_time_head;
    private TextView mTv_prompt;
    private LinearLayout mLinear;
    private LinearLayout mEditText_linear;

    private EditText mEditText;
    /**
     * Full "yyyy-MM-dd HH:mm" string from the last picker selection. It stays empty until the
     * first pick, and timeCompare uses it rather than the shortened text in mTv_time.
     */
    private String mStr_time="";
    /**
     * Start time given by the caller, parsed with the "yyyy-MM-dd HH:mm" pattern in timeCompare;
     * if it does not parse, the early-time check passes.
     */
    private String real_start;

    /**
     * Must be set with setOndismissClickListener before confirm is tapped, since the confirm
     * handler calls it without a null check.
     */
    private end_dialog.OndismissClickListener mListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starts_dialog);
        initView();
        initData();
        initViewOperate();
    }
    /**
     * Only stores the arguments; the views do not exist until onCreate runs setContentView.
     */
    public end_dialog(Activity activity,String real_start) {
        super(activity);
        this.activity=activity;
        this.real_start=real_start;
    }

    @Override
    public void initView() {
        mButton1=(Button) findViewById(R.id.starts_dialog_button1);
        mButton2=(Button) findViewById(R.id.starts_dialog_button2);
        mTv_title=(TextView) findViewById(R.id.starts_dialog_title);
        mTv_time_head=(TextView) findViewById(R.id.starts_dialog_time_head);
        mTv_time=(TextView) findViewById(R.id.starts_dialog_time);
        mTv_prompt=(TextView) findViewById(R.id.starts_dialog_prompt);
        mLinear=(LinearLayout) findViewById(R.id.starts_dialog_linear);
        mEditText_linear=(LinearLayout) findViewById(R.id.starts_dialog_EditText_linear);
        mEditText=(EditText) findViewById(R.id.starts_dialog_EditText);
        //清除该标志，使dialog中的输入框可以弹出软键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void initData() {
        mTv_title.setText("是否确认竣工？");
        mTv_time_head.setText("竣工时间");
        mTv_prompt.setText("提示：确认竣工后，无法撤回");
        // The layout's text input row is not used by this dialog, so it is hidden.
        mEditText_linear.setVisibility(View.GONE);

    }

    @Override
    public void initViewOperate() {
        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current time unless an earlier pick exists in mStr_time,
                // so reopening it starts from the last choice.
                SimpleDateFormat formatter0 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                String time_show = formatter0.format(new Date());
                formatter0.format(new Date());
                if(!mStr_time.equals("")){
                    time_show=mStr_time;
                }
                selectTimeUtil time1= new selectTimeUtil(activity);
                time1.showDateDialog("选择时间",new boolean[]{true, true, true, true, true, false},
                        "yyyy-MM-dd HH:mm", time_show);
                time1.setOnTimeCallback(new selectTimeUtil.onTimeCallback() {
                    @Override
                    public void onTimeSelect(String str) {
                        String str1=str;
                        // A "yyyy-MM-dd HH:mm" result is 16 characters; substring(0, 10) keeps the
                        // 10-character yyyy-MM-dd part for display, while mStr_time keeps all 16.
                        // Results of other lengths are shown unchanged.
                        if(str.length()==16){
                            str1 = str.substring(0, 10);
                        }
                        mTv_time.setText(str1);
                        mTv_time.setTextColor(Color.parseColor("#666666"));
                        mStr_time=str;
                    }
                });
            }
        });
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty test reads the label text, while the order check below reads
                // mStr_time.
                String time= mTv_time.getText().toString().trim();
                if(time.equals("")){
                    ToastUtils.show("请选择时间");
                }else {
                    // A result of 1 means mStr_time is earlier than real_start. Equal times (2),
                    // later times (0) and unparsable input (0) all pass.
                    if (timeCompare(real_start, mStr_time) == 1) {
                        ToastUtils.show("竣工时间不得早于开工时间");
                    }else {
                        // The listener gets the displayed text, which is date-only when the pick
                        // was 16 characters long.
                        mListener.ondismissClick(time);
                        end_dialog.this.dismiss();
                    }
                }



            }
        });
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end_dialog.this.dismiss();
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String edit=editable.toString();
                // Strips one leading zero whenever the text has more than one character, e.g. "05"
                // becomes "5". The replace fires this watcher again, so "005" ends as "5", while a
                // lone "0" is kept.
                if (editable.toString().length() > 1 && edit.startsWith("0")) {
                    editable.replace(0, 1, "");
                }
            }
        });
    }
    /**
     * Parses both strings with "yyyy-MM-dd HH:mm" and returns 1 when mTime2 is earlier than
     * mTime1, 2 when they are equal and 0 when mTime2 is later. Any exception, such as one from a
     * null or from a string in another format, is swallowed and also yields 0, the same result as
     * the later-time case.
     */
    public static int timeCompare(String mTime1, String mTime2)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        int timecompare = 0;
        try
        {
            Date mTimeDate1 = dateFormat.parse(mTime1);
            Date mTimeDate2 = dateFormat.parse(mTime2);
            if (mTimeDate2.getTime() < mTimeDate1.getTime())
            {
                // mTime2时间要早于mTime1
                timecompare = 1;
                return timecompare;
            }
            else if (mTimeDate2.getTime() == mTimeDate1.getTime())
            {
                // 时间一样
                timecompare = 2;
                return timecompare;
            }
            else
            {
                // mTime2时间要晚于mTime1
                return timecompare;
            }
        }
        catch (Exception e)
        {
        }
        return timecompare;
    }




    // set接口
    public void setOndismissClickListener(end_dialog.OndismissClickListener listener) {
        this.mListener = listener;
    }
}
