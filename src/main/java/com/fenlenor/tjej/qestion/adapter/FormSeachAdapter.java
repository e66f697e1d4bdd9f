/*
 * Lists search results as QuestSelectBean rows for FormSeachActivity, using the same row layout
 * and view ids as the person picker. updataList sets the list and the mode string and must be
 * called before display. Each bind reads the name from the bean's JSON data, shows or hides the
 * icon by mode, and draws it from isSelect. A row tap calls ChoosePerson on the activity with the
 * position, the flipped selection and the full list.
 */
package com.fenlenor.tjej.qestion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.qestion.FormSeachActivity;
import com.fenlenor.tjej.qestion.bean.QuestSelectBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流程搜索适配器
 */
public class FormSeachAdapter extends RecyclerView.Adapter<FormSeachAdapter.ViewHolder> {


    /**
     * The host must be a FormSeachActivity, because the click handler casts it to that class.
     */
    private Context context;
    private ArrayList<QuestSelectBean> mData;
    private String selectype;
    public FormSeachAdapter(Context context) {
        this.context = context;

    }

    /**
     * A null argument is swapped for an empty list, so getItemCount returns zero.
     */
    public void updataList(ArrayList<QuestSelectBean> messageBeans,String selectype) {
        if (messageBeans == null) {
            messageBeans = new ArrayList<>();
        }

        this.mData = messageBeans;
        this.selectype = selectype;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This inflates item_choose_person, so the ViewHolder looks up the same ids as the person
        // adapter.
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_person, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final QuestSelectBean questSelectBean = mData.get(position);
        try {
            // A malformed data string or a missing "name" key ends the bind here, with no icon or
            // listener set.
            JSONObject jsonObject =  new JSONObject(questSelectBean.getData());
            String name = jsonObject.getString("name");
            holder.tx_chooseson_name.setText(name);
            // "1" shows the icon and "2" hides it; any other value leaves the previous visibility.
            if(selectype.equals("1")){
                holder.ima_formson_select.setVisibility(View.VISIBLE);
            }else if(selectype.equals("2")){
                holder.ima_formson_select.setVisibility(View.GONE);
            }
            if(questSelectBean.isSelect()){
                holder.ima_formson_select.setBackgroundResource(R.mipmap.form_selection_yes);
            }else {
                holder.ima_formson_select.setBackgroundResource(R.mipmap.form_selection_no);
            }

            //点击选择人员
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, an unselected row sends true; the adapter never flips the bean,
                    // and the activity receives mData to act on.
                    if (questSelectBean.isSelect()) {
                        ((FormSeachActivity) context).ChoosePerson(position, false,mData);
                    }else {
                        ((FormSeachActivity) context).ChoosePerson(position,true,mData);
                    }
                }
            });

        } catch (JSONException e) {
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_chooseson_name;
        ImageView ima_formson_select;

        public ViewHolder(View item) {
            super(item);
            ima_formson_select = (ImageView) item.findViewById(R.id.ima_formson_select);
            tx_chooseson_name = (TextView) item.findViewById(R.id.tx_chooseson_name);

        }
    }

}
