/*
 * Binds a list of TextBean items to a RecyclerView of project detail rows, choosing one of seven
 * layouts from each bean's type. upDataList stores the list and redraws it, getItemViewType reads
 * each bean's type, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills it. Text and image rows set titles and colors. The map row opens a map
 * screen once location permissions are granted. Three row kinds parse JSON into FileBean lists
 * shown in grids through ImageFileGridAdapter. The Activity given to the constructor is shared by
 * every holder for resources, grid adapters and permission requests.
 */
package com.fenlenor.tjej.project.project_details;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.adapter.ImageFileGridAdapter;
import com.fenlenor.tjej.project.adapter.TextBean;
import com.fenlenor.tjej.qestion.NoScrollGridView;
import com.fenlenor.tjej.utils.PermissionsUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each bean's getType value must equal one of these constants, because getItemViewType passes
     * it straight to onCreateViewHolder, which picks the layout by exact match.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_TEXT_MAP = 3;
    private static final int TYPE_TEXT_COMMEN = 4;
    private static final int TYPE_TEXT_COMPLETED = 5;
    private static final int TYPE_TITLE = 6;
    private static final int TYPE_TEXT_DATA = 7;

    /**
     * Stays null until upDataList is first called; getItemCount reports 0 in that state, so
     * binding and type lookups are not reached.
     */
    private ArrayList<TextBean> items;
    /**
     * Supplies resources for colors, the context for each grid adapter, and the host for
     * permission requests in the map row.
     */
    private Activity act;

    public TextViewAdapter(Activity act) {
        this.act = act;
    }

    /**
     * A null argument becomes an empty list, so later size and get calls have a list to work on.
     * The given list itself is kept rather than a copy, and notifyDataSetChanged rebinds every
     * row.
     */
    public void upDataList(ArrayList<TextBean> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        this.items = data;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The title row gets a holder that binds no data; onBindViewHolder has no branch for it.
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_title, parent, false);
            holder = new TiTleViewHolder(view);
        } else if (viewType == TYPE_TEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project_text, parent, false);
            holder = new TextViewHolder(view);
        } else if (viewType == TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project_image, parent, false);
            holder = new ImageViewHolder(view);
        } else if (viewType == TYPE_TEXT_MAP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project_map, parent, false);
            holder = new MapViewHolder(view);
        } else if (viewType == TYPE_TEXT_COMMEN) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_commen, parent, false);
            holder = new TextViewAdapter.CommenViewHolder(view);
        } else if (viewType == TYPE_TEXT_COMPLETED) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_completed, parent, false);
            holder = new TextViewAdapter.CompletedViewHolder(view);
        } else if (viewType == TYPE_TEXT_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_data, parent, false);
            holder = new TextViewAdapter.DataViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextBean mTextBean = items.get(position);
        // A title or content color of 0 falls back to R.color.c222222; any other value is passed
        // to getColor as a color resource id.
        if (holder instanceof TextViewHolder) {
            Integer titleColor = mTextBean.getTitleColor();
            TextViewHolder mHolder = (TextViewHolder) holder;
            mHolder.mTvTitle.setText(mTextBean.getTitle());
            mHolder.mTvTitle.setTextColor(act.getResources().getColor(titleColor == 0 ? R.color.c222222 : titleColor));
            Integer contentColor = mTextBean.getContentColor();
            mHolder.mTvContent.setText(mTextBean.getContent());
            mHolder.mTvContent.setTextColor(act.getResources().getColor(contentColor == 0 ? R.color.c222222 : contentColor));
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder mHolder = (ImageViewHolder) holder;
            mHolder.mTvTitle.setText(mTextBean.getTitle());
            Integer titleColor = mTextBean.getTitleColor();
            mHolder.mTvTitle.setTextColor(act.getResources().getColor(titleColor == 0 ? R.color.c222222 : titleColor));
            // This row builds a fresh grid adapter on every bind and attaches it. The comment,
            // completed and data rows instead keep one adapter per holder and only pass it a new
            // list.
            ImageFileGridAdapter mAdapter = new ImageFileGridAdapter(act);
            mAdapter.upDataList(mTextBean.getFileBeans());
            mHolder.noScrollGridView.setAdapter(mAdapter);
        } else if (holder instanceof MapViewHolder) {
            MapViewHolder mHolder = (MapViewHolder) holder;
            mHolder.mTvTitle.setText(mTextBean.getTitle());
            mHolder.mTvContent.setText(mTextBean.getContent());
            // The listener is set again on every bind, so a recycled holder always captures the
            // bean of its current position.
            mHolder.mLinear.setOnClickListener(v -> {
                // Location is expected as "longitude,latitude". An empty value or the literal text
                // "null" shows a toast that no location is set and stops there.
                if (mTextBean.getLocation().equals("") || mTextBean.getLocation().equals("null")) {
                    ToastUtils.show("该项目未设置定位，无法查看");
                } else {
                    String longitude = "", latitude = "";
                    try {
                        String[] strings = mTextBean.getLocation().split(",");
                        // A value without a comma, such as "116.40", splits into one part, so both
                        // strings stay empty and the toast below is shown. "116.40,39.91" gives
                        // longitude "116.40" and latitude "39.91".
                        if (strings.length >= 2) {
                            longitude = strings[0];
                            latitude = strings[1];
                        }
                    } catch (Exception ignored) {
                    }
                    if (longitude.equals("") || latitude.equals("")) {
                        ToastUtils.show("该项目未设置定位，无法查看");
                    } else {
                        PermissionsUtil util = new PermissionsUtil(act);
                        // Copies are needed because longitude and latitude are reassigned above,
                        // and the anonymous callback can only capture effectively final locals.
                        String finalLongitude = longitude;
                        String finalLatitude = latitude;
                        // Only onSuccess is overridden, so nothing happens here if the permissions
                        // are refused. On success the map route gets both coordinates, plus the
                        // row content as the address.
                        util.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
                            @Override
                            public void onSuccess() {
                                ARouter.getInstance().build("/saas/baidu/map")
                                        .withString("longitude", finalLongitude)
                                        .withString("latitude", finalLatitude)
                                        .withString("address", mTextBean.getContent())
                                        .navigation();
                            }
                        });
                        util.requestPermissions("定位权限使用说明:", "用于项目地址查看", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }
            });
        } else if (holder instanceof TextViewAdapter.CommenViewHolder) {
            // Info is expected as a JSON object with a "date" string and a "files" array of
            // objects holding url, name, type and an integer size. If parsing fails, the catch
            // leaves date empty and the array null.
            String info = mTextBean.getInfo();
            JSONArray jsonArray = null;
            String date = "";
            ArrayList<FileBean> data = new ArrayList<>();

            try {
                JSONObject obj = new JSONObject(info);
                // If "date" is read but "files" is missing, the date text is still set below, but
                // its container is hidden because the array stays null.
                date = obj.getString("date");
                jsonArray = obj.getJSONArray("files");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The date container is shown only when at least one file entry exists. Entries that
            // lack a key or have a non-integer size are skipped one by one, and the rest are kept.
            if (jsonArray != null && jsonArray.length() > 0) {
                ((CommenViewHolder) holder).lin_commen_date.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        // The integer size becomes a string, for example 2048 becomes "2048", to
                        // match the FileBean constructor.
                        data.add(new FileBean(jsonObject.getString("url"), jsonObject.getString("name"), jsonObject.getString("type"), String.valueOf(jsonObject.getInt("size"))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ((CommenViewHolder) holder).lin_commen_date.setVisibility(View.GONE);
            }

            ((CommenViewHolder) holder).tx_commen_date.setText(date);
            ((CommenViewHolder) holder).imageFileGridAdapter.upDataList(data);
        } else if (holder instanceof TextViewAdapter.CompletedViewHolder) {
            // The same parsing as the comment row, run on this holder's own views and adapter.
            // Failures leave an empty date, a hidden container and an empty grid.
            String info = mTextBean.getInfo();
            JSONArray jsonArray = null;
            String date = "";
            ArrayList<FileBean> data = new ArrayList<>();

            try {
                JSONObject obj = new JSONObject(info);
                date = obj.getString("date");
                jsonArray = obj.getJSONArray("files");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With an empty or missing files array, the container is hidden, and the grid is still
            // given an empty list so it shows no files from an earlier bind of this holder.
            if (jsonArray != null && jsonArray.length() > 0) {
                ((CompletedViewHolder) holder).lin_completed_date.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        data.add(new FileBean(jsonObject.getString("url"), jsonObject.getString("name"), jsonObject.getString("type"), String.valueOf(jsonObject.getInt("size"))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ((CompletedViewHolder) holder).lin_completed_date.setVisibility(View.GONE);
            }

            ((CompletedViewHolder) holder).tx_completed_date.setText(date);
            ((CompletedViewHolder) holder).imageFileGridAdapters.upDataList(data);
        } else if (holder instanceof DataViewHolder) {
            // This row reads a JSONArray already held by the bean rather than parsing a string,
            // and uses the keys "file_url" and "file_size" instead of "url" and "size".
            ArrayList<FileBean> data = new ArrayList<>();
            JSONArray info = mTextBean.getJsonArray();
            Integer titleColor=mTextBean.getTitleColor();

            ((DataViewHolder) holder).tx_details_data.setText(mTextBean.getTitle());
            ((DataViewHolder) holder).tx_details_data.setTextColor(act.getResources().getColor(titleColor == 0 ? R.color.c222222 : titleColor));
            // Entries that fail to parse are dropped without logging, so the grid shows only the
            // valid ones.
            for (int i = 0; i < info.length(); i++) {
                try {
                    JSONObject jsonObject = info.getJSONObject(i);
                    data.add(new FileBean(jsonObject.getString("file_url"), jsonObject.getString("name"),  jsonObject.getString("type"), String.valueOf(jsonObject.getInt("file_size"))));
                } catch (JSONException e) {

                }
            }
            ((DataViewHolder) holder).dataFileGridAdapter.upDataList(data);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned type selects the layout in onCreateViewHolder, so a bean's type decides
        // which holder and bind branch it gets.
        return items.get(position).getType();
    }

    public class TiTleViewHolder extends RecyclerView.ViewHolder {

        public TiTleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle, mTvContent;

        public TextViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_textview_title);
            mTvContent = itemView.findViewById(R.id.adapter_textview_content);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        com.fenlenor.tjej.project.base.NoScrollGridView noScrollGridView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_image_title);
            noScrollGridView = itemView.findViewById(R.id.adapter_image_grid);
            // A transparent selector stops the grid from drawing a highlight when a cell is
            // pressed.
            noScrollGridView.setSelector(new ColorDrawable(0));
        }
    }

    /**
     * The whole linear layout is the click target that starts the location check in
     * onBindViewHolder.
     */
    public class MapViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle, mTvContent;
        LinearLayout mLinear;

        public MapViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_textview_map_title);
            mTvContent = itemView.findViewById(R.id.adapter_textview_map_content);
            mLinear = itemView.findViewById(R.id.adapter_textview_map_linear);
        }
    }

    public class CommenViewHolder extends RecyclerView.ViewHolder {
        TextView tx_commen_date;
        LinearLayout lin_commen_date;
        NoScrollGridView grid_commen_date;
        private ImageFileGridAdapter imageFileGridAdapter;

        public CommenViewHolder(View itemView) {
            super(itemView);
            tx_commen_date = itemView.findViewById(R.id.tx_commen_date);
            lin_commen_date = itemView.findViewById(R.id.lin_commen_date);
            grid_commen_date = itemView.findViewById(R.id.grid_commen_date);
            grid_commen_date.setSelector(new ColorDrawable(0));
            // The adapter is made once per holder and attached to the grid here. onBindViewHolder
            // then hands it each item's file list through upDataList rather than replacing the
            // adapter.
            imageFileGridAdapter = new ImageFileGridAdapter(act);
            imageFileGridAdapter.upDataList(null);
            grid_commen_date.setAdapter(imageFileGridAdapter);
        }
    }

    public class CompletedViewHolder extends RecyclerView.ViewHolder {
        TextView tx_completed_date;
        LinearLayout lin_completed_date;
        NoScrollGridView grid_completed_date;
        private ImageFileGridAdapter imageFileGridAdapters;

        public CompletedViewHolder(View itemView) {
            super(itemView);
            tx_completed_date = itemView.findViewById(R.id.tx_completed_date);
            lin_completed_date = itemView.findViewById(R.id.lin_completed_date);
            grid_completed_date = itemView.findViewById(R.id.grid_completed_date);
            grid_completed_date.setSelector(new ColorDrawable(0));
            // Set up the same way as the comment holder's adapter. Binding later feeds this
            // instance the parsed file list for the completed row.
            imageFileGridAdapters = new ImageFileGridAdapter(act);
            imageFileGridAdapters.upDataList(null);
            grid_completed_date.setAdapter(imageFileGridAdapters);
        }
    }

    public class DataViewHolder extends RecyclerView.ViewHolder {
        TextView tx_details_data;
        NoScrollGridView grid_details_data;
        private ImageFileGridAdapter dataFileGridAdapter;

        public DataViewHolder(View itemView) {
            super(itemView);
            tx_details_data = itemView.findViewById(R.id.tx_details_data);
            grid_details_data = itemView.findViewById(R.id.grid_details_data);
            grid_details_data.setSelector(new ColorDrawable(0));
            // Kept on the holder so each bind only replaces the file list built from the bean's
            // JSON array.
            dataFileGridAdapter = new ImageFileGridAdapter(act);
            dataFileGridAdapter.upDataList(null);
            grid_details_data.setAdapter(dataFileGridAdapter);
        }
    }
}
