/*
 * Shows one labelled, coloured cell per day for a single Gantt row; each item is a JSON string
 * holding a date and a status, parsed in onBindViewHolder. Five statuses keep the cell's text
 * visible, and any other status, including the placeholder days the row adapter inserts, hides it.
 * A click either reports the position and date to the registered listener, when project_id is
 * empty, or opens the diary details route through ARouter with the date and project id.
 */
package com.fenlenor.tjej.project.builder.gantt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenlenor.tjej.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class new_gantt_chart_adapter_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;  //普通Item View

    private Context mContext;
    private LayoutInflater inflater;
    private List<String> items;
    private OnItemClickListener mListener;
    /**
     * An empty string sends clicks to the listener; any other value sends them to the ARouter
     * route.
     */
    private String project_id = "";

    public new_gantt_chart_adapter_adapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list and the project id, then redraws; a null list gives zero cells.
     */
    public void updataList(List<String> items, String project_id) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.project_id = project_id;
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //进行判断显示类型，来创建返回不同的View
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gantt_chart_adapter, parent, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            String data = items.get(position);
            String date = "";
            String status = "";
            // A malformed item or a missing key leaves status empty, which hides the cell, and can
            // leave date empty in the click payload.
            try {
                JSONObject object = new JSONObject(data);
                date = object.getString("date");
                status = object.getString("status");
            } catch (JSONException e) {
            }
            // These four statuses set a label and colour; "holiday" clears both.
            if (status.equals("normal")) {
                ItemViewHolder mViewHolder = (ItemViewHolder) holder;
                mViewHolder.mTextview.setText("正常");
                mViewHolder.mTextview.setBackgroundColor(Color.parseColor("#3171F1"));
            } else if (status.equals("ahead")) {
                ItemViewHolder mViewHolder = (ItemViewHolder) holder;
                mViewHolder.mTextview.setText("提前");
                mViewHolder.mTextview.setBackgroundColor(Color.parseColor("#00C49D"));
            } else if (status.equals("delay")) {
                ItemViewHolder mViewHolder = (ItemViewHolder) holder;
                mViewHolder.mTextview.setText("延迟");
                mViewHolder.mTextview.setBackgroundColor(Color.parseColor("#FFA200"));
            } else if (status.equals("shutdate")) {
                ItemViewHolder mViewHolder = (ItemViewHolder) holder;
                mViewHolder.mTextview.setText("停工");
                mViewHolder.mTextview.setBackgroundColor(Color.parseColor("#E42121"));
            } else if (status.equals("holiday")) {
                ItemViewHolder mViewHolder = (ItemViewHolder) holder;
                mViewHolder.mTextview.setText("");
                mViewHolder.mTextview.setBackground(null);
            }
            // Visibility is set in both directions on every bind because holders are recycled, so
            // a holder hidden for one day must be shown again when reused for a labelled day.
            if (status.equals("normal") || status.equals("ahead") || status.equals("delay") || status.equals("shutdate") || status.equals("holiday")) {
                ((ItemViewHolder) holder).mTextview.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).mTextview.setVisibility(View.GONE);
            }
            // Copied into a final local for the anonymous listener; position is captured the same
            // way, so a click reports the position the cell had when it was last bound.
            String finalDate = date;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // project_id is read when the click happens, so a later updataList changes
                    // what cells that are already bound do.
                    if (project_id.equals("")) {
                        // With no listener registered, a click on a strip with an empty project id
                        // does nothing.
                        if (mListener != null) {
                            mListener.onItemClick(position, finalDate);
                        }
                    } else {
                        ARouter.getInstance().build("/saas/project/builder/diary/details")
                                .withString("date", finalDate).withString("project_id", project_id).navigation();
                    }
                }
            });
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mTextview;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTextview = itemView.findViewById(R.id.adapter_gantt_chart_adapter_textview);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String data);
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
