/*
 * Renders the enterprise list as rows of a name plus an image, and highlights the row whose id
 * matches mSelectEnterpriseId. upDataList replaces both the data and the selection and redraws
 * every row. A row tap stores that row's id, reports it to the listener and redraws, so the
 * highlight moves to the tapped row. Ids are compared as strings built from the int enterprise
 * ids.
 */
package com.fenlenor.tjej.login.enterprise;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.login.bean.EnterprisesBean;

import java.util.ArrayList;
import java.util.List;

// 选择企业页面适配器
public class SelectEnterpriseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<EnterprisesBean.DataBean.ItemsBean> items;
    private OnItemClickListener mListener;
    /**
     * Must be non-null when rows are bound, because onBindViewHolder calls equals on it;
     * upDataList sets it.
     */
    public String mSelectEnterpriseId;
    private static final int TYPE_ITEM = 0;

    public SelectEnterpriseAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /* ********************** 刷新UI ************************ */
    public void upDataList(List<EnterprisesBean.DataBean.ItemsBean> List, String id) {
        // A null list becomes an empty one, so items is non-null after this call.
        this.items = (List == null) ? new ArrayList<>() : List;
        this.mSelectEnterpriseId = id;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_enterprise_item, null, false);
            return new ItemViewHolder(view);
        }
        // Reached only for a view type other than TYPE_ITEM, which getItemViewType does not
        // return.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            String enterprise_name = items.get(position).getEnterprise_name();
            // The int id becomes a string so it can be compared with the selected id; 42 becomes
            // "42".
            String enterprise_id = Integer.toString(items.get(position).getEnterprise_id());
            ((ItemViewHolder) holder).mTvName.setText(enterprise_name);
            // The switch has only a default branch, so every row takes it.
            switch (((ItemViewHolder) holder).mTvName.getText().toString()) {
                default:
                    // Both branches set colour and image visibility, because recycled holders keep
                    // the state of the row they showed before.
                    if (mSelectEnterpriseId.equals(enterprise_id)) {
                        ((ItemViewHolder) holder).mTvName.setTextColor(Color.parseColor("#3171F1"));
                        ((ItemViewHolder) holder).mImage.setVisibility(View.VISIBLE);
                    } else {
                        ((ItemViewHolder) holder).mTvName.setTextColor(Color.parseColor("#222222"));
                        ((ItemViewHolder) holder).mImage.setVisibility(View.GONE);
                    }

                    break;
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The adapter's own selection is updated before the full redraw, so the new
                    // row is highlighted and the old one cleared. mListener must be set before any
                    // tap.
                    mSelectEnterpriseId = enterprise_id;
                    mListener.onItemClick(enterprise_id);
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same type, so onCreateViewHolder always inflates the item layout.
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ImageView mImage;

        public ItemViewHolder(@NonNull View view) {
            super(view);
            mImage = view.findViewById(R.id.adapter_select_enterprise_item_image);
            mTvName = view.findViewById(R.id.adapter_select_enterprise_item_name);
        }
    }

}
