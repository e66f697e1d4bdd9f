/*
 * Renders module tabs backed by BacklogTabItem objects, and the items themselves carry the
 * selection and corner-rounding flags. Binding turns those flags into a background drawable, a
 * text colour, a selection indicator and a badge count. A tap rewrites the flags on every item,
 * informs the listener and then rebinds all rows. setShapeColor builds the rounded-rectangle
 * backgrounds and is also used by BacklogListAdapter for its warning badges.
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
import com.fenlenor.tjej.main.backlog.utils.BacklogTabItem;
import com.fenlenor.tjej.utils.Util;

import java.util.ArrayList;

import q.rorbin.badgeview.QBadgeView;

public class BacklogModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private static final int TYPE_ITEM = 0;
    private ArrayList<BacklogTabItem> items;
    private OnItemClickListener mListener;
    /**
     * Returns the adapter's own list rather than a copy, so flags changed by taps are visible to
     * the caller, and the caller's changes appear after the next rebind.
     */
    public ArrayList<BacklogTabItem> getItems() {
        return items;
    }

    public BacklogModuleAdapter(Context context) {
        this.mContext = context;
    }


    /**
     * Keeps the given list by reference; null becomes an empty list.
     */
    public void updataList(ArrayList<BacklogTabItem> itemsList) {
        if (itemsList == null) {
            itemsList = new ArrayList<>();
        }
        this.items = itemsList;
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_backlog_module_item, parent, false);
            return new ItemViewHolder(itemView);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof ItemViewHolder) {
            BacklogTabItem mBacklogTabItem = items.get(position);
            float[] dp= new float[]{0, 0, 0, 0, 0, 0, 0, 0};
            int strokeColor = 0;
            int textColor = 0;
            // A selected item always gets square corners, a white fill and blue text; unselected
            // items get a grey fill and dark text.
            if (mBacklogTabItem.isSelect()){
                dp= new float[]{0, 0, 0, 0, 0, 0, 0, 0};
                strokeColor = Color.parseColor("#ffffff");
                textColor = Color.parseColor("#3171F1");
            }else {
                strokeColor = Color.parseColor("#F3F4F6");
                textColor = Color.parseColor("#333333");
                // Top-right wins if both flags are set; indices 2–3 round the top-right corner and
                // 4–5 the bottom-right corner, each by 10dp.
                if (mBacklogTabItem.isTopRightRadius()){
                    dp= new float[]{0, 0, Util.dp2px(mContext, 10), Util.dp2px(mContext, 10), 0, 0, 0, 0};
                }else if (mBacklogTabItem.isBottomRightRadius()){
                    dp= new float[]{0, 0, 0, 0, Util.dp2px(mContext, 10), Util.dp2px(mContext, 10), 0, 0};
                }else {
                    dp= new float[]{0, 0, 0, 0, 0, 0, 0, 0};
                }
            }
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.mLinear.setBackground(setShapeColor(strokeColor, dp));
            // INVISIBLE keeps the indicator's space reserved in unselected rows instead of
            // removing it.
            itemViewHolder.mView.setVisibility(mBacklogTabItem.isSelect() ? View.VISIBLE : View.INVISIBLE);
            itemViewHolder.mTv.setText(mBacklogTabItem.getName());
            itemViewHolder.mTv.setTextColor(textColor);
            itemViewHolder.mQBadgeView.setBadgeNumber(mBacklogTabItem.getNumber());


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the last item is ignored, so that item can never become selected by
                    // tapping.
                    if (position == items.size() - 1){
                       return;
                    }

                    // Example, tapping position 2 of 5: item 2 becomes selected, item 1 gets a
                    // bottom-right radius, item 3 gets a top-right radius, and every other flag is
                    // cleared.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setSelect( i == position);
                        items.get(i).setBottomRightRadius( (i + 1) == position);
                        items.get(i).setTopRightRadius( (i - 1) == position);
                    }
                    // The listener runs before the rebind and receives the item object already
                    // flagged as selected.
                    mListener.onItemClick(position,mBacklogTabItem);
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    /**
     * Builds a solid rectangle with the given fill and corner radii, which setCornerRadii reads as
     * x,y pairs for top-left, top-right, bottom-right and bottom-left, so dp needs eight values.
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
            mTv = itemView.findViewById(R.id.adapter_backlog_module_item_tv);
            mLinear = itemView.findViewById(R.id.adapter_backlog_module_item_linear);
            mView = itemView.findViewById(R.id.adapter_backlog_module_item_view);
            //待办数
            mQBadgeView = new QBadgeView(mContext);
            mQBadgeView.bindTarget(mTv);
            mQBadgeView.setShowShadow(false);
            mQBadgeView.setBadgeBackgroundColor(Color.parseColor("#FF5050"));
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position, BacklogTabItem backlogTabItem);
    }

}
