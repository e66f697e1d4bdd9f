/*
 * Shows a titled list of plain strings in a dialog, reports the tapped string to a caller-supplied
 * listener, then closes. The constructor only stores the title and items. onCreate inflates the
 * layout, then runs initView, the empty initData, then initViewOperate, so the adapter exists
 * before its click handler is attached. setOnDismissClickListener must be called before the user
 * can tap an item, because the click handler calls the listener directly.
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
import com.fenlenor.tjej.project.dialog.adapter.OperateSingleChoiceAdapter;

import java.util.ArrayList;

public class OperateSingleChoiceDialog extends AlertDialog implements BaseInterface {
    private Activity act;
    private String title;
    private ArrayList<String> mItems;
    private TextView mTvTitle;
    private RecyclerView mRecycler;

    private OperateSingleChoiceAdapter mAdapter;

    private OnDismissClickListener mListener;

    public OperateSingleChoiceDialog(Activity act, String title, ArrayList<String> mItems) {
        super(act);
        this.act = act;
        this.title = title;
        this.mItems = mItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operate_single_choice_dialog);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mTvTitle = findViewById(R.id.operate_single_choice_dialog_title);
        mRecycler = findViewById(R.id.operate_single_choice_dialog_recycler);

        // The item list goes to the adapter as given; the adapter turns a null list into an empty
        // one.
        mTvTitle.setText(title);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new OperateSingleChoiceAdapter();
        mAdapter.upDataList(mItems);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initViewOperate() {
        mAdapter.setOnItemClickListener(new OperateSingleChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String content) {
                // The listener receives the item text first, and only then does the dialog dismiss
                // itself, if it is still showing.
                mListener.onDismissClick(content);
                if (OperateSingleChoiceDialog.this != null && OperateSingleChoiceDialog.this.isShowing()) {
                    OperateSingleChoiceDialog.this.dismiss();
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

    /**
     * Receives the exact text of the chosen row.
     */
    public interface OnDismissClickListener{
        void onDismissClick(String content);
    }
}
