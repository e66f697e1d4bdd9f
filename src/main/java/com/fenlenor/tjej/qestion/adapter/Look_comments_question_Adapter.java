/*
 * Shows a list of comments, each given as a JSON string, with one level of replies nested inside.
 * updataList supplies the strings and a mode. Mode "1" rows are top-level comments: they get a
 * white background and a count header on the first row. When their JSON has a children array, they
 * also get a non-scrolling inner list run by another instance of this adapter in mode "2". Mode
 * "2" rows get a grey background and show the author followed by the reply target. Reply and
 * delete taps, including those from inner lists, reach the one OnItemTypeClickListener as type "1"
 * or "2", with the row position, author text and comment id.
 */
package com.fenlenor.tjej.qestion.adapter;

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

import androidx.annotation.NonNull;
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

public class Look_comments_question_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemTypeClickListener mListener;
    private ArrayList<String> mData;
    private Context context;
    /**
     * The only view type: getItemViewType returns it for every position, so onCreateViewHolder
     * always takes its first branch.
     */
    private static final int TYPE_jdtb = 1;
    /**
     * Mode set by updataList: "1" for top-level comments, "2" for replies inside a parent row; any
     * other value gets the grey background, no header, no children and no reply target.
     */
    private String mType = "";
    /**
     * Count text for the header of the first top-level row; inner reply adapters are given an
     * empty string.
     */
    private String mStr_pl_number = "";
    /**
     * When true, the reply/delete area rela_look is shown on every row; it is passed on to inner
     * adapters.
     */
    private boolean show_reply;
    /**
     * Only when true are view_look and the delete button shown; inner reply adapters use the
     * one-argument constructor, so replies never show them.
     */
    private boolean iscreat = false;

    /**
     * The context must be an Activity, because each view holder casts it to one for
     * ImageFileGridAdapter.
     */
    public Look_comments_question_Adapter(Context context) {
        this.context = context;
    }

    public Look_comments_question_Adapter(Context context,boolean iscreat) {
        this.context = context;
        this.iscreat = iscreat;
    }

    /**
     * Must run before the adapter is attached, since getItemCount reads mData and nothing else
     * assigns it; a null list becomes empty, and every row is rebound.
     */
    public void updataList(ArrayList<String> mData, String type, String str_pl_number,boolean show_reply) {
        this.mData = mData == null ? new ArrayList<>() : mData;
        mType = type;
        mStr_pl_number = str_pl_number;
        this.show_reply = show_reply;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType always returns TYPE_jdtb, so the null branch is not reached.
        if (viewType == TYPE_jdtb) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.look_comments_question_adapter, parent, false);
            return new jdtbViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof jdtbViewHolder) {
            // mTitle_view is hidden on the first row only.
            if (position == 0) {
                ((jdtbViewHolder) holder).mTitle_view.setVisibility(View.GONE);
            } else {
                ((jdtbViewHolder) holder).mTitle_view.setVisibility(View.VISIBLE);
            }
            // mView appears only under the last row of a mode "1" list, since showBottomView
            // starts true and is never changed here.
            if (position == mData.size() - 1 && mType.equals("1") && showBottomView) {
                ((jdtbViewHolder) holder).mView.setVisibility(View.VISIBLE);
            } else {
                ((jdtbViewHolder) holder).mView.setVisibility(View.GONE);
            }

            // The first mode "1" row carries the header, e.g. a count of "5" shows 评论及回复（5）.
            if (mType.equals("1") && position == 0) {
                ((jdtbViewHolder) holder).mLinear.setVisibility(View.VISIBLE);
                ((jdtbViewHolder) holder).mLinear_tv.setText("评论及回复（" + mStr_pl_number + "）");
            } else {
                ((jdtbViewHolder) holder).mLinear.setVisibility(View.GONE);
            }
            if (mType.equals("1")) {
                ((jdtbViewHolder) holder).mLinearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                ((jdtbViewHolder) holder).mLinearLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));
            }
            // Defaults for whatever the JSON lacks; if parsing stops early, the row shows these
            // empty values and reports id "0".
            String created_user = "", create_time = "", body = "", files = "", at_user = "";
            int comment_id = 0;
            ArrayList<FileBean> list = new ArrayList<>();
            try {
                // Any JSONException not handled by an inner fallback ends parsing at that point
                // and jumps to the outer catch, so every later field keeps its default.
                JSONObject jsonObject = new JSONObject(mData.get(position));
                try {
                    // The timestamp is read from created_at, then create_time, then atime; if all
                    // three are missing, the exception reaches the outer catch.
                    create_time = jsonObject.getString("created_at");
                } catch (JSONException e2) {
                    try {
                        create_time = jsonObject.getString("create_time");
                    } catch (JSONException e3) {
                        create_time = jsonObject.getString("atime");
                    }
                }
                //详情描述
                try {
                    body = jsonObject.getString("body");
                } catch (JSONException e1) {
                }
                // without comment_id the rest of the entry is skipped
                comment_id = jsonObject.getInt("comment_id");
                // A missing or non-array at_user ends as an empty string, which later hides
                // mPerson.
                try {
                    at_user = jsonObject.getJSONArray("at_user").toString();
                } catch (JSONException e2) {
                    try {
                        at_user = jsonObject.getJSONArray("at_user").toString();
                    } catch (JSONException e3) {
                        at_user = "";
                    }
                }
                // The author comes from created_user, falling back to name. In mode "2" the reply
                // target is appended from reply_user or reply_name, e.g. A回复B. A missing
                // reply_user throws before the += assigns, so the catch starts again from the
                // plain author.
                try {
                    created_user = jsonObject.getString("created_user");
                    if (mType.equals("2")) {
                        created_user += "回复" + jsonObject.getString("reply_user");
                    }
                } catch (JSONException e2) {
                    try {
                        created_user = jsonObject.getString("created_user");
                    } catch (JSONException e3) {
                        created_user = jsonObject.getString("name");
                    }
                    if (mType.equals("2")) {
                        try {
                            created_user += "回复" + jsonObject.getString("reply_user");
                        } catch (JSONException e4) {
                            created_user += "回复" + jsonObject.getString("reply_name");
                        }
                    }
                }
                // comment_files is required: if it is absent, parsing stops here and children are
                // not read.
                JSONArray fileArray = jsonObject.getJSONArray("comment_files");
                for (int i = 0; i < fileArray.length(); i++) {
                    files = fileArray.get(i).toString();
                    JSONObject jsonObject1 = new JSONObject(files);
                    String url = jsonObject1.getString("url");
                    String name = jsonObject1.getString("name");
                    String type = jsonObject1.getString("type");
                    // size is read as an integer and stored as its decimal text, e.g. 2048 becomes
                    // "2048"; a file entry lacking url, name, type or size ends parsing.
                    String size = String.valueOf(jsonObject1.getInt("size"));
                    list.add(new FileBean(url, name, type, size));
                }
                ((jdtbViewHolder) holder).imageFileGridAdapter.upDataList(list);
                // A missing children array counts as empty, which hides the inner list.
                JSONArray childrenArray;
                try {
                    childrenArray = jsonObject.getJSONArray("children");
                } catch (JSONException e2) {
                    childrenArray = new JSONArray();
                }
                // Only mode "1" rows host replies, so nesting stops at one level even if reply
                // JSON has its own children.
                if (mType.equals("1") && childrenArray.length() != 0) {
                    ((jdtbViewHolder) holder).mRecycler.setVisibility(View.VISIBLE);
                    // Vertical scrolling is turned off so the inner list lays out all its replies
                    // and the outer list does the scrolling.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    ((jdtbViewHolder) holder).mRecycler.setLayoutManager(linearLayoutManager);
                    // A fresh inner adapter is created on every bind of a row that has replies.
                    Look_comments_question_Adapter adapter = new Look_comments_question_Adapter(context);
                    ArrayList<String> mdata = new ArrayList<>();
                    for (int i = 0; i < childrenArray.length(); i++) {
                        try {
                            mdata.add(childrenArray.get(i).toString());
                        } catch (JSONException ignored) {
                        }
                    }
                    // Replies use mode "2", an empty count and the same show_reply as this list.
                    adapter.updataList(mdata, "2", "",show_reply);
                    ((jdtbViewHolder) holder).mRecycler.setAdapter(adapter);
                    // Taps in the inner list go to this adapter's listener as it is at tap time,
                    // with the position inside the inner list, not the outer one.
                    adapter.setOnItemTypeClickListener(new OnItemTypeClickListener() {
                        @Override
                        public void onItemTypeClick(int position2, String person, String id, String type) {
                            if (mListener != null) {
                                mListener.onItemTypeClick(position2, person, id, type);
                            }
                        }
                    });
                } else {
                    ((jdtbViewHolder) holder).mRecycler.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
            }
            // rela_look hides or shows the whole reply/delete area; inside it, view_look and the
            // delete button follow iscreat.
            if (show_reply){
                ((jdtbViewHolder) holder).rela_look.setVisibility(View.VISIBLE);
                if (iscreat){
                    ((jdtbViewHolder) holder).view_look.setVisibility(View.VISIBLE);
                    ((jdtbViewHolder) holder).lin_look_delete.setVisibility(View.VISIBLE);
                }else {
                    ((jdtbViewHolder) holder).view_look.setVisibility(View.GONE);
                    ((jdtbViewHolder) holder).lin_look_delete.setVisibility(View.GONE);
                }
            }else {
                ((jdtbViewHolder) holder).rela_look.setVisibility(View.GONE);
            }
            // Effectively final copies for the click listeners; a row whose parsing stopped before
            // comment_id reports id "0".
            String finalperson = created_user;
            String finalId = String.valueOf(comment_id);
            ((jdtbViewHolder) holder).mLinear_hf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Type "1" reports a reply tap and the delete tap below reports type "2",
                        // both with the position captured at bind time.
                        mListener.onItemTypeClick(position, finalperson, finalId, "1");
                    }
                }
            });
            ((jdtbViewHolder) holder).lin_look_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemTypeClick(position, finalperson, finalId, "2");
                    }
                }
            });
            // An empty string, the text null or an empty array hides the mention line; otherwise
            // the names are joined, e.g. ["A","B"] becomes @A,@B.
            if (at_user.equals("") || at_user.equals("null") || at_user.equals("[]")) {
                ((jdtbViewHolder) holder).mPerson.setVisibility(View.GONE);
            } else {
                try {
                    StringBuilder str_at_user = new StringBuilder();
                    JSONArray jsonArray = new JSONArray(at_user);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (i == 0) {
                            str_at_user = new StringBuilder("@" + jsonArray.get(i).toString());
                        } else {
                            str_at_user.append(",@").append(jsonArray.get(i).toString());
                        }
                    }
                    ((jdtbViewHolder) holder).mPerson.setVisibility(View.VISIBLE);
                    ((jdtbViewHolder) holder).mPerson.setText(str_at_user.toString());
                } catch (JSONException e) {
                    ((jdtbViewHolder) holder).mPerson.setVisibility(View.GONE);
                }

            }

            // The last three characters are dropped, e.g. "10:20:30" becomes "10:20"; an empty
            // time is shown unchanged.
            String str_time = create_time.equals("") ? create_time : create_time.substring(0, create_time.length() - 3);
            ((jdtbViewHolder) holder).mTime.setText(str_time);
            ((jdtbViewHolder) holder).mName_tjr.setText(created_user);
            ((jdtbViewHolder) holder).mXq.setText(body);

        }

    }

    public void setOnItemTypeClickListener(OnItemTypeClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemTypeClickListener {
        void onItemTypeClick(int position, String person, String person_id, String type);
    }

    @Override
    public int getItemCount() {
        // Both branches give mData.size().
        if (mData.size() == 0) {
            return 0;
        }
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_jdtb;

    }


    /**
     * Holds one comment row; its attachment grid has its own ImageFileGridAdapter, refilled with
     * the file list on each bind.
     */
    public class jdtbViewHolder extends RecyclerView.ViewHolder {
        TextView mTime, mName_tjr, mXq, mLinear_tv, mPerson;
        View mView, mTitle_view,view_look;
        NoScrollGridView gridview_wj;
        LinearLayout mLinear, mLinear_hf,lin_look_delete, mLinearLayout;
        private ImageFileGridAdapter imageFileGridAdapter;
        RelativeLayout rela_look;
        RecyclerView mRecycler;

        public jdtbViewHolder(@NonNull View itemView) {
            super(itemView);
            gridview_wj = itemView.findViewById(R.id.look_comments_question_adapter_gridview_wj);
            mTime = itemView.findViewById(R.id.look_comments_question_adapter_time);
            mName_tjr = itemView.findViewById(R.id.look_comments_question_adapter_name);
            mXq = itemView.findViewById(R.id.look_comments_question_adapter_xq);
            mPerson = itemView.findViewById(R.id.look_comments_question_adapter_person);
            mLinear = itemView.findViewById(R.id.look_comments_question_adapter_linear);
            mLinear_tv = itemView.findViewById(R.id.look_comments_question_adapter_linear_tv);
            mView = itemView.findViewById(R.id.look_comments_question_adapter_view);
            mLinear_hf = itemView.findViewById(R.id.look_comments_question_adapter_hf);
            lin_look_delete = itemView.findViewById(R.id.lin_look_delete);
            rela_look = itemView.findViewById(R.id.rela_look);
            view_look = itemView.findViewById(R.id.view_look);
            mLinearLayout = itemView.findViewById(R.id.look_comments_question_adapter_Linearlayout);
            mRecycler = itemView.findViewById(R.id.look_comments_question_adapter_recycler);
            mTitle_view = itemView.findViewById(R.id.look_comments_question_adapter_title_view);
            // ColorDrawable(0) is fully transparent, so tapped grid cells show no selector
            // highlight.
            gridview_wj.setSelector(new ColorDrawable(0));
            imageFileGridAdapter = new ImageFileGridAdapter((Activity) context);
            // Seeded with null here; onBindViewHolder passes the parsed file list.
            imageFileGridAdapter.upDataList(null);
            gridview_wj.setAdapter(imageFileGridAdapter);
        }
    }

    /**
     * Never changed in this class, so the bottom view depends only on position and mode.
     */
    private boolean showBottomView = true;
}
