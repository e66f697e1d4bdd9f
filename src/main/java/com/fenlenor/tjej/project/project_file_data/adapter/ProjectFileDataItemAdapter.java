/*
 * Renders a project's folders and files as rows and handles taps on them and each row's
 * more-actions menu. The host calls upDataList with the item list, a project id and a permission
 * value. That call rebuilds the shared menu options from two permission checks and rebinds the
 * list. Binding reads each row's fields from its JSONObject, prefixes the file URL with the
 * storage domain read once in the constructor, and picks an icon or thumbnail by file kind. A tap
 * opens a folder through the listener or previews a file. The menu either deletes the item through
 * the API and drops it locally, or opens a rename dialog and then calls the listener's refresh.
 */
package com.fenlenor.tjej.project.project_file_data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.file_loading.PictureVideoFilesLoadingUtil;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.dialog.OperateSingleChoiceDialog;
import com.fenlenor.tjej.project.project_file_data.dialog.renameDialog;
import com.fenlenor.tjej.utils.DateUtil;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class ProjectFileDataItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type the adapter produces; getItemViewType always returns it, so the null
     * return in onCreateViewHolder is not reached.
     */
    private static final int TYPE_ITEM = 1;

    private Activity act;
    private ArrayList<FileDataItem> mItems;
    private String projectId;
    /**
     * Domain prefix read once in the constructor and put in front of each item's relative file_url
     * during binding.
     */
    private String oss_domain;

    private OnItemClickListener mListener;

    public ProjectFileDataItemAdapter(Activity act) {
        this.act = act;
        oss_domain = KvDataUtil.GetOss_domain();
    }

    /**
     * Must run before rows are bound, because it fills moreList, which every row's menu reads. The
     * options keep the order rename, delete, cancel. Cancel is always added, so a user who passes
     * neither check gets a one-entry list, and binding treats that as no actions.
     */
    public void upDataList(ArrayList<FileDataItem> mList, String mProject_id, long auth_path) {
        moreList.clear();
        if (UserAuthUtils.CheckAuth("202", auth_path))
            moreList.add("重命名");
        if (UserAuthUtils.CheckAuth("203", auth_path))
            moreList.add("删除");
        moreList.add("取消");

        // A null list becomes an empty one; otherwise the caller's own list is kept, so the
        // removal after a delete also changes the caller's list.
        mItems = mList == null ? new ArrayList<FileDataItem>() : mList;
        projectId = mProject_id;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_project_file_data_item, parent, false);
                return new ItemViewHolder(view);
            }
            default:
        }
        return null;
    }

    /**
     * Shared by all rows and rebuilt on each upDataList call; every menu dialog receives this same
     * instance.
     */
    private ArrayList<String> moreList = new ArrayList<>();

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final FileDataItem fileDataItem = mItems.get(position);
            JSONObject jsonObject = fileDataItem.getJsonObject();

            final String id = Utils_Json.getStrVal(jsonObject, "id");
            final String name = Utils_Json.getStrVal(jsonObject, "name");
            String created_at = Utils_Json.getStrVal(jsonObject, "created_at");
            String created_name = Utils_Json.getStrVal(jsonObject, "created_name");
            // From here on file_url is absolute, and the previews, Glide loads and extension
            // checks below all use the prefixed form.
            final String file_url = oss_domain + Utils_Json.getStrVal(jsonObject, "file_url");
            String file_size = Utils_Json.getStrVal(jsonObject, "file_size");
            final String project_id = Utils_Json.getStrVal(jsonObject, "project_id");

            // Items with an empty or "0" project_id never show the more icon, whatever the
            // permissions; for other items it is hidden only when moreList holds just the cancel
            // entry.
            if (project_id.equals("") || project_id.equals("0")) {
                ((ItemViewHolder) holder).mImageMore.setVisibility(View.INVISIBLE);
            } else {
                ((ItemViewHolder) holder).mImageMore.setVisibility(moreList.size() == 1 ? View.INVISIBLE : View.VISIBLE);
            }

            ((ItemViewHolder) holder).mTvName.setText(name);

            // Only the folder and file type strings are handled. A folder row shows the creation
            // time trimmed by DeleteSeconds and the creator; a file row also shows the converted
            // size.
            if (fileDataItem.getType().equals("文件夹")) {
                ((ItemViewHolder) holder).mTvContent.setText(DateUtil.DeleteSeconds(created_at) + "    " + created_name);
                ((ItemViewHolder) holder).mImage.setImageResource(R.mipmap.image_folder);
            } else if (fileDataItem.getType().equals("文件")) {
                ((ItemViewHolder) holder).mTvContent.setText(DateUtil.DeleteSeconds(created_at) + "    " + Util.ConvertFileSize(file_size) + "    " + created_name);
                // Rows are recycled, so any Glide request started for the view's previous item is
                // cleared first; otherwise a late load could overwrite the icon set below.
                Glide.with(act).clear(((ItemViewHolder) holder).mImage);
                // The checks run in this order and the first match wins; a URL that matches none
                // gets the generic image_no icon.
                if (Util.Image(file_url)) {  //图片
                    // For images the query string asks the storage for a fixed 100 by 100 resize,
                    // so the list loads a small thumbnail instead of the full image.
                    Glide.with(act).load(file_url + "?x-oss-process=image/resize,m_fixed,h_100,w_100").into(((ItemViewHolder) holder).mImage);
                } else if (Util.MP4(file_url)) {  //视频
                    // Videos pass the plain URL to Glide, with no resize parameters.
                    Glide.with(act).load(file_url).into(((ItemViewHolder) holder).mImage);
                } else if (Util.Ppt(file_url)) {  //ppt
                    ((ItemViewHolder) holder).mImage.setImageResource(R.mipmap.image_p);
                } else if (Util.Excel(file_url)) {  //Excel
                    ((ItemViewHolder) holder).mImage.setImageResource(R.mipmap.image_x);
                } else if (Util.Doc(file_url)) {  //Word
                    ((ItemViewHolder) holder).mImage.setImageResource(R.mipmap.image_w);
                } else if (Util.Zip(file_url)) {  //压缩文件
                    ((ItemViewHolder) holder).mImage.setImageResource(R.mipmap.image_z);
                } else if (Util.Pdf(file_url)) {  //Pdf
                    ((ItemViewHolder) holder).mImage.setImageResource(R.mipmap.image_pdf);
                } else if (Util.Dwg(file_url)) {  //Dwg
                    ((ItemViewHolder) holder).mImage.setImageResource(R.mipmap.image_d);
                } else {
                    ((ItemViewHolder) holder).mImage.setImageResource(R.mipmap.image_no);
                }
            }

            // The click handlers capture position, id and URL when the row is bound, so they act
            // on the values from the last binding.
            holder.itemView.setOnClickListener(view -> {
                if (fileDataItem.getType().equals("文件夹")) {  //文件夹
                    // Folders are not opened here; the listener gets the position, the folder id
                    // and the item's own project_id.
                    mListener.onItemClickFolder(position, id, project_id);
                } else if (fileDataItem.getType().equals("文件")) {  //文件
                    if (Util.Image(file_url)) {  //图片
                        ArrayList<FileBean> imgList = new ArrayList<>();
                        // The single image is wrapped in a one-element list and opened at index 0;
                        // the type label is always "png", whatever the real extension is.
                        FileBean fileBean = new FileBean(file_url, name, "png", file_size);
                        imgList.add(fileBean);
                        PictureVideoFilesLoadingUtil.ImageLoading(act, imgList, 0);
                    } else if (Util.MP4(file_url)) {  //视频
                        PictureVideoFilesLoadingUtil.VideoLoading(act, file_url, name);
                    } else {
                        // Every other file kind, including documents and archives, goes to the
                        // generic file loader.
                        PictureVideoFilesLoadingUtil.FileLoading(act, file_url, name);
                    }
                }
            });

            ((ItemViewHolder) holder).mImageMore.setOnClickListener(view -> {
                // The dialog lists moreList as it stood after the last upDataList call; the chosen
                // entry's text arrives in onDismissClick.
                OperateSingleChoiceDialog dialog = new OperateSingleChoiceDialog(act, "更多操作", moreList);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                dialog.setOnDismissClickListener(new OperateSingleChoiceDialog.OnDismissClickListener() {
                    @Override
                    public void onDismissClick(String string) {


                        // The choice is matched by its display text, so these literals must stay
                        // identical to the ones added in upDataList; the cancel entry matches
                        // neither branch and does nothing.
                        if (string.equals("删除")) {
                            new DialogUtil(act).builder()
                                    .setGone()
                                    .setTitle(fileDataItem.getType().equals("文件") ? "是否删除当前文件？" : "是否删除当前文件夹？")
                                    .setCancelable(false)
                                    .setNegativeButton("确定删除", R.color.blue_3171F2, false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The request body holds one key that names the item
                                            // kind, and its value is a JSON array of ids; for a
                                            // file with id 42 it becomes material_id = ["42"].
                                            Map<String, String> body = new HashMap<>();
                                            ArrayList<String> ids = new ArrayList<>();
                                            ids.add(id);
                                            Gson gson = new Gson();
                                            if (fileDataItem.getType().equals("文件")) {
                                                body.put("material_id", gson.toJson(ids));
                                            } else if (fileDataItem.getType().equals("文件夹")) {
                                                body.put("folder_id", gson.toJson(ids));
                                            }
                                            // The delete is sent for the item's own project_id,
                                            // not for the adapter's projectId field.
                                            ApiManager.getInstance().create(ApiService.class)
                                                    .postProjectMaterialBatchDelete(project_id, body)
                                                    .enqueue(new MyCallback<ResponseBody>(act) {
                                                        @Override
                                                        public void onSuccessful(Call<ResponseBody> call, String message) {
                                                            ToastUtils.show("操作成功");
                                                            // Removes the bound item itself, not a position. The
                                                            // full notifyDataSetChanged rebinds every row, so
                                                            // later rows pick up their shifted positions in
                                                            // their click handlers.
                                                            mItems.remove(fileDataItem);
                                                            notifyDataSetChanged();
                                                        }

                                                        @Override
                                                        public void onError(int code, String message, String result) {
                                                            // A failure only shows the server message and leaves
                                                            // the list unchanged.
                                                            ToastUtils.show(message);
                                                        }
                                                    });
                                        }
                                    })
                                    .setPositiveButton("取消", R.color.blue_3171F2, true, null)
                                    .show();
                        } else if (string.equals("重命名")) {
                            String title;
                            if (fileDataItem.getType().equals("文件")) {
                                title = "重命名文件";
                            } else {
                                title = "重命名文件夹";
                            }

                            // Takes the text after the last dot, so ".../plan.v2.dwg" gives "dwg".
                            // With no dot, lastIndexOf returns -1 and the whole URL is taken.
                            String fileType = file_url.substring(file_url.lastIndexOf(".") + 1);

                            // Unlike delete, rename uses the projectId passed to upDataList rather
                            // than the item's project_id.
                            renameDialog dialog1 = new renameDialog(act, title, id, projectId, fileType);
                            dialog1.setCancelable(false);
                            dialog1.setCanceledOnTouchOutside(false);
                            dialog1.show();
                            Util.setDialogWindow(act, dialog1, 0.8);

                            dialog1.setOnDismissClickListener(new renameDialog.OnDismissClickListener() {
                                @Override
                                public void onDismissClick(String s) {
                                    // The row is not updated here after a rename; that is left to
                                    // the listener's onRefresh, which receives the position
                                    // captured at bind time.
                                    mListener.onRefresh(position);
                                }
                            });
                        }
                    }
                });
                Util.setDialogWindowBottom(act, dialog, -1);
            });

        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until upDataList has supplied a list.
        return (mItems == null) ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mTvName;
        TextView mTvContent;
        ImageView mImageMore;

        /**
         * Looks up the four child views once per inflated row, so binding does no view lookups.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.adapter_project_file_data_item_image);
            mTvName = (TextView) itemView.findViewById(R.id.adapter_project_file_data_item_name);
            mTvContent = (TextView) itemView.findViewById(R.id.adapter_project_file_data_item_content);
            mImageMore = (ImageView) itemView.findViewById(R.id.adapter_project_file_data_item_image_more);
        }
    }

    /**
     * Callbacks that the host registers through setOnItemClickListener. Both are called without a
     * null check, so a listener must be set before rows can be tapped or renamed.
     */
    public interface OnItemClickListener {
        void onItemClickFolder(int position, String folderId, String project_id);

        void onRefresh(int position);
    }

    /**
     * Pairs a kind string with the raw server JSON for one row. The kind decides the rendering,
     * the tap behaviour and the delete request key, so it must exactly equal the folder or file
     * string tested above.
     */
    public static class FileDataItem {

        /**
         * 类型：文件夹、文件
         */
        String type;
        JSONObject jsonObject;

        public FileDataItem(String type, JSONObject jsonObject) {
            this.type = type;
            this.jsonObject = jsonObject;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }
    }

}
