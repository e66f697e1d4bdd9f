/*
 * Shows the change-detail entries of a change negotiation as cards. Each card numbers its title
 * from 1, writes its text field back into its NewChangeBean as the user types, shows a draggable
 * grid of attached files and holds a nested list of cost entries with a subtotal. Deleting an
 * entry, editing its text and reordering its files change the caller's list and beans in place.
 * Editing or adding a cost, picking files and recomputing the grand total are passed to the
 * OnItemClickListener. The click handlers call that listener with no null check, so
 * setOnItemClickListener must be called before the user can tap anything.
 */
package com.fenlenor.tjej.project.change_negotiation.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.adapter.EditorImageFileGridAdapter;
import com.fenlenor.tjej.project.base.DragGridView;
import com.fenlenor.tjej.utils.Util;

import java.util.ArrayList;
import java.util.Collections;

public class NewChangeNegotiationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list from upDataList, kept as the same reference rather than a copy, so in-place edits
     * reach the caller. It stays null until the first upDataList, and getItemCount reports 0 until
     * then.
     */
    private ArrayList<NewChangeBean> items;
    private Activity act;
    private OnItemClickListener mListener;
    /**
     * getItemViewType returns this for every position, so onCreateViewHolder always inflates the
     * file layout.
     */
    private static final int TYPE_FILE=1;
    public NewChangeNegotiationAdapter(Activity act){
        this.act=act;
    }
    /**
     * A null argument becomes a fresh empty list. The whole list is then redrawn.
     */
    public void upDataList(ArrayList<NewChangeBean> item_arr) {
        this.items = item_arr == null?new ArrayList<NewChangeBean>():item_arr;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FILE) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_change_negotiation_file,parent,false);
            return new FileViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FileViewHolder) {
           final NewChangeBean mItemBean= items.get(position);
            FileViewHolder  mHolder= (FileViewHolder) holder;
            // Drop the watcher left over from a previous binding of this recycled view
            if(mHolder.mEditText.getTag()!=null&&mHolder.mEditText.getTag() instanceof TextWatcher){
                mHolder.mEditText.removeTextChangedListener(( TextWatcher)mHolder.mEditText.getTag());
            }
            // Numbering starts at 1, so position 0 is titled "变更（洽商）明细1".
            mHolder.mTvTitle.setText("变更（洽商）明细"+(position+1));
            // The first entry cannot be deleted. INVISIBLE hides its delete button but keeps the
            // layout space.
            mHolder.mTvDelete.setVisibility(position==0?View.INVISIBLE:View.VISIBLE);
            // This removes the entry at the position captured when the card was bound. The
            // listener recomputes the grand total first, and the full redraw then renumbers titles
            // and rebinds every card with its new position.
            mHolder.mTvDelete.setOnClickListener(v -> {
                items.remove(position);
                mListener.onRefreshCostsTotal();
                notifyDataSetChanged();
            });
            // The old watcher is already removed and the new one is not yet added, so this setText
            // does not write into any bean.
            mHolder.mEditText.setText(items.get(position).getContent());
            TextWatcher mWatcher=new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every keystroke stores the full text in the bean at the bound position.
                    items.get(position).setContent(s.toString());
                }
            };
            mHolder.mEditText.addTextChangedListener(mWatcher);
            // The watcher is kept in the tag so the next binding of this recycled view can detach
            // it.
            mHolder.mEditText.setTag(mWatcher);
            // The grid works on the bean's own file list, so reordering it below changes the bean
            // directly.
            final ArrayList<FileBean> mFile_arr=mItemBean.getItem_files();
            final EditorImageFileGridAdapter  mAdapter=new EditorImageFileGridAdapter(act);
            mAdapter.upDataList(mFile_arr);
            mHolder.dragGridView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new EditorImageFileGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(String name) {
                    // The name from the grid is not used. The listener gets this entry's position
                    // and its whole file list.
                    mListener.onItemSelectFile(position,mFile_arr);
                }
            });
            mHolder.dragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
                @Override
                public void onChange(int from, int to) {
                    // The slot after the last file is not a file and cannot be moved
                    if(to==mFile_arr.size()||from==mFile_arr.size()){
                        return;
                    }
                    // Adjacent swaps carry the dragged file to the target slot and shift the files
                    // in between by one. With [A,B,C], moving 0 to 2 swaps 0 and 1 to get [B,A,C],
                    // then swaps 1 and 2 to get [B,C,A].
                    FileBean temp = mFile_arr.get(from);
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(mFile_arr, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(mFile_arr, i, i - 1);
                        }
                    }
                    // This writes the dragged file to the target slot, where the swaps have
                    // already placed it.
                    mFile_arr.set(to, temp);
                    // Hands the reordered list back to the grid so it redraws in the new order.
                    mAdapter.upDataList(mFile_arr);
                }
            });
            // The subtotal is recalculated from the costs on every bind.
            refreshSubtotal(mHolder.mTvSubtotal,mItemBean.getCosts());
            // The holder's cost adapter is reused and only given this entry's cost list, the same
            // list object, so a deletion in it changes the bean.
            mHolder.mAdapter.upDataList(mItemBean.getCosts());
            mHolder.mAdapter.setOnItemClickListener(new NewChangeNegotiationExpenseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick( int costPosition, NewChangeBean.CostsBean mBean) {
                    mListener.onEditCosts(position,costPosition,mBean);
                }
                @Override
                public void onRefreshCostsTotal() {
                    mListener.onRefreshCostsTotal();
                    refreshSubtotal(mHolder.mTvSubtotal,mItemBean.getCosts());
                }
            });
           mHolder.mButAdd.setOnClickListener(v-> mListener.onAddCosts(position));

        }
    }


    /**
     * Fills each non-empty amount string into the running total through Util.add. Null amounts are
     * skipped like empty ones.
     */
    private void refreshSubtotal(TextView mTextView,ArrayList<NewChangeBean.CostsBean> costs){
        // NaN means no cost has an amount yet, so the subtotal is hidden
        double money= Double.NaN;
        for(int i=0;i<costs.size();i++){
            String moneyCost=costs.get(i).getAmount()==null?"":costs.get(i).getAmount();
            if(!moneyCost.equals("")){
                if(Double.isNaN(money)){
                    money=0;
                }
                money= Util.add(money,moneyCost);
            }
        }
        if(Double.isNaN(money)){
            mTextView.setVisibility(View.INVISIBLE);
        }else {
            mTextView.setVisibility(View.VISIBLE);
            // The total is turned into a string before Util.keepDecimal formats it.
            mTextView.setText("小计 ："+ Util.keepDecimal(""+money)+"元");
        }
    }
    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }
    @Override
    public int getItemViewType(int position) {
        return TYPE_FILE;
    }
    /**
     * An inner class, so it can use the adapter's activity for its layout manager and its cost
     * adapter.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder{
        TextView mTvTitle,mTvDelete,mTvSubtotal;
        EditText mEditText;
        DragGridView dragGridView;
        RecyclerView mRecycler;
        Button mButAdd;
        NewChangeNegotiationExpenseAdapter mAdapter;
        public FileViewHolder(View view){
            super(view);
            mTvTitle=view.findViewById(R.id.adapter_new_change_negotiation_file_title);
            mTvDelete=view.findViewById(R.id.adapter_new_change_negotiation_file_delete);
            mEditText=view.findViewById(R.id.adapter_new_change_negotiation_file_content);
            dragGridView=view.findViewById(R.id.adapter_new_change_negotiation_file_gridview);
            mRecycler=view.findViewById(R.id.adapter_new_change_negotiation_file_recycler);
            mTvSubtotal=view.findViewById(R.id.adapter_new_change_negotiation_file_subtotal);
            mButAdd=view.findViewById(R.id.adapter_new_change_negotiation_file_add);
            // The cost list cannot scroll vertically on its own, so vertical scrolling is left to
            // the outer list.
            mRecycler.setLayoutManager(new LinearLayoutManager(act){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Each holder builds its cost adapter once, starting with an empty list.
            // onBindViewHolder only swaps the data in.
            mAdapter=new NewChangeNegotiationExpenseAdapter(act);
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }
    public void setOnItemClickListener(OnItemClickListener mListener){
        this.mListener=mListener;
    }
    /**
     * Implemented by the screen hosting this list. Positions are entry indexes in the items list,
     * and costPosition is an index within that entry's costs.
     */
    public interface OnItemClickListener{
        void onEditCosts(int position,int costPosition, NewChangeBean.CostsBean mBean);
        void onItemSelectFile(int position, ArrayList<FileBean> files);
        void onRefreshCostsTotal();
        void onAddCosts(int position);
    }
}
