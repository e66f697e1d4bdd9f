/*
 * Shows a detail screen as a list of QuestDetailBean rows, where each bean's getType picks one of
 * three layouts: header fields, HTML content in a WebView, or a comment section. Each bean's
 * getData holds a JSON string that is parsed when the row is bound. The comment row builds a
 * DiscloseCommentAdapter in mode "1", enabling delete when the record's creator id matches
 * KvDataUtil.GetEnterprise_user_id(). It sends reply and delete taps to
 * DiscloseDetailActivity.ReplyComment, so the context has to be that activity. updataList has to
 * run before the list asks for items, because it is the only code that assigns mData.
 */
package com.fenlenor.tjej.project.disclose.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.project.disclose.DiscloseDetailActivity;
import com.fenlenor.tjej.qestion.bean.QuestDetailBean;
import com.fenlenor.tjej.utils.KvDataUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscloseDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values must match what QuestDetailBean.getType returns, because getItemViewType passes
     * that value straight through.
     */
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_COMMENT = 3;
    private Context context;
    private ArrayList<QuestDetailBean> mData;
    private Drawable drawable;


    /**
     * A null list becomes empty; the list itself is kept, not copied, and every row is redrawn.
     */
    public void updataList(ArrayList<QuestDetailBean> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        mData = list;
        notifyDataSetChanged();
    }

    public DiscloseDetailAdapter(Context context) {

        this.context = context;

    }

    /**
     * Any type other than the three constants gets null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEAD) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_disclose_document, parent, false);
            VH_HEAD VH_HEAD = new VH_HEAD(view);
            return VH_HEAD;

        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_disclose_detail, parent, false);
            VH_ITEM VH_ITEM = new VH_ITEM(view);
            return VH_ITEM;
        } else if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_disclose_comment, parent, false);
            VH_COMMENT VH_COMMENT = new VH_COMMENT(view);
            return VH_COMMENT;
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof VH_HEAD) {
            // All header keys are required. If any lookup fails, the catch leaves the holder's
            // views with whatever a previous bind set.
            QuestDetailBean item = mData.get(position);
            JSONObject jsonObject;
            String json = item.getData();
            StringBuilder sb = new StringBuilder();
            try {
                jsonObject = new JSONObject(json);
                String str_code = jsonObject.getString("code");// 编号
                String str_title = jsonObject.getString("title");//标题
                String str_project = jsonObject.getString("project_name");//项目

                // Each time shown below has its last three characters removed, so "09:00:00"
                // becomes "09:00". The range is joined with "至".
                String str_start_discloseTime = jsonObject.getString("start");//开始时间
                String str_end_discloseTime = jsonObject.getString("end");//结束时间

                // main_users nicknames are joined with commas, so "A" and "B" give "A,B"; an empty
                // array leaves the builder empty.
                JSONArray array_zjcc = jsonObject.getJSONArray("main_users");
                for (int i = 0; i < array_zjcc.length(); i++) {
                    String person = array_zjcc.get(i).toString();
                    JSONObject object_person = new JSONObject(person);
                    String str_person = object_person.getString("nickname");
                    if (i == 0) {
                        sb = new StringBuilder(str_person);
                    } else {
                        sb.append(",").append(str_person);
                    }
                }

                String str_discloseSubmit = jsonObject.getJSONObject("created_user").getString("nickname");//新增人员
                String str_discloseCreate_time = jsonObject.getString("created_at");//新增时间
                String str_discloseUpdate_time = jsonObject.getString("updated_at");//更新时间

                ((VH_HEAD) holder).tx_disclosedetail_code.setText(str_code);
                ((VH_HEAD) holder).tx_disclosedetail_project.setText(str_project);
                ((VH_HEAD) holder).tx_disclosedetail_time.setText(str_start_discloseTime.substring(0, str_start_discloseTime.length() - 3) + "至" + str_end_discloseTime.substring(0, str_end_discloseTime.length() - 3));
                ((VH_HEAD) holder).tx_disclosedetail_person.setText(sb);
                ((VH_HEAD) holder).tx_disclosedetail_creat.setText(str_discloseCreate_time.substring(0, str_discloseCreate_time.length() - 3));
                ((VH_HEAD) holder).tx_disclosedetail_submit.setText(str_discloseSubmit);
                // The update row is hidden when the update time equals the creation time or is the
                // text "null", so it shows only after a real change.
                if (str_discloseUpdate_time.equals(str_discloseCreate_time) || str_discloseUpdate_time.equals("null")) {
                    ((VH_HEAD) holder).lin_disclosedetail_update.setVisibility(View.GONE);//信息更新时间
                } else {
                    ((VH_HEAD) holder).lin_disclosedetail_update.setVisibility(View.VISIBLE);//信息更新时间
                    ((VH_HEAD) holder).tx_disclosedetail_update.setText(str_discloseUpdate_time.substring(0, str_discloseUpdate_time.length() - 3));
                }
                ((VH_HEAD) holder).tx_disclosedetail_title.setText(str_title);
            } catch (JSONException e) {

            }

        } else if (holder instanceof VH_ITEM) {

            QuestDetailBean item = mData.get(position);
            // If content is missing, the stack trace is printed and str_jcxq stays null when it is
            // passed to loadData.
            String str_jcxq = null;
            try {
                str_jcxq = new JSONObject(item.getData()).getString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Settings are applied again on every bind. JavaScript is off, text is scaled to 260%,
            // pages load wide and zoomed out to fit, and no cache is used.
            WebSettings webSettings = ((VH_ITEM) holder).webView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setTextZoom(260);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
            webSettings.setSupportZoom(true); // support zoom 是否允许缩放
            webSettings.setBuiltInZoomControls(false); // 是否设置缩放按钮，默认为false
            ((VH_ITEM) holder).webView.loadData(str_jcxq, "text/html", "UTF-8");

        } else if (holder instanceof VH_COMMENT) {

            QuestDetailBean item = mData.get(position);

            ArrayList<String> mList_plxq = new ArrayList<>();
            JSONObject object_plxq = null;

            try {
                object_plxq = new JSONObject(item.getData());
                // Passed to the nested adapter as text for the "评论及回复（n）" header on its first row.
                int int_pl_number = object_plxq.getInt("comments_count");//评论数量
                // Converted to a String so it can be compared with the stored user id below.
                String str_pl_create_person = object_plxq.getJSONObject("created_user").getInt("enterprise_user_id") + "";//评论作者
                JSONArray array_pl = object_plxq.getJSONArray("comments");//评论详情
                boolean iscreat = false;
                // Each comment object is turned back into JSON text, because the nested adapter
                // parses strings itself.
                for (int i = 0; i < array_pl.length(); i++) {
                    String plxq = array_pl.get(i).toString();
                    mList_plxq.add(plxq);
                }

                // When the record's creator is the current user, the nested adapter is built with
                // iscreat true, which shows a delete control on every top-level comment.
                if (str_pl_create_person.equals(KvDataUtil.GetEnterprise_user_id())) {
                    iscreat = true;
                } else {
                    iscreat = false;
                }

                ((VH_COMMENT) holder).recy_disclose_comment.setLayoutManager(new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // A new nested adapter is built on each bind. Mode "1" and show_reply true enable
                // the count header, nested replies and the reply control.
                DiscloseCommentAdapter discloseCommentAdapter = new DiscloseCommentAdapter(context, iscreat);
                discloseCommentAdapter.updataList(mList_plxq, "1", String.valueOf(int_pl_number), true);
                ((VH_COMMENT) holder).recy_disclose_comment.setAdapter(discloseCommentAdapter);
                // The nested position is dropped; only name, comment id and type ("1" reply, "2"
                // delete) reach the activity, which the context is cast to.
                discloseCommentAdapter.setOnItemTypeClickListener(new DiscloseCommentAdapter.OnItemTypeClickListener() {
                    @Override
                    public void onItemTypeClick(int position, String personname, String comment_id, String type) {
                        ((DiscloseDetailActivity) context).ReplyComment(personname, comment_id, type);
                    }
                });

            } catch (JSONException e) {
            }
        }

    }

    //文档
    public class VH_HEAD extends RecyclerView.ViewHolder {

        TextView tx_disclosedetail_code;
        TextView tx_disclosedetail_project;
        TextView tx_disclosedetail_time;
        TextView tx_disclosedetail_person;
        TextView tx_disclosedetail_creat;
        TextView tx_disclosedetail_submit;
        TextView tx_disclosedetail_update;
        TextView tx_disclosedetail_title;
        /**
         * Container for the update time, shown only when the header bind finds a real update.
         */
        LinearLayout lin_disclosedetail_update;

        public VH_HEAD(View view) {
            super(view);
            tx_disclosedetail_code = (TextView) view.findViewById(R.id.tx_disclosedetail_code);
            tx_disclosedetail_project = (TextView) view.findViewById(R.id.tx_disclosedetail_project);
            tx_disclosedetail_time = (TextView) view.findViewById(R.id.tx_disclosedetail_time);
            tx_disclosedetail_person = (TextView) view.findViewById(R.id.tx_disclosedetail_person);
            tx_disclosedetail_creat = (TextView) view.findViewById(R.id.tx_disclosedetail_creat);
            tx_disclosedetail_submit = (TextView) view.findViewById(R.id.tx_disclosedetail_submit);
            tx_disclosedetail_update = (TextView) view.findViewById(R.id.tx_disclosedetail_update);
            tx_disclosedetail_title = (TextView) view.findViewById(R.id.tx_disclosedetail_title);
            lin_disclosedetail_update = (LinearLayout) view.findViewById(R.id.lin_disclosedetail_update);

        }
    }

    //内容
    public class VH_ITEM extends RecyclerView.ViewHolder {

        /**
         * Renders the record's HTML content, with settings applied on each bind.
         */
        WebView webView;

        public VH_ITEM(View view) {
            super(view);
            webView = (WebView) view.findViewById(R.id.webView);
        }
    }

    //评论
    public class VH_COMMENT extends RecyclerView.ViewHolder {
        /**
         * Hosts the nested comment list; its layout manager turns off vertical scrolling so the
         * outer list scrolls.
         */
        RecyclerView recy_disclose_comment;

        public VH_COMMENT(View view) {
            super(view);
            recy_disclose_comment = (RecyclerView) view.findViewById(R.id.recy_disclose_comment);
        }
    }

    /**
     * Returns one row per bean from updataList.
     */
    @Override
    public int getItemCount() {
        int count = mData.size();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean decides the layout; the value must be 1, 2 or 3, or onCreateViewHolder returns
        // null.
        return mData.get(position).getType();
    }

}
