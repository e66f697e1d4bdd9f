/*
 * Shows EngineerBean rows as name text in a RecyclerView. The owner replaces the whole list
 * through updataList and registers a listener that receives the tapped position and that row's id.
 * Binding reads both fields when a row is tapped, not when it is bound, so a listener set after
 * the rows are bound still receives their taps.
 */
package com.fenlenor.tjej.project.engineering;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

/**
 * 工程法列表适配器: one row per engineering method; a tap reports the row and its method id.
 */
public class EngineeringAdapter extends RecyclerView.Adapter<EngineeringAdapter.ItemViewHolder> {
    private Activity act;
    private ArrayList<EngineerBean> items = new ArrayList<>();
    private OnItemClickLiseterner mListener;

    public EngineeringAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Null becomes an empty list.
     */
    public void updataList(ArrayList<EngineerBean> list) {
        // The given list is kept by reference, not copied, so changing it from outside needs
        // another notify before the rows match it.
        this.items = list == null ? new ArrayList<EngineerBean>() : list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.adapter_engineering_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        EngineerBean bean = items.get(position);
        holder.mTvName.setText(bean.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // getAdapterPosition is read at tap time, so the reported position follows
                    // later moves of the row; it is NO_POSITION (-1) while the row is being
                    // removed.
                    mListener.OnItemClick(holder.getAdapterPosition(), bean.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickLiseterner mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickLiseterner {
        void OnItemClick(int pos, String method_id);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        ItemViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_engineering_item_name);
        }
    }
}
