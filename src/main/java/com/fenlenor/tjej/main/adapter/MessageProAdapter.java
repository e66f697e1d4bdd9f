/*
 * Shows a list of projects as single text rows inflated from item_messagepro, each row backed by a
 * JSONObject. A caller registers an OnItemClickListener and passes the list through updataList,
 * which refreshes every row. Each bind reads project_id and project_name from the object, shows
 * the name, and sends both back with the row position when the row is tapped.
 */
package com.fenlenor.tjej.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消息列表上面的项目列表适配器(消息列表页面)
 */
public class MessageProAdapter extends RecyclerView.Adapter<MessageProAdapter.ViewHolder> {

    private Context context;
    private ArrayList<JSONObject> mData;
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mListener = mItemClickListener;
    }

    public MessageProAdapter(Context context) {
        this.context = context;
    }

    public void updataList(ArrayList<JSONObject> data) {
        // A null list becomes an empty one, so the adapter then reports zero rows.
        if (data == null) data = new ArrayList<JSONObject>();
        // The caller's list is kept by reference, not copied, so later edits to it appear after
        // the next refresh.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_messagepro, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        JSONObject obj = mData.get(position);
        final String project_id = Utils_Json.getStrVal(obj, "project_id");
        final String project_name = Utils_Json.getStrVal(obj, "project_name");
        holder.tx_message_proname.setText(project_name);
        // The listener is set again on every bind, so a recycled row always reports the values of
        // the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(position, project_id,project_name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_message_proname;

        public ViewHolder(View view) {
            super(view);
            tx_message_proname = (TextView) view.findViewById(R.id.tx_message_proname);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position,String project_id,String project_name);
    }

}
