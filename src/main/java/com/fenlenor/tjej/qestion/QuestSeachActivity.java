/*
 * Lets the user type or pick a question search keyword, keeps a history of past keywords, and
 * returns the chosen keyword to the caller as the activity result. onCreate runs initView,
 * initData and then initViewOperate. initData reads the history, a JSON array stored under
 * "questhistory" in MyApplication.mkvData, into historytextlist and shows it as tags. Tapping a
 * tag or the confirm button sets the result and finishes. The confirm button and the clear-history
 * popup both rewrite the stored JSON from historytextlist, so that list and the stored value stay
 * in step.
 */
package com.fenlenor.tjej.qestion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.Util;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class QuestSeachActivity extends BaseActivity implements BaseInterface {
    private LinearLayout lin_message_seach_back;
    private EditText edi_message_seach;
    private ImageView ima_message_seach_delete;
    private TextView tx_message_seach;//确定按钮
    private RelativeLayout rela_hository_pro;//历史记录展示view
    private RelativeLayout rela_hository_pro_delete;//删除历史记录
    private TagFlowLayout flo_hository_pro;//历史展示
    private TagFlowLayout flo_hository_seach;//搜索历史展示
    /**
     * Backs both the tag adapter and the JSON saved under "questhistory", so any change to it must
     * be followed by re-encoding to keep the stored history in step.
     */
    private ArrayList<String> historytextlist=new ArrayList<>();
    private String keyword;
    /**
     * Sent as the result code instead of RESULT_OK, so a caller has to compare against 10020 to
     * pick up the keyword extra.
     */
    private final int QUEST_SEACH =10020;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_question_seach);
        initView();
        // initView must run first, because initData and initViewOperate call methods on the views
        // it looks up.
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        lin_message_seach_back=findViewById(R.id.lin_message_seach_back);
        edi_message_seach=findViewById(R.id.edi_message_seach);
        ima_message_seach_delete=findViewById(R.id.ima_message_seach_delete);
        tx_message_seach=findViewById(R.id.tx_message_seach);
        rela_hository_pro=findViewById(R.id.rela_hository_pro);
        rela_hository_pro_delete=findViewById(R.id.rela_hository_pro_delete);
        flo_hository_pro=findViewById(R.id.flo_hository_pro);
        // Both flo_hository_pro and this field are looked up by the id flo_hository_pro, so the
        // adapter and tag listener set through flo_hository_seach attach to that same layout.
        flo_hository_seach=findViewById(R.id.flo_hository_pro);
    }

    @Override
    public void initData() {
        // decodeString gives the default "" when nothing has been saved, which hides the history
        // panel; the null test covers a null return as well.
        String history = MyApplication.mkvData.decodeString("questhistory", "");
        if (history == null || history.equals("")) {
            rela_hository_pro.setVisibility(View.GONE);
        } else {
            rela_hository_pro.setVisibility(View.VISIBLE);
            // Parses a stored array such as ["java","net"] into a two-element list, replacing the
            // empty list the field started with.
            historytextlist = new Gson().fromJson(history, new TypeToken<List<String>>() {
            }.getType());
            flo_hository_seach.setAdapter(new TagAdapter<String>(historytextlist) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    View view = LayoutInflater.from(QuestSeachActivity.this).inflate(R.layout.tenders_history, parent, false);
                    TextView tv_text = view.findViewById(R.id.tv_text);
                    tv_text.setText(s);
                    return view;
                }
            });
            flo_hository_seach.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // The position indexes historytextlist directly, because that same list backs
                    // the adapter set above.
                    keyword = historytextlist.get(position);
                    edi_message_seach.setText(keyword);
                    // Moves the caret to the end of the text just filled in, e.g. index 4 for
                    // "java".
                    edi_message_seach.setSelection(edi_message_seach.getText().toString().length());
                    hideInput();
                    Intent intent = new Intent();
                    intent.putExtra("keyword", keyword);
                    // A keyword picked from the history is returned as it is, without being
                    // re-added or re-saved.
                    setResult(QUEST_SEACH, intent);
                    finish();
                    return true;
                }
            });

        }
    }

    @Override
    public void initViewOperate() {
        lin_message_seach_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tx_message_seach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //存储数据
                if(historytextlist==null ){
                    historytextlist=new ArrayList<>();
                }
                // The contains check stores each distinct text once, and new entries go to the
                // end, so the history stays in first-use order.
                if( !historytextlist.contains(edi_message_seach.getText().toString())){
                    historytextlist.add(edi_message_seach.getText().toString());
                }
                hideInput();
                Gson gson =new Gson();
                // The whole list is re-serialised and overwrites the previous value under the same
                // key.
                MyApplication.mkvData.encode("questhistory",gson.toJson(historytextlist));
                Intent intent = new Intent();
                intent.putExtra("keyword", edi_message_seach.getText().toString());
                setResult(QUEST_SEACH, intent);
                finish();
            }
        });
        ima_message_seach_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also hides the clear icon.
                edi_message_seach.setText("");
                ima_message_seach_delete.setVisibility(View.GONE);
            }
        });
        rela_hository_pro_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDePupo();
            }
        });
    }

    private void onDePupo() {
        View viewpopu = LayoutInflater.from(this).inflate(R.layout.popu_tender_delete, null, false);
        // The popup is 270 by 140 dp, converted to pixels for this screen's density.
        final PopupWindow popupWindow = new PopupWindow(viewpopu, Util.dp2px(this,270), Util.dp2px(this,140));
        popupWindow.setContentView(viewpopu);
        // With outside touch turned off, the popup closes only through its cancel or delete
        // buttons.
        popupWindow.setOutsideTouchable(false);
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Dims the activity behind the popup; the dismiss listener below restores alpha 1 and
        // clears the flag.
        attributes.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(attributes);
        LinearLayout lin_shopcart_cancle = viewpopu.findViewById(R.id.lin_shopcart_cancle);
        LinearLayout lin_shopcart_delete = viewpopu.findViewById(R.id.lin_shopcart_delete);
        TextView tx_title = viewpopu.findViewById(R.id.tx_title);
        TextView tx_cancel = viewpopu.findViewById(R.id.tx_cancel);
        TextView tx_determine = viewpopu.findViewById(R.id.tx_determine);
        tx_title.setText("确认删除全部历史记录");
        tx_cancel.setText("取消");
        tx_determine.setText("确定");
        lin_shopcart_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        lin_shopcart_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                //清空集合数据
                historytextlist.clear();
                Gson gson =new Gson();
                // This stores "[]", not "", so on the next visit initData keeps the history panel
                // visible with no tags.
                MyApplication.mkvData.encode("questhistory",gson.toJson(historytextlist));
                // A fresh adapter over the now-empty list makes the layout redraw without any
                // tags; clearing the list alone does not trigger a redraw.
                flo_hository_seach.setAdapter(new TagAdapter<String>(historytextlist) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        View view = LayoutInflater.from(QuestSeachActivity.this).inflate(R.layout.tenders_history, parent, false);
                        TextView tv_text = view.findViewById(R.id.tv_text);
                        tv_text.setText(s);
                        return view;
                    }
                });
            }
        });
        // Both buttons call dismiss, so this listener resets the dimming whichever button is
        // pressed.
        popupWindow.setOnDismissListener(() -> {
            attributes.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(attributes);
        });
        // The window's decor view is only passed as the anchor, and the popup is centred with no
        // offset.
        View view = getWindow().getDecorView();
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    protected void hideInput() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
        // peekDecorView returns null if the window's views are not yet created, and then there is
        // no token to hide the keyboard from.
        View v = getWindow().peekDecorView();
        if (null != v) {
            inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
