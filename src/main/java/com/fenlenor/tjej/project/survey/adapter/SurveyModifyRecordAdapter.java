/*
 * Shows a list of field-change records, each a JSON object held in a SurveyModifyData whose own
 * type picks a text row, an image row or an empty bottom spacer. upDataList swaps in the list and
 * redraws it. onBindViewHolder reads the record's fields and passes the before and after content
 * through getContentValue to get display strings. For image rows it then parses those strings into
 * FileBean lists with getFileList, and the result decides the upload, delete or modify layout.
 * Parse errors are caught and dropped, so a malformed record renders with empty values instead of
 * throwing.
 */
package com.fenlenor.tjej.project.survey.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.adapter.ImageFileGridAdapter;
import com.fenlenor.tjej.project.base.NoScrollGridView;
import com.fenlenor.tjej.project.survey.data.SurveyModifyData;
import com.fenlenor.tjej.utils.DateUtil;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyModifyRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity act;
    /**
     * These three values must match what SurveyModifyData.getType returns, because getItemViewType
     * passes that value through unchanged.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_OCCUPY = 0;
    private ArrayList<SurveyModifyData> items;

    public SurveyModifyRecordAdapter(Activity act) {
        this.act = act;
    }

    /**
     * A null list is replaced by an empty one so that getItemCount and binding never see null. The
     * caller's list is stored by reference, not copied.
     */
    public void upDataList(ArrayList<SurveyModifyData> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the record's own getType value, handed over by getItemViewType.
        if (viewType == TYPE_TEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_modify_record_text, parent, false);
            return new TextViewHolder(view);
        } else if (viewType == TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_modify_record_image, parent, false);
            return new ImageViewHolder(view);
        } else if (viewType == TYPE_OCCUPY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bottom_occupy, parent, false);
            return new OccupyViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every field is read before the holder is checked, so this parsing also runs for spacer
        // rows, where the values go unused.
        JSONObject jsonObject = items.get(position).getJsonObject();
        //字段名称
        String field_name = Utils_Json.getStrVal(jsonObject, "field_name");
        String field_value_type = Utils_Json.getStrVal(jsonObject, "field_value_type");
        String before_content = Utils_Json.getStrVal(jsonObject, "before_content");
        String after_content = Utils_Json.getStrVal(jsonObject, "after_content");
        //修改说明
        String reason = Utils_Json.getStrVal(jsonObject, "reason");
        //页签名称
        String tab_name = Utils_Json.getStrVal(jsonObject, "tab_name");
        //修改时间
        String created_at = Utils_Json.getStrVal(jsonObject, "created_at");
        //修改人员
        String nickname = "";
        // org.json's getJSONObject throws JSONException when "creator" is missing or is not an
        // object; nickname then stays empty.
        try {
            nickname = Utils_Json.getStrVal(jsonObject.getJSONObject("creator"), "nickname");
        } catch (JSONException e) {
        }
        // Both sides are converted with the same field_value_type. For image rows the returned
        // string is expected to be a JSON array text that getFileList can parse.
        String before_value = getContentValue(before_content, field_value_type);
        String after_value = getContentValue(after_content, field_value_type);
        if (holder instanceof TextViewHolder) {
            // Example: field_name "area", before "10", after "12" gives area“10” 改成 “12”.
            String title = field_name + "“" + before_value + "” 改成 “" + after_value + "”";
            ((TextViewHolder) holder).mTvTitle.setText(title);
            // Rows are recycled, so the reason block must be shown or hidden on every bind;
            // otherwise an earlier record's reason could remain visible.
            if (reason.isEmpty()) {
                ((TextViewHolder) holder).mLinearContent.setVisibility(View.GONE);
            } else {
                ((TextViewHolder) holder).mLinearContent.setVisibility(View.VISIBLE);
                ((TextViewHolder) holder).mTvContent.setText(reason);
            }
            ((TextViewHolder) holder).mTvTag.setText("页签名称：" + tab_name);
            ((TextViewHolder) holder).mTvPerson.setText("修改人：" + nickname);
            ((TextViewHolder) holder).mTvTime.setText("修改时间：" + DateUtil.DeleteSeconds(created_at));
        } else if (holder instanceof ImageViewHolder) {
            // Text that is not a JSON array yields an empty list, which counts as "no images" in
            // the checks below.
            ArrayList<FileBean> beforeList = getFileList(before_value);
            ArrayList<FileBean> afterList = getFileList(after_value);
            String title = "";
            int type = 0;
            // Upload (1) means there were no images before and there are some now. Delete (2)
            // means nothing is left after; this also covers both sides being empty. Modify (3)
            // means both sides are non-empty. For example, before "[]" and after "[{...}]" gives
            // upload.
            if (beforeList.isEmpty() && !afterList.isEmpty()) {
                type = 1;
                title = "上传【" + field_name + "】";
            } else if (afterList.isEmpty()) {
                type = 2;
                title = "删除【" + field_name + "】";
                ((ImageViewHolder) holder).mLinearBefore.setVisibility(View.GONE);
                ((ImageViewHolder) holder).mLinearAfter.setVisibility(View.GONE);
            } else {
                type = 3;
                title = "修改【" + field_name + "】";
            }
            // A fresh ImageFileGridAdapter is built on each bind, so a recycled grid never keeps
            // the previous record's files.
            if (type == 3 || type == 1) {
                // An upload has no earlier images, so the before block is hidden and only the
                // after grid is filled.
                if (type == 3) {
                    ((ImageViewHolder) holder).mLinearBefore.setVisibility(View.VISIBLE);
                    ImageFileGridAdapter mImageAdapter = new ImageFileGridAdapter(act);
                    mImageAdapter.upDataList(beforeList);
                    ((ImageViewHolder) holder).mLinearBeforeGrid.setAdapter(mImageAdapter);
                } else {
                    ((ImageViewHolder) holder).mLinearBefore.setVisibility(View.GONE);
                }
                ((ImageViewHolder) holder).mLinearAfter.setVisibility(View.VISIBLE);
                ImageFileGridAdapter mImageAdapter = new ImageFileGridAdapter(act);
                mImageAdapter.upDataList(afterList);
                ((ImageViewHolder) holder).mLinearAfterGrid.setAdapter(mImageAdapter);
            }
            ((ImageViewHolder) holder).mTvTitle.setText(title);
            // The same recycling rule as in text rows applies: visibility is set explicitly both
            // ways.
            if (reason.isEmpty()) {
                ((ImageViewHolder) holder).mLinearContent.setVisibility(View.GONE);
            } else {
                ((ImageViewHolder) holder).mLinearContent.setVisibility(View.VISIBLE);
                ((ImageViewHolder) holder).mTvContent.setText(reason);
            }
            ((ImageViewHolder) holder).mTvTag.setText("页签名称：" + tab_name);
            ((ImageViewHolder) holder).mTvPerson.setText("修改人：" + nickname);
            ((ImageViewHolder) holder).mTvTime.setText("修改时间：" + DateUtil.DeleteSeconds(created_at));
        }
    }

    //获取附件
    private ArrayList<FileBean> getFileList(String str_value) {
        // Each array element is turned back into text and mapped by Gson into a FileBean. Elements
        // that Gson rejects, or that map to null, are skipped and do not stop the loop. If the
        // whole string is not a JSON array, the list stays empty.
        ArrayList<FileBean> newList = new ArrayList<>();
        Gson gson = new Gson();
        try {
            JSONArray array = new JSONArray(str_value);
            for (int i = 0; i < array.length(); i++) {
                FileBean bean = null;
                try {
                    bean = gson.fromJson(array.get(i).toString(), FileBean.class);
                } catch (JsonSyntaxException e) {
                }
                if (bean != null) {
                    newList.add(bean);
                }
            }
        } catch (JSONException e) {
        }
        return newList;
    }

    //转换字符串
    private String getContentValue(String str, String field_value_type) {
        // str must be a JSON object whose "value" holds the content. For "map" that value is
        // itself a JSON object text, and its inner "value" is returned. Other types, except
        // "optionCheckbox", return "value" directly. For "optionCheckbox" it is a JSON array text
        // joined with commas: {"value":"[\"A\",\"B\"]"} gives "A,B".
        String opts = "";
        try {
            JSONObject jsonObject = new JSONObject(str);
            String content = Utils_Json.getStrVal(jsonObject, "value");
            if (!field_value_type.equals("optionCheckbox")) {
                if (field_value_type.equals("map")) {
                    content = Utils_Json.getStrVal(new JSONObject(content), "value");
                }
                return content;
            }
            // This line is reached only for "optionCheckbox". If the array fails to parse, the
            // method falls through and returns the empty opts.
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (opts.isEmpty()) {
                    opts = jsonArray.getString(i);
                } else {
                    opts = opts + "," + jsonArray.getString(i);
                }
            }
        } catch (JSONException e) {
        }
        // If an exception hits partway through the loop, opts holds only the items joined so far.
        return opts;
    }

    @Override
    public int getItemCount() {
        // Before the first upDataList, items is null and the list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value is used unchanged as the view type, so it must be TYPE_TEXT, TYPE_IMAGE or
        // TYPE_OCCUPY.
        return items.get(position).getType();
    }

    /**
     * Caches the text-row views once per holder, so binding does not repeat findViewById.
     */
    private class TextViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        LinearLayout mLinearContent;
        TextView mTvContent;
        TextView mTvTag;
        TextView mTvPerson;
        TextView mTvTime;

        private TextViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_survey_modify_record_text_title);
            mLinearContent = itemView.findViewById(R.id.adapter_survey_modify_record_text_content_linear);
            mTvContent = itemView.findViewById(R.id.adapter_survey_modify_record_text_content);
            mTvTag = itemView.findViewById(R.id.adapter_survey_modify_record_text_tag);
            mTvPerson = itemView.findViewById(R.id.adapter_survey_modify_record_text_person);
            mTvTime = itemView.findViewById(R.id.adapter_survey_modify_record_text_time);
        }
    }

    /**
     * Holds the title, the before and after image grids with their containers, and the same
     * reason, tab, person and time views as text rows.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        LinearLayout mLinearBefore;
        NoScrollGridView mLinearBeforeGrid;
        LinearLayout mLinearAfter;
        NoScrollGridView mLinearAfterGrid;
        LinearLayout mLinearContent;
        TextView mTvContent;
        TextView mTvTag;
        TextView mTvPerson;
        TextView mTvTime;

        public ImageViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.adapter_survey_modify_record_image_title);
            mLinearBefore = view.findViewById(R.id.adapter_survey_modify_record_image_before);
            mLinearBeforeGrid = view.findViewById(R.id.adapter_survey_modify_record_image_before_grid);
            mLinearAfter = view.findViewById(R.id.adapter_survey_modify_record_image_after);
            mLinearAfterGrid = view.findViewById(R.id.adapter_survey_modify_record_image_after_grid);
            mLinearContent = view.findViewById(R.id.adapter_survey_modify_record_image_content_linear);
            mTvContent = view.findViewById(R.id.adapter_survey_modify_record_image_content);
            mTvTag = view.findViewById(R.id.adapter_survey_modify_record_image_tag);
            mTvPerson = view.findViewById(R.id.adapter_survey_modify_record_image_person);
            mTvTime = view.findViewById(R.id.adapter_survey_modify_record_image_time);
            // A transparent selector removes the grid's default press highlight on image cells.
            mLinearBeforeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mLinearAfterGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * An empty spacer row; onBindViewHolder sets nothing on it.
     */
    public class OccupyViewHolder extends RecyclerView.ViewHolder {
        public OccupyViewHolder(View view) {
            super(view);
        }
    }
}
