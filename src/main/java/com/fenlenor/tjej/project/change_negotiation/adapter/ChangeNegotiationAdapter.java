/*
 * Shows a list of change entries, each held as a JSON object, in a RecyclerView. Each entry
 * carries its own view type, which picks one of three layouts: a summary row, a detail card, or a
 * placeholder row with no bound data. Callers supply data through upDataList, which also refreshes
 * the list. onBindViewHolder reads fields by key from the entry's JSON, maps the status text to
 * colours and fills the holder's TextViews. Tapping a summary row passes the entry's change_id and
 * shown status to the registered listener.
 */
package com.fenlenor.tjej.project.change_negotiation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNegotiationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * View type codes. getItemViewType returns each ChangeList's stored type unchanged, so every
     * entry must be built with one of these three values for onCreateViewHolder to choose a
     * layout.
     */
    private static final int TYPE_OCCUPY = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DETAIL = 2;



    /**
     * Only summary rows register a click handler, and it calls this listener at tap time. Detail
     * and placeholder rows never call it.
     */
    private OnItemClickListener mListener;
    

    /**
     * The type argument is the status shown on the row, which is the revoked label rather than
     * task_status when the entry's revocation field is "1".
     */
    public interface OnItemClickListener {
        void onItemClick(String id, String type);
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
    
    /**
     * Used only to resolve colour resources while binding.
     */
    private Activity act;
    /**
     * Null until the first upDataList call. getItemCount counts null as zero rows.
     */
    private ArrayList<ChangeList> items;

    public ChangeNegotiationAdapter(Activity act) {
        this.act = act;
    }

    /**
     * The given list is kept by reference, so later edits to it appear at the next refresh. A null
     * argument becomes an empty list, and notifyDataSetChanged redraws every row.
     */
    public void upDataList(ArrayList<ChangeList> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        }else {
            this.items = items;
        }
        notifyDataSetChanged();
    }



    /**
     * Picks the layout and holder class from the view type. The placeholder holder keeps no child
     * views.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_change_negotiation_item, parent, false);
            return new ItemViewHolder(view);
        }else if (viewType == TYPE_DETAIL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_change_negotiation_item_deil, parent, false);
            return new DetailViewHolder(view);
        }else if (viewType == TYPE_OCCUPY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bottom_occupy, parent, false);
            return new OccupyViewHolder(view);
        }
        return null;
        
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch follows the holder class, which follows the view type. Placeholder holders
        // match neither branch and get nothing bound.
        if (holder instanceof ItemViewHolder) {
            ChangeList changeList = items.get(position);
            
            JSONObject jsonObject = changeList.getJsonObject();

            String id = Utils_Json.getStrVal(jsonObject, "change_id");
            String name = Utils_Json.getStrVal(jsonObject, "title");
            String type = Utils_Json.getStrVal(jsonObject, "task_status");
            String content = Utils_Json.getStrVal(jsonObject, "description");
            String amount = Utils_Json.getStrVal(jsonObject, "amount");
            String revocation = Utils_Json.getStrVal(jsonObject, "revocation");

            // Stays empty when the JSON has no "next" object, because getJSONObject throws and the
            // exception is swallowed. An empty person keeps the approver line hidden below.
            String person = "";
            try {
                JSONObject object = jsonObject.getJSONObject("next");
                person = Utils_Json.getStrVal(object, "nickname");
            }catch (JSONException e) {

            }
            
            // A revocation value of "1" replaces task_status with the revoked label. The colours,
            // the visibility checks and the click payload below all use that replaced value.
            if (revocation.equals("1")) {
                type = "已撤回";
            }

            // The first value colours the status text and the second colours the title and
            // content. For example, a revoked entry gets a light grey status over a grey title,
            // while any unlisted status falls to the default grey status over a dark title.
            int lTypeTvColor;
            int changeTvColor;
            
            if (type.equals("待审批")) {
                lTypeTvColor = R.color.cFFA800;
                changeTvColor = R.color.c222222;
            }else if (type.equals("审批不通过")) {
                lTypeTvColor = R.color.cE42121;
                changeTvColor = R.color.c222222;
            }else if (type.equals("已撤回")) {
                lTypeTvColor = R.color.black_CCCCCC;
                changeTvColor = R.color.c999999;
            }else if (type.equals("变更生效")) {
                lTypeTvColor = R.color.c00C49D;
                changeTvColor = R.color.c222222;
            }else {
                lTypeTvColor = R.color.c555555;
                changeTvColor = R.color.c222222;
            }

            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            
            itemHolder.mTvName.setTextColor(act.getResources().getColor(changeTvColor));
            itemHolder.mTvType.setTextColor(act.getResources().getColor(lTypeTvColor));
            itemHolder.mTvContent.setTextColor(act.getResources().getColor(changeTvColor));

            itemHolder.mTvName.setText(name);
            itemHolder.mTvType.setText(type);
            itemHolder.mTvContent.setText(content);
            
            // The approver line shows only for the pending status with a non-empty nickname.
            // INVISIBLE keeps the line's space in the layout, so row heights stay the same.
            if (type.equals("待审批") && !person.equals("")) {
                itemHolder.mTvPerson.setVisibility(View.VISIBLE);
                itemHolder.mTvPerson.setText("当前审批人 ：" + person);
            }else {
                itemHolder.mTvPerson.setVisibility(View.INVISIBLE);
            }
            
            // Revoked rows hide the amount. Other rows show it with its prefix and unit, or blank
            // text when the amount string is empty.
            if (type.equals("已撤回")) {
                itemHolder.mTvSum.setVisibility(View.INVISIBLE);
            }else {
                itemHolder.mTvSum.setVisibility(View.VISIBLE);
                if (!amount.equals("")) {
                    itemHolder.mTvSum.setText("金额:"+ amount + "元");
                }else {
                    itemHolder.mTvSum.setText("");
                }
            }

            
            // Final copies for the lambda. A rebound holder gets a new handler carrying that row's
            // values.
            String finalId = id;
            String finalType = type;
            
            holder.itemView.setOnClickListener(v -> {mListener.onItemClick(finalId, finalType);});
        }else if (holder instanceof DetailViewHolder) {
            DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
            // The extra view is removed from layout only for the first row. Every later row shows
            // it.
            if (position == 0) {
                detailViewHolder.mView.setVisibility(View.GONE);
            }else {
                detailViewHolder.mView.setVisibility(View.VISIBLE);
            }

            ChangeList changeList = items.get(position);

            JSONObject jsonObject = changeList.getJsonObject();

            String name = Utils_Json.getStrVal(jsonObject, "code");
            String type = Utils_Json.getStrVal(jsonObject, "task_status");
            String content = Utils_Json.getStrVal(jsonObject, "description");
            String affect_days = Utils_Json.getStrVal(jsonObject, "affect_days");
            String amount = Utils_Json.getStrVal(jsonObject, "amount");

            detailViewHolder.mTvName.setText("单据编号 ：" + name);

            // Uses the same status-to-colour mapping as summary rows, but with no revocation
            // override, so the raw task_status is shown.
            int lTypeTvColor;

            if (type.equals("待审批")) {
                lTypeTvColor = R.color.cFFA800;
            }else if (type.equals("审批不通过")) {
                lTypeTvColor = R.color.cE42121;
            }else if (type.equals("已撤回")) {
                lTypeTvColor = R.color.black_CCCCCC;
            }else if (type.equals("变更生效")) {
                lTypeTvColor = R.color.c00C49D;
            }else {
                lTypeTvColor = R.color.c555555;
            }

            detailViewHolder.mTvType.setTextColor(act.getResources().getColor(lTypeTvColor));
            detailViewHolder.mTvType.setText(type);
            
            detailViewHolder.mTvContent.setText(content);
            
            // Util.convertInt turns affect_days into a number whose sign picks the wording and the
            // colour. For example, "3" gives 3, which takes the green branch with the first label
            // and 3 days. "-2" takes the red branch with the second label and 2 days, because
            // Math.abs drops the sign. Zero takes the blue branch with 0 days.
            int affectDays = Util.convertInt(affect_days);
            
            int c;
            String impactDays;

            if (affectDays > 0) {
                c = R.color.c00C49D;
                impactDays = "提前" + Math.abs(affectDays) + "天";
            }else if (affectDays < 0) {
                c = R.color.cE42121;
                impactDays = "延期" + Math.abs(affectDays) + "天";
                
            }else {
                c = R.color.blue_3171F2;
                impactDays = "正常" + Math.abs(affectDays) + "天";
            }

            detailViewHolder.mTvImpact.setText(impactDays);
            detailViewHolder.mTvImpact.setTextColor(act.getResources().getColor(c));
            
            // Same amount rule as summary rows, except detail rows never hide the field.
            if (!amount.equals("")) {
                detailViewHolder.mTvSum.setText("金额:"+ amount + "元");
            }else {
                detailViewHolder.mTvSum.setText("");
            }
        }
        
    }

    /**
     * Returns zero until upDataList has run.
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Each entry chooses its own layout through the type stored in it.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Pairs a view type code with the raw JSON for one row. Both fields are mutable, but a change
     * appears only after the adapter is notified.
     */
    public static class ChangeList {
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
        public ChangeList(int type, JSONObject jsonObject) {
            this.type = type;
            this.jsonObject = jsonObject;
        }
    }


    /**
     * Looks up the summary row's TextViews once, when the holder is created, so each bind only
     * sets text, colour and visibility.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        TextView mTvType;
        TextView mTvContent;
        TextView mTvPerson;
        TextView mTvSum;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_change_negotiation_item_name);
            mTvType = itemView.findViewById(R.id.adapter_change_negotiation_item_type);
            mTvContent = itemView.findViewById(R.id.adapter_change_negotiation_item_content);
            mTvPerson = itemView.findViewById(R.id.adapter_change_negotiation_item_person);
            mTvSum = itemView.findViewById(R.id.adapter_change_negotiation_item_sum);
        }
    }

    public class OccupyViewHolder extends RecyclerView.ViewHolder {

        public OccupyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * mView is shown or hidden by position. The other views receive the code, status, description,
     * schedule impact and amount.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder {


        View mView;
        TextView mTvName;
        TextView mTvType;
        TextView mTvContent;
        TextView mTvImpact;
        TextView mTvSum;

        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_view);
            mTvName = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_name);
            mTvType = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_type);
            mTvContent = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_content);
            mTvImpact = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_impact);
            mTvSum = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_sum);
        }
    }
}
