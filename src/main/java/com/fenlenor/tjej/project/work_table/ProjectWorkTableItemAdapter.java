/*
 * Binds work-table entries to cells that each show an icon and a label, and reports taps through a
 * listener. Each entry's id picks an icon from a static lookup table, with a default icon for ids
 * that are not in it. The entry whose id is 待办事项 also gets a badge drawn from the count given to
 * upDataList. The parent adapter supplies the entries and the count, and it relays taps outward.
 */
package com.fenlenor.tjej.project.work_table;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.main.backlog.utils.BadgeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProjectWorkTableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<WorkTableData.Item> items;
    private static final int TYPE_ITEM = 0;

    /**
     * Shared by all instances. Its keys are entry ids, either numeric strings or Chinese labels,
     * matching the keys WorkTableJump routes on.
     */
    private static final Map<String, Integer> mMap = new HashMap<>();

    /**
     * Badge count drawn on the 待办事项 cell.
     */
    private int number;

    static {
        mMap.put("待办事项", R.mipmap.work_table_item_dbsx);
        mMap.put("项目信息", R.mipmap.work_table_item_xmxx);
        mMap.put("159", R.mipmap.work_table_item_rygl);
        mMap.put("200", R.mipmap.work_table_item_xmzl);
        mMap.put("", R.mipmap.work_table_item_kgl);
        mMap.put("218", R.mipmap.work_table_item_jdjl);
        mMap.put("117", R.mipmap.work_table_item_sgrz);
        mMap.put("115", R.mipmap.work_table_item_sztg);
        mMap.put("116", R.mipmap.work_table_item_jdkb);
        mMap.put("198", R.mipmap.work_table_item_bgqs);
        mMap.put("157", R.mipmap.work_table_item_wttb);
        mMap.put("213", R.mipmap.work_table_item_xmmx);
        mMap.put("212", R.mipmap.work_table_item_gfbz);
        mMap.put("214", R.mipmap.work_table_item_jgys);
        mMap.put("271", R.mipmap.image_survey);
        mMap.put("272", R.mipmap.image_panorama);
    }

    public ProjectWorkTableItemAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void upDataList(ArrayList<WorkTableData.Item> items, int number) {
        // A null list becomes an empty one, so binding and counting never see null.
        this.items = items == null ? new ArrayList<>() : items;
        this.number = number;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_project_work_table_item, parent, false);
            return new ItemViewHolder(item);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            WorkTableData.Item mItem = items.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.mTvName.setText(mItem.getName());
            String id = mItem.getId();
            // Ids missing from the table fall back to the 待办事项 icon. Example: id 271 gives
            // image_survey, while id 999 gives work_table_item_dbsx.
            int resId = mMap.get(id) == null ? R.mipmap.work_table_item_dbsx : mMap.get(id);
            itemViewHolder.mImageView.setImageResource(resId);

            // Only the 待办事项 cell gets a badge, using the count last passed to upDataList.
            if (mItem.getId().equals("待办事项")) {
                BadgeUtil.setBadgeStrokeOffset(mContext, itemViewHolder.mImageView,number);
            }

            // The listener captures the item bound at this position, so a tap reports that entry.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

    /**
     * Looks up the icon and label views once for each inflated cell.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mTvName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.adapter_project_work_table_item_image);
            mTvName = itemView.findViewById(R.id.adapter_project_work_table_item_tv);
        }
    }

    /**
     * The parent adapter sets this again on every bind of a section.
     */
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(WorkTableData.Item mItem);
    }
}
