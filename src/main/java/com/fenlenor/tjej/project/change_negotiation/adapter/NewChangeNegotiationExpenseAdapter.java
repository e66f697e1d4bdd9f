/*
 * Lists the cost entries of one change-detail entry, one row per CostsBean with its name, unit,
 * quantity and, when present, its amount. Only the first row shows the section title. The list
 * given to upDataList is kept by reference, so a confirmed delete removes the cost from the
 * entry's own list. Edits and total refreshes go out through OnItemClickListener, which
 * NewChangeNegotiationAdapter sets on each bind so it can forward them and recompute its card
 * subtotal.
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
import com.fenlenor.tjej.utils.DialogUtil;

import java.util.ArrayList;

public class NewChangeNegotiationExpenseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list itself, not a copy. It is null before upDataList, and getItemCount returns
     * 0 then.
     */
    private ArrayList<NewChangeBean.CostsBean> items;
    private Activity act;
    private OnItemClickListener mListener;
    private static final int TYPE_EXPENSE=1;

    public NewChangeNegotiationExpenseAdapter(Activity act){
        this.act=act;
    }
    /**
     * A null argument becomes an empty list. NewChangeNegotiationAdapter passes null once when it
     * creates a holder, and later passes each entry's cost list.
     */
    public void upDataList( ArrayList<NewChangeBean.CostsBean> item_arr) {
        this.items = item_arr==null?new  ArrayList<NewChangeBean.CostsBean>():item_arr;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EXPENSE) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_change_negotiation_expense,parent,false);
            return new ExpenseViewHolder(view);
        }
        return null;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ExpenseViewHolder) {
            final NewChangeBean.CostsBean mBean= items.get(position);
            ExpenseViewHolder  mHolder= (ExpenseViewHolder) holder;
            // Only the first row shows the section title. GONE removes its space on the other
            // rows.
            mHolder.mTvTitle.setVisibility(position==0? View.VISIBLE:View.GONE);
            mHolder.mTvName.setText(mBean.getName());
            mHolder.mTvUnit.setText("单位 ：    "+mBean.getUnit());
            mHolder.mTvQuantity.setText("工程量 ："+mBean.getQuantity());
            // A null amount hides the money row. An empty string still shows the row, with no
            // number before "元".
            if (mBean.getAmount() == null) {
                mHolder.mTvMoney.setVisibility(View.GONE);
            } else {
                mHolder.mTvMoney.setVisibility(View.VISIBLE);
                mHolder.mTvMoney.setText("金额 ：    "+mBean.getAmount() + "元");
            }
            mHolder.mTvDelete.setOnClickListener(v -> {
                // The button labelled 确定 is wired through setNegativeButton and carries the
                // deletion. The 取消 button gets no click handler. The dialog cannot be dismissed by
                // cancelling.
                new DialogUtil(act)
                        .builder()
                        .setGone()
                        .setTitle("删除后将无法恢复数据，是否删除？")
                        .setCancelable(false)
                        .setNegativeButton("确定", R.color.blue_3171F2, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cost is removed before the listener is told, so the grand
                                // total and the card subtotal are recomputed from the shortened
                                // list. The redraw then rebinds rows with their new positions.
                                items.remove(position);
                                mListener.onRefreshCostsTotal();
                                notifyDataSetChanged();
                            }
                        }).setPositiveButton("取消", R.color.blue_3171F2, false, null)
                        .show();

            });
            // Reports the row's bound position and its bean so the listener can open an editor for
            // that cost.
            mHolder.mTvEdit.setOnClickListener(v-> mListener.onItemClick(position,mBean));
        }
    }
    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Every row uses this single type, so onCreateViewHolder always inflates the expense
        // layout.
        return TYPE_EXPENSE;
    }

    public void setOnItemClickListener(OnItemClickListener mListener){
        this.mListener=mListener;
    }
    public interface OnItemClickListener{
         void onItemClick(int position,NewChangeBean.CostsBean mBody);
         void onRefreshCostsTotal();
    }
    public class ExpenseViewHolder extends RecyclerView.ViewHolder{
        TextView mTvTitle,mTvName,mTvEdit,mTvDelete,mTvUnit,mTvQuantity,mTvMoney;
        public ExpenseViewHolder(View view){
            super(view);
            mTvTitle=view.findViewById(R.id.adapter_new_change_negotiation_expense_title);
            mTvName=view.findViewById(R.id.adapter_new_change_negotiation_expense_name);
            mTvEdit=view.findViewById(R.id.adapter_new_change_negotiation_expense_edit);
            mTvDelete=view.findViewById(R.id.adapter_new_change_negotiation_expense_delete);
            mTvUnit=view.findViewById(R.id.adapter_new_change_negotiation_expense_unit);
            mTvQuantity=view.findViewById(R.id.adapter_new_change_negotiation_expense_quantity);
            mTvMoney=view.findViewById(R.id.adapter_new_change_negotiation_expense_money);
        }
    }

}
