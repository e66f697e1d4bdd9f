/*
 * Renders a diary detail screen from a flat list of DiaryDetailsBean rows, each carrying a numeric
 * type, a tag and a content string that is usually JSON. getItemViewType returns each row's own
 * type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder switches
 * on the holder class to parse the content and fill the views. Section rows pick a label/value
 * layout by tag and hand TextBean lists to a nested TextFileViewAdapter. Item rows draw planned
 * and actual progress bars scaled from a measured width cached through KvDataUtil. Comment rows
 * nest another instance of this adapter for replies and route reply and delete clicks up to one
 * OnCommentListener.
 */
package com.fenlenor.tjej.project.builder.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.adapter.ImageFileGridAdapter;
import com.fenlenor.tjej.project.adapter.TextBean;
import com.fenlenor.tjej.project.adapter.TextFileViewAdapter;
import com.fenlenor.tjej.project.base.NoScrollGridView;
import com.fenlenor.tjej.utils.DateUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single adapter class serves both the top-level detail list and every nested reply list, so any
 * change to binding logic affects comments at every depth.
 */
public class BuilderDiaryDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives reply and delete clicks from comment rows; nested reply adapters forward into this
     * field, so the host's one listener sees clicks from all depths.
     */
    private OnCommentListener mListener;

    /**
     * onComment gets the clicked comment's id, its ancestor_id and its author name;
     * onCommentDelete gets the clicked comment's id.
     */
    public interface OnCommentListener {
        void onComment(String id,String ancestor_id,String user_name);
        void onCommentDelete(String comment_id);
    }

    public void setOnCommentListener(OnCommentListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Used to inflate nested adapters, build layout managers, resolve colors and convert dp to
     * pixels.
     */
    private Activity act;
    /**
     * Compared with each comment row's getCreated_uid() to decide whether the delete control is
     * shown.
     */
    private String enterprise_user_id;
    /**
     * Each bean's getType() must be one of the TYPE_ values below, because getItemViewType returns
     * it unchanged.
     */
    private ArrayList<DiaryDetailsBean> items;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_LIST = 2;
    private static final int TYPE_ITEM = 3;
    private static final int TYPE_SHUT = 4;
    private static final int TYPE_NO = 5;
    /**
     * The same value is written literally as 6 when child comment rows are built in
     * onBindViewHolder.
     */
    private static final int TYPE_COMMENT = 6;
    /**
     * Pixel width of the progress track; 0 means no width has been measured or cached yet, which
     * triggers a post-layout measurement in onBindViewHolder.
     */
    private int view_width;


    /**
     * Reads the cached track width and the current user id once per adapter instance; nested
     * adapters created for comment holders read them again at their own construction.
     */
    public BuilderDiaryDetailsAdapter(Activity act){
        this.act = act;
        this.view_width = KvDataUtil.GetBuilderProgressWidth();
        this.enterprise_user_id = KvDataUtil.GetEnterprise_user_id();
    }

    /**
     * A null list is swapped for an empty one so onBindViewHolder and getItemViewType never index
     * into null; every row is then redrawn.
     */
    public void upDataList(ArrayList<DiaryDetailsBean> items) {
        this.items = items == null ? new ArrayList() : items;
        notifyDataSetChanged();
    }

    /**
     * The holder class created here is what onBindViewHolder later tests with instanceof, so each
     * view type and holder class must stay paired one to one.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_title, parent, false);
            return new TitleViewHolder(view);
        }else  if (viewType == TYPE_LIST) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_recycler, parent, false);
            return new ListViewHolder(view);
        }else  if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_builder_diary_details_item, parent, false);
            return new ItemViewHolder(view);
        }else  if (viewType == TYPE_SHUT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_builder_diary_details_shut, parent, false);
            return new ShutViewHolder(view);
        }else  if (viewType == TYPE_NO) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_builder_diary_details_no, parent, false);
            return new NoViewHolder(view);
        }else  if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_builder_diary_details_comment, parent, false);
            return new COMMENTViewHolder(view);
        }
        return null;
    }

    /**
     * Every JSON parse below swallows JSONException, so a malformed or empty content string binds
     * the row with the empty-string defaults instead of failing.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        DiaryDetailsBean mDetails = items.get(position);

        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).mTvTitle.setText(mDetails.getContent());

        }else if (holder instanceof ListViewHolder){
            // A fresh list is built on every bind and chosen by exact tag match; a tag matching
            // none of the branches hands an empty list to the nested adapter.
            ArrayList<TextBean> beans = new ArrayList();

            if (mDetails.getTag().equals("确认信息")) {

                String result = "",updated_name = "",updated_at = "";
                // If parsing fails, all three values stay empty and the three rows are still added
                // with blank values.
                try {
                    JSONObject o = new JSONObject(mDetails.getContent());
                    result = Utils_Json.getStrVal(o,"result");
                    updated_name = Utils_Json.getStrVal(o,"updated_name");
                    updated_at = Utils_Json.getStrVal(o,"updated_at");
                } catch (JSONException e) {}

                beans.add(new TextBean(1,"确认结果：",result));
                beans.add(new TextBean(1,"确认人：    ",updated_name));
                beans.add(new TextBean(1,"确认时间：", DateUtil.DeleteSeconds(updated_at)));

            }else if (mDetails.getTag().equals("施工概况")) {

                // Example: a surplus_duration of "-3" becomes "超期3天" and "5" becomes "5天"; the
                // literal "待进场" is left as it is.
                String plan_progress = "",real_progress = "",status = "",surplus_duration = "";
                try {
                    JSONObject o = new JSONObject(mDetails.getContent());
                    plan_progress = Utils_Json.getStrVal(o,"plan_progress");
                    real_progress = Utils_Json.getStrVal(o,"real_progress");
                    status = Utils_Json.getStrVal(o,"status");
                    surplus_duration = Utils_Json.getStrVal(o,"surplus_duration");

                    // The rewritten text matters later: both color choices below look for the "超期"
                    // prefix that only a negative day count produces.
                    if (!surplus_duration.equals("待进场")) {
                        int day = Util.convertInt(surplus_duration);
                        if (day < 0) {
                            surplus_duration = "超期" + Math.abs(day) + "天";
                        } else {
                            surplus_duration = day + "天";
                        }
                    }
                } catch (JSONException e) {}
                beans.add(new TextBean(1,"计划完成 ：", plan_progress + "%"));
                beans.add(new TextBean(1,"实际完成 ：", real_progress + "%"));

                // Stays 0 when status matches none of the three known strings; for "延迟" the color
                // also depends on whether the duration was rewritten as overdue, giving cE42121
                // when it was and cFFA800 when it was not.
                int STATUS = 0;
                if (status.equals("正常")) {
                    STATUS = R.color.c3171F1;
                }else if (status.equals("提前")) {
                    STATUS = R.color.c00C49D;
                }else if (status.equals("延迟")) {
                    if (surplus_duration.contains("超期")) {
                        STATUS = R.color.cE42121;
                    }else {
                        STATUS = R.color.cFFA800;
                    }
                }
                beans.add(new TextBean(1,"施工进度 ：", 0, status,STATUS));

                // The remaining-duration value gets cE42121 only when overdue; in every other case
                // the color argument stays 0.
                int Year = 0;
                if (surplus_duration.contains("超期")) {
                    Year = R.color.cE42121;
                }
                beans.add(new TextBean(1,"剩余工期 ：", 0, surplus_duration,Year));
            }else if (mDetails.getTag().equals("人员详情")) {
                try {
                    // Each array element becomes one row of the form name + "：" + count + "人"; if
                    // an element fails to parse, rows already added are kept and the rest are
                    // dropped.
                    JSONArray o = new JSONArray(mDetails.getContent());
                    for (int i = 0; i < o.length(); i++) {
                        JSONObject t = o.getJSONObject(i);
                        String name = Utils_Json.getStrVal(t,"name");
                        String count = Utils_Json.getStrVal(t,"count");
                        beans.add(new TextBean(1,name + "：", count + "人"));
                    }
                } catch (JSONException e) {}
            }else  if (mDetails.getTag().equals("工作概况")) {

                // The remark row appears only when the remark is non-empty.
                String remark = "";
                String file = "";
                try {
                    JSONObject o = new JSONObject(mDetails.getContent());
                    remark = Utils_Json.getStrVal(o, "remark");
                    file = Utils_Json.getStrVal(o,"file");
                } catch (JSONException e) {
                }
                if (!remark.equals("")) {
                    beans.add(new TextBean(1, "工作概况 ：", remark));
                }
                // The file field holds a JSON array string; each element is re-serialized and
                // mapped to a FileBean with Gson. An empty or invalid string throws inside the
                // try, leaving the list empty so no media row is added.
                ArrayList<FileBean> files = new ArrayList<>();
                Gson gson = new Gson();
                try {
                    JSONArray com = new JSONArray(file);
                    for (int j = 0; j < com.length(); j++) {
                        files.add(gson.fromJson(com.get(j).toString(), FileBean.class));
                    }
                } catch (JSONException e) {
                }
                if (files.size() != 0) {
                    beans.add(new TextBean(2, "图片视频 ：   ", files));
                }
            }else  if (mDetails.getTag().equals("日志信息")) {

                // Project name and address rows are always added even when blank, while the four
                // creator and editor rows appear only when their values are non-empty.
                String project_name = "",address = "",created_name = "",created_at = "",updated_name = "",updated_at = "";
                try {
                    JSONObject o = new JSONObject(mDetails.getContent());
                    project_name = Utils_Json.getStrVal(o,"project_name");
                    address = Utils_Json.getStrVal(o,"address");
                    created_name = Utils_Json.getStrVal(o,"created_name");
                    created_at = Utils_Json.getStrVal(o,"created_at");
                    updated_name = Utils_Json.getStrVal(o,"updated_name");
                    updated_at = Utils_Json.getStrVal(o,"updated_at");
                } catch (JSONException e) {}

                beans.add(new TextBean(1,"项目名称 ：", project_name));
                beans.add(new TextBean(1,"项目地址 ：", address));

                if (!created_name.equals("")) {
                    beans.add(new TextBean(1, "填报人 ：    ", created_name));
                }
                if (!created_at.equals("")) {
                    beans.add(new TextBean(1, "填报时间 ：", DateUtil.DeleteSeconds(created_at)));
                }
                if (!updated_name.equals("")) {
                    beans.add(new TextBean(1, "最近编辑人 ：", updated_name));
                }
                if (!updated_at.equals("")) {
                    beans.add(new TextBean(1, "最近编辑时间 ：", DateUtil.DeleteSeconds(updated_at)));
                }
            }
            ((ListViewHolder) holder).mAdapter.upDataList(beans);

        }else if (holder instanceof ItemViewHolder){
            // An item row shows one named entry with its planned date range, two progress bars and
            // a media grid, all read from one JSON object.
            String full_name = "",planed_start = "",planed_end = "",plan_progress = "",real_progress = "",file = "";
            try {
                JSONObject o = new JSONObject(mDetails.getContent());
                full_name = Utils_Json.getStrVal(o,"full_name");
                planed_start = Utils_Json.getStrVal(o,"planed_start");
                planed_end = Utils_Json.getStrVal(o,"planed_end");
                plan_progress = Utils_Json.getStrVal(o,"plan_progress");
                real_progress = Utils_Json.getStrVal(o,"real_progress");
                file = Utils_Json.getStrVal(o,"file");
            } catch (JSONException e) {}

            ((ItemViewHolder) holder).mTvName.setText(full_name);
            ((ItemViewHolder) holder).mTvTime.setText("计划工期 ："+ planed_start + " 至 " + planed_end);

            // Blank progress values are set to "0" so Integer.parseInt below receives a number
            // instead of an empty string.
            if (plan_progress.equals("")) {
                plan_progress = "0";
            }
            if (real_progress.equals("")) {
                real_progress = "0";
            }
            // 进度适配
            if (view_width == 0) {
                // These final copies exist because the anonymous Runnable can only capture
                // effectively final locals, and plan_progress and real_progress were reassigned
                // above.
                String finalPlan_progress = plan_progress;
                String finalReal_progress = real_progress;
                ((ItemViewHolder) holder).mView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the layout pass so getWidth() returns the laid-out track
                        // width; storing it through KvDataUtil lets later binds, and adapters
                        // constructed later, skip this deferred path.
                        view_width = ((ItemViewHolder) holder).mView.getWidth();
                        KvDataUtil.PutBuilderProgressWidth(view_width);
                        setView(((ItemViewHolder) holder).mViewPlan,
                                (((ItemViewHolder) holder).mTvPlan),
                                (Integer.parseInt(finalPlan_progress)),
                                (((ItemViewHolder) holder).mViewActual),
                                (((ItemViewHolder) holder).mTvActual),
                                (Integer.parseInt(finalReal_progress)), mDetails.getTag());
                    }
                });
            }else {
                // With a known width the bars are sized straight away during the bind.
                setView((((ItemViewHolder) holder).mViewPlan),
                        (((ItemViewHolder) holder).mTvPlan),
                        (Integer.parseInt(plan_progress)),
                        (((ItemViewHolder) holder).mViewActual),
                        (((ItemViewHolder) holder).mTvActual),
                        (Integer.parseInt(real_progress)), mDetails.getTag());
            }
            // 图片视频
            ArrayList<FileBean> files = new ArrayList<>();
            // A new grid adapter is attached on every bind, even for an empty list; this row never
            // changes the grid's visibility.
            Gson gson = new Gson();
            try {
                JSONArray com = new JSONArray(file);
                for (int j = 0; j < com.length(); j++) {
                    files.add(gson.fromJson(com.get(j).toString(), FileBean.class));
                }
            } catch (JSONException e) {
            }
            ImageFileGridAdapter mAdapter = new ImageFileGridAdapter(act);
            mAdapter.upDataList(files);
            ((BuilderDiaryDetailsAdapter.ItemViewHolder) holder).noScrollGridView.setAdapter(mAdapter);
        }else if (holder instanceof ShutViewHolder){
            ((ShutViewHolder) holder).mTvShutContent.setText(mDetails.getContent());
        }else if (holder instanceof NoViewHolder){
            ((NoViewHolder) holder).mLinear.setBackgroundColor(act.getResources().getColor(mDetails.getContent().equals("") ? R.color.cF4F4F4 : R.color.white));
            ((NoViewHolder) holder).mTv.setVisibility(mDetails.getContent().equals("") ? View.GONE : View.VISIBLE);
            // Empty content gives a cF4F4F4 background and a hidden text view; non-empty content
            // gives a white background and visible text. Text is only set when non-empty, so a
            // recycled holder can keep stale text, but it stays hidden.
            if (!mDetails.getContent().equals("")) {
                ((NoViewHolder) holder).mTv.setText(mDetails.getContent());
            }
        }else if (holder instanceof COMMENTViewHolder){
            // A comment's JSON supplies author, time, text, a file array string, id and
            // ancestor_id, the name it replies to, nested children and a user_data list of
            // mentioned names.
            JSONArray children = new JSONArray();
            String ancestor_id = "",reply_user = "",author = "",created_at = "",comment = "",file = "",id = "";

            String person = "";
            try {
                JSONObject o = new JSONObject(mDetails.getContent());
                author = Utils_Json.getStrVal(o,"author");
                created_at = Utils_Json.getStrVal(o,"created_at");
                comment = Utils_Json.getStrVal(o,"comment");
                file = Utils_Json.getStrVal(o,"file");
                ancestor_id = Utils_Json.getStrVal(o,"ancestor_id");
                id = Utils_Json.getStrVal(o,"id");
                reply_user = Utils_Json.getStrVal(o,"reply_user");
                children = Utils_Json.getJSONArrayVal(o,"children");
                JSONArray user_data = Utils_Json.getJSONArrayVal(o, "user_data");
                // Mentioned names are joined with a full-width comma, so ["A","B"] becomes
                // "@A，@B"; when the list is empty the mention line is hidden.
                for (int i = 0; i < user_data.length(); i++) {
                    String s = user_data.getString(i);
                    if (person.equals("")) {
                        person = "@" + s;
                    }else {
                        person = person + "，@" + s;
                    }
                }
            } catch (JSONException e) { }

            ((COMMENTViewHolder) holder).mTvPerson.setVisibility(person.equals("") ? View.GONE : View.VISIBLE);
            ((COMMENTViewHolder) holder).mTvPerson.setText(person);
            // 判断有无对话，区别显示
            ((COMMENTViewHolder) holder).mLinear.setBackgroundColor(act.getResources().getColor(reply_user.equals("") ? R.color.white : R.color.cF4F4F4));
            ((COMMENTViewHolder) holder).mViewStance.setVisibility(reply_user.equals("") ? View.VISIBLE : View.GONE);
            // 判断上下条影藏线
            ((COMMENTViewHolder) holder).mView.setVisibility(mDetails.getTag().equals("0") ? View.GONE : View.VISIBLE);
            // author回复对方名，否则只有author
            String name = author;
            // A non-empty reply_user marks a reply: the row gets a cF4F4F4 background with the
            // spacer hidden, and the name reads author + "回复" + reply_user. A row whose tag is "0"
            // also hides its divider line.
            if (!reply_user.equals("")) {
                name = author + "回复" + reply_user;
            }
            ((COMMENTViewHolder) holder).mTvName.setText(name);
            ((COMMENTViewHolder) holder).mTvTime.setText(DateUtil.DeleteSeconds(created_at));
            ((COMMENTViewHolder) holder).mTvContent.setText(comment);
            //  处理图片视频
            ArrayList<FileBean> files = new ArrayList<>();
            Gson gson = new Gson();
            try {
                JSONArray com = new JSONArray(file);
                for (int j = 0; j < com.length(); j++) {
                    files.add(gson.fromJson(com.get(j).toString(), FileBean.class));
                }
            } catch (JSONException e) {
            }
            // The grid is hidden when no file parsed, and a new adapter is attached only when
            // there is something to show.
            if (files.size() == 0) {
                ((COMMENTViewHolder) holder).noScrollGridView.setVisibility(View.GONE);
            }else {
                ((COMMENTViewHolder) holder).noScrollGridView.setVisibility(View.VISIBLE);
                ImageFileGridAdapter mAdapter = new ImageFileGridAdapter(act);
                mAdapter.upDataList(files);
                ((COMMENTViewHolder) holder).noScrollGridView.setAdapter(mAdapter);
            }

            // Each child element becomes a type 6 bean, given its index as a string and the
            // parent's getCreated_uid(), and is bound by the nested adapter with this same code.
            // Children can have children of their own, so nesting goes as deep as the data does.
            if (children.length() == 0) {
                ((COMMENTViewHolder) holder).mRecycler.setVisibility(View.GONE);
            }else {
                ((COMMENTViewHolder) holder).mRecycler.setVisibility(View.VISIBLE);
                ArrayList beans = new ArrayList();
                for (int i = 0; i < children.length(); i++) {
                    try {
                        beans.add(new DiaryDetailsBean(6, children.get(i).toString(),i + "", mDetails.getCreated_uid()));
                    } catch (JSONException e) {
                    }
                }
                ((COMMENTViewHolder) holder).mAdapter.upDataList(beans);
                ((COMMENTViewHolder) holder).mAdapter.setOnCommentListener(new BuilderDiaryDetailsAdapter.OnCommentListener() {
                    @Override
                    public void onComment(String id,String ancestor_id,String user_name) {
                        mListener.onComment(id,ancestor_id,user_name);
                    }
                    @Override
                    public void onCommentDelete(String comment_id) {
                        mListener.onCommentDelete(comment_id);
                    }
                });
            }

            // Captured for the click lambdas. Reply passes this comment's id, ancestor_id and
            // author. Delete passes the id, and its control is visible only when getCreated_uid()
            // equals the user id read in the constructor.
            String finalId = id;
            String finalAncestor_id = ancestor_id;
            String finalAuthor = author;
            ((COMMENTViewHolder) holder).mLinearReply.setOnClickListener(v->{
                mListener.onComment(finalId, finalAncestor_id, finalAuthor);
            });
            ((COMMENTViewHolder) holder).mLinearDelete.setVisibility(mDetails.getCreated_uid().equals(enterprise_user_id) ? View.VISIBLE : View.GONE );
            ((COMMENTViewHolder) holder).mLinearDelete.setOnClickListener(v->{
                mListener.onCommentDelete(finalId);
            });
        }
    }


    /**
     * Both bars get a height of 10dp and widths proportional to view_width. The actual bar is
     * colored by comparing the two values: equal gives blue; behind gives red when setType, the
     * row's tag, is exactly "超期" and yellow otherwise; ahead gives green. For example, plan 60 and
     * actual 40 with any other tag gives yellow.
     */
    private void setView(View mView_jh,TextView jh,int mData_jh,View mView_sj,TextView sj,int mData_sj, String setType){
        setViewLayoutParams(mView_jh, mData_jh, Util.dp2px(act, 10f), view_width);
        jh.setText("计划" + mData_jh + "%");

        setViewLayoutParams(mView_sj, mData_sj, Util.dp2px(act, 10f), view_width);
        sj.setText("实际" + mData_sj + "%");

        if (mData_jh == mData_sj) {
            // 进度刚好，蓝色
            mView_sj.setBackgroundResource(R.drawable.progress_blue);
        }else if (mData_jh > mData_sj) {
            // 实际落后，两种颜色，黄色和红色
            if (setType.equals("超期")){
                mView_sj.setBackgroundResource(R.drawable.progress_red);
            }else {
                mView_sj.setBackgroundResource(R.drawable.progress_yellow);
            }
        }else {
            // 实际提前，绿色
            mView_sj.setBackgroundResource(R.drawable.progress_green);
        }
    }

    /**
     * 动态更改view宽度
     */
    public static void setViewLayoutParams(View pView, int progress, int height, int view_width) {
        // Width is view_width × progress / 100, truncated by intValue(). The fraction passes
        // through a float, so with view_width 300 and progress 45, 0.45f is slightly below 0.45,
        // the product is just under 135, and the width comes out as 134.
        BigDecimal decimal1 = new BigDecimal(view_width);
        Float progress_Float = Float.valueOf(progress)/100f;

        BigDecimal decimal2 = new BigDecimal(progress_Float);
        int wight = decimal2.multiply(decimal1).intValue();
        // A computed width of 0, for 0% progress or an unmeasured track, is raised to 1 pixel.
        if (wight == 0) {
            wight = 1;
        }

        ViewGroup.LayoutParams params = pView.getLayoutParams();
        // Layout params are reassigned only when height or width actually changed, which avoids
        // asking for a new layout on every bind of an unchanged row.
        if (params.height != height || params.width != wight) {
            params.width = wight;
            params.height = height;
            pView.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 before upDataList is first called.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Passes the bean's own type straight through as the view type, so a bean type outside 1
        // to 6 has no matching layout in onCreateViewHolder.
        return items.get(position).getType();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_title_tv);
        }
    }

    /**
     * The nested list and its TextFileViewAdapter are built once per holder; binds only replace
     * the adapter's data.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder{
        RecyclerView mRecycler;
        TextFileViewAdapter mAdapter;
        public ListViewHolder(@NonNull View itemView) {
            super(itemView);
            mRecycler = itemView.findViewById(R.id.adapter_recycler_view);
            mRecycler.setLayoutManager(new LinearLayoutManager(act));
            mAdapter = new TextFileViewAdapter(act);
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName,mTvTime,mTvPlan,mTvActual;
        View mViewPlan,mViewActual,mView;
        NoScrollGridView noScrollGridView;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_builder_diary_details_item_name);
            mTvTime = itemView.findViewById(R.id.adapter_builder_diary_details_item_time);
            noScrollGridView = itemView.findViewById(R.id.adapter_builder_diary_details_item_grid);
            mViewActual = itemView.findViewById(R.id.adapter_multiple_project_sj_progress_view);
            mViewPlan = itemView.findViewById(R.id.adapter_multiple_project_jh_progress_view);
            mTvPlan = itemView.findViewById(R.id.adapter_multiple_project_jh_progress_tv);
            mTvActual = itemView.findViewById(R.id.adapter_multiple_project_sj_progress_tv);
            mView = itemView.findViewById(R.id.adapter_builder_diary_details_item_progress_view);
            // A transparent selector removes the grid's press highlight.
            noScrollGridView.setSelector(new ColorDrawable(0));
        }
    }

    public class ShutViewHolder extends RecyclerView.ViewHolder {
        TextView mTvShutContent;
        public ShutViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvShutContent = itemView.findViewById(R.id.adapter_builder_diary_details_shut_content);
        }
    }

    public class NoViewHolder extends RecyclerView.ViewHolder {
        TextView mTv;
        LinearLayout mLinear;
        public NoViewHolder(@NonNull View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.adapter_builder_diary_details_no_linear);
            mTv = itemView.findViewById(R.id.adapter_builder_diary_details_no_tv);
        }
    }

    /**
     * Reply, delete and body views are looked up once here; click listeners are reattached on each
     * bind, so a recycled holder always points at the comment it currently shows.
     */
    public class COMMENTViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName,mTvTime,mTvContent,mTvPerson;
        LinearLayout mLinear,mLinearReply,mLinearDelete;
        View mView,mViewStance;
        BuilderDiaryDetailsAdapter mAdapter;
        RecyclerView mRecycler;
        NoScrollGridView noScrollGridView;
        public COMMENTViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.adapter_builder_diary_details_comment_view);
            mViewStance = itemView.findViewById(R.id.adapter_builder_diary_details_comment_stance);
            mTvName = itemView.findViewById(R.id.adapter_builder_diary_details_comment_name);
            mTvTime = itemView.findViewById(R.id.adapter_builder_diary_details_comment_time);
            mTvContent = itemView.findViewById(R.id.adapter_builder_diary_details_comment_content);
            noScrollGridView = itemView.findViewById(R.id.adapter_builder_diary_details_comment_gridview);
            mTvPerson = itemView.findViewById(R.id.adapter_builder_diary_details_comment_person);
            mLinearReply = itemView.findViewById(R.id.adapter_builder_diary_details_comment_person_reply);
            mRecycler = itemView.findViewById(R.id.adapter_builder_diary_details_comment_recycler);
            mLinear = itemView.findViewById(R.id.adapter_builder_diary_details_comment_linear);
            mLinearDelete = itemView.findViewById(R.id.adapter_builder_diary_details_comment_delete);
            noScrollGridView.setSelector(new ColorDrawable(0));
            mRecycler.setLayoutManager(new LinearLayoutManager(act));
            // Each comment holder owns a separate instance of this adapter for its replies, built
            // with the same Activity, so cached width and user id are read again from KvDataUtil.
            mAdapter = new BuilderDiaryDetailsAdapter(act);
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }

}
