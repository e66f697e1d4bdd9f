/*
 * Builds the month header row above the gantt chart: one cell per Gantt_title_bean, sized to the
 * bean's own width in dp and labelled with its year-month text, followed by one extra blank cell.
 * The extra cell sits at the last position and has its own view type. It is widened to the dp
 * value passed to updataList plus 48. dip2px turns dp into pixels for both kinds of cell.
 */
package com.fenlenor.tjej.project.builder.gantt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.project.builder.gantt.bean.Gantt_title_bean;

import java.util.ArrayList;

public class gantt_chart_adapter_h_title extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Gantt_title_bean> items;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Width in dp for the trailing blank cell, set by updataList; 0 skips resizing that cell.
     */
    private int mDp=0;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_view=1;

    public gantt_chart_adapter_h_title(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the list itself and the trailing cell's width, then redraws every cell; null becomes
     * an empty list, which still yields the one trailing cell.
     */
    public void updataList(ArrayList<Gantt_title_bean> list,int dp) {
        if (null == list) {
            items = new ArrayList<>();
        } else {
            items = list;
        }
        mDp=dp;
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTextview;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mTextview = itemView.findViewById(R.id.adapter_gantt_chart_h_title_textview);
        }
    }

    public class TYPE_viewViewHolder extends RecyclerView.ViewHolder {
        TextView mTextview;

        public TYPE_viewViewHolder(View itemView) {
            super(itemView);

            mTextview = itemView.findViewById(R.id.adapter_gantt_chart_h_title_textview);
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gantt_chart_h_title, parent, false);
            return new ItemViewHolder(view);
        }else if (viewType==TYPE_view){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gantt_chart_h_title, parent, false);
            return new TYPE_viewViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            Gantt_title_bean mBean=items.get(position);
            String year_month=mBean.getYear_month();
            // The bean's own width, separate from the mDp field that sizes only the trailing cell.
            int mDp=mBean.getDp();

            ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) ((ItemViewHolder)holder).mTextview.getLayoutParams(); //取控件textView当前的布局参数
            linearParams.width = dip2px(mContext,mDp);
            ((ItemViewHolder)holder).mTextview.setLayoutParams(linearParams);
            ((ItemViewHolder)holder).mTextview.setText(year_month);
        }else {
            if (mDp!=0){
                ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) ((TYPE_viewViewHolder)holder).mTextview.getLayoutParams(); //取控件textView当前的布局参数
                // With mDp 100 on a density-2 screen, the trailing cell is dip2px(148) = 296
                // pixels wide.
                linearParams.width = dip2px(mContext,mDp+48);
                ((TYPE_viewViewHolder)holder).mTextview.setLayoutParams(linearParams);
                ((TYPE_viewViewHolder)holder).mTextview.setText("");
            }
        }
    }

    /**
     * Converts dp to pixels by the screen density, adding 0.5 before truncating so the result
     * rounds to the nearest pixel: 33 dp at density 1.5 gives 49.5 + 0.5 = 50.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f) ;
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
        // One more than the list size, to make room for the trailing cell: three beans give four
        // cells. Before updataList, items is null and there are no cells.
        return items == null ? 0 : items.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the blank cell: with four cells, position 3 gives 3 + 1 == 4
        // and returns TYPE_view.
        if ((position+1)==getItemCount()){
            return TYPE_view;
        }
        return TYPE_ITEM;
    }
}
