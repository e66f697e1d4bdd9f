/*
 * Binds one Gantt chart row per gantt_chart_bean. Each bean carries a width in dp and a JSON
 * string that onBindViewHolder parses into a name, a planned start and end, a status, a progress
 * fraction and an array of dated entries. The row's spacer before the name, its progress bar and
 * its spacer before the day strip are sized in steps of 60 dp from gap counts between these dates.
 * The dated entries are padded into an unbroken run of days and handed, with the project id from
 * updataList, to a new horizontal new_gantt_chart_adapter_adapter for each row. Rows appear only
 * after updataList is called, because getItemCount reports zero until then.
 */
package com.fenlenor.tjej.project.builder.gantt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.project.builder.gantt.bean.gantt_chart_bean;
import com.fenlenor.tjej.utils.DateUtil;
import com.fenlenor.tjej.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class new_gantt_chart_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;  //普通Item View
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<gantt_chart_bean> items;
    private OnItemClickListener mListener;
    /**
     * Passed unchanged to each row's day-strip adapter, where an empty value makes a click call
     * the listener instead of navigating.
     */
    private String mProject_id = "";

    public new_gantt_chart_adapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list and redraws every row; a null list is stored as an empty one, giving
     * zero rows.
     */
    public void updataList(ArrayList<gantt_chart_bean> items, String project_id) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        mProject_id = project_id;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //进行判断显示类型，来创建返回不同的View
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gantt_chart, parent, false);
            return new ItemViewHolder(view);
        }
        // Not reached while getItemViewType always returns TYPE_ITEM.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            gantt_chart_bean bean = items.get(position);
            int dp = bean.getDp();
            String json = bean.getJson();
            String name = "";
            String start = "";
            String end = "";
            String status = "";
            String job_start = "";
            String job_end = "";
            String real = "";
            //处理期数据
            List<String> list_date = new ArrayList<>();
            Map<String, JSONObject> map = new HashMap<>();
            // A missing key or malformed JSON ends this block silently. Fields read before the
            // failure keep their values, the rest stay empty strings, and list_date keeps only the
            // entries added before the failure.
            try {
                JSONObject object = new JSONObject(json);
                name = object.getString("name");
                start = object.getString("start");
                end = object.getString("end");
                status = object.getString("status");
                real = object.getString("real");
                JSONArray value = object.getJSONArray("value");
                for (int i = 0; i < value.length(); i++) {
                    JSONObject _object = value.getJSONObject(i);
                    String date = _object.getString("date");
                    // The strip's span comes from the first and last array entries, so the array
                    // order decides it; a one-entry array gives equal start and end.
                    if (i == 0) {
                        job_start = date;
                    }
                    if (i == value.length() - 1) {
                        job_end = date;
                    }
                    // Keyed by date, so a repeated date keeps the later entry.
                    map.put(date, _object);
                }
                // Padding runs only when both ends are known, that is, when the array is
                // non-empty; otherwise the day strip gets an empty list.
                if (!(job_start.equals("") || job_end.equals(""))) {
                    List<String> dates = DateUtil.getDates(job_start, job_end, true);
                    for (int i = 0; i < dates.size(); i++) {
                        String date = dates.get(i);
                        JSONObject _object = map.get(date);
                        // Days missing from the array get a placeholder whose status matches none
                        // of the statuses the day-strip adapter labels, so that cell is hidden.
                        // For example, entries for day 1 and day 3 give three cells, and the
                        // middle one is a placeholder.
                        if (_object == null) {
                            _object = new JSONObject();
                            _object.put("date", date);
                            _object.put("status", "隐藏");
                        }
                        list_date.add(_object.toString());
                    }
                }
            } catch (JSONException e) {
            }
            //处理间隔时间数据
            String gap_start = Util.compare_date(start, job_start, false);//开始间隔时间
            ItemViewHolder mViewHolder = (ItemViewHolder) holder;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mViewHolder.mView.getLayoutParams();
            // The row width comes straight from the bean's dp value, independent of the dates.
            layoutParams.width = Util.dp2px(mContext, dp);
            mViewHolder.mView.setLayoutParams(layoutParams);
            int duration1 = Util.getGapCount(start, gap_start);
            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) mViewHolder.mName_view.getLayoutParams();
            // Each gap unit is 60 dp, the same scale used by the bar and the strip spacer.
            layoutParams1.width = Util.dp2px(mContext, duration1 * 60);
            mViewHolder.mName_view.setLayoutParams(layoutParams1);
            // The +1 counts the end day itself: a gap count of 4 between start and end gives 5 ×
            // 60 = 300 dp of bar.
            int duration2 = Util.getGapCount(start, end) + 1;
            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) mViewHolder.mProgressBar.getLayoutParams();
            layoutParams2.width = Util.dp2px(mContext, duration2 * 60);
            mViewHolder.mProgressBar.setLayoutParams(layoutParams2);
            // Any other status, including the empty string left by a parse failure, falls through
            // to gray.
            if (status.equals("delay")) {
                mViewHolder.mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_red));
            } else if (status.equals("normal")) {
                mViewHolder.mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_blue));
            } else if (status.equals("ahead")) {
                mViewHolder.mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_green));
            } else {
                mViewHolder.mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_gray));
            }
            //处理进度数据
            int progress = 0;
            try {
                // real is a fraction, rounded to a percent: 0.456 becomes 46. A non-numeric or
                // empty value leaves progress at 0.
                Double aDouble = Double.valueOf(Double.parseDouble(real));
                progress = (int) Math.round(aDouble * 100);
            } catch (NumberFormatException e) {
            }
            mViewHolder.mProgressBar.setProgress(progress);
            // The label reuses the rounded percent, so the text always matches the bar.
            mViewHolder.mName.setText(name + "(" + progress + "%)");
            int duration3 = Util.getGapCount(job_start, gap_start);
            ViewGroup.MarginLayoutParams layoutParams3 = (ViewGroup.MarginLayoutParams) mViewHolder.mRv_view.getLayoutParams();
            layoutParams3.width = Util.dp2px(mContext, duration3 * 60);
            mViewHolder.mRv_view.setLayoutParams(layoutParams3);
            // A fresh layout manager and adapter are built on every bind, so a recycled nested
            // list never keeps the previous row's days.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            mViewHolder.mRecycler.setLayoutManager(layoutManager);
            new_gantt_chart_adapter_adapter adapter = new new_gantt_chart_adapter_adapter(mContext);
            adapter.updataList(list_date, mProject_id);
            mViewHolder.mRecycler.setAdapter(adapter);
        }
    }

    /**
     * Looks up the row's views once per holder; the plain View fields are only resized in
     * onBindViewHolder, never filled with content.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        RecyclerView mRecycler;
        View mView;
        View mName_view;
        View mRv_view;
        TextView mName;
        ProgressBar mProgressBar;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mRecycler = itemView.findViewById(R.id.adapter_gantt_chart_recyclerview_h);
            mView = itemView.findViewById(R.id.adapter_gantt_chart_view);
            mName_view = itemView.findViewById(R.id.adapter_gantt_chart_name_view);
            mRv_view = itemView.findViewById(R.id.adapter_gantt_chart_rv_view);
            mName = itemView.findViewById(R.id.adapter_gantt_chart_name);
            mProgressBar = itemView.findViewById(R.id.adapter_gantt_chart_progressbar);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String data);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }
}
