/*
 * Shows a list of months, each row holding a month title and a nested 7-column grid of days drawn
 * by BuilderDiaryDayAdapter. A tap on a day cell reaches the inner adapter's listener, which
 * passes the day's date string up to this adapter's listener. The outer listener must be set
 * before a day is tapped.
 */
package com.fenlenor.tjej.project.builder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

public class BuilderDiaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private Context mContext;
    private ArrayList<monthBean> items;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(String tag);
    }

    public BuilderDiaryAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Null becomes an empty list; the given list is kept by reference.
     */
    public void upDataList(ArrayList<monthBean> items) {
        if (items == null) items = new ArrayList<>();
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_builder_diary_item, null, false);
            return new ItemViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.mTvMonth.setText(items.get(position).getMonth());
            // A recycled row is given the new month's days, and its inner listener is set again so
            // taps forward through the current mListener.
            itemViewHolder.mAdapter.upDataList(items.get(position).getArrayList());
            itemViewHolder.mAdapter.setOnItemClickListener(new BuilderDiaryDayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(String date) {
                    mListener.onItemClick(date);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvMonth;
        RecyclerView mRecycler;
        BuilderDiaryDayAdapter mAdapter;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvMonth = itemView.findViewById(R.id.adapter_builder_diary_item_month);
            mRecycler = itemView.findViewById(R.id.adapter_builder_diary_item_recycler);
            // Seven columns lay each grid row out as one week.
            mRecycler.setLayoutManager(new GridLayoutManager(mContext, 7));
            mAdapter = new BuilderDiaryDayAdapter(BuilderDiaryAdapter.this.mContext);
            // Starts the inner grid empty until onBindViewHolder supplies the month's days.
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }
}
