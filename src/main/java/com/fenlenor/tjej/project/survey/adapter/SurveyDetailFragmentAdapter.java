/*
 * Shows the read-only answers of one survey as a RecyclerView list with one row per
 * SurveyDetailData entry. The entry's type code picks the row layout: -1 and 0 for plain rows, 9
 * for a text answer, 4 for an image answer and 7 for a spacer. Each bind reads the entry's JSON
 * for name, value_type, value and hint. Text rows reformat value according to value_type, and
 * image rows turn value into FileBean objects shown in a nested grid. Call setOnItemClickListener
 * before rows can be tapped, because the hint icons call the listener directly.
 */
package com.fenlenor.tjej.project.survey.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.adapter.ImageFileGridAdapter;
import com.fenlenor.tjej.project.base.NoScrollGridView;
import com.fenlenor.tjej.project.survey.data.SurveyDetailData;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDetailFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until the first upDataList call, which stores the caller's list itself rather
     * than a copy.
     */
    private ArrayList<SurveyDetailData> items;//数据源
    private Activity act;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onHintClick(int position, String hint);//提示图标单击回调
    }

    public SurveyDetailFragmentAdapter(Activity act) {
        this.act = act;
    }

    public void upDataList(ArrayList<SurveyDetailData> data) {
        items = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each code returned by SurveyDetailData.getType() is paired here with the holder class
        // that onBindViewHolder dispatches on. NoViewHolder rows are not bound and show their
        // layout unchanged.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_no, parent, false);
            return new NoViewHolder(view);
        }

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_title, parent, false);
            return new TitleViewHolder(view);
        }

        if (viewType == 9) {//文本
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_detail_textview, parent, false);
            return new TextViewHolder(view);
        }

        if (viewType == 4) {//图片
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_detail_image, parent, false);
            return new ImageViewHolder(view);
        }

        if (viewType == 7) {//空白行  占位
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_null, parent, false);
            return new OccupyViewHolder(view);
        }


        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        // Every row type reads all four fields, including spacer rows, which use only value_type.
        JSONObject jsonObject = items.get(i).getJsonObject();
        String name = Utils_Json.getStrVal(jsonObject, "name");
        String value_type = Utils_Json.getStrVal(jsonObject, "value_type");
        String value = Utils_Json.getStrVal(jsonObject, "value");
        String hint = Utils_Json.getStrVal(jsonObject, "hint");


        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).mTvTitle.setText(name);
        } else if (holder instanceof TextViewHolder) {

            ((TextViewHolder) holder).mImageHint.setVisibility(hint.isEmpty() ? View.GONE : View.VISIBLE);

            // The ¥ is appended before disposeText, so it counts toward the 5-character wrap. For
            // example, "金额" becomes "金额¥ ：".
            if (value_type.equals("rmb"))
                name += "¥";

            ((TextViewHolder) holder).mTvTitle.setText(disposeText(name));
            // A value of ["A","B"] is displayed as "A,B". A value that is not a JSON array is
            // cleared by the outer catch.
            if (value_type.equals("optionCheckbox")) {//当类型为optionCheckbox时，值解析为JSONArray

                try {
                    JSONArray jsonArray = new JSONArray(value);

                    // Resetting before the loop means the first element gets no leading comma, and
                    // an empty array displays "". If an element fails to read, the elements joined
                    // so far are kept.
                    value = "";
                    try {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            if (value.isEmpty()) {
                                value = jsonArray.getString(index);
                            } else {
                                value += ("," + jsonArray.getString(index));
                            }
                        }
                    } catch (JSONException e) {
                    }
                } catch (JSONException e) {
                    value = "";
                }

            } else if (value_type.equals("map")) {

                // The value holds a JSON object, and only its inner "value" field is shown. For
                // example, {"value":"X"} is displayed as "X".
                try {
                    JSONObject valJson = new JSONObject(value);
                    value = Utils_Json.getStrVal(valJson, "value");

                } catch (JSONException e) {
                    value = "";
                }
            } else if (value.isEmpty() || value.equals("null")) {
                value = "";
            }

            ((TextViewHolder) holder).mTvContent.setText(value);

            ((TextViewHolder) holder).mImageHint.setOnClickListener(v -> mListener.onHintClick(i, hint));

        } else if (holder instanceof ImageViewHolder) {

            ((ImageViewHolder) holder).mTvTitle.setText(disposeText(name));
            ((ImageViewHolder) holder).mImageHint.setVisibility(hint.isEmpty() ? View.GONE : View.VISIBLE);

            // The value is expected to be a JSON array of file objects. Each element is turned
            // back into text and parsed into a FileBean by Gson. If the value is not an array, the
            // list stays empty and the grid is hidden.
            ArrayList<FileBean> mData = new ArrayList<>();

            Gson gson = new Gson();
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(value);
                int jsoLen = jsonArray.length();
                FileBean fb;
                for (int jso = 0; jso < jsoLen; jso++) {
                    Object fileObject = jsonArray.get(jso);
                    fb = gson.fromJson(fileObject.toString(),
                            FileBean.class);
                    mData.add(fb);
                }
            } catch (JSONException e) {
            }

            if (mData.isEmpty()) {
                ((ImageViewHolder) holder).noScrollGridView.setVisibility(View.GONE);
            } else {
                ((ImageViewHolder) holder).noScrollGridView.setVisibility(View.VISIBLE);
                // A new grid adapter is created on every bind, so a recycled holder never shows
                // the previous row's images.
                ImageFileGridAdapter data = new ImageFileGridAdapter(act);
                data.upDataList(mData);
                ((ImageViewHolder) holder).noScrollGridView.setAdapter(data);
            }

            ((ImageViewHolder) holder).mImageHint.setOnClickListener(v -> mListener.onHintClick(i, hint));
        } else if (holder instanceof OccupyViewHolder) {
            ((OccupyViewHolder) holder).mLinear.setBackgroundColor(value_type.equals("blank_row") ? act.getResources().getColor(R.color.cF3F4F6) : act.getResources().getColor(R.color.white));
        }
    }

    //当文字过长换行显示
    private String disposeText(String name) {

        // Labels of 5 characters or fewer only get " ：" appended, so "名称" becomes "名称 ：". Longer
        // labels get a newline after each run of 5 characters: "项目名称很长的" becomes "项目名称很\n长的 ：". A
        // label of exactly 10 characters ends with a newline before the colon.
        if (name.length() <= 5) {
            name += (" ：");
        } else {
            name = name.replaceAll("(.{5})", "$1\n");
            name += (" ：");
        }
        return name;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 before upDataList has been called.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public class NoViewHolder extends RecyclerView.ViewHolder {


        public NoViewHolder(View v) {
            super(v);
        }
    }

    ;

    /**
     * Its background is set at bind time to grey when value_type is "blank_row" and white
     * otherwise. It is set on every bind because holders are reused.
     */
    public class OccupyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mLinear;

        public OccupyViewHolder(View v) {
            super(v);

            mLinear = v.findViewById(R.id.adapter_survey_new_fragment_null_linear);
        }
    }

    ;

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTitle;

        private TitleViewHolder(View v) {
            super(v);

            mTvTitle = v.findViewById(R.id.adapter_survey_new_fragment_title_tv);
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTitle;
        TextView mTvContent;
        ImageView mImageHint;

        private TextViewHolder(View v) {
            super(v);


            mTvTitle = v.findViewById(R.id.adapter_survey_detail_textview_title);
            mTvContent = v.findViewById(R.id.adapter_survey_detail_textview_content);
            mImageHint = v.findViewById(R.id.adapter_survey_detail_textview_hint);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTitle;
        NoScrollGridView noScrollGridView;
        ImageView mImageHint;

        public ImageViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.adapter_survey_detail_image_title);
            noScrollGridView = view.findViewById(R.id.adapter_survey_detail_image_grid);
            mImageHint = view.findViewById(R.id.adapter_survey_detail_image_hint);

            // A fully transparent selector stops tapped grid cells from showing a highlight.
            noScrollGridView.setSelector(new ColorDrawable(0x00000000));
        }
    }
}
