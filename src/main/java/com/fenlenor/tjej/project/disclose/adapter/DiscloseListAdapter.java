/*
 * Binds a list of JSON strings to rows that show a title and a comma-joined list of user
 * nicknames, parsing each string again every time its row is bound. Callers pass the strings
 * through updataList, which refreshes the whole list, and register a listener that receives the
 * row position and the record's numeric id when a row is tapped.
 */
package com.fenlenor.tjej.project.disclose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscloseListAdapter extends RecyclerView.Adapter<DiscloseListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> mData;//传入的集合；
    private OnItemClickListener mListener;

    public DiscloseListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mListener=onItemClickListener;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it only show after
     * another notify call; null becomes an empty list so getItemCount always has a list to size.
     */
    public void updataList(ArrayList<String> mList) {
        this.mData = mList == null ? new ArrayList<String>() : mList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(context).inflate(R.layout.item_disclose_list,viewGroup,false);
        return new DiscloseListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // These are the values shown when parsing fails: an empty title, an empty person line and
        // id 0 for clicks. Fields read before a JSONException keep their parsed values.
        int id=0;
        String str="";
        StringBuilder str1= new StringBuilder();
        try {
            JSONObject jsonObject=new JSONObject(mData.get(i));
            str=jsonObject.getString("title");
            id = jsonObject.getInt("id");
            JSONArray jsonArray=jsonObject.getJSONArray("main_users");
            // Joins nicknames in array order, e.g. [{nickname:A},{nickname:B}] gives "A,B"; an
            // empty array leaves the line blank.
            for (int j=0; j<jsonArray.length(); j++){
                JSONObject object=new JSONObject(jsonArray.get(j).toString());
                String name=object.getString("nickname");
                if (j==0){
                    str1 = new StringBuilder(name);
                }else{
                    str1.append(",");
                    str1.append(name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewHolder.tx_disclose_title.setText(str);
        viewHolder.tx_disclose_person.setText(str1);
        // Copied to a final local because the anonymous listener can only capture effectively
        // final variables.
        int finalId = id;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(i, finalId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    //自定义的Item的监听事件的接口
    public interface OnItemClickListener{
        public void onItemClick(int position, int id);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_disclose_title,tx_disclose_person;

        public ViewHolder(View view){
            super(view);
            tx_disclose_title=view.findViewById(R.id.tx_disclose_title);
            tx_disclose_person=view.findViewById(R.id.tx_disclose_person);

        }
    }
}
