/*
 * Shows the chosen SelectPerson names as one route, with each entry after the first prefixed by
 * ">". updataList supplies the list and must be called before display. The rows are display only
 * and have no click handling.
 */
package com.fenlenor.tjej.qestion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.qestion.bean.SelectPerson;

import java.util.ArrayList;

/**
 * 流程选择条件路线条展示
 */
public class FromLookAdapter extends RecyclerView.Adapter<FromLookAdapter.ViewHolder> {


    private Context context;
    private ArrayList<SelectPerson> mData;
    public FromLookAdapter(Context context) {
        this.context = context;

    }

    /**
     * A null list becomes empty, so no route entries are drawn.
     */
    public void updataList(ArrayList<SelectPerson> messageBeans) {
        if (messageBeans == null) {
            messageBeans = new ArrayList<>();
        }

        this.mData = messageBeans;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_from_look, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //设置线路内容数据展示
         if (position == 0) {
            // The first entry is shown without a prefix, so the route does not begin with ">".
            holder.tx_formlook.setText(mData.get(position).getName());
        } else {
            // For names A, B and C, the rows read "A", ">B" and ">C".
            holder.tx_formlook.setText(">" + mData.get(position).getName());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_formlook;
        public ViewHolder(View item) {
            super(item);
            tx_formlook = (TextView) item.findViewById(R.id.tx_formlook);
        }
    }

}
