/*
 * Backs a read-only grid of attachments stored as FileBean items whose URLs are relative to a
 * storage domain. That domain is read from KvDataUtil when the adapter is built. Each cell shows
 * an image or video thumbnail loaded from the domain plus the relative path, or a type icon with a
 * trimmed file name for other files. A tap opens the item through PictureVideoFilesLoadingUtil,
 * either as a gallery of all image items, a single video or a single file. Each of the three calls
 * passes the domain-prefixed URL.
 */
package com.fenlenor.tjej.project.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.file_loading.PictureVideoFilesLoadingUtil;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Util;

import java.util.ArrayList;

public class ImageFileGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity mActivity;
    /**
     * Read once in the constructor and put in front of every URL for loading and opening. A later
     * change to the stored value is not seen by an adapter that already exists.
     */
    private String oss_domain;

    public ImageFileGridAdapter(Activity act) {
        inflater = LayoutInflater.from(act);
        mActivity = act;
        oss_domain = KvDataUtil.GetOss_domain();
    }

    /**
     * Replaced by upDataList. While it is null the grid is empty, because getCount checks for
     * null.
     */
    private ArrayList<FileBean> imageUrls;

    public class ViewHolder {
        public ImageView mImageView, mImageVideo, mImageFile;
        private LinearLayout mLinear, mLinearFile;
        TextView mTvName;
    }


    /**
     * A null argument becomes an empty list, so getCount and getView keep working on it.
     */
    public void upDataList(ArrayList<FileBean> mImageUrls) {
        if (mImageUrls == null) {
            mImageUrls = new ArrayList<FileBean>();
        }
        this.imageUrls = mImageUrls;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions map straight to list indexes, because this grid has no extra add cell.
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only for a fresh cell. Recycled cells take the holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_gridview_image_item, parent, false);
            holder.mLinear = (LinearLayout) convertView.findViewById(R.id.adapter_gridview_image_item_linear);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.adapter_gridview_image_item_image);
            holder.mImageVideo = (ImageView) convertView.findViewById(R.id.adapter_gridview_image_item_image_video);
            holder.mLinearFile = (LinearLayout) convertView.findViewById(R.id.adapter_gridview_image_item_file_linear);
            holder.mImageFile = (ImageView) convertView.findViewById(R.id.adapter_gridview_image_item_file);
            holder.mTvName = (TextView) convertView.findViewById(R.id.adapter_gridview_image_item_file_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String url = imageUrls.get(position).getUrl();
        // Reset on every bind so a recycled cell drops the video mark left by its last item.
        holder.mImageVideo.setVisibility(Util.MP4(url) ? View.VISIBLE : View.GONE);
        // Items that are neither images nor MP4 show a type icon, taken from the first matching
        // check, and the name instead of a thumbnail.
        if (!(Util.Image(url) || Util.MP4(url))) {
            holder.mLinearFile.setVisibility(View.VISIBLE);
            holder.mImageView.setVisibility(View.GONE);
            if (Util.Ppt(url)) {
                Glide.with(mActivity).load(R.mipmap.image_p).into(holder.mImageFile);
            } else if (Util.Excel(url)) {
                Glide.with(mActivity).load(R.mipmap.image_x).into(holder.mImageFile);
            } else if (Util.Doc(url)) {
                Glide.with(mActivity).load(R.mipmap.image_w).into(holder.mImageFile);
            } else if (Util.Zip(url)) {
                Glide.with(mActivity).load(R.mipmap.image_z).into(holder.mImageFile);
            } else if (Util.Pdf(url)) {
                Glide.with(mActivity).load(R.mipmap.image_pdf).into(holder.mImageFile);
            } else if (Util.Dwg(url)) {
                Glide.with(mActivity).load(R.mipmap.image_d).into(holder.mImageFile);
            } else {
                Glide.with(mActivity).load(R.mipmap.image_no).into(holder.mImageFile);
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
            // Posted because getLayout() is null until the TextView is measured. The trim keeps
            // name.length() - ellipsisCount - typeLength leading chars (none if negative). For example, 20 - 6 - 4 =
            // 10 chars, then "..." and the type.
            holder.mTvName.post(new Runnable() {
                @Override
                public void run() {
                    // A rebound cell, or a name that was already trimmed, no longer equals this
                    // name, so the stale task stops here.
                    if (!name.equals(finalHolder.mTvName.getText().toString())) {
                        return;
                    }
                    // Reads how many characters the last line hides. Zero means the whole name
                    // fits, and the text is left as set.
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
                // Images add the resize query to the full URL so a small version loads. MP4 items
                // load the full URL unchanged.
                Glide.with(mActivity).load(oss_domain + url + "?x-oss-process=image/resize,m_fixed,h_100,w_100").into(holder.mImageView);
            } else {
                Glide.with(mActivity).load(oss_domain + url).into(holder.mImageView);
            }
        }
        holder.mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.Image(url)) {
                    // The gallery gets only image items, each with the domain in front, and p is
                    // the clicked item's index among them. The match is made on the raw relative
                    // URL. For [imgA, pdf, imgB], a tap on imgB yields p = 1. With duplicate URLs
                    // the last match wins.
                    int p = 0;
                    ArrayList<FileBean> list = new ArrayList<>();
                    for (int i = 0; i < imageUrls.size(); i++) {
                        if (Util.Image(imageUrls.get(i).getUrl())) {
                            if (url.equals(imageUrls.get(i).getUrl())) {
                                p = list.size();
                            }
                            list.add(new FileBean(oss_domain + imageUrls.get(i).getUrl(), imageUrls.get(i).getName(), imageUrls.get(i).getType(), imageUrls.get(i).getSize()));
                        }
                    }
                    PictureVideoFilesLoadingUtil.ImageLoading(mActivity, list, p);
                } else if (Util.MP4(url)) {
                    // Videos and other files open on their own, with the full URL and the bean's
                    // name.
                    PictureVideoFilesLoadingUtil.VideoLoading(mActivity, oss_domain + url, imageUrls.get(position).getName());
                } else {
                    PictureVideoFilesLoadingUtil.FileLoading(mActivity, oss_domain + url, imageUrls.get(position).getName());
                }
            }
        });
        return convertView;
    }


}
