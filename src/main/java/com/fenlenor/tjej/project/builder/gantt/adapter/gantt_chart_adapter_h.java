/*
 * Binds the day cells of the horizontal gantt chart, one per GridItem, each showing a day number
 * and a week label and coloured by the kind of day. The tag given to the constructor switches on
 * stop-work behaviour. Only when the tag equals the construction progress tag do shut days show
 * their label and open a stop-reason dialog on tap. Items come from updataList and are read by
 * getItemCount and onBindViewHolder.
 */
package com.fenlenor.tjej.project.builder.gantt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.project.builder.gantt.bean.GridItem;
import com.fenlenor.tjej.utils.DialogUtil;

import java.util.ArrayList;

public class gantt_chart_adapter_h extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<GridItem> items;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Screen tag compared against "施工进度"; it must not be null, since both binding and the click
     * handler call equals on it.
     */
    private String mTag;

    private static final int TYPE_ITEM = 0;

    public gantt_chart_adapter_h(Context context,String tag) {
        mContext = context;
        mTag=tag;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws every row; null becomes an empty
     * list.
     */
    public void updataList(ArrayList<GridItem> list) {
        if (null == list) {
            items = new ArrayList<>();
        } else {
            items = list;
        }
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTv_week;
        TextView mTv_day;
        LinearLayout mLinear;
        TextView mTvShut;
        TextView mTv_content;
        RelativeLayout mRelative;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mTv_week = itemView.findViewById(R.id.adapter_gantt_chart_h_week);
            mTv_day = itemView.findViewById(R.id.adapter_gantt_chart_h_day);
            mLinear = itemView.findViewById(R.id.adapter_gantt_chart_h_linear);
            mTvShut = itemView.findViewById(R.id.adapter_gantt_chart_h_shut);
            mTv_content = itemView.findViewById(R.id.adapter_gantt_chart_h_tv);
            mRelative = itemView.findViewById(R.id.adapter_gantt_chart_h_relative);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gantt_chart_h, parent, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            GridItem gridItem = items.get(position);

            ((ItemViewHolder) holder).mTv_day.setText(gridItem.getDay());
            ((ItemViewHolder) holder).mTv_week.setText(gridItem.getWeek());
            // Read once here and reused by the click listener below.
            String type = gridItem.getType();

            // isToday is checked first, so a today cell gets the blue "today" look even if its
            // type is shut or plan_end. Every branch sets the caption, the day colour, both
            // backgrounds and the visibility of the shut label. That way a recycled cell carries
            // nothing over from the day it showed before.
            if (gridItem.isToday()){
                ((ItemViewHolder) holder).mTv_content.setText("今日");
                ((ItemViewHolder) holder).mTv_day.setTextColor(Color.parseColor("#ffffff"));
                ((ItemViewHolder) holder).mRelative.setBackgroundColor(Color.parseColor("#3171F1"));
                ((ItemViewHolder) holder).mLinear.setBackgroundColor(Color.parseColor("#FFF4F4F4"));
                ((ItemViewHolder) holder).mTvShut.setVisibility(View.GONE);
            }else if (type.equals("shut")){
                ((ItemViewHolder)holder).mTv_content.setText("");
                ((ItemViewHolder)holder).mTv_day.setTextColor(Color.parseColor("#FF333333"));
                ((ItemViewHolder)holder).mRelative.setBackgroundColor(Color.parseColor("#FFFFDCDD"));
                ((ItemViewHolder)holder).mLinear.setBackgroundColor(Color.parseColor("#FFFFDCDD"));
                // The shut label appears only on the construction progress screen; elsewhere a
                // shut day is marked by the pink background alone.
                if (mTag.equals("施工进度")){
                    ((ItemViewHolder)holder).mTvShut.setVisibility(View.VISIBLE);
                }else {
                    ((ItemViewHolder)holder).mTvShut.setVisibility(View.GONE);
                }
            }else if (type.equals("plan_end")){
                ((ItemViewHolder)holder).mTv_content.setText("计划\n结束");
                ((ItemViewHolder)holder).mTv_day.setTextColor(Color.parseColor("#ffffff"));
                ((ItemViewHolder)holder).mRelative.setBackgroundColor(Color.parseColor("#E42121"));
                ((ItemViewHolder)holder).mLinear.setBackgroundColor(Color.parseColor("#FFF4F4F4"));
                ((ItemViewHolder) holder).mTvShut.setVisibility(View.GONE);
            }else {
                ((ItemViewHolder)holder).mTv_content.setText("");
                ((ItemViewHolder)holder).mTv_day.setTextColor(Color.parseColor("#FF333333"));
                ((ItemViewHolder)holder).mRelative.setBackgroundColor(Color.parseColor("#FFF4F4F4"));
                ((ItemViewHolder)holder).mLinear.setBackgroundColor(Color.parseColor("#FFF4F4F4"));
                ((ItemViewHolder) holder).mTvShut.setVisibility(View.GONE);
            }

            // The listener captures this position's item and type. A tap opens the stop-reason
            // dialog only when the tag is the progress tag, the day is shut and its content is
            // non-empty; otherwise it does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTag.equals("施工进度")){
                        if (type.equals("shut")){
                            String content=gridItem.getContent();
                            if (!content.equals("")){
                                // The dialog is titled with the stop-reason heading, shows the
                                // item's content as its message and has one confirmation button,
                                // with no click action passed.
                                new DialogUtil(mContext, 0.3).builder().setGone()
                                        .setTitle("停工原因").setMsg(content)
                                        .setCancelable(false)
                                        .setPositiveButton("知道了", R.color.blue_3171F2, false, null).show();
                            }
                        }
                    }
                }
            });
        }
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String id);
    }

    @Override
    public int getItemCount() {
        // Zero rows until updataList has been called.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }



}
