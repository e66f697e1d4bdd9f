/*
 * Renders SingleChoiceBean rows and forwards the tapped bean to a listener. The row whose key
 * equals mSelectId gets a highlight color and a visible image. upDataList sets the list and the
 * selected key together, then refreshes all rows. mSelectId is public and can be assigned
 * directly, but rows only show the new value after they are rebound. All rows share one view type
 * and one layout.
 */
package com.fenlenor.tjej.project.dialog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.project.dialog.SingleChoiceDialog;

import java.util.ArrayList;

public class SingleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> items;
    private OnItemClickListener mListener;
    private static final int TYPE_ITEM = 0;
    private Context mContext;

    /**
     * Compared with each row's key; a value that matches no row leaves every row unmarked.
     */
    public String mSelectId;

    public SingleChoiceAdapter(Context context){
        mContext = context;
    }

    public void upDataList(ArrayList<SingleChoiceDialog.SingleChoiceBean> items,String selectId){
        // A null list becomes an empty one, so binding and counting see zero rows.
        this.items = items == null ? new ArrayList<>() : items;
        this.mSelectId = selectId;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_enterprise_item, null, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ItemViewHolder) {
            String content = items.get(position).getContent();
            String id = items.get(position).getId();
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            itemViewHolder.mTvName.setText(content);
            // The selection key is the id followed by the type, when a type is set
            if (items.get(position).getType() != null) id = id + items.get(position).getType();

            // Text color and image visibility use the same match test, so a row shows both marks
            // or neither. For example, id "7" with type null matches "7"; with type "A" it matches
            // only "7A".
            itemViewHolder.mTvName.setTextColor(id.equals(mSelectId) ? Color.parseColor("#3171F1") : Color.parseColor("#222222"));
            itemViewHolder.mImage.setVisibility(id.equals(mSelectId) ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean itself is passed on, not the combined key built for matching.
                    mListener.onItemClick(items.get(position));
                }
            });
        }
    }


    public void setOnItemClickListener(OnItemClickListener mListener){
        this.mListener = mListener;
    }

    @Override
    public int getItemCount() {
        // items is null until upDataList is first called, so the adapter reports zero rows before
        // then.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public interface OnItemClickListener {
        void onItemClick(SingleChoiceDialog.SingleChoiceBean singleChoiceBean);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mTvName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.adapter_select_enterprise_item_image);
            mTvName = itemView.findViewById(R.id.adapter_select_enterprise_item_name);
        }
    }
}
