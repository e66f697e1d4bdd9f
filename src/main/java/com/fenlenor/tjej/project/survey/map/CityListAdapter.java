package com.fenlenor.tjej.project.survey.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.List;

/**
 * 城市列表: row 0 is the located city, the rest the cities by index letter. A tap on a city hands
 * it to InnerListener.dismiss; a tap on the located row while still locating asks for a location.
 */
public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ViewHolder> {

    /** 定位中 */
    public static final int LOCATING = 123;
    /** 定位成功 */
    public static final int SUCCESS = 132;

    private Context mContext;
    private List<City> mData;
    private int locateState;
    private boolean autoLocate;
    /** The located row changed while it was scrolled away; it is redrawn when it shows again. */
    private boolean stateChanged;
    private InnerListener mInnerListener;
    private LinearLayoutManager mLayoutManager;

    public CityListAdapter(Context context, List<City> data, int locateState) {
        this.mContext = context;
        this.mData = data;
        this.locateState = locateState;
    }

    /** When true, the located row asks for a location the first time it is shown while locating. */
    public void autoLocate(boolean auto) {
        this.autoLocate = auto;
    }

    public void setInnerListener(InnerListener listener) {
        this.mInnerListener = listener;
    }

    public void setLayoutManager(LinearLayoutManager manager) {
        this.mLayoutManager = manager;
    }

    public void updateLocateState(LocatedCity location, int state) {
        mData.set(0, location);
        locateState = state;
        stateChanged = true;
        refreshLocationItem();
    }

    /** Redraws the located row if it changed and is on screen. */
    public void refreshLocationItem() {
        if (stateChanged && (mLayoutManager == null || mLayoutManager.findFirstVisibleItemPosition() == 0)) {
            stateChanged = false;
            notifyItemChanged(0);
        }
    }

    /** Scrolls the first city of the section (index letter, or "定位") to the top. */
    public void scrollToSection(String index) {
        if (mData == null || mLayoutManager == null || index == null) return;
        for (int i = 0; i < mData.size(); i++) {
            if (index.equals(mData.get(i).getSection())) {
                mLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_city_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        City city = mData.get(position);
        holder.mTvName.setText(city.getName());
        boolean locating = position == 0 && locateState == LOCATING;
        if (locating && autoLocate && mInnerListener != null) {
            autoLocate = false;
            // posted: the answer may update this row, which RecyclerView refuses during a layout
            holder.itemView.post(() -> mInnerListener.locate());
        }
        holder.itemView.setOnClickListener(v -> {
            if (mInnerListener == null) return;
            int pos = holder.getAdapterPosition();
            if (pos == 0 && locateState == LOCATING) {
                mInnerListener.locate();
            } else if (pos != RecyclerView.NO_POSITION) {
                mInnerListener.dismiss(pos, mData.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_city_list_item_name);
        }
    }
}
