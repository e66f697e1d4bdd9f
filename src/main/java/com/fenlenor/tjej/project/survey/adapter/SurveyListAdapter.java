/*
 * Lists surveys in a RecyclerView, where entries of type 1 become cards and entries of type 0
 * become a bottom spacer. A card is built from the entry's JSON: name, status, creator and updater
 * nicknames, and the created and updated times. upDataList supplies the entries and refreshes the
 * list. Tapping a card sends its id, the status label as displayed and the name to the listener
 * from setOnItemClickListener, which must be registered before any tap.
 */
package com.fenlenor.tjej.project.survey.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.utils.DateUtil;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * These values are compared against SurveyData.type, which getItemViewType returns unchanged.
     */
    private static final int TYPE_OCCUPY = 0;
    private static final int TYPE_ITEM = 1;

    private ArrayList<SurveyData> items;//数据源
    private Activity act;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(String id, String statusName, String name);//item单击回调
    }

    public SurveyListAdapter(Activity act) {
        this.act = act;
    }

    public void upDataList(ArrayList<SurveyData> data) {
        items = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_list_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_OCCUPY) {//空白行  占位
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bottom_occupy, parent, false);
            return new OccupyViewHolder(view);
        }


        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        if (holder instanceof ItemViewHolder) {

            JSONObject jsonObject = items.get(i).getJsonObject();
            String id = Utils_Json.getStrVal(jsonObject, "id");
            String name = Utils_Json.getStrVal(jsonObject, "name");
            String status = Utils_Json.getStrVal(jsonObject, "status");
            String created_at = Utils_Json.getStrVal(jsonObject, "created_at");
            String updated_at = Utils_Json.getStrVal(jsonObject, "updated_at");
            // The names default to empty. When "creator" or "updater" is missing or is not an
            // object, getJSONObject throws and the catch leaves the name blank instead of failing
            // the bind.
            String created_name = "";
            String edit_name = "";
            try {
                created_name = Utils_Json.getStrVal(jsonObject.getJSONObject("creator"), "nickname");

            } catch (JSONException e) {

            }
            try {
                edit_name = Utils_Json.getStrVal(jsonObject.getJSONObject("updater"), "nickname");

            } catch (JSONException e) {

            }

            ((ItemViewHolder) holder).mTvName.setText(name);
            // Only status "1" is treated as pending and shown in orange. Any other value,
            // including an empty one, is shown as in effect in green.
            boolean isIng = status.equals("1");
            ((ItemViewHolder) holder).mTvType.setText(isIng ? "待提交" : "已生效");
            ((ItemViewHolder) holder).mTvType.setTextColor(isIng ? act.getResources().getColor(R.color.cFFA800) : act.getResources().getColor(R.color.c00C49D));
            ((ItemViewHolder) holder).mTvCreatedName.setText("创建人 ：" + created_name);
            ((ItemViewHolder) holder).mTvCreatedTime.setText("创建时间 ：" + DateUtil.DeleteSeconds(created_at));

            // The editor name and time are shown or hidden together, depending on whether the
            // updater nickname is empty or the literal "null". Visibility is set in both branches
            // because recycled holders keep their previous state.
            if (edit_name.isEmpty() || edit_name.equals("null")) {
                ((ItemViewHolder) holder).mTvEditName.setVisibility(View.GONE);
                ((ItemViewHolder) holder).mTvEditTime.setVisibility(View.GONE);
            } else {
                ((ItemViewHolder) holder).mTvEditName.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mTvEditTime.setVisibility(View.VISIBLE);

                ((ItemViewHolder) holder).mTvEditName.setText("最近编辑人 ：" + edit_name);
                ((ItemViewHolder) holder).mTvEditTime.setText("最近编辑时间 ：" + DateUtil.DeleteSeconds(updated_at));
            }


            // The label is read back from the TextView so the callback receives exactly the text
            // shown. It is held in a local variable so the lambda can capture it.
            String finalStatusName = ((ItemViewHolder) holder).mTvType.getText().toString();
            holder.itemView.setOnClickListener(v -> mListener.onItemClick(id, finalStatusName, name));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until upDataList has stored a list.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * The spacer needs no binding, so onBindViewHolder skips it.
     */
    public class OccupyViewHolder extends RecyclerView.ViewHolder {
        public OccupyViewHolder(View itemView) {
            super(itemView);
        }
    }

    ;


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mTvName, mTvType, mTvCreatedName, mTvCreatedTime, mTvEditName, mTvEditTime;

        public ItemViewHolder(View v) {
            super(v);
            mTvName = v.findViewById(R.id.adapter_survey_list_item_name);
            mTvType = v.findViewById(R.id.adapter_survey_list_item_type);
            mTvCreatedName = v.findViewById(R.id.adapter_survey_list_item_created_name);
            mTvCreatedTime = v.findViewById(R.id.adapter_survey_list_item_created_time);
            mTvEditName = v.findViewById(R.id.adapter_survey_list_item_edit_name);
            mTvEditTime = v.findViewById(R.id.adapter_survey_list_item_edit_time);
        }
    }

    /**
     * Holds one list entry: type selects the row layout (0 for the spacer, 1 for a card), and
     * jsonObject is read only for cards.
     */
    public static class SurveyData {
        int type;
        JSONObject jsonObject;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public SurveyData(int type, JSONObject jsonObject) {
            this.type = type;
            this.jsonObject = jsonObject;
        }
    }
}
