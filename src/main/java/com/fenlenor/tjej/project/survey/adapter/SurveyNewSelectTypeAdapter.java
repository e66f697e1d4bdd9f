/*
 * Renders a single-choice list of types, where each SurveySelectTypeData carries a view type, a
 * JSON object with a "name", and a selected flag. Binding shows the name with an on or off icon.
 * Tapping a row clears every flag, sets the tapped one and redraws the whole list, so afterwards
 * exactly that row is selected. Rows with view type 0 are empty spacers.
 */
package com.fenlenor.tjej.project.survey.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class SurveyNewSelectTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity act;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_OCCUPY = 0;
    private ArrayList<SurveySelectTypeData> items;
    private OnItemClickListener mListener;

    public SurveyNewSelectTypeAdapter(Activity act) {
        this.act = act;
    }

    /**
     * A null list becomes empty. The caller's list is kept by reference, so the caller can read
     * the selection from its own objects after a tap.
     */
    public void upDataList(ArrayList<SurveySelectTypeData> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_select_type_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_OCCUPY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bottom_occupy, parent, false);
            return new OccupyViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).mView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            JSONObject jsonObject = items.get(position).getJsonObject();
            String name = Utils_Json.getStrVal(jsonObject, "name");
            boolean isSelect = items.get(position).isSelected();
            ((ItemViewHolder) holder).mTvName.setText(name);
            ((ItemViewHolder) holder).mImage.setImageResource(isSelect ? R.mipmap.select_on_one : R.mipmap.select_off);
            // The position is captured at bind time. Each tap calls notifyDataSetChanged, which
            // rebinds every row and so refreshes every captured position.
            holder.itemView.setOnClickListener(v -> {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(false);
                }
                items.get(position).setSelected(true);
                // A full redraw is needed because both the previously selected row's icon and the
                // new one's must change.
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type must be TYPE_ITEM or TYPE_OCCUPY to get a matching holder.
        return items.get(position).getType();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String name, String id);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ImageView mImage;
        View mView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_survey_new_select_type_item_name);
            mView = itemView.findViewById(R.id.adapter_survey_new_select_type_item_view);
            mImage = itemView.findViewById(R.id.adapter_survey_new_select_type_item_image);
        }
    }

    public class OccupyViewHolder extends RecyclerView.ViewHolder {

        public OccupyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The adapter changes the selected flag in place; type and jsonObject are only read during
     * binding.
     */
    public static class SurveySelectTypeData {
        int type;
        JSONObject jsonObject;
        boolean isSelect;

        public SurveySelectTypeData(int type, JSONObject jsonObject, boolean isSelect) {
            this.type = type;
            this.jsonObject = jsonObject;
            this.isSelect = isSelect;
        }

        public boolean isSelected() {
            return isSelect;
        }

        public void setSelected(boolean select) {
            isSelect = select;
        }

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
    }
}
