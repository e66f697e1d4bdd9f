/*
 * Draws the background of one chart column per day. Each string in the list names a kind of day,
 * and binding turns it into a dashed marker line, a tinted block or nothing. updataList sets the
 * list, and getItemCount and onBindViewHolder read it. Every row uses the same view type and
 * layout.
 */
package com.fenlenor.tjej.project.builder.gantt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.project.builder.gantt.view.Dotted_line_view;

import java.util.ArrayList;
import java.util.List;

public class Labour_fragment_adapter_item_line extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Day kinds, one per row; null until updataList is first called, and getItemCount reports zero
     * rows until then.
     */
    private List<String> items;
    private Context mContext;

    private static final int TYPE_ITEM = 0;

    public Labour_fragment_adapter_item_line(Context context) {
        mContext = context;
    }

    /**
     * Stores the given list itself, not a copy, and redraws all rows; a null argument becomes an
     * empty list, so the adapter then shows zero rows.
     */
    public void updataList(List<String> list) {
        if (null == list) {
            items = new ArrayList<>();
        } else {
            items = list;
        }
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View mView;
        Dotted_line_view mDotted_line_view;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mView = itemView.findViewById(R.id.labour_fragment_adapter_item_line_view);
            mDotted_line_view = itemView.findViewById(R.id.labour_fragment_adapter_item_line_dotted);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.labour_fragment_adapter_item_line, parent, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            String type = items.get(position);

            // Each branch sets the visibility of both views because rows are recycled: a row that
            // last showed "shut" would otherwise keep its solid block when reused for a plain day.
            // "today" shows the dashed line in blue, "plan_end" shows it in red, "shut" shows the
            // pink block, and any other value hides both views.
            if (type.equals("today")){
                ((ItemViewHolder)holder).mDotted_line_view.setVisibility(View.VISIBLE);
                ((ItemViewHolder)holder).mDotted_line_view.setLineAttribute(Color.parseColor("#3171F1"),1,new float[] { 5, 2, 5 });
                ((ItemViewHolder)holder).mView.setVisibility(View.INVISIBLE);
            }else if (type.equals("shut")){
                ((ItemViewHolder)holder).mDotted_line_view.setVisibility(View.INVISIBLE);
                ((ItemViewHolder)holder).mView.setVisibility(View.VISIBLE);
                ((ItemViewHolder)holder).mView.setBackgroundColor(Color.parseColor("#FFFFDCDD"));
            }else if (type.equals("plan_end")){
                ((ItemViewHolder)holder).mDotted_line_view.setVisibility(View.VISIBLE);
                ((ItemViewHolder)holder).mDotted_line_view.setLineAttribute(Color.parseColor("#E42121"),1,new float[] { 5, 2, 5 });
                ((ItemViewHolder)holder).mView.setVisibility(View.INVISIBLE);
            }else {
                ((ItemViewHolder)holder).mView.setVisibility(View.INVISIBLE);
                ((ItemViewHolder)holder).mDotted_line_view.setVisibility(View.INVISIBLE);
            }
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



}
