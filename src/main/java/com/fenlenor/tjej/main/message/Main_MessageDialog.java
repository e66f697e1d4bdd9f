/*
 * A dialog shows nine fixed category labels in a three-column grid and preselects those named in
 * the comma-separated string passed to the constructor. The user toggles labels, clears them with
 * reset, and confirms. On confirm the listener receives the chosen labels joined by commas, or
 * "全部" when none is chosen or reset was the last action. onCreate must run initView before
 * initData, because initData fills the adapter that initView creates. setOnMyClickListener must be
 * called before the user confirms, because the confirm handler calls the listener directly.
 */
package com.fenlenor.tjej.main.message;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.main.adapter.Message_GridAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Main_MessageDialog extends AlertDialog {
    private Context mContext;
    private ImageView mFinish;
    private LinearLayout mClose;
    private String mType;
    private LinearLayout lin_mainmessage_early;
    private ImageView ima_mainmessage_early;
    private RecyclerView recy_mainmessage_type;
    private Button button_message_reset;
    private Button button_message_ok;
    private Message_GridAdapter messageGridAdapter;

    //所选的类型字符串
    private String type = "";
    //所有的类型
    private ArrayList<String> typelist = new ArrayList<>();
    //是否选中
    private ArrayList<Boolean> selectlist = new ArrayList<>();
    //上一次选中的类型
    private List<String> mtypelist = new ArrayList<>();

    /**
     * Set by the reset button and cleared by any item toggle, so confirm sends "全部" only when
     * reset was the most recent action.
     */
    private boolean reset = false;

    public interface OnMyClickListener {
        void onMyClick(String type);
    }

    private Main_MessageDialog.OnMyClickListener mListener;


    /**
     * list is either "全部" (nothing preselected) or comma-separated labels matching typelist
     * entries exactly.
     */
    public Main_MessageDialog(Context context, String list) {
        super(context, R.style.DialogRight);
        this.mContext = context;
        this.mType = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        initView();
        initData();
        initViewOper();
    }

    public void initView() {
        mFinish = findViewById(R.id.dialog_screening_zz);
        mClose = findViewById(R.id.lin_message_colse);
        lin_mainmessage_early = findViewById(R.id.lin_mainmessage_early);
        ima_mainmessage_early = findViewById(R.id.ima_mainmessage_early);
        recy_mainmessage_type = findViewById(R.id.recy_mainmessage_type);
        button_message_reset = findViewById(R.id.button_message_reset);
        button_message_ok = findViewById(R.id.button_message_ok);

        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        recy_mainmessage_type.setLayoutManager(manager);
        messageGridAdapter = new Message_GridAdapter(mContext);
        // The grid starts with null lists until initData supplies the labels and selection state.
        messageGridAdapter.updataList(null, null);
        recy_mainmessage_type.setAdapter(messageGridAdapter);
        recy_mainmessage_type.addItemDecoration(new MyDecoration());

    }

    public void initData() {
        // mType must be non-null here. For any value other than "全部" it is split on commas; for
        // example "施工日志,资料管理" preselects indexes 4 and 8.
        if (!mType.equals("全部")) {
            mtypelist = Arrays.asList(mType.split(","));
        }
        type = "";
        typelist.add("项目信息");
        typelist.add("模型管理");
        typelist.add("交底记录");
        typelist.add("进度管理");
        typelist.add("施工日志");
        typelist.add("变更洽商");
        typelist.add("问题提报");
        typelist.add("验收管理");
        typelist.add("资料管理");

        // Adds exactly one flag per label, so selectlist keeps the same size as typelist. Labels
        // in mType that are not in typelist are ignored.
        for (int i = 0; i < typelist.size(); i++) {
            if (mtypelist.contains(typelist.get(i))) {
                selectlist.add(true);
            } else {
                selectlist.add(false);
            }
        }

        messageGridAdapter.updataList(typelist, selectlist);

        messageGridAdapter.setOnItemClickListener(new Message_GridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Flips the tapped cell's flag, then redraws the whole grid from both lists.
                if (selectlist.get(position)) {
                    selectlist.set(position, false);
                } else {
                    selectlist.set(position, true);
                }
                reset=false;
                messageGridAdapter.updataList(typelist, selectlist);
            }
        });

    }

    public void initViewOper() {

        lin_mainmessage_early.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        button_message_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < typelist.size(); i++) {
                    selectlist.set(i, false);
                }
                messageGridAdapter.updataList(typelist, selectlist);
                // Reset also swaps the icon to its "no" image and empties the accumulated string.
                ima_mainmessage_early.setImageResource(R.mipmap.construction_task_popview_layout_no);
                reset = true;
                type = "";
            }
        });



        button_message_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (reset) {
                    type = "全部";
                } else {
                    // Joins the selected labels in grid order; for example, selections at 0 and 2
                    // give "项目信息,交底记录".
                    for (int i = 0; i < selectlist.size(); i++) {
                        if (selectlist.get(i)) {
                            if (type.length() == 0) {
                                type = typelist.get(i);
                            } else {
                                type = type + "," + typelist.get(i);
                            }

                        }
                    }

                    // Nothing selected is reported the same way as a reset.
                    if (type.equals("")) {
                        type = "全部";
                    }
                }
                mListener.onMyClick(type);
                // Dismisses only if still showing; the callback has already fired.
                if (Main_MessageDialog.this != null && Main_MessageDialog.this.isShowing()) {
                    Main_MessageDialog.this.dismiss();
                }
            }
        });

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Main_MessageDialog.this != null && Main_MessageDialog.this.isShowing()) {
                    Main_MessageDialog.this.dismiss();
                }
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Main_MessageDialog.this != null && Main_MessageDialog.this.isShowing()) {
                    Main_MessageDialog.this.dismiss();
                }
            }
        });

    }


    public void setOnMyClickListener(Main_MessageDialog.OnMyClickListener listener) {
        this.mListener = listener;
    }


    /**
     * Gives every grid cell 10 px of space on each side.
     */
    class MyDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(10, 10, 10, 10);
        }
    }
}
