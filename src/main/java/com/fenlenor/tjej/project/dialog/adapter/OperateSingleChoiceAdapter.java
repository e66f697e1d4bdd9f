/*
 * Renders a list of strings as tappable rows and forwards the tapped string to a listener.
 * upDataList replaces the whole list and refreshes every row. There is one view type, so every row
 * uses the same inflated layout. Binding a row sets its text, picks a text color by comparing the
 * text with a fixed label, and shows the extra view on the last row only.
 */
package com.fenlenor.tjej.project.dialog.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

public class OperateSingleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ArrayList<String> items;
    private OnItemClickListener mListener;
    private static final int TYPE_ITEM = 0;

    public void upDataList(ArrayList<String> items){
        // A null list is replaced by an empty one, so binding and counting see zero rows instead
        // of null.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_operate_single_select_item, null, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ItemViewHolder) {
            String content = items.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            itemViewHolder.mTvName.setText(content);
            // Only a row whose text exactly equals the fixed label gets the first color; every
            // other row uses the default text color.
            itemViewHolder.mTvName.setTextColor(content.equals("删除") ? Color.parseColor("#E42121") : Color.parseColor("#222222"));
            // The extra view is visible only on the final row; with 3 items, only position 2 shows
            // it.
            itemViewHolder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The string is read again from the list by the bound position when the click
                    // happens.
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
        // items stays null until upDataList is first called, so the adapter reports zero rows
        // before then.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public interface OnItemClickListener {
        void onItemClick(String content);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.adapter_operate_single_select_item_view);
            mTvName = itemView.findViewById(R.id.adapter_operate_single_select_item_name);
        }
    }
}
