/*
 * Shows a row of TabItemData tabs with their content and number, and keeps exactly one of them
 * marked through each item's own select flag. upDataList swaps in the list and redraws. A click on
 * an unselected tab clears every other flag, reports the tab through onItemClick and redraws all
 * rows. A click on the tab that is already selected does nothing unless it is the first tab, which
 * instead calls onItemShowScreening. A listener has to be set through setOnItemClickListener
 * before any row can be clicked, because the click handler calls it directly.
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
import com.fenlenor.tjej.utils.Util;

import java.util.ArrayList;

/**
 * 项目TAB栏
 */
public class ProjectTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;

    private Context mContext;

    private ArrayList<TabItemData> items;

    private OnItemClickListener mListener;

    public ProjectTabAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null list is replaced by an empty one. The list is kept by reference, so the flags changed
     * in onClick are written into the caller's own TabItemData objects.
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_fragment_project_tab_item, parent, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            TabItemData mItem = items.get(position);
            ItemViewHolder mHolder = (ItemViewHolder) holder;
            mHolder.mTvContent.setText(Util.handleText(mItem.getContent(), 4));
            // A selected tab draws its content and number in the darker colour and every other tab
            // in grey.
            mHolder.mTvContent.setTextColor(Color.parseColor(mItem.isSelect() ? "#FF111111" : "#FF666666"));
            mHolder.mTvNumber.setText(mItem.getNumber());
            mHolder.mTvNumber.setTextColor(Color.parseColor(mItem.isSelect() ? "#FF111111" : "#FF666666"));
            // The image appears only on the first tab and only while that tab is selected, which
            // is the one case where tapping again opens screening.
            mHolder.mImageView.setVisibility((mItem.isSelect() && position == 0) ? View.VISIBLE : View.INVISIBLE);

            // The indicator view follows the selection on any tab, not just the first.
            mHolder.mView.setVisibility(mItem.isSelect() ? View.VISIBLE : View.INVISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This position is captured at bind time. Tapping the selected tab at position
                    // 0 opens screening, while tapping a selected tab at any other position just
                    // returns.
                    if (items.get(position).isSelect()) {
                        if (position == 0) mListener.onItemShowScreening(position);
                        return;
                    }
                    // After this loop only the tapped index is true. For example, with three tabs
                    // and a tap on index 2, the flags become false, false, true.
                    for (int i = 0; i < items.size(); i++)
                        items.get(i).setSelect((i == position));

                    mListener.onItemClick(position, items.get(position));

                    // Every row is redrawn because the previously selected row also has to change
                    // its colours and indicators.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvContent;
        TextView mTvNumber;
        View mView;
        ImageView mImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.main_fragment_project_tab_item_content);
            mTvNumber = itemView.findViewById(R.id.main_fragment_project_tab_item_number);
            mView = itemView.findViewById(R.id.main_fragment_project_tab_item_view);
            mImageView = itemView.findViewById(R.id.main_fragment_project_tab_item_image);
        }
    }


    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TabItemData mTabItemData);

        void onItemShowScreening(int position);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Before the first upDataList the list is still null, so the count is zero.
        return items == null ? 0 : items.size();
    }
}
