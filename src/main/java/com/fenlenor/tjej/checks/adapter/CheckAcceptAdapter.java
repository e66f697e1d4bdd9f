/*
 * Turns a list of JSON strings, one per inspection task, into rows that show the task title, a
 * coloured status and, for pending tasks, the current inspector. updataList replaces the backing
 * list and asks for a full rebind, and each bind parses that row's JSON again from scratch. A row
 * click passes the status text shown on the row and the task's inspect_id to the listener given to
 * setOnItemClickListener. updataList must run before the list is shown, because getItemCount reads
 * mData and only updataList assigns it.
 */
package com.fenlenor.tjej.checks.adapter;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验收管理（task）
 */
public class CheckAcceptAdapter extends RecyclerView.Adapter<CheckAcceptAdapter.ViewHolder> {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context context;
    /**
     * Raw JSON object text, one string per row, in display order; the caller's list is held as is,
     * not copied.
     */
    private ArrayList<String> mData;
    /**
     * Receives row clicks; bound through setOnItemClickListener and called from each row's click
     * handler.
     */
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) { //提供绑定的方法。。
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        /**
         * txtest is the status text the row displays, which is "已撤回" for any revoked task whatever
         * its task_status, and id is the task's inspect_id.
         */
        void onItemClick(String txtest, int id);
    }

    public CheckAcceptAdapter(Context context) {
        this.context = context;
    }

    /**
     * 刷新整个list集合
     */
    public void updataList(ArrayList<String> dates) {
        // A null argument becomes an empty list, so getItemCount then returns 0 instead of reading
        // null.
        mData = dates == null ? new ArrayList<String>() : dates;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public CheckAcceptAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_check_list, parent, false);
        return new CheckAcceptAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CheckAcceptAdapter.ViewHolder holder, final int position) {
        // Fields are read in this order. A missing or mistyped field throws JSONException, which
        // ends binding for this row, so the row is shown blank and has no click listener.
        try {
            // Parsed again on every bind, including when a recycled holder scrolls back into view.
            JSONObject object = new JSONObject(mData.get(position));
            final int id = object.getInt("inspect_id");
            String title = object.getString("title");
            final String task_status = object.getString("task_status");

            /** 撤销状态 */
            int revocation = object.getInt("revocation");
            // revocation 0 means task_status decides the label and colour; any other value shows
            // the task as "已撤回" in grey.
            if (revocation == 0) {
                // Hidden first because holders are reused, and only a pending row turns the
                // inspector line back on.
                holder.tx_checklist_person.setVisibility(View.GONE);
                if (task_status.equals("待验收")) {
                    holder.tx_checklist_type.setTextColor(Color.parseColor("#FFA800"));
                    // A pending task must carry a "next" object with a nickname; without it a
                    // JSONException ends binding for the row.
                    String name = object.getJSONObject("next").getString("nickname");
                    holder.tx_checklist_person.setVisibility(View.VISIBLE);
                    holder.tx_checklist_person.setText("当前验收人:" + name);
                } else if (task_status.equals("已撤回")) {
                    holder.tx_checklist_type.setTextColor(Color.parseColor("#CCCCCC"));
                } else if (task_status.equals("验收合格")) {
                    holder.tx_checklist_type.setTextColor(Color.parseColor("#00C49D"));
                } else if (task_status.equals("验收不合格")) {
                    holder.tx_checklist_type.setTextColor(Color.parseColor("#E42121"));
                } else if (task_status.equals("待提交")) {
                    holder.tx_checklist_type.setTextColor(Color.parseColor("#555555"));
                }
                holder.tx_checklist_type.setText(task_status);
            } else {
                holder.tx_checklist_type.setText("已撤回");
                holder.tx_checklist_type.setTextColor(Color.parseColor("#CCCCCC"));
                holder.tx_checklist_person.setVisibility(View.GONE);
            }

            /**设置数据*/
            holder.tx_checklist_name.setText(title);

            // The handler reads the status TextView when clicked rather than task_status, so a
            // revoked task reports "已撤回".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //回传当前状态文本和验收id
                    mListener.onItemClick(holder.tx_checklist_type.getText().toString(), id);
                }
            });
        } catch (JSONException e) {
            // Clears what a recycled holder showed for an earlier row, so a row whose JSON fails
            // never keeps that row's title or id.
            holder.tx_checklist_name.setText("");
            holder.tx_checklist_type.setText("");
            holder.tx_checklist_person.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_checklist_name, tx_checklist_type, tx_checklist_person;

        public ViewHolder(View itemView) {
            super(itemView);
            /**验收列表*/
            tx_checklist_name = (TextView) itemView.findViewById(R.id.tx_checklist_name);
            tx_checklist_type = (TextView) itemView.findViewById(R.id.tx_checklist_type);
            tx_checklist_person = (TextView) itemView.findViewById(R.id.tx_checklist_person);
        }
    }
}
