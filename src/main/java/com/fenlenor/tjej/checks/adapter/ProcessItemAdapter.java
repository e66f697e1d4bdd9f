/*
 * Lists the users of one process step, each given as a JSON string, showing a label with the
 * user's nickname and a separator image that is hidden on the last row.
 */
package com.fenlenor.tjej.checks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessItemAdapter extends RecyclerView.Adapter<ProcessItemAdapter.ViewHolder> {
    private List<String> mData;
    private Context context;

    public ProcessItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list becomes empty, so getItemCount returns 0 and nothing is drawn.
     */
    public void updataList(ArrayList<String> mData) {
        this.mData = mData == null ? new ArrayList<>() : mData;
        notifyDataSetChanged();
    }

    @Override
    public ProcessItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //设置适配器布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_process_item, parent, false);

        return new ProcessItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProcessItemAdapter.ViewHolder holder, int position) {
        try {
            JSONObject jsonObject = new JSONObject(mData.get(position));
            // The value is discarded, but a missing or non-numeric enterprise_user_id throws
            // JSONException, so that row's label text is not set.
            jsonObject.getInt("enterprise_user_id");
            String nickname = jsonObject.getString("nickname");
            holder.tx_process_name.setText("验收人：" + nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The last row hides ima_view. Rows for other positions show it.
        if (position == mData.size() - 1) {
            holder.ima_view.setVisibility(View.GONE);
        } else {
            // VISIBLE must be set explicitly because a recycled holder may last have been bound as
            // the final row, with the image gone.
            holder.ima_view.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        //若没有数据，数据列表默认为空集合
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_process_name;
        ImageView ima_view;

        public ViewHolder(View itemView) {
            super(itemView);
            tx_process_name = itemView.findViewById(R.id.tx_process_name);
            ima_view = itemView.findViewById(R.id.ima_view);
        }
    }
}
