/*
 * Shows two fixed tabs whose labels also serve as their identity. selectTab holds the label of the
 * highlighted tab, and binding compares it with each row's text. A tap stores the tapped label,
 * rebinds, then passes the position and label to the listener. Callers can also move the highlight
 * through upDataSelectTab and change the first tab's count through upDataBadgeNumber.
 */
package com.fenlenor.tjej.main.backlog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

import q.rorbin.badgeview.QBadgeView;

public class BacklogTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private static final int TYPE_ITEM = 0;
    private ArrayList<String> items;
    private OnItemClickListener mListener;
    /**
     * Shown only on the first tab; because the field is public, a direct write takes effect only
     * after a rebind.
     */
    public int badgeNumber = 0;
    /**
     * Starts equal to the first label, so the first tab is highlighted before any tap.
     */
    private String selectTab = "我的待办";

    public BacklogTabAdapter(Context context) {
        this.mContext = context;
        if (items == null) {
            this.items = new ArrayList<>();
        }
        items.add("我的待办");
        items.add("我已处理");
    }


    public void upDataBadgeNumber(int number) {
        badgeNumber = number;
        notifyDataSetChanged();
    }

    /**
     * Matching is by exact label text, so a value that matches neither label leaves both tabs
     * unhighlighted.
     */
    public void upDataSelectTab(String select) {
        selectTab = select;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_backlog_tab_item, parent, false);
            return new ItemViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        if (holder instanceof ItemViewHolder) {
            // Comparing the stored label with the row's label decides the colour and indicator,
            // and both are reset each bind for recycled holders.
            if (selectTab.equals(items.get(position))) {
                ((ItemViewHolder) holder).mView.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mTv.setTextColor(mContext.getResources().getColor(R.color.c111111));
            } else {
                ((ItemViewHolder) holder).mTv.setTextColor(mContext.getResources().getColor(R.color.c666666));
                ((ItemViewHolder) holder).mView.setVisibility(View.INVISIBLE);
            }
            ((ItemViewHolder) holder).mTv.setText(items.get(position));
            // Only position 0 carries the count; the second tab hides its badge so a recycled
            // holder does not keep one.
            if (position == 0) {
                ((ItemViewHolder) holder).mQBadgeView.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mQBadgeView.setBadgeNumber(badgeNumber);
            } else {
                ((ItemViewHolder) holder).mQBadgeView.setVisibility(View.INVISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is stored before notifyDataSetChanged so the rebind highlights the
                    // tapped tab, and the listener then sees the new selection.
                    selectTab = items.get(position);
                    notifyDataSetChanged();
                    mListener.onItemClick(position, selectTab);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Always 2, since the constructor adds both labels and the list is never replaced.
        return items == null ? 0 : items.size();
    }

    /**
     * Builds the same rounded rectangle as BacklogModuleAdapter.setShapeColor: a fill colour plus
     * eight corner radii, an x and a y for each corner.
     */
    public static GradientDrawable setShapeColor(int color, float[] dp) {
        GradientDrawable mGradientDrawable = new GradientDrawable();
        //设置drawable的形状,有矩形，椭圆、线性、环形
        mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        //渐变类型为线性
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        //矩形各圆角半径
        mGradientDrawable.setCornerRadii(dp);
        //矩形背景颜色
        mGradientDrawable.setColor(color);

        return mGradientDrawable;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinear;
        TextView mTv;
        View mView;
        QBadgeView mQBadgeView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTv = itemView.findViewById(R.id.adapter_backlog_tab_item_tv);
            mLinear = itemView.findViewById(R.id.adapter_backlog_tab_item_linear);
            mView = itemView.findViewById(R.id.adapter_backlog_tab_item_view);
            //设置待办数角标
            mQBadgeView = new QBadgeView(mContext);
            // Here the badge is bound to the row's LinearLayout, whereas BacklogModuleAdapter
            // binds its badge to the text view.
            mQBadgeView.bindTarget(mLinear);
            mQBadgeView.setShowShadow(false);
            mQBadgeView.setBadgeBackgroundColor(Color.parseColor("#FF5050"));
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position,String tab);
    }

}
