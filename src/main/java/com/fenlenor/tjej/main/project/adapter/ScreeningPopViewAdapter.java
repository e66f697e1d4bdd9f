/*
 * Lists TabItemData entries as rows showing the content followed by the number, with the selected
 * row coloured blue and its check image shown. Selection is never changed in this code. A click
 * only hands the position and bound item to the listener, so a new selection appears only after
 * the caller updates the flags and calls upDataList again.
 */
package com.fenlenor.tjej.main.project.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.main.project.TabItemData;

import java.util.ArrayList;

/**
 * 项目筛选-
 */
public class ScreeningPopViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;

    private Context mContext;

    private ArrayList<TabItemData> items;

    private OnItemClickListener mListener;

    public ScreeningPopViewAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null argument becomes an empty list, which keeps getItemCount and onBindViewHolder from
     * working on null.
     */
    public void upDataList(ArrayList<TabItemData> items) {
        if (items == null)
            items = new ArrayList<>();
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_screening_pop_view_item, parent, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            TabItemData mTabItemData = items.get(position);
            ItemViewHolder mHolder = (ItemViewHolder) holder;
            // The two parts are joined with two spaces, so content "A" and number "12" show as "A
            // 12".
            mHolder.mTvContent.setText(mTabItemData.getContent() + "  " + mTabItemData.getNumber());
            // Selected rows use blue and all other rows use dark grey. The check image below
            // follows the same flag.
            mHolder.mTvContent.setTextColor(Color.parseColor(mTabItemData.isSelect() ? "#3171F1" : "#333333"));

            mHolder.mImageView.setVisibility(mTabItemData.isSelect() ? View.VISIBLE : View.INVISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item object and position are the ones captured when this row was bound.
                    // A listener must already be set, because it is called without a check.
                    mListener.onItemClick(position, mTabItemData);

                }
            });
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvContent;
        ImageView mImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.adapter_screening_pop_view_item_content);
            mImageView = itemView.findViewById(R.id.adapter_screening_pop_view_item_yes);
        }
    }


    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TabItemData mTabItemData);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The count stays zero until upDataList has been called at least once.
        return items == null ? 0 : items.size();
    }
}
