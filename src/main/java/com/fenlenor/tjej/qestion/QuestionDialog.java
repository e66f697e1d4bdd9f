/*
 * Builds a filter dialog whose labels depend on the module string: a multi-select type grid, a
 * single-select function grid and, for "问题提报" only, an overdue toggle row. The caller passes
 * earlier choices as comma-separated strings. onCreate runs initView, initData and initViewOper in
 * that order, because data setup needs the views and adapters to exist first. Choices are kept in
 * Boolean lists that run parallel to the label lists and are shared by the click handlers. On
 * confirm, the chosen labels are joined back into comma-separated strings and passed to the
 * registered listener, and then the dialog closes.
 */
package com.fenlenor.tjej.qestion;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.main.adapter.Message_GridAdapter;
import com.fenlenor.tjej.qestion.adapter.Quest_GridAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 问题筛选弹窗
 */
public class QuestionDialog extends AlertDialog {

    private TextView mTvTypeTitle, mTvFunctionTitle;
    private ImageView mFinish, ima_quest_early;
    private LinearLayout mClose, lin_quest_early;
    /**
     * type and djtype collect the confirmed labels as comma-joined text. module chooses which
     * label sets initData loads, and it must not be null because initData calls equals on it.
     */
    private String type = "", djtype = "", module;
    private Button button_quest_reset, button_quest_ok;
    private Context mContext;
    private RecyclerView recy_quest_type, recy_quest_function;
    private Quest_GridAdapter quest_gridAdapter;
    private Message_GridAdapter messageGridAdapter;
    /**
     * The label and flag lists run in parallel: selectlist holds one flag per typelist entry, and
     * typeselectlist holds one flag per funclist entry, so index i of a flag list describes index
     * i of its label list.
     */
    private ArrayList<String> typelist = new ArrayList<String>();
    private ArrayList<Boolean> typeselectlist = new ArrayList<Boolean>();
    private ArrayList<String> funclist = new ArrayList<String>();
    private ArrayList<Boolean> selectlist = new ArrayList<Boolean>();
    private String mType;
    private String mDjType;
    /**
     * overdue_status starts from the caller's value. The toggle row flips it, reset clears it, and
     * confirm passes it to the listener.
     */
    private boolean overdue_status, reset = false;
    private List<String> mfunctypelist = new ArrayList<>(), mtypelist = new ArrayList<>();

    /**
     * mType and mDjType are comma-separated labels chosen earlier, such as "待处理,已撤回". Both must be
     * non-null because initData splits them, and overdue_status must be non-null because it is
     * unboxed into a primitive field.
     */
    public QuestionDialog(@NonNull Context context, String mType,String mDjType,Boolean overdue_status,String module) {
        super(context, R.style.DialogRight);
        this.mContext = context;
        this.mType = mType;
        this.mDjType = mDjType;
        this.overdue_status = overdue_status;
        this.module = module;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局文件
        setContentView(R.layout.dialog_quest);
        // initData fills the adapters and sets the titles, so the views and adapters from initView
        // must exist first. initViewOper then wires the buttons that read the lists initData
        // built.
        initView();
        initData();
        initViewOper();
    }

    public void initView() {
        mFinish = findViewById(R.id.dialog_screening_zz);
        mClose = findViewById(R.id.lin_quest_colse);
        lin_quest_early = findViewById(R.id.lin_quest_early);
        ima_quest_early = findViewById(R.id.ima_quest_early);
        recy_quest_type = findViewById(R.id.recy_quest_type);
        recy_quest_function = findViewById(R.id.recy_quest_function);
        button_quest_reset = findViewById(R.id.button_quest_reset);
        button_quest_ok = findViewById(R.id.button_quest_ok);
        mTvTypeTitle = findViewById(R.id.recy_quest_type_title);
        mTvFunctionTitle = findViewById(R.id.recy_quest_function_title);

        // Both grids use three columns. Each adapter starts with null lists so the RecyclerView
        // has an adapter before the labels are known.
        GridLayoutManager messagelayoutManager = new GridLayoutManager(mContext, 3);
        recy_quest_type.setLayoutManager(messagelayoutManager);
        quest_gridAdapter = new Quest_GridAdapter(mContext);
        quest_gridAdapter.updataList(null, null);
        recy_quest_type.setAdapter(quest_gridAdapter);
        recy_quest_type.addItemDecoration(new QuestionDialog.MyDecoration());

        GridLayoutManager messagelayoutManager2 = new GridLayoutManager(mContext, 3);
        recy_quest_function.setLayoutManager(messagelayoutManager2);
        messageGridAdapter = new Message_GridAdapter(mContext);
        messageGridAdapter.updataList(null, null);
        recy_quest_function.setAdapter(messageGridAdapter);
        recy_quest_function.addItemDecoration(new QuestionDialog.MyDecoration());
    }

    public void initData() {
        // Splitting on commas turns the caller's earlier choice back into a list, so each label's
        // flag can be restored with a contains check.
        mtypelist = Arrays.asList(mType.split(","));
        mfunctypelist = Arrays.asList(mDjType.split(","));
        type = "";
        djtype = "";
        if (overdue_status) {
            ima_quest_early.setImageResource(R.mipmap.construction_task_popview_layout_yes);
        } else {
            ima_quest_early.setImageResource(R.mipmap.construction_task_popview_layout_no);
        }
        // The overdue row is shown only for "问题提报". Other modules hide it but still pass
        // overdue_status through to the listener.
        lin_quest_early.setVisibility(module.equals("问题提报")?View.VISIBLE:View.GONE);
        if (module.equals("问题提报")){
            typelist.add("待处理");
            typelist.add("已处理");
            typelist.add("已撤回");

            funclist.add("我发起的");
            funclist.add("我参与的");
        }else if (module.equals("变更洽商")){
            mTvTypeTitle.setText("单据状态");
            typelist.add("待提交");
            typelist.add("待审批");
            typelist.add("变更生效");
            typelist.add("审批不通过");
            typelist.add("已撤回");

            mTvFunctionTitle.setText("单据类型");
            funclist.add("我发起的");
            funclist.add("我参与的");
        } else if (module.equals("验收管理")) {
            typelist.add("待提交");
            typelist.add("待验收");
            typelist.add("验收合格");
            typelist.add("验收不合格");
            typelist.add("已撤回");

            funclist.add("我发起的");
            funclist.add("我参与的");
        }

        // For example, for "问题提报" with mType "待处理,已撤回", typelist is [待处理, 已处理, 已撤回] and selectlist
        // becomes [true, false, true]. A module that matches none of the three branches leaves
        // both label lists empty, so the grids show nothing.
        for (int i = 0; i < typelist.size(); i++) {
            if (mtypelist.contains(typelist.get(i))) {
                selectlist.add(true);
            } else {
                selectlist.add(false);
            }
        }

        for (int i = 0; i < funclist.size(); i++) {
            if (mfunctypelist.contains(funclist.get(i))) {
                typeselectlist.add(true);
            } else {
                typeselectlist.add(false);

            }

        }
        // The click handler changes the shared flag list in place and then pushes it to the
        // adapter again so the grid redraws.
        messageGridAdapter.updataList(funclist, typeselectlist);
        messageGridAdapter.setOnItemClickListener(new Message_GridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Tapping the selected cell clears it and leaves nothing selected. Tapping any
                // other cell clears every flag and sets only that position, so at most one flag is
                // true.
                if (typeselectlist.get(position)) {
                    typeselectlist.set(position, false);
                } else {
                    //单选：只保留当前点击项
                    for (int i= 0;i<typeselectlist.size();i++){
                        typeselectlist.set(i, false);
                        if (i == position){
                            typeselectlist.set(position, true);
                        }
                    }
                }
                reset = false;
                messageGridAdapter.updataList(funclist, typeselectlist);
            }
        });

        // The type grid allows several choices: each tap only flips the flag at that position.
        quest_gridAdapter.updataList(typelist, selectlist);
        quest_gridAdapter.setOnItemClickListener(new Quest_GridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (selectlist.get(position)) {
                    selectlist.set(position, false);
                } else {
                    selectlist.set(position, true);
                }
                reset = false;
                quest_gridAdapter.updataList(typelist, selectlist);
            }
        });


    }

    public void initViewOper() {
        // Each tap flips overdue_status and swaps the icon to match, using the same image pair
        // initData uses.
        lin_quest_early.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overdue_status) {
                    overdue_status = false;
                    ima_quest_early.setImageResource(R.mipmap.construction_task_popview_layout_no);
                } else {
                    overdue_status = true;
                    ima_quest_early.setImageResource(R.mipmap.construction_task_popview_layout_yes);
                }
            }
        });
        //重置
        button_quest_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags are cleared in place rather than rebuilt, so the lists keep the same
                // length as the label lists the adapters hold.
                for (int i = 0; i < funclist.size(); i++) {
                    typeselectlist.set(i, false);
                }
                messageGridAdapter.updataList(funclist, typeselectlist);
                for (int i = 0; i < typelist.size(); i++) {
                    selectlist.set(i, false);
                }
                quest_gridAdapter.updataList(typelist, selectlist);
                // Reset also clears the overdue toggle and the joined strings, but nothing reaches
                // the listener until confirm is pressed.
                overdue_status = false;
                ima_quest_early.setImageResource(R.mipmap.construction_task_popview_layout_no);

                reset = true;
                type = "";
                djtype = "";
            }
        });
        //确定
        button_quest_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected labels are joined in grid order with commas only between items. For
                // example, flags [true, false] over [我发起的, 我参与的] give djtype "我发起的". This is the
                // same format initData splits, so the result can be passed back in as mDjType
                // later.
                for (int i = 0; i < typeselectlist.size(); i++) {
                    if (typeselectlist.get(i)) {
                        if (djtype.length() == 0) {
                            djtype = funclist.get(i);
                        } else {
                            djtype = djtype + "," + funclist.get(i);
                        }
                    }
                }

                // The type grid is joined the same way: flags [true, false, true] over [待处理, 已处理,
                // 已撤回] give "待处理,已撤回". If nothing is selected, no label is appended.
                for (int i = 0; i < selectlist.size(); i++) {
                    if (selectlist.get(i)) {
                        if (type.length() == 0) {
                            type = typelist.get(i);
                        } else {
                            type = type + "," + typelist.get(i);
                        }
                    }
                }
                // A listener must have been set through setOnMyClickListener before confirm is
                // pressed, because it is called here without a check.
                mListener.onMyClick(type, djtype,overdue_status);

                // dismiss runs only while the dialog is showing.
                if (null != QuestionDialog.this && QuestionDialog.this.isShowing()) {
                    QuestionDialog.this.dismiss();
                }
            }
        });

        //关闭
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != QuestionDialog.this && QuestionDialog.this.isShowing()) {
                    QuestionDialog.this.dismiss();
                }
            }
        });
        //关闭
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != QuestionDialog.this && QuestionDialog.this.isShowing()) {
                    QuestionDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Item decoration that gives every grid cell fixed spacing on all four sides.
     */
    class MyDecoration extends RecyclerView.ItemDecoration{

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Offsets are in pixels: 15 left and right, 30 top and bottom. Neighbouring cells
            // therefore sit 30 apart across and 60 apart down, whatever the screen density.
            super.getItemOffsets(outRect, view, parent, state);
            //每个格子四周都设间距
            outRect.set(15,30,15,30);
        }
    }

    /**
     * Callback that receives the confirmed type labels, the function labels and the overdue flag.
     */
    public interface OnMyClickListener {
        void onMyClick( String type,String djtype,boolean overdue_status);
    }

    private OnMyClickListener mListener;

    /**
     * Setting a listener replaces any earlier one; only one is kept.
     */
    public void setOnMyClickListener(OnMyClickListener listener) {
        mListener = listener;
    }


}
