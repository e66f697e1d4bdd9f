/*
 * Draws one cell per day in a month grid. A null entry gives a hidden cell. Otherwise the
 * background marks today in blue, days outside the plan in red and all other days in white.
 * Planned days show a "停" label for a planned stoppage, a tick for an early or normal real status,
 * and text for a delayed or confirmed-stopped status. Unplanned days show "超期" plus a tick when
 * the diary was submitted. Tapping a cell sends its date string to the listener.
 */
package com.fenlenor.tjej.project.builder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;
import java.util.List;

public class BuilderDiaryDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private Context mContext;
    private List<dateBean> items;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(String tag);
    }

    public BuilderDiaryDayAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Null becomes an empty list; the given list is kept by reference.
     */
    public void upDataList(List<dateBean> items) {
        if (items == null) items = new ArrayList<>();
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_builder_diary_item_day, parent, false);
            return new ItemViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        if (h instanceof ItemViewHolder) {
            dateBean item=items.get(position);
            // A null day gives a cell that takes no space.
            if (item==null){
                h.itemView.setVisibility(View.GONE);
            }else {
                h.itemView.setVisibility(View.VISIBLE);
                boolean isPlan=item.isPlan();
                boolean isToday= item.isToday();
                boolean isSubmit= item.isSubmit();
                String realType= item.getRealType();
                ItemViewHolder viewHolder=(ItemViewHolder)h;
                viewHolder.mTvDay.setText(item.getDay());
                // Today's text is white so it reads on the blue background.
                viewHolder.mTvDay.setTextColor(Color.parseColor(isToday ? "#FFFFFF": "#222222"));
                // Today wins over the other backgrounds, so an unplanned day that is today is
                // still blue.
                if (isToday){
                    viewHolder.mRelative.setBackgroundResource(R.drawable.diary_item_day_blue);
                }else if(!isPlan){
                    viewHolder.mRelative.setBackgroundResource(R.drawable.diary_item_day_red);
                }else { // 不是当天和超期 设置背景统为白色
                    viewHolder.mRelative.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                }
                // The default tick is used on today's cell; other days use the yes2 tick.
                int image= R.mipmap.adapter_builder_diary_item_day_yes;
                if(isPlan){ // 计划里日期单元显示 ，工期上的类型：停,（正常、提前、延迟、确认停工）日志提交状态 ：√、空
                    String planType=item.getPlanType();
                    // Only a plan type of "停工" shows the "停" label; every other plan type hides
                    // it.
                    if(planType.equals("停工")){
                        viewHolder.mTvPlanType.setText("停");
                        viewHolder.mTvPlanType.setVisibility(View.VISIBLE);
                    }else { viewHolder.mTvPlanType.setVisibility(View.GONE); }
                    // Early ("提前") and normal ("正常") real statuses show a tick; any other status
                    // hides it.
                    if(realType.equals("提前") || realType.equals("正常")){
                        viewHolder.mImage.setImageResource(isToday ? image:R.mipmap.adapter_builder_diary_item_day_yes2);
                        viewHolder.mImage.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.mImage.setVisibility(View.GONE);
                    }
                    // Delayed ("延迟") text is orange and confirmed stoppage ("确认停工") text is red;
                    // any other status hides this text.
                    if(realType.equals("延迟") || realType.equals("确认停工")){
                        if(realType.equals("延迟")) {
                            viewHolder.mTvRealType.setTextColor(Color.parseColor("#FFA800"));
                        }else { viewHolder.mTvRealType.setTextColor(Color.parseColor("#D90C0C")); }
                        // A confirmed stoppage is shown in the shorter form "停工"; "延迟" is shown
                        // unchanged.
                        realType=realType.equals("确认停工") ? "停工":realType;
                        viewHolder.mTvRealType.setText(realType);
                        viewHolder.mTvRealType.setVisibility(View.VISIBLE);
                    }else { viewHolder.mTvRealType.setVisibility(View.GONE); }
                }else { // 不是计划里日期单元显示 类型标识 超期 ；已经提交 √；未提交 空
                    // Unplanned days reuse the plan-type label to show "超期" and always hide the
                    // real-type text.
                    viewHolder.mTvPlanType.setText("超期");
                    viewHolder.mTvRealType.setVisibility(View.GONE);
                    viewHolder.mTvPlanType.setVisibility(View.VISIBLE);
                    // On unplanned days the tick depends only on whether the diary was submitted.
                    if(isSubmit){
                        viewHolder.mImage.setImageResource(isToday ? image:R.mipmap.adapter_builder_diary_item_day_yes2);
                        viewHolder.mImage.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.mImage.setVisibility(View.GONE);
                    }
                }
            }
            // The click listener is set on every cell, including hidden ones, and passes the day's
            // date string to the listener.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(item.getDate());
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
        TextView mTvDay;
        RelativeLayout mRelative;
        TextView mTvPlanType;
        ImageView mImage;
        TextView mTvRealType;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvDay = itemView.findViewById(R.id.adapter_builder_diary_item_day_tv);
            mRelative = itemView.findViewById(R.id.adapter_builder_diary_item_day_relative);
            mTvPlanType = itemView.findViewById(R.id.adapter_builder_diary_item_day_planType);
            mImage = itemView.findViewById(R.id.adapter_builder_diary_item_day_image);
            mTvRealType = itemView.findViewById(R.id.adapter_builder_diary_item_day_realType);
        }
    }
}
