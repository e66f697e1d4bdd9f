/*
 * Draws a horizontal step header in which each SurveyNewTitle supplies a name and a state of 1, 2
 * or 3. Each cell has an icon, a label and connector views on its left and right. The tag given at
 * construction, "新建" or "详情", changes the colours used for state 1 and for the right connector.
 * Cell width is the parent's width divided by the smaller of the item count and 5. Taps are
 * forwarded to the listener as a position.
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
import com.fenlenor.tjej.project.survey.data.SurveyNewTitle;

import java.util.ArrayList;

public class SurveyNewTitleAdapter extends RecyclerView.Adapter<SurveyNewTitleAdapter.ViewHolder> {
    private Activity act;
    private ArrayList<SurveyNewTitle> mItems;
    private OnItemClickListener mListener;
    private String mTag;
    private int share;

    public SurveyNewTitleAdapter(Activity act, String tag) {
        this.act = act;
        this.mTag = tag;
    }

    public void upDataList(ArrayList<SurveyNewTitle> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // share is the item count, capped at 5. With 3 items each cell gets a third of the width;
        // with 8 items each gets a fifth.
        share = list.size() < 5 ? list.size() : 5;
        mItems = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.adapter_survey_new_title_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        //最多按5格均分宽度
        int width = parent.getWidth();
        // The width is fixed once when the holder is created, using the parent's width at that
        // moment and share from the latest upDataList.
        viewHolder.itemView.getLayoutParams().width = width / share;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // INVISIBLE keeps the connector's space, so cells stay aligned while the first cell has no
        // left line and the last has no right line.
        holder.mView1.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.mView2.setVisibility(position == mItems.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        SurveyNewTitle data = mItems.get(position);
        String name = data.getName();
        int state = data.getState();
        int imageId = 0;
        //mView2 颜色
        int color0 = R.color.cDCDCDC;
        //mView1 颜色
        int color1 = 0;
        //文字颜色
        int color2 = 0;
        // Colours are resource ids; they are resolved with getColor only after every branch has
        // run.
        if (state == 1) {
            if (mTag.equals("新建")) {
                imageId = R.mipmap.title_bg_default;
                color0 = R.color.cDCDCDC;
                color1 = R.color.cDCDCDC;
                color2 = R.color.c666666;
            } else if (mTag.equals("详情")) {
                imageId = R.mipmap.title_bg_default_blue;
                color0 = R.color.c3171F1;
                color1 = R.color.c3171F1;
                color2 = R.color.c666666;
            }
        } else if (state == 2) {
            imageId = R.mipmap.title_bg_on;
            color0 = mTag.equals("详情") ? R.color.c3171F1 : R.color.cDCDCDC;
            color1 = R.color.c3171F1;
            color2 = R.color.c3171F1;
        } else if (state == 3) {
            imageId = R.mipmap.title_bg_yes;
            color0 = R.color.cDCDCDC;
            color1 = R.color.c3171F1;
            color2 = R.color.c666666;
        }
        // In "新建" mode, the right connector turns blue when the next step's state is 2 or 3. For
        // states [3,2,1], cell 0 gets a blue right line because the next state is 2, while cell 1
        // stays grey because the next state is 1.
        if (mTag.equals("新建")) {
            if ((position + 1) < mItems.size() && (mItems.get(position + 1).getState() == 2 || mItems.get(position + 1).getState() == 3)) {
                color0 = R.color.c3171F1;
            }
        }
        holder.mImage.setImageResource(imageId);
        holder.mView1.setBackgroundColor(act.getResources().getColor(color1));
        holder.mView2.setBackgroundColor(act.getResources().getColor(color0));
        holder.mTvName.setText(name);
        holder.mTvName.setTextColor(act.getResources().getColor(color2));

        // The position is captured at bind time and passed as is to the listener.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View mView1;
        ImageView mImage;
        View mView2;
        TextView mTvName;

        public ViewHolder(View itemView) {
            super(itemView);
            mView1 = itemView.findViewById(R.id.adapter_survey_new_title_item_view1);
            mImage = itemView.findViewById(R.id.adapter_survey_new_title_item_image);
            mView2 = itemView.findViewById(R.id.adapter_survey_new_title_item_view2);
            mTvName = itemView.findViewById(R.id.adapter_survey_new_title_item_name);
        }
    }
}
