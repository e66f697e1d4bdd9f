/*
 * Displays a project's folders and files, each a FileDataItem holding a type string and a JSON
 * record, and manages which files are ticked. Tapping a row sends folder clicks to
 * OnItemClickListener with the folder and project ids, or opens a file preview through
 * PictureVideoFilesLoadingUtil. Tapping the checkbox adds or removes a FileBean in
 * SelectProjectFileDataActivity.selectProjectFileMap, a static map shared with that activity and
 * capped by FileImagePicker.maxLength, then calls onRefresh. Call upDataList before rows are
 * bound.
 */
package com.fenlenor.tjej.imagepicker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.file_loading.PictureVideoFilesLoadingUtil;
import com.fenlenor.tjej.utils.DateUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectProjectFileDataItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity act;
    /**
     * Set only through upDataList; it stays null until the first call, and getItemCount treats
     * that as zero rows.
     */
    private ArrayList<FileDataItem> mItems;//所有数据
    private OnItemClickListener mListener;
    private static final int TYPE_ITEM = 1;//普通Item View
    /**
     * Read once in the constructor and put in front of each item's relative file_url to form the
     * address used to load and preview it.
     */
    private String oss_domain;

    public SelectProjectFileDataItemAdapter(Activity act) {
        this.act = act;
        oss_domain = KvDataUtil.GetOss_domain();
    }

    /**
     * Stores the given list rather than a copy and turns null into an empty list, so binding never
     * indexes a null list after this call; notifyDataSetChanged rebinds every visible row.
     */
    public void upDataList(ArrayList<FileDataItem> newsList) {
        if (newsList == null) newsList = new ArrayList<>();
        this.mItems = newsList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns TYPE_ITEM, so only this branch is reached.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_project_file_data_item, parent, false);
            return new ItemViewHolder(v);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            FileDataItem fileDataItem = mItems.get(position);
            JSONObject json = fileDataItem.getJsonObject();

            String id = Utils_Json.getStrVal(json, "id");
            String name = Utils_Json.getStrVal(json, "name");
            String created_at = Utils_Json.getStrVal(json, "created_at");
            String created_name = Utils_Json.getStrVal(json, "created_name");
            // file_url is the full address used for display and preview, while file_urlNo keeps
            // the stored relative path that the selection key and extension are built from.
            String file_url = oss_domain+Utils_Json.getStrVal(json, "file_url");//路径拼接
            String file_urlNo = Utils_Json.getStrVal(json, "file_url");//不拼接路径
            String file_size = Utils_Json.getStrVal(json, "file_size");
            String project_id = Utils_Json.getStrVal(json, "project_id");

            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // INVISIBLE hides the checkbox on folder rows but keeps its space in the row.
            itemHolder.mImageMore.setVisibility(fileDataItem.getType().equals("文件夹")?View.INVISIBLE:View.VISIBLE);
            itemHolder.mTvName.setText(name);
            if (fileDataItem.getType().equals("文件夹")) {
                // Folder rows show creation time and creator, and file rows add the converted size
                // between them.
                itemHolder.mTvContent.setText(DateUtil.DeleteSeconds(created_at) + "    " + created_name);
                itemHolder.mImage.setImageResource(R.mipmap.image_folder);//文件夹

            } else if(fileDataItem.getType().equals("文件")){
                itemHolder.mTvContent.setText(DateUtil.DeleteSeconds(created_at) + "    " + Util.ConvertFileSize(file_size) + "    " + created_name);
                //选择图标判断
                itemHolder.mImageMore.setImageResource(SelectProjectFileDataActivity.selectProjectFileMap.get(file_urlNo+id)==null?R.mipmap.select_off:R.mipmap.checkbox_checked_true);

                // Checks run in order and the first match wins: images load a thumbnail with
                // resize parameters asking for 100x100, MP4 files load directly, known document
                // types get fixed icons, and anything else falls back to image_no.
                if (Util.Image(file_url)) {
                    Glide.with(act)
                            .load(file_url + "?x-oss-process=image/resize,m_fixed,h_100,w_100")
                            .into(itemHolder.mImage);
                } else if (Util.MP4(file_url)) {
                    Glide.with(act)
                            .load(file_url)
                            .into(itemHolder.mImage);

                } else if (Util.Ppt(file_url)) {
                    itemHolder.mImage.setImageResource(R.mipmap.image_p);
                } else if (Util.Excel(file_url)) {
                    itemHolder.mImage.setImageResource(R.mipmap.image_x);
                } else if (Util.Doc(file_url)) {
                    itemHolder.mImage.setImageResource(R.mipmap.image_w);
                } else if (Util.Zip(file_url)) {
                    itemHolder.mImage.setImageResource(R.mipmap.image_z);
                } else if (Util.Pdf(file_url)) {
                    itemHolder.mImage.setImageResource(R.mipmap.image_pdf);
                } else if (Util.Dwg(file_url)) {
                    itemHolder.mImage.setImageResource(R.mipmap.image_d);
                } else {
                    itemHolder.mImage.setImageResource(R.mipmap.image_no);
                }
            }

            //条目点击
            holder.itemView.setOnClickListener(v -> {
                // Folder clicks go to the listener so the host can open the next level, while file
                // clicks are previewed right here.
                if (fileDataItem.getType().equals("文件夹")) {//文件夹进入下一层
                    mListener.onItemClickFolder(position,id,project_id);
                } else if(fileDataItem.getType().equals("文件")){
                    if (Util.Image(file_url)) {//图片
                        ArrayList<FileBean> fileBeanList=new ArrayList<>();
                        // A one-element list with start index 0 opens only this image, and its
                        // type is passed as "png" whatever the real extension is.
                        fileBeanList.add(new FileBean(file_url, name, "png", file_size));
                        PictureVideoFilesLoadingUtil.ImageLoading(act,fileBeanList,0);
                    } else if (Util.MP4(file_url)) {//视频
                        PictureVideoFilesLoadingUtil.VideoLoading(act,file_url,name);
                    } else{
                        PictureVideoFilesLoadingUtil.FileLoading(act,file_url,name);
                    }
                }
            });


            //选择点击
            itemHolder.mImageMore.setOnClickListener(v -> {
                // If the key is absent this tap selects the file, and if it is present the tap
                // deselects it.
                if(SelectProjectFileDataActivity.selectProjectFileMap.get(file_urlNo+id)==null){//添加
                    // A maxLength of -1 turns off the cap; otherwise a new selection is refused
                    // once the map holds maxLength entries, so with maxLength 3 and three files
                    // ticked a fourth tap only shows a toast.
                    if(FileImagePicker.maxLength != -1) {
                        if(FileImagePicker.maxLength <= SelectProjectFileDataActivity.selectProjectFileMap.size()){
                            ToastUtils.show("最多选择"+SelectProjectFileDataActivity.selectProjectFileMap.size()+"个文件");
                            return;
                        }
                    }
                    // The extension is the text after the last '.', so "docs/plan.pdf" gives
                    // "pdf"; with no dot lastIndexOf returns -1 and the whole path is used.
                    String names=file_urlNo.substring(file_urlNo.lastIndexOf(".") + 1);
                    SelectProjectFileDataActivity.selectProjectFileMap.put(file_urlNo+id,new FileBean(file_url, name, names, file_size));
                    ((ItemViewHolder) holder).mImageMore.setImageResource(R.mipmap.checkbox_checked_true);//勾选
                }else{//移除
                    SelectProjectFileDataActivity.selectProjectFileMap.remove(file_urlNo+id);
                    ((ItemViewHolder) holder).mImageMore.setImageResource(R.mipmap.select_off);//未勾选
                }
                //更新刷新
                mListener.onRefresh(position);
            });

        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * Pairs a type string, which onBindViewHolder compares against the folder and file values,
     * with the raw JSON record whose fields are read at bind time.
     */
    public static class FileDataItem {
        String type;//item类型
        JSONObject jsonObject;//实体类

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
    //ItemView
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;//图标
        TextView mTvName;//名称
        TextView mTvContent;//内容
        ImageView mImageMore;//更多
        public ItemViewHolder(View view) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.adapter_project_file_data_item_image);
            mTvName = (TextView) view.findViewById(R.id.adapter_project_file_data_item_name);
            mTvContent = (TextView) view.findViewById(R.id.adapter_project_file_data_item_content);
            mImageMore = (ImageView) view.findViewById(R.id.adapter_project_file_data_item_image_more);

        }
    }


    //接口回调
    public interface OnItemClickListener {
        void onItemClickFolder(int position,String id,String projectId);//文件夹跳转
        void onRefresh(int position);//更新选择
    }
}
