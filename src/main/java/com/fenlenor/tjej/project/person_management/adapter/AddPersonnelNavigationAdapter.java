/*
 * Shows a horizontal trail of navigation entries, each pairing a display name with the JSON node
 * it stands for. The last entry is treated as the current location: it has dark text, its image is
 * hidden and it ignores clicks. Earlier entries are blue, show their image and pass their bean to
 * the listener, so the host can jump back to that level. upDataList replaces the whole trail and
 * redraws it.
 */
package com.fenlenor.tjej.project.person_management.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddPersonnelNavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity act;
    private ArrayList<NavigationBean> items;
    private OnItemClickListener mListener;

    public AddPersonnelNavigationAdapter(Activity act) {
        this.act = act;
    }

    public void upDataList(ArrayList<NavigationBean> items) {
        this.items = (items == null ? new ArrayList<>() : items);
        notifyDataSetChanged();
    }

    /**
     * Every entry uses this single view type.
     */
    private static final int TYPE_ITEM = 0;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_add_personne_navigation, parent, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            NavigationBean bean = items.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.mTvName.setText(bean.getName());
            // Only the final index gets the current-location style. With three entries, position 2
            // is dark without the image, and positions 0 and 1 are blue with it.
            if (position==items.size()-1){
                itemViewHolder.mTvName.setTextColor(act.getResources().getColor(R.color.c222222));
                itemViewHolder.mImage.setVisibility(View.GONE);
            }
            else {
                itemViewHolder.mTvName.setTextColor(act.getResources().getColor(R.color.c3171F1));
                itemViewHolder.mImage.setVisibility(View.VISIBLE);
            }
            // The last-entry test is repeated when the click happens, and the bean is read from
            // the list at that moment rather than captured at bind time.
            holder.itemView.setOnClickListener(v -> {
                if (position==items.size()-1){
                    return;
                }
                mListener.onItemClick(items.get(position));
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(NavigationBean bean);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ImageView mImage;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_add_personne_navigation_tv);
            mImage = itemView.findViewById(R.id.adapter_add_personne_navigation_image);
        }
    }


    /**
     * Holds the label shown in the trail and the JSON node the host gets back when that entry is
     * clicked.
     */
    public static class NavigationBean {
        JSONObject jsonObject;
        String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public NavigationBean(String name, JSONObject jsonObject) {
            this.name = name;
            this.jsonObject = jsonObject;
        }
    }
}
