/*
 * Shows a grid of text tags, with a parallel list of booleans marking which tags are selected.
 * Selected tags get #3171F1 text and the bg_border_taglayout_on background; the rest get #333333
 * text and the screening_grid_adapter_bg background. A tap passes the tag's position to the
 * registered OnItemClickListener, and the adapter itself never changes types.
 */
package com.fenlenor.tjej.qestion.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

public class Quest_GridAdapter extends RecyclerView.Adapter<Quest_GridAdapter.ViewHolder> {
    private ArrayList<String> items;
    private Context context;
    /**
     * Selection flags, read by the same index as items; the list must hold at least as many
     * entries as items.
     */
    private ArrayList<Boolean> types;

    public Quest_GridAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null item list becomes empty; types is stored as given, and every cell is rebound.
     */
    public void updataList(ArrayList<String> mdata, ArrayList<Boolean> types) {
        items = mdata == null ? new ArrayList<>() : mdata;
        this.types = types;
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.screening_grid_adapter, viewGroup, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        viewHolder.mTv.setText(items.get(i));
        if (types.get(i)) {
            viewHolder.mTv.setTextColor(Color.parseColor("#3171F1"));
            viewHolder.mTv.setBackgroundResource(R.drawable.bg_border_taglayout_on);
        }else {
            viewHolder.mTv.setTextColor(Color.parseColor("#333333"));
            viewHolder.mTv.setBackgroundResource(R.mipmap.screening_grid_adapter_bg);
        }
        viewHolder.mTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called with no null check, so setOnItemClickListener must run before any tag is
                // tapped; i is the position captured at bind time.
                mListener.onItemClick(i);
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTv = itemView.findViewById(R.id.screening_grid_adapter_tv);
        }
    }

    private Quest_GridAdapter.OnItemClickListener mListener;

    public void setOnItemClickListener(Quest_GridAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
