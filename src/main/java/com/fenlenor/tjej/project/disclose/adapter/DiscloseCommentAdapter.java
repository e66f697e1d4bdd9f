/*
 * Shows a list of comments, each a JSON string, as rows with author, trimmed time, body,
 * @-mentioned users and attached files, plus optional reply and delete controls. updataList
 * supplies the strings and the page mode: "1" for top-level comments, "2" for replies.
 * onBindViewHolder parses each row's string on every bind. In mode "1" it builds a nested
 * DiscloseCommentAdapter in mode "2" over the row's "children" array and forwards that adapter's
 * clicks to this adapter's listener. getItemCount and onBindViewHolder read mData, which only
 * updataList assigns, so updataList has to run before the RecyclerView asks for items.
 */
package com.fenlenor.tjej.project.disclose.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.adapter.ImageFileGridAdapter;
import com.fenlenor.tjej.qestion.NoScrollGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscloseCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts true and no shown code changes it; the bottom view appears only when this is true,
     * the row is last, and the mode is "1".
     */
    private boolean showBottomView = true;//是否显示底部视图

    /**
     * Assigned only by updataList and passed unchanged to every nested reply adapter, so one flag
     * governs a whole comment tree.
     */
    private boolean show_reply;//是否显示回复和删除

    /**
     * Sole view type; getItemViewType returns it for every position, so onCreateViewHolder always
     * takes its inflating branch.
     */
    private static final int TYPE_jdtb = 1;
    private ArrayList<String> mData;
    private Context context;
    /**
     * Set only through the two-argument constructor. Nested reply adapters use the one-argument
     * constructor, so it stays false for them and the delete control never shows on replies.
     */
    private boolean iscreat = false;
    /**
     * Only "1" and "2" are tested during binding; any other value gets the gray background and
     * neither the header nor nested replies.
     */
    private String mType = "";//页面类型：1->详情评论，2->详情回复
    private String mStr_pl_number = "";//评论数量

    /**
     * A null list becomes empty so getItemCount returns 0. The list reference is kept as given,
     * not copied, and notifyDataSetChanged rebinds every row with the new mode and count.
     */
    public void updataList(ArrayList<String> list, String mstr, String mStr_pl_number, boolean show_reply) {
        if (list == null) {
            list = new ArrayList<>();
        }
        mData = list;
        this.mType = mstr;
        this.mStr_pl_number = mStr_pl_number;
        this.show_reply = show_reply;
        notifyDataSetChanged();
    }

    public DiscloseCommentAdapter(Context context) {
        this.context = context;
    }

    public DiscloseCommentAdapter(Context context, boolean iscreat) {
        this.context = context;
        this.iscreat = iscreat;
    }

    /**
     * Returns null for any other view type; that branch is never reached because getItemViewType
     * returns only TYPE_jdtb.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_jdtb) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.look_comments_question_adapter, parent, false);
            jdtbViewHolder jdtbViewHolder = new jdtbViewHolder(view);
            return jdtbViewHolder;
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Defaults stay in place for any field that fails to parse, so a broken row still binds
        // with an empty name, body and time.
        String str_id = "0";//评论id
        String str_psrson = "";//用户名称
        String str_xq = "";//评论详情
        String AtUser = "";//@的人员
        String str_time = "";//评论时间

        if (holder instanceof jdtbViewHolder) {

            // The separator title view is hidden on the first row only, so rows are divided but
            // nothing appears above the first one.
            if (position == 0) {
                ((jdtbViewHolder) holder).mTitle_view.setVisibility(View.GONE);
            } else {
                ((jdtbViewHolder) holder).mTitle_view.setVisibility(View.VISIBLE);
            }

            // The bottom view shows on the last top-level row only. For example, with 3 comments
            // in mode "1", only position 2 shows it.
            if (position == mData.size() - 1 && mType.equals("1") && showBottomView) {
                ((jdtbViewHolder) holder).mView.setVisibility(View.VISIBLE);//底部视图
            } else {
                ((jdtbViewHolder) holder).mView.setVisibility(View.GONE);//底部视图
            }

            // The count header, such as "评论及回复（5）" when mStr_pl_number is "5", appears only above
            // the first top-level comment.
            if (mType.equals("1") && position == 0) {
                ((jdtbViewHolder) holder).mLinear.setVisibility(View.VISIBLE);//显示评论的title
                ((jdtbViewHolder) holder).mLinear_tv.setText("评论及回复（" + mStr_pl_number + "）");
            } else {
                ((jdtbViewHolder) holder).mLinear.setVisibility(View.GONE);//显示评论的title
            }

            // The parsed fields below are only the row's text. The background colour depends only
            // on the mode, so a nested reply list reads as a gray block inside a white comment.
            if (mType.equals("1")) {
                ((jdtbViewHolder) holder).mLinearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));//显示本来颜色

            } else {
                ((jdtbViewHolder) holder).mLinearLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));//显示灰色背景
            }

            //附件之前的数据
            ArrayList<FileBean> upFileBeen_wj = new ArrayList<>();
            ((jdtbViewHolder) holder).imageFileGridAdapter.upDataList(new ArrayList<FileBean>());
            ((jdtbViewHolder) holder).mRecycler.setVisibility(View.GONE);

            // The attachment grid and nested list were cleared just above because holders are
            // recycled. If parsing fails, the row shows no files or replies instead of a previous
            // row's data.
            try {
                String str = mData.get(position);
                JSONObject jsonObject = new JSONObject(str);

                // The time is looked up under "created_at", then "create_time", then "atime". If
                // all three are missing, the exception reaches the outer catch and the rest of the
                // parse is skipped.
                try {
                    str_time = jsonObject.getString("created_at");//评论时间
                } catch (JSONException e) {
                    try {
                        str_time = jsonObject.getString("create_time");//回复时间
                    } catch (JSONException e1) {
                        str_time = jsonObject.getString("atime");
                    }
                }

                // A missing body leaves str_xq empty and parsing goes on.
                try {
                    str_xq = jsonObject.getString("body");//评论详情
                } catch (JSONException e) {
                }

                // No local catch here: a missing or non-integer comment_id jumps to the outer
                // catch, so mentions, author, files and children are not read for that row.
                str_id = String.valueOf(jsonObject.getInt("comment_id"));//评论id

                try {
                    // The array is turned back into text and parsed again after the click
                    // listeners are set; a missing key gives "".
                    AtUser = jsonObject.getJSONArray("at_user").toString();//@人员
                } catch (JSONException e) {
                    AtUser = "";
                }

                try {
                    str_psrson = jsonObject.getJSONObject("created_user").getString("nickname");
                    //回复人员
                    if (mType.equals("2")) {
                        try {
                            str_psrson += "回复" + jsonObject.getJSONObject("reply_user").getString("nickname");
                        } catch (JSONException e) {
                        }

                    }
                } catch (JSONException e) {
                }

                // Attachments and children share this try. A missing comment_files array, or a
                // file lacking url, name, type or size, skips both the attachment list and the
                // nested replies.
                try {
                    //附件信息加入
                    JSONArray array = jsonObject.getJSONArray("comment_files");
                    for (int i = 0; i < array.length(); i++) {
                        String Farray = array.get(i).toString();
                        JSONObject jsonObject_file = new JSONObject(Farray);
                        String str_fname = jsonObject_file.getString("url");
                        String str_sname = jsonObject_file.getString("name");
                        String str_fleixing = jsonObject_file.getString("type");

                        // size must be an int in the JSON; it reaches FileBean as its decimal
                        // text, so 2048 becomes "2048".
                        String str_size = String.valueOf(jsonObject_file.getInt("size"));
                        upFileBeen_wj.add(new FileBean(str_fname, str_sname, str_fleixing, str_size));
                    }
                    ((jdtbViewHolder) holder).imageFileGridAdapter.upDataList(upFileBeen_wj);

                    JSONArray array_children;
                    try {
                        // The children key is optional; when it is absent, an empty array makes
                        // the row show no nested list.
                        array_children = jsonObject.getJSONArray("children");
                    } catch (JSONException e) {
                        array_children = new JSONArray();
                    }
                    //子评论信息
                    final ArrayList<String> mList_zpl = new ArrayList<>();
                    // Nesting is only one level deep: child adapters run in mode "2", so they
                    // never reach this branch.
                    if (mType.equals("1") && array_children.length() != 0) {
                        ((jdtbViewHolder) holder).mRecycler.setVisibility(View.VISIBLE);
                        // Vertical scrolling is turned off so the nested list lays out in full and
                        // the outer list handles scrolling.
                        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        };
                        ((jdtbViewHolder) holder).mRecycler.setLayoutManager(linearLayoutManager);
                        // A new adapter is built on every bind, so no reply state carries over
                        // when a holder is reused for another comment.
                        DiscloseCommentAdapter dicloseAdapter = new DiscloseCommentAdapter(context);
                        for (int i = 0; i < array_children.length(); i++) {
                            // A child element that can't be read is skipped, and the rest are
                            // still added.
                            try {
                                String str_zpl = array_children.get(i).toString();
                                mList_zpl.add(str_zpl);
                            } catch (JSONException e) {
                            }
                        }
                        // Mode "2" gives replies the gray background and no header; the count is
                        // empty because only the top-level header shows it.
                        dicloseAdapter.updataList(mList_zpl, "2", "", show_reply);
                        ((jdtbViewHolder) holder).mRecycler.setAdapter(dicloseAdapter);
                        // Reply clicks are relayed up. mListener is read when the click happens,
                        // so a listener set after binding still receives them.
                        dicloseAdapter.setOnItemTypeClickListener(new OnItemTypeClickListener() {
                            @Override
                            public void onItemTypeClick(int position, String personname, String pinglunid, String str_type) {

                                if (mListener != null) {
                                    mListener.onItemTypeClick(position, personname, pinglunid, str_type);
                                }

                            }
                        });

                    } else {
                        ((jdtbViewHolder) holder).mRecycler.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                }

            } catch (JSONException e) {
            }

            //是否有回复和删除事件
            if (show_reply) {
                ((jdtbViewHolder) holder).rela_look.setVisibility(View.VISIBLE);
                // Within rows that allow replies, the delete control and its separator show only
                // when the adapter was built with iscreat true.
                if (iscreat) {
                    ((jdtbViewHolder) holder).view_look.setVisibility(View.VISIBLE);
                    ((jdtbViewHolder) holder).lin_look_delete.setVisibility(View.VISIBLE);
                } else {
                    ((jdtbViewHolder) holder).view_look.setVisibility(View.GONE);
                    ((jdtbViewHolder) holder).lin_look_delete.setVisibility(View.GONE);
                }
            } else {
                ((jdtbViewHolder) holder).rela_look.setVisibility(View.GONE);
            }

            // Final copies of the parsed id and name for the click listeners; if comment_id failed
            // to parse, the id stays "0".
            final String Str_id = str_id;
            final String Str_person = str_psrson;

            //点击回复事件
            ((jdtbViewHolder) holder).mLinear_hf.setOnClickListener(new View.OnClickListener() {
                // Reply tap: reports type "1" with the position captured at bind time and the
                // parsed name and id.
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemTypeClick(position, Str_person, Str_id, "1");
                    }
                }
            });

            //点击删除事件
            ((jdtbViewHolder) holder).lin_look_delete.setOnClickListener(new View.OnClickListener() {
                // Delete tap: same data as reply but type "2", which the listener uses to tell the
                // two actions apart.
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemTypeClick(position, Str_person, Str_id, "2");
                    }
                }
            });

            // Skips an empty value, the text "null" and an empty array, so the mention line shows
            // only when there is at least one entry.
            if (!AtUser.equals("") && !AtUser.equals("null") && !AtUser.equals("[]")) {
                try {
                    //@人员加入
                    StringBuilder mSB = new StringBuilder();
                    JSONArray array_user = new JSONArray(AtUser);
                    for (int i = 0; i < array_user.length(); i++) {
                        String str_user = array_user.get(i).toString();
                        JSONObject jsonUser = new JSONObject(str_user);
                        // Builds a comma-joined list; two users "A" and "B" give "@A,@B". A bad
                        // entry hides the whole line.
                        if (i == 0) {
                            String str_name = "@" + jsonUser.getString("nickname");
                            mSB = new StringBuilder(str_name);
                        } else {
                            mSB.append(",").append("@" + jsonUser.getString("nickname"));
                        }
                    }
                    ((jdtbViewHolder) holder).mPerson.setVisibility(View.VISIBLE);
                    ((jdtbViewHolder) holder).mPerson.setText(mSB.toString());
                } catch (JSONException e) {
                    ((jdtbViewHolder) holder).mPerson.setVisibility(View.GONE);
                }
            } else {
                ((jdtbViewHolder) holder).mPerson.setVisibility(View.GONE);
            }

            if (!str_time.equals("")) {
                // Cuts the last three characters, so "12:30:45" shows as "12:30".
                str_time = str_time.substring(0, str_time.length() - 3);//时间
            }
            ((jdtbViewHolder) holder).mTime.setText(str_time);
            ((jdtbViewHolder) holder).mName_tjr.setText(str_psrson);
            ((jdtbViewHolder) holder).mXq.setText(str_xq);
        }

    }

    /**
     * Holds one row's views along with its own attachment grid adapter, created once per holder
     * and refilled on each bind.
     */
    public class jdtbViewHolder extends RecyclerView.ViewHolder {
        NoScrollGridView gridview_wj;//附件列表
        private ImageFileGridAdapter imageFileGridAdapter;
        TextView mTime, mName_tjr, mXq, mPerson, mLinear_tv;
        LinearLayout mLinear, mLinear_hf;
        View mView;
        View view_look;
        RelativeLayout rela_look;
        LinearLayout lin_look_delete;
        RecyclerView mRecycler;
        LinearLayout mLinearLayout;
        View mTitle_view;

        public jdtbViewHolder(View itemView) {
            super(itemView);
            gridview_wj = (NoScrollGridView) itemView.findViewById(R.id.look_comments_question_adapter_gridview_wj);
            mTime = (TextView) itemView.findViewById(R.id.look_comments_question_adapter_time);
            mName_tjr = (TextView) itemView.findViewById(R.id.look_comments_question_adapter_name);
            mXq = (TextView) itemView.findViewById(R.id.look_comments_question_adapter_xq);
            mPerson = (TextView) itemView.findViewById(R.id.look_comments_question_adapter_person);
            mLinear = (LinearLayout) itemView.findViewById(R.id.look_comments_question_adapter_linear);
            mLinear_tv = (TextView) itemView.findViewById(R.id.look_comments_question_adapter_linear_tv);
            mView = itemView.findViewById(R.id.look_comments_question_adapter_view);
            mLinear_hf = (LinearLayout) itemView.findViewById(R.id.look_comments_question_adapter_hf);
            lin_look_delete = (LinearLayout) itemView.findViewById(R.id.lin_look_delete);
            rela_look = (RelativeLayout) itemView.findViewById(R.id.rela_look);
            view_look = itemView.findViewById(R.id.view_look);
            mLinearLayout = (LinearLayout) itemView.findViewById(R.id.look_comments_question_adapter_Linearlayout);
            mRecycler = (RecyclerView) itemView.findViewById(R.id.look_comments_question_adapter_recycler);
            mTitle_view = itemView.findViewById(R.id.look_comments_question_adapter_title_view);

            // A transparent selector removes the grid's press highlight.
            gridview_wj.setSelector(new ColorDrawable(0));
            // The outer adapter's context is cast to Activity here, so it must be an Activity
            // instance; nested adapters reuse the same context.
            imageFileGridAdapter = new ImageFileGridAdapter((Activity) context);
            imageFileGridAdapter.upDataList(null);
            gridview_wj.setAdapter(imageFileGridAdapter);

        }
    }

    /**
     * Returns the size of the list from updataList; an empty list gives 0.
     */
    @Override
    public int getItemCount() {
        int count = (mData.size() == 0 ? 0 : mData.size());
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_jdtb;
    }

    /**
     * May be null; every click path checks it before calling.
     */
    private OnItemTypeClickListener mListener;

    /**
     * position is the row index inside the adapter that raised the click, so a nested reply
     * reports its index among its siblings, not among top-level comments.
     */
    public interface OnItemTypeClickListener {
        //name回复人员，id回复id,type区别是回复点击事件还是删除点击事件
        void onItemTypeClick(int position, String name, String id, String type);
    }

    public void setOnItemTypeClickListener(OnItemTypeClickListener listener) {
        this.mListener = listener;
    }

}
