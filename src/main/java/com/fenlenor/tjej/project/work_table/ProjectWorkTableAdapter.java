/*
 * Renders a list of titled sections, and each section holds its own four-column grid of entries
 * bound by ProjectWorkTableItemAdapter. upDataList replaces the sections and a count, and that
 * count is handed down to every nested grid on bind. A tap on a grid entry is relayed up through
 * this adapter's listener, so setOnItemClickListener has to be called before entries can be
 * tapped. A spacer view appears only under the last section.
 */
package com.fenlenor.tjej.project.work_table;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

public class ProjectWorkTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<WorkTableData> items;
    private static final int TYPE_ITEM = 0;

    /**
     * This count is passed to each section's grid adapter and ends up as the badge on the 待办事项
     * entry.
     */
    private int number;

    public ProjectWorkTableAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void upDataList(ArrayList<WorkTableData> items,int number) {
        // A null list is replaced by an empty one, so binding and getItemCount never see null. The
        // caller's list is kept as is, so later edits to it show only after another notify.
        this.items = items == null ? new ArrayList<>() : items;
        this.number = number;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_project_work_table, parent, false);
            return new ItemViewHolder(item);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            WorkTableData data = items.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.mTvTitle.setText(data.getTitle());
            // Example: with three sections, only position 2 shows the spacer.
            itemViewHolder.mView.setVisibility(position==getItemCount()-1?View.VISIBLE:View.GONE);
            // Replaces the recycled holder's grid contents, so a reused holder never keeps the
            // previous section's entries.
            itemViewHolder.mAdapter.upDataList(data.getList(),number);
            itemViewHolder.mAdapter.setOnItemClickListener(new ProjectWorkTableItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(WorkTableData.Item mItem) {
                    mListener.onItemClick(mItem);
                }
            });
        }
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
        TextView mTvTitle;
        RecyclerView mRecycler;
        View mView;
        ProjectWorkTableItemAdapter mAdapter;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_project_work_table_title);
            mView = itemView.findViewById(R.id.adapter_project_work_table_view);
            mRecycler = itemView.findViewById(R.id.adapter_project_work_table_recyclerview);
            // The grid and its adapter are created once per holder and start empty; each bind
            // refills them.
            mRecycler.setLayoutManager(new GridLayoutManager(mContext, 4));
            mAdapter = new ProjectWorkTableItemAdapter(mContext);
            mAdapter.upDataList(null, 0);
            mRecycler.setAdapter(mAdapter);
        }
    }

    /**
     * Receives entries tapped in any nested grid.
     */
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(WorkTableData.Item mItem);
    }
}
