/*
 * Shows a list of TextBean entries in two forms chosen by each bean's type: a title with content
 * text, or a title above a grid of attached files. upDataList sets the list and refreshes it.
 * getItemViewType reads the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. Each grid row gets a fresh ImageFileGridAdapter over the bean's file
 * list on every bind.
 */
package com.fenlenor.tjej.project.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.project.base.NoScrollGridView;

import java.util.ArrayList;

public class TextFileViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<TextBean> items;
    private Activity act;
    /**
     * Values returned by TextBean.getType. getItemViewType passes them through unchanged, so only
     * 1 and 2 get a holder.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;

    public TextFileViewAdapter(Activity act) {
        this.act = act;
    }

    /**
     * A null list becomes an empty one, and getItemCount then returns 0.
     */
    public void upDataList(ArrayList<TextBean> list) {
        if (list == null) {
            list = new ArrayList<TextBean>();
        }
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_TEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_textview, parent, false);
            return new TextViewHolder(view);
        } else if (viewType == TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_image, parent, false);
            return new ImageViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, which was fixed by the view type at creation, decides which fields
        // are filled.
        TextBean bean = items.get(position);
        if (holder instanceof TextViewHolder) {
            Integer Title_color = bean.getTitleColor();
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.mTvTitle.setText(bean.getTitle());
            // The bean's color is a color resource id, where 0 means unset and falls back to
            // R.color.c222222. The same rule is used for the content text and for image-row
            // titles.
            textViewHolder.mTvTitle.setTextColor(act.getResources().getColor(Title_color != 0 ? Title_color : R.color.c222222));

            Integer Content_color = bean.getContentColor();
            textViewHolder.mTvContent.setText(bean.getContent());
            textViewHolder.mTvContent.setTextColor(act.getResources().getColor(Content_color != 0 ? Content_color : R.color.c222222));
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.mTvTitle.setText(bean.getTitle());

            Integer Title_color = bean.getTitleColor();
            imageViewHolder.mTvTitle.setTextColor(act.getResources().getColor(Title_color != 0 ? Title_color : R.color.c222222));

            // Each bind builds a new grid adapter from the bean's own file list, so a recycled row
            // never keeps the previous bean's files.
            ImageFileGridAdapter imageFileGridAdapter = new ImageFileGridAdapter(act);
            imageFileGridAdapter.upDataList(bean.getFileBeans());
            imageViewHolder.noScrollGridView.setAdapter(imageFileGridAdapter);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Requires items to be set. getItemCount returns 0 while it is null, so no position is
        // asked for then.
        return items.get(position).getType();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle, mTvContent;

        public TextViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.adapter_textview_title);
            mTvContent = (TextView) itemView.findViewById(R.id.adapter_textview_content);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        NoScrollGridView noScrollGridView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.adapter_image_title);
            noScrollGridView = itemView.findViewById(R.id.adapter_image_grid);
            // A transparent selector means pressed grid cells show no highlight.
            noScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
