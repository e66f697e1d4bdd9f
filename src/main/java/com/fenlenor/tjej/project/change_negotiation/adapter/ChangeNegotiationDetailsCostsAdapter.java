/*
 * Shows the cost lines of one change detail, one JSONObject per row, using a single layout.
 * ChangeNegotiationDetailsAdapter's detail holder creates one instance and feeds each detail's
 * costs array through upDataList. Each row then shows the name, unit, quantity and optional
 * amount.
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
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChangeNegotiationDetailsCostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The only view type: getItemViewType returns it for every position, and onCreateViewHolder
     * inflates a layout only for this value.
     */
    private static final int TYPE_EXPENSE = 0x01;//类型（费用列表）
    private ArrayList<JSONObject> items;
    private Activity act;

    public ChangeNegotiationDetailsCostsAdapter(Activity act) {
        this.act = act;
    }

    /**
     * A null argument becomes an empty list; the given list is kept by reference, not copied.
     */
    public void upDataList(ArrayList<JSONObject> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_EXPENSE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_change_negotiation_details_costs, viewGroup, false);
            return new ExpenseViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ExpenseViewHolder) {
            ((ExpenseViewHolder) viewHolder).mView.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
            JSONObject jsonObject = this.items.get(i);
            String name = Utils_Json.getStrVal(jsonObject, "name");// 费用名称
            String unit = Utils_Json.getStrVal(jsonObject, "unit");// 费用单位
            String quantity = Utils_Json.getStrVal(jsonObject, "quantity");// 费用工程量
            String amount = Utils_Json.getStrVal(jsonObject, "amount");// 费用金额
            ((ExpenseViewHolder) viewHolder).mTvName.setText(name);
            ((ExpenseViewHolder) viewHolder).mTvUnit.setText("单位 ：    " + unit);
            ((ExpenseViewHolder) viewHolder).mTvQuantity.setText("工程量 ：" + quantity);
            // An empty amount hides the amount line, matching the parent adapter, whose detail
            // total also skips empty amounts.
            if(amount.equals("")){
                ((ExpenseViewHolder) viewHolder).mTvMoney.setVisibility(View.GONE);
            }else{
                ((ExpenseViewHolder) viewHolder).mTvMoney.setVisibility(View.VISIBLE);
                ((ExpenseViewHolder) viewHolder).mTvMoney.setText("金额 ：    " + amount + "元");
            }
        }
    }

    /**
     * Caches the row's text views and the separator view looked up by id.
     */
    public class ExpenseViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName, mTvUnit, mTvQuantity, mTvMoney;
        View mView;

        public ExpenseViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_change_negotiation_details_costs_name);
            mTvUnit = itemView.findViewById(R.id.adapter_change_negotiation_details_costs_unit);
            mTvQuantity = itemView.findViewById(R.id.adapter_change_negotiation_details_costs_quantity);
            mTvMoney = itemView.findViewById(R.id.adapter_change_negotiation_details_costs_money);
            mView = itemView.findViewById(R.id.adapter_change_negotiation_details_costs_view);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 before the first upDataList call.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_EXPENSE;
    }
}
