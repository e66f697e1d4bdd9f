/*
 * Shows a titled list of SingleChoiceBean items with one marked as the current selection. It hands
 * the tapped bean to a listener and then closes. The selected key given to the constructor is
 * passed unchanged to the adapter. The adapter compares it with each item's id, or with id plus
 * type when a type is set. As in the string variant, onCreate builds the adapter in initView and
 * attaches click handling in initViewOperate, so a listener must be registered before items can be
 * tapped.
 */
package com.fenlenor.tjej.project.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.project.dialog.adapter.SingleChoiceAdapter;

import java.util.ArrayList;

public class SingleChoiceDialog extends AlertDialog implements BaseInterface {
    private Activity act;
    private String title;
    private ArrayList<SingleChoiceBean> mItems;
    private TextView mTvTitle;
    private RecyclerView mRecycler;

    private SingleChoiceAdapter mAdapter;
    private String mSelectId;
    private OnDismissClickListener mListener;


    /**
     * mSelectId must use the key form the adapter builds. For an item with id "7" and type "A",
     * the key that marks it selected is "7A"; for the same id with no type it is "7".
     */
    public SingleChoiceDialog(Activity act, String title, ArrayList<SingleChoiceBean> mItems,String mSelectId) {
        super(act);
        this.act = act;
        this.title = title;
        this.mItems = mItems;
        this.mSelectId = mSelectId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_choice_dialog);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mTvTitle = findViewById(R.id.single_choice_dialog_title);
        mRecycler = findViewById(R.id.single_choice_dialog_recycler);

        mTvTitle.setText(title);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new SingleChoiceAdapter(act);
        mAdapter.upDataList(mItems,mSelectId);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initViewOperate() {
        mAdapter.setOnItemClickListener(new SingleChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SingleChoiceBean singleChoiceBean) {
                // The whole bean, with its id and type kept separate, goes to the listener before
                // the dialog closes, if it is still showing.
                mListener.onDismissClick(singleChoiceBean);
                if (SingleChoiceDialog.this != null && SingleChoiceDialog.this.isShowing()) {
                    SingleChoiceDialog.this.dismiss();
                }

            }
        });
    }

    public void setOnDismissClickListener(OnDismissClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void initData() {

    }

    public interface OnDismissClickListener{
        void onDismissClick(SingleChoiceBean objectId);
    }


    /**
     * One row of the list, with display text, id and an optional type. The two-argument
     * constructor leaves type null, so the adapter matches that row on its id alone.
     */
    public static class SingleChoiceBean {
        String content;
        String id;
        String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public SingleChoiceBean(String content, String id,String type){
            this.content = content;
            this.id = id;
            this.type = type;
        }
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public SingleChoiceBean(String content,String id){
            this.content = content;
            this.id = id;
        }
    }
}
