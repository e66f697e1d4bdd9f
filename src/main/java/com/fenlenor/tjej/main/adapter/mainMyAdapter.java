/*
 * Feeds a four-cell grid whose labels and on/off icons come from fixed arrays, with each cell's
 * selected state taken from a boolean list. upDataList stores a badge count, a red-dot flag and
 * the selection list, then refreshes. getView reuses views through a holder stored as the view's
 * tag and resets text, icon, color and dot visibility on every call. Cell 1 carries a numeric
 * badge fed by backlogNumber, and cell 2 carries a dot shown when showRed is true.
 */
package com.fenlenor.tjej.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

import q.rorbin.badgeview.QBadgeView;

public class mainMyAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Boolean> items;
    /**
     * These three arrays are indexed by position, so the selection list must hold at most four
     * entries or getView reads past their end.
     */
    private final String[] finalStrName = {"项目", "待办", "消息", "我的"};
    private final int[] resOn = {R.mipmap.icon_xm_on, R.mipmap.icon_db_on, R.mipmap.icon_xx_on, R.mipmap.icon_wd_on};
    private final int[] resOff = {R.mipmap.icon_xm_off, R.mipmap.icon_db_off, R.mipmap.icon_xx_off, R.mipmap.icon_wd_off};
    /**
     * Count shown on the badge of cell 1; it and showRed are set by upDataList before each
     * refresh.
     */
    int backlogNumber;
    boolean showRed;


    public mainMyAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void upDataList(int backlogNumber, boolean showRed, ArrayList<Boolean> items) {
        if (items==null)items = new ArrayList<Boolean>();
        this.backlogNumber = backlogNumber;
        this.showRed = showRed;
        this.items = items;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // Before the first upDataList call items is null, and this returns 0 so no cell is
        // requested.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.act_grid_item, null);
            holder.mRelative = (RelativeLayout) view.findViewById(R.id.act_grid_item_relative);
            holder.imageView = (ImageView) view.findViewById(R.id.act_grid_item_img);
            holder.mViewRed_dot = view.findViewById(R.id.act_grid_item_red_dot);
            holder.mTvName = (TextView) view.findViewById(R.id.act_grid_item_tv);

            // Only a holder created for position 1 gets a badge view; all others keep mQBadgeView
            // null. A recycled view shown at position 1 gets its badge view created below.
            if (position == 1) {
                holder.mQBadgeView = new QBadgeView(mContext);
                holder.mQBadgeView.bindTarget(holder.mRelative);
                holder.mQBadgeView.setShowShadow(false);
                holder.mQBadgeView.stroke(Color.parseColor("#FFFFFF"), 1, true);
                holder.mQBadgeView.setBadgeBackgroundColor(Color.parseColor("#FF5050"));
            }

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // 给Holder里面的View对象设置数据
        if (position == 1) {
            // A view first built for another position has no badge view. One is created and bound
            // to the cell's RelativeLayout the first time that view is shown at position 1.
            if (holder.mQBadgeView == null) {
                holder.mQBadgeView = new QBadgeView(mContext);
                holder.mQBadgeView.bindTarget(holder.mRelative);
                holder.mQBadgeView.setShowShadow(false);
                holder.mQBadgeView.stroke(Color.parseColor("#FFFFFF"), 1, true);
                holder.mQBadgeView.setBadgeBackgroundColor(Color.parseColor("#FF5050"));
            }
            // The badge takes backlogNumber each time cell 1 is bound, so a new count appears
            // after upDataList refreshes.
            holder.mQBadgeView.setBadgeNumber(backlogNumber);
        }
        // This is set on every bind so a reused view hides the dot at other positions. With
        // showRed true, the dot shows only at position 2.
        holder.mViewRed_dot.setVisibility(showRed && position == 2 ? View.VISIBLE : View.GONE);
        holder.mTvName.setText(finalStrName[position]);

        // With items [false, true, false, false], cell 1 uses resOn[1] and the #3171F1 text color,
        // while the other cells use their resOff icon and #555555.
        if (items.get(position)) {
            holder.imageView.setImageResource(resOn[position]);
            holder.mTvName.setTextColor(Color.parseColor("#3171F1"));
        } else {
            holder.imageView.setImageResource(resOff[position]);
            holder.mTvName.setTextColor(Color.parseColor("#555555"));
        }
        // 返回存放有数据的View对象
        return view;
    }

    class ViewHolder {
        private RelativeLayout mRelative;
        private ImageView imageView;
        private View mViewRed_dot;
        private TextView mTvName;
        private QBadgeView mQBadgeView;
    }

}
