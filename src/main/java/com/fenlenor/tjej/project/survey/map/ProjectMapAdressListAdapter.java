package com.fenlenor.tjej.project.survey.map;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.fenlenor.tjej.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址建议列表 (below the map): one row per suggested place, its name over its city and district.
 * A tap hands back the place's point, its city (description), its name and the city + district
 * prefix of its full address. Places without a point cannot be picked.
 */
public class ProjectMapAdressListAdapter extends RecyclerView.Adapter<ProjectMapAdressListAdapter.ViewHolder> {

    private Activity act;
    private List<SuggestionResult.SuggestionInfo> mItems = new ArrayList<>();
    private OnItemClickListener mListener;

    public ProjectMapAdressListAdapter(Activity act) {
        this.act = act;
    }

    /** A null list keeps the rows shown. */
    public void updataList(List<SuggestionResult.SuggestionInfo> list) {
        if (list == null) return;
        mItems = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(act).inflate(R.layout.adapter_map_adress_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SuggestionResult.SuggestionInfo info = mItems.get(position);
        String prefix = text(info.getCity()) + text(info.getDistrict());
        holder.mTvName.setText(info.getKey());
        holder.mTvAddress.setText(prefix);
        holder.itemView.setOnClickListener(v -> {
            if (mListener == null || info.getPt() == null) return;
            mListener.onItemClick(position, info.getPt().latitude, info.getPt().longitude, text(info.getCity()), text(info.getKey()), prefix);
        });
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, double lat, double lng, String description, String name, String prefix);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        TextView mTvAddress;

        ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_map_adress_item_name);
            mTvAddress = itemView.findViewById(R.id.adapter_map_adress_item_address);
        }
    }
}
