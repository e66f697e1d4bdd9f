/*
 * Shows project rows where each item is a JSON string rather than a parsed object, using the
 * item_messagepro layout and the same three-argument click callback as MessageProAdapter.
 * updataList swaps in the list and refreshes. Each bind parses the string and shows project_name.
 * On tap, it sends the position, the global_project_id value (in the listener's project_id slot)
 * and the name to the registered listener.
 */
package com.fenlenor.tjej.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目列表适配器
 */
public class MessageSearchAdapter extends RecyclerView.Adapter<MessageSearchAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> mData;
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mListener = mItemClickListener;
    }

    public MessageSearchAdapter(Context context) {
        this.context = context;
    }

    public void updataList(ArrayList<String> data) {
        if (data == null) data = new ArrayList<String>();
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

        String global_project_id = null;
        String project_name = null;
        try {
            // The string is parsed again on every bind. If parsing or a key lookup throws, the
            // stack trace is printed and any value not yet read stays null. For example, a string
            // that holds only global_project_id keeps that id and leaves project_name null.
            JSONObject obj = new JSONObject(mData.get(position));
            global_project_id = obj.getString("global_project_id");
            project_name = obj.getString("project_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.tx_message_proname.setText(project_name);
        // These final copies are needed because the anonymous click listener can only capture
        // effectively final locals, and the two variables above are reassigned inside the try.
        final String finalGlobal_project_id = global_project_id;
        final String finalProject_name = project_name;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(position, finalGlobal_project_id, finalProject_name);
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
        void onItemClick(int position, String project_id, String project_name);
    }

}
