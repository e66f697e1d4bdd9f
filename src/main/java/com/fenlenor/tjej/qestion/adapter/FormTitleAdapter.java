/*
 * Draws a row of level titles as a clickable path. The first row hides its leading view, the last
 * title is drawn dark and earlier titles blue. A tap sends the row position to the registered
 * OnItemClickListener.
 */
package com.fenlenor.tjej.qestion.adapter;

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
 * 流程标题加层级适配器
 */
public class FormTitleAdapter extends RecyclerView.Adapter<FormTitleAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> mData;
    private OnItemClickListener mListener;
    public FormTitleAdapter(Context context) {
        this.context = context;

    }

    /**
     * A null list is replaced with an empty one, so the adapter shows nothing.
     */
    public void updataList(ArrayList<String> messageBeans) {
        if (messageBeans == null) {
            messageBeans = new ArrayList<>();
        }

        this.mData = messageBeans;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_form_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Only position 0 hides tx_person_h, so every later title gets its leading view back even
        // on a recycled row.
        if(position == 0){
            holder.mTv.setVisibility(View.GONE);
        }else {
            holder.mTv.setVisibility(View.VISIBLE);
        }

        String  title= mData.get(position);
        holder.mName.setText(title);

        // With ["A","B","C"], A and B are blue and C is dark; with a single title, that title is
        // both first and last, so it has no leading view and is dark.
        if (position == mData.size() - 1) {
            holder.mName.setTextColor(Color.parseColor("#222222"));
        } else {
            holder.mName.setTextColor(Color.parseColor("#3171F1"));
        }


        //层级数据点击回调
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemClickListener must be called before any row is tapped, because
                // mListener is used without a check.
                mListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName,mTv;
        public ViewHolder(View item) {
            super(item);
            mTv = (TextView) item.findViewById(R.id.tx_person_h);
            mName = (TextView) item.findViewById(R.id.form_title_name);


        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

}
