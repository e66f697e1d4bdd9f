/*
 * Lists AheadItem entries, each showing its full name, its planned start and end joined by "至",
 * and a tick image that toggles the item's select flag. The flag is written straight into the
 * objects of the list given to upDataList, so whoever holds that list sees the choices without any
 * callback.
 */
package com.fenlenor.tjej.project.builder.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.project.builder.AheadBuilderItemActivity;

import java.util.ArrayList;

public class AheadBuilderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private Activity act;
    private ArrayList<AheadBuilderItemActivity.AheadItem> items;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(String tag);
    }

    public AheadBuilderItemAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Null becomes an empty list; otherwise the caller's list is kept by reference, which is what
     * lets selections reach the caller.
     */
    public void upDataList(ArrayList<AheadBuilderItemActivity.AheadItem> items) {
        if (items == null) items = new ArrayList<>();
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns TYPE_ITEM, so this branch is the one that runs.
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_builder_item_ahead, parent, false);
            return new ItemViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.mTvName.setText(items.get(position).getFull_name());
            // Shows the range as "start至end" using the item's planned dates as given.
            itemViewHolder.mTvTime.setText(items.get(position).getPlaned_start()+"至"+items.get(position).getPlaned_end());
            itemViewHolder.mImage.setImageResource(items.get(position).isSelect() ? R.mipmap.select_on_image : R.mipmap.select_off_image);
            itemViewHolder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag and swaps the image in place, without notifying the adapter,
                    // so the row is not rebound.
                    items.get(position).setSelect(!items.get(position).isSelect());
                    itemViewHolder.mImage.setImageResource(items.get(position).isSelect() ? R.mipmap.select_on_image : R.mipmap.select_off_image);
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
        ImageView mImage;
        TextView mTvName;
        TextView mTvTime;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.adapter_builder_item_ahead_image);
            mTvName = itemView.findViewById(R.id.adapter_builder_item_ahead_name);
            mTvTime = itemView.findViewById(R.id.adapter_builder_item_ahead_time);
        }
    }
}
