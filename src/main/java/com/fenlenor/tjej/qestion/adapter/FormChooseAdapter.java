/*
 * Shows QuestSelectBean records as rows, each with a name and a selection icon, and reports taps
 * to the hosting FormSelectionActivity. updataList must run before the list is displayed, because
 * getItemCount and onBindViewHolder read mData and selectype directly. Each bind parses the bean's
 * data string as JSON to get the name and sets the icon from isSelect. It also wires two click
 * targets: the icon calls ChooseEnt with the flipped selection, and the whole row calls
 * getPersonLIst for that position.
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
import com.fenlenor.tjej.qestion.FormSelectionActivity;
import com.fenlenor.tjej.qestion.bean.QuestSelectBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流程选择单位适配器
 */
public class FormChooseAdapter extends RecyclerView.Adapter<FormChooseAdapter.ViewHolder> {


    /**
     * The host must be a FormSelectionActivity, because both click handlers cast it to that class.
     */
    private Context context;
    private ArrayList<QuestSelectBean> mData;
    private String selectype;
    public FormChooseAdapter(Context context) {
        this.context = context;

    }

    /**
     * A null list is replaced with an empty one, so the adapter then shows no rows; a non-null
     * list is stored by reference, so later changes to it appear after the next notify.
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_form_choose, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final QuestSelectBean questSelectBean = mData.get(position);
        try {
            // The data string must be a JSON object with a "name" key; if parsing or the lookup
            // throws, the rest of this bind is skipped.
            JSONObject jsonObject =  new JSONObject(questSelectBean.getData());
            String name = jsonObject.getString("name");
            holder.tx_choose_name.setText(name);
            // "1" shows the selection icon and "2" hides it; any other value leaves whatever
            // visibility the recycled view already had.
            if(selectype.equals("1")){
                holder.ima_form_select.setVisibility(View.VISIBLE);
            }else if(selectype.equals("2")){
                holder.ima_form_select.setVisibility(View.GONE);
            }
            if(questSelectBean.isSelect()){
                holder.ima_form_select.setBackgroundResource(R.mipmap.form_selection_yes);
            }else {
                holder.ima_form_select.setBackgroundResource(R.mipmap.form_selection_no);
            }

            // position is the one captured at bind time, so it is passed to the activity as it was
            // when this row was last bound.
            holder.ima_form_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the opposite of the current flag, so a selected row sends false; the
                    // adapter never changes the bean, so the icon only changes after the activity
                    // updates the data and the row is bound again.
                    if (questSelectBean.isSelect()) {
                        ((FormSelectionActivity) context).ChooseEnt(position, false);
                    }else {
                        ((FormSelectionActivity) context).ChooseEnt(position,true);
                    }
                }
            });

            //点击查看人员
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FormSelectionActivity) context).getPersonLIst(position);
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
        TextView tx_choose_name;
        ImageView ima_form_select;
        
        public ViewHolder(View item) {
            super(item);
            ima_form_select = (ImageView) item.findViewById(R.id.ima_form_select);
            tx_choose_name = (TextView) item.findViewById(R.id.tx_choose_name);
            
        }
    }

}
