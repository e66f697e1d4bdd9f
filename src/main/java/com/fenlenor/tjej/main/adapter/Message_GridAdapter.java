/*
 * Renders a grid of filter options, each a text cell whose look depends on a matching boolean
 * flag. updataList takes the labels and their flags as two parallel lists and refreshes. Binding
 * picks the highlighted or plain style from each flag. A tap on the text reports only the
 * position; the adapter itself never changes a flag, so a new look needs another updataList call.
 */
package com.fenlenor.tjej.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

/**
 * 筛选条件网格适配器
 */
public class Message_GridAdapter extends RecyclerView.Adapter<Message_GridAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> items;
    /**
     * Parallel to items: entry i is read when label i is bound, so this list needs at least as
     * many entries as items.
     */
    private ArrayList<Boolean> types;
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mListener = mItemClickListener;
    }

    public Message_GridAdapter(Context context) {
        this.context = context;
    }

    public void updataList(ArrayList<String> data,ArrayList<Boolean> types) {
        if (data == null) data = new ArrayList<String>();
        items = data;
        this.types = types;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.screening_grid_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.mTv.setText(items.get(position));

        // True selects the #3171F1 text color on the bg_border_taglayout_on background, and false
        // selects #333333 on the screening_grid_adapter_bg image. Both branches set color and
        // background, so a recycled cell never keeps the previous item's style.
        if (types.get(position)){
            holder.mTv.setTextColor(Color.parseColor("#3171F1"));
            holder.mTv.setBackgroundResource(R.drawable.bg_border_taglayout_on);
        }else {
            holder.mTv.setTextColor(Color.parseColor("#333333"));
            holder.mTv.setBackgroundResource(R.mipmap.screening_grid_adapter_bg);
        }

        holder.mTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTv;

        public ViewHolder(View view) {
            super(view);
            mTv = (TextView) view.findViewById(R.id.screening_grid_adapter_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
