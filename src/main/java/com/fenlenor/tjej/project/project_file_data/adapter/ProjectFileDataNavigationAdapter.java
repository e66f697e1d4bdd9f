/*
 * Shows a breadcrumb path of folder levels and reports taps on earlier levels. The host passes the
 * whole path through upDataList. The first entry is always labelled with the home text. The last
 * entry is the current level: it is drawn dark, has no trailing separator and ignores taps. A tap
 * on any other entry sends its position and id to the listener.
 */
package com.fenlenor.tjej.project.project_file_data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

public class ProjectFileDataNavigationAdapter extends RecyclerView.Adapter<ProjectFileDataNavigationAdapter.ViewHolder> {

    private Activity act;
    private ArrayList<DataNavigationBean> mItems;

    private OnItemClickListener mListener;

    public ProjectFileDataNavigationAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Replaces the path and rebinds, turning null into an empty path. It must be called before the
     * list is laid out, because getItemCount reads mItems without a null check.
     */
    public void upDataList(ArrayList<DataNavigationBean> mList) {
        mItems = mList == null ? new ArrayList<DataNavigationBean>() : mList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_file_data_navigation_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The leading view shows only before the first entry, and the separator image is hidden
        // only after the last. A three-level path therefore shows home, separator, level 1,
        // separator, level 2.
        holder.mView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.mImage.setVisibility(position == mItems.size() - 1 ? View.GONE : View.VISIBLE);
        final DataNavigationBean dataNavigationBean = mItems.get(position);
        // The first entry's own name is never displayed, but its id is still reported when it is
        // tapped.
        holder.mTvName.setText(position == 0 ? "首页" : dataNavigationBean.getName());
        // Colour marks the current level: the last entry is dark, and the earlier, tappable ones
        // are blue.
        holder.mTvName.setTextColor(act.getResources().getColor(position == mItems.size() - 1 ? R.color.c222222 : R.color.blue_3171F2));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the current level is ignored, because that level is already shown.
                if (position == mItems.size() - 1) {
                    return;
                }
                // Called without a null check, so setOnItemClickListener must run before entries
                // can be tapped.
                mListener.onItemClick(position, dataNavigationBean.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mTvName;
        View mView;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.adapter_file_data_navigation_item_image);
            mTvName = (TextView) itemView.findViewById(R.id.adapter_file_data_navigation_item_name);
            mView = (View) itemView.findViewById(R.id.adapter_file_data_navigation_item_view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String id);
    }


    /**
     * One level of the path: the display name and the id that onItemClick passes back.
     */
    public static class DataNavigationBean {

        String name;
        String id;

        public DataNavigationBean(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

}
