/*
 * Shows a list of process steps, each given as a JSON string, with a title, a tick image and a
 * nested list of the step's users. updataList supplies the rows and a parallel list of selection
 * flags read at the same positions, then redraws everything. Binding parses the row's JSON and
 * fills the nested list through a fresh ProcessItemAdapter. Tapping the image asks the hosting
 * ProcessActivity, through ProSelect, to set the opposite state; the adapter never changes the
 * flags itself.
 */
package com.fenlenor.tjej.checks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.checks.ProcessActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessAdapter extends RecyclerView.Adapter<ProcessAdapter.ViewHolder> {
    /**
     * Raw JSON text of each row, set only by updataList, where a null argument becomes an empty
     * list.
     */
    private List<String> mData;
    private Context context;
    private OnItemClickListener listener;
    /**
     * One selection flag per row, read at the same index as mData, so it needs at least as many
     * entries as mData.
     */
    private List<Boolean> proSelectlist;

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    public ProcessAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public void updataList(ArrayList<String> mData, List<Boolean> proSelectlist){
        this.mData = mData == null ? new ArrayList<>() : mData;
        // The caller's list reference is kept, so changes the caller makes to it show up on the
        // next bind.
        this.proSelectlist=proSelectlist;
        notifyDataSetChanged();
    }

    @Override
    public ProcessAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //设置适配器布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_process, parent, false);

        return new ProcessAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProcessAdapter.ViewHolder holder, int position) {
        String textTitle = "";
        try {
            JSONObject jsonObject = new JSONObject(mData.get(position));
            // The value is discarded, but getInt throws JSONException when config_id is missing or
            // not a number, which skips the rest of the block and leaves the title empty.
            jsonObject.getInt("config_id");
            textTitle = jsonObject.getString("title");
            JSONArray jsonArray = jsonObject.getJSONArray("users");
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.get(i).toString());
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            holder.recy_process.setLayoutManager(layoutManager);
            // With nested scrolling off, scroll gestures go to the outer list rather than the
            // inner one.
            holder.recy_process.setNestedScrollingEnabled(false);
            ProcessItemAdapter processItemAdapter = new ProcessItemAdapter(context);
            processItemAdapter.updataList(list);
            holder.recy_process.setAdapter(processItemAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.tx_process.setText(textTitle);
        // Both branches set an image because holders are recycled and may still show another row's
        // state.
        if (proSelectlist.get(position)) {
            holder.ima_process.setBackgroundResource(R.mipmap.process_yes);
        } else {
            holder.ima_process.setBackgroundResource(R.mipmap.form_selection_no);
        }
        holder.ima_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time; for example, a tap on row 2 whose flag is
                // true calls ProSelect(2, false). The context must be a ProcessActivity or the
                // cast throws ClassCastException.
                if (proSelectlist.get(position)) {
                    ((ProcessActivity) context).ProSelect(position, false);
                } else {
                    ((ProcessActivity) context).ProSelect(position, true);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        //若没有数据，数据列表默认为空集合
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ima_process;
        TextView tx_process;
        RecyclerView recy_process;

        public ViewHolder(View itemView) {
            super(itemView);
            ima_process = itemView.findViewById(R.id.ima_process);
            tx_process = itemView.findViewById(R.id.tx_process);
            recy_process = itemView.findViewById(R.id.recy_process);
        }
    }
}
