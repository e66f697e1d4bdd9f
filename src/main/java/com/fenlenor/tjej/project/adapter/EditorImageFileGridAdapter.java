/*
 * Backs an editable grid of attachments held as FileBean items, followed by one extra trailing
 * cell that acts as the add button. upDataList swaps in the list and refreshes the grid. getView
 * then binds each cell as an image or video thumbnail, or as a type icon with a trimmed file name,
 * and wires its delete and tap actions. A delete removes the bean from the shared list in place.
 * Taps on the add cell, and deletes in progress mode, are reported through the OnItemClickListener
 * set by the owner. Tapping an existing item opens it through PictureVideoFilesLoadingUtil as an
 * image gallery, a video or a file.
 */
package com.fenlenor.tjej.project.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.file_loading.PictureVideoFilesLoadingUtil;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.utils.Util;

import java.io.File;
import java.util.ArrayList;

public class EditorImageFileGridAdapter extends BaseAdapter {
    private Activity act;
    /**
     * When true, items whose URL fails Util.isHttps show a progress bar, and each delete is also
     * reported to the listener. It is set only through the two-argument constructor.
     */
    private boolean showProgress = false;

    public class ViewHolder {
        public ImageView mImageView, mImageVideo, mImageDelete, mImageFile;
        private LinearLayout mLinear, mLinearFile;
        TextView mTvName;

        private ProgressBar progressBar;
    }

    /**
     * Set only by upDataList and held by reference, so delete taps remove entries from the
     * caller's own list. It stays null until upDataList runs, and getCount needs it set.
     */
    private ArrayList<FileBean> imageUrls;
    private LayoutInflater inflater;

    public EditorImageFileGridAdapter(Activity act) {
        inflater = LayoutInflater.from(act);
        this.act = act;
    }

    public EditorImageFileGridAdapter(Activity act, boolean showProgress) {
        inflater = LayoutInflater.from(act);
        this.act = act;
        this.showProgress = showProgress;
    }


    /**
     * A null list becomes an empty one, which still leaves the single add cell in the grid.
     */
    public void upDataList(ArrayList<FileBean> list) {
        if (list == null) {
            list = new ArrayList<FileBean>();
        }
        imageUrls = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the items, because the last position is the add cell. For example, three
        // files give a count of 4, and position 3 is the add cell.
        return imageUrls.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Binding reads imageUrls by position directly, so getItem and getItemId are not used to
        // fill cells.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only for a fresh cell. Recycled cells reuse the holder stored
        // in the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.editor_image_file_grid_item, parent, false);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.editor_image_file_grid_item_image);
            holder.mImageVideo = (ImageView) convertView.findViewById(R.id.editor_image_file_grid_item_video);
            holder.mImageDelete = (ImageView) convertView.findViewById(R.id.editor_image_file_grid_item_delete);
            holder.mLinear = (LinearLayout) convertView.findViewById(R.id.editor_image_file_grid_item_Linear);
            holder.mLinearFile = (LinearLayout) convertView.findViewById(R.id.editor_image_file_grid_item_file_linear);
            holder.mTvName = (TextView) convertView.findViewById(R.id.editor_image_file_grid_item_file_name);
            holder.mImageFile = (ImageView) convertView.findViewById(R.id.editor_image_file_grid_item_item_file);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.editor_image_file_grid_item_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled cell may still show a bar from an earlier item, so the bar is hidden first
        // and only shown again below.
        holder.progressBar.setVisibility(View.GONE);

        String url = "";
        // This is the trailing add cell. Delete, video mark and file row are hidden so nothing
        // from a recycled item stays visible.
        if (position == imageUrls.size()) {
            Glide.with(act).load(R.mipmap.editor_image_file_grid_item_add).into(holder.mImageView);
            holder.mImageDelete.setVisibility(View.GONE);
            holder.mImageVideo.setVisibility(View.GONE);

            holder.mLinearFile.setVisibility(View.GONE);
            holder.mImageView.setVisibility(View.VISIBLE);

        } else {
            url = imageUrls.get(position).getUrl();
            holder.mImageDelete.setVisibility(View.VISIBLE);
            // The video mark follows Util.MP4, and the same check sends MP4 items to the thumbnail
            // branch below.
            holder.mImageVideo.setVisibility(Util.MP4(url) ? View.VISIBLE : View.GONE);

            // 是否显示进度
            if (showProgress) {
                holder.progressBar.setVisibility(Util.isHttps(url) ? View.GONE : View.VISIBLE);
            }

            // Anything that is neither an image nor an MP4 shows a type icon and its name instead
            // of a thumbnail. The icon comes from the first matching check in the chain, or the
            // generic one if none match.
            if (!(Util.Image(url) || Util.MP4(url))) {
                holder.mLinearFile.setVisibility(View.VISIBLE);
                holder.mImageView.setVisibility(View.GONE);
                if (Util.Ppt(url)) {
                    Glide.with(act).load(R.mipmap.image_p).into(holder.mImageFile);
                } else if (Util.Excel(url)) {
                    Glide.with(act).load(R.mipmap.image_x).into(holder.mImageFile);
                } else if (Util.Doc(url)) {
                    Glide.with(act).load(R.mipmap.image_w).into(holder.mImageFile);
                } else if (Util.Zip(url)) {
                    Glide.with(act).load(R.mipmap.image_z).into(holder.mImageFile);
                } else if (Util.Pdf(url)) {
                    Glide.with(act).load(R.mipmap.image_pdf).into(holder.mImageFile);
                } else if (Util.Dwg(url)) {
                    Glide.with(act).load(R.mipmap.image_d).into(holder.mImageFile);
                } else {
                    Glide.with(act).load(R.mipmap.image_no).into(holder.mImageFile);
                }
                final String name = imageUrls.get(position).getName();
                final String type = imageUrls.get(position).getType();
                final int typeLength;
                if (type.equals("")) {
                    typeLength = 0;
                } else {
                    typeLength = type.length();
                }
                holder.mTvName.setText(name);
                final ViewHolder finalHolder = holder;
                // Posted so the TextView has a layout to read. If the text no longer equals the
                // name, the cell was rebound or already trimmed, so the task stops. Otherwise the
                // middle is cut so the type stays visible at the end. With a 20-char name, 5 chars
                // ellipsized and a 4-char type, 11 leading chars remain, then the dots and the
                // type.
                holder.mTvName.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!name.equals(finalHolder.mTvName.getText().toString())) {
                            return;
                        }
                        int ellipsisCount = finalHolder.mTvName.getLayout().getEllipsisCount(finalHolder.mTvName.getLineCount() - 1);
                        if (ellipsisCount > 0) {
                            String show5 = name.substring(0, Math.max(0, name.length() - ellipsisCount - typeLength));
                            finalHolder.mTvName.setText(show5 + "..." + type);
                        }
                    }
                });
            } else {
                holder.mLinearFile.setVisibility(View.GONE);
                holder.mImageView.setVisibility(View.VISIBLE);
                if (Util.Image(url)) {
                    if (Util.isHttps(url)) {
                        // Remote images get the resize query appended so the cell loads a small
                        // version. The current drawable is the placeholder, so a recycled cell
                        // keeps its old picture until the new one arrives. Local images load the
                        // path unchanged.
                        Glide.with(act).load(url + "?x-oss-process=image/resize,m_fixed,h_100,w_100").placeholder(holder.mImageView.getDrawable()).into(holder.mImageView);
                    } else {
                        Glide.with(act).load(url).into(holder.mImageView);
                    }
                } else {
                    if (Util.isHttps(url)) {
                        Glide.with(act).load(url).placeholder(holder.mImageView.getDrawable()).into(holder.mImageView);
                    } else {
                        // Videos whose URL fails Util.isHttps are treated as local paths and
                        // loaded through a file Uri.
                        Glide.with(act).load(Uri.fromFile(new File(url))).into(holder.mImageView);
                    }
                }
            }
        }

        // The listener is set again on every bind, so position is the index this cell shows now.
        // The removal changes the shared list, and the refresh rebinds every cell. In progress
        // mode the owner is also sent a fixed delete label.
        holder.mImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageUrls.remove(position);
                notifyDataSetChanged();

                if (showProgress) {
                    mListener.onItemClick("删除");
                }
            }
        });

        final String finalUrl = url;
        holder.mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add cell's index equals the list size, so a tap there sends the owner the
                // fixed add label.
                if (position == imageUrls.size()) {
                    mListener.onItemClick("添加图片");
                } else {
                    if (Util.Image(finalUrl)) {
                        // Only image items go to the gallery, and p is the clicked URL's index
                        // among them. For [doc, imgA, video, imgB], a tap on imgB gives the list
                        // [imgA, imgB] and p = 1. With duplicate URLs the last match wins.
                        int p = 0;
                        ArrayList<FileBean> list = new ArrayList<>();
                        for (int i = 0; i < imageUrls.size(); i++) {
                            if (Util.Image(imageUrls.get(i).getUrl())) {
                                if (finalUrl.equals(imageUrls.get(i).getUrl())) {
                                    p = list.size();
                                }
                                list.add(new FileBean(imageUrls.get(i).getUrl(), imageUrls.get(i).getName(), imageUrls.get(i).getType(), imageUrls.get(i).getSize()));
                            }
                        }
                        PictureVideoFilesLoadingUtil.ImageLoading(act, list, p);
                    } else if (Util.MP4(finalUrl)) {
                        // Videos and other files open on their own, with the bean's name.
                        PictureVideoFilesLoadingUtil.VideoLoading(act, finalUrl, imageUrls.get(position).getName());
                    } else {
                        PictureVideoFilesLoadingUtil.FileLoading(act, finalUrl, imageUrls.get(position).getName());
                    }
                }
            }
        });
        return convertView;
    }

    // Click事件
    public interface OnItemClickListener {
        /**
         * Receives a fixed label string: one when the add cell is tapped, another after a delete
         * in progress mode.
         */
        void onItemClick(String n);
    }

    /**
     * Stays null until setOnItemClickListener is called. The add tap and progress-mode deletes
     * call it without a check, so it must be set first.
     */
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }


}
