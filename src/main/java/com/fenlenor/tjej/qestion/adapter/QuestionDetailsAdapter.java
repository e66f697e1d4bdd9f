/*
 * Shows a question's detail screen as a mixed list of QuestDetailBean entries. Each bean's getType
 * picks one of four row layouts: header, question body, handling result or comments. Its getData
 * JSON string is parsed at bind time. Body and handling rows turn their file arrays into FileBean
 * lists for an ImageFileGridAdapter, which each holder creates once. The comment row builds a
 * non-scrolling nested RecyclerView with a Look_comments_question_Adapter, and sends reply clicks
 * to the hosting QuestionDetailsActivity's ReplyComment.
 */
package com.fenlenor.tjej.qestion.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.adapter.ImageFileGridAdapter;
import com.fenlenor.tjej.qestion.NoScrollGridView;
import com.fenlenor.tjej.qestion.QuestionDetailsActivity;
import com.fenlenor.tjej.qestion.bean.QuestDetailBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * These four values must match what QuestDetailBean.getType returns, because getItemViewType
     * passes that value through unchanged.
     */
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_HANDLE = 3;
    private static final int TYPE_COMMENT = 4;
    /**
     * Holds the beans in display order; it is null until updataList runs.
     */
    private ArrayList<QuestDetailBean> mData;

    public QuestionDetailsAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list becomes an empty one, so getItemCount then returns 0, and notifyDataSetChanged
     * makes every row rebind.
     */
    public void updataList(ArrayList<QuestDetailBean> mData) {
        this.mData = mData==null? new ArrayList<>():mData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An unknown view type returns null here despite the @NonNull declaration.
        if (viewType == TYPE_HEAD) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_quest_document, parent, false);
            return new VH_HEAD(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_question_detail, parent, false);
            return new VH_ITEM(view);
        } else if (viewType == TYPE_HANDLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_question_handle, parent, false);
            return new VH_HANDLE(view);
        } else if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_question_comment, parent, false);
            return new VH_COMMENT(view);
        } else return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class, which onCreateViewHolder chose from the same getType
        // value, so holder kind and bean type line up.
        if (holder instanceof VH_HEAD) {
            QuestDetailBean questBean = mData.get(position);
            try {
                JSONObject object = new JSONObject(questBean.getData());
                String code = object.getString("code");
                String limit_at = object.getString("limit_at");
                int revocation = object.getInt("revocation");
                String created_user = object.getString("created_user");
                String created_at = object.getString("created_at");
                String task_status = object.getString("task_status");
                String main_user = object.getString("main_user");
                // Read as a plain string; the empty string is checked below to hide the
                // copy-recipients row.
                String copy_users = object.getString("copy_users");

                ((VH_HEAD) holder).tx_question_code.setText(code);
                ((VH_HEAD) holder).tx_question_time.setText(created_at.substring(0, created_at.length() - 3));
                ((VH_HEAD) holder).tx_question_person.setText(created_user);

                // Uses the same coloring as the list rows: revocation 0 colors by status text, and
                // any other value forces "已撤回" in gray.
                if (revocation == 0) {
                    if (task_status.equals("待处理")) {
                        ((VH_HEAD) holder).tx_question_type.setTextColor(Color.parseColor("#FFA800"));
                    } else if (task_status.equals("已撤回")) {
                        ((VH_HEAD) holder).tx_question_type.setTextColor(Color.parseColor("#CCCCCC"));
                    } else if (task_status.equals("已处理")) {
                        ((VH_HEAD) holder).tx_question_type.setTextColor(Color.parseColor("#00C49D"));
                    }
                    ((VH_HEAD) holder).tx_question_type.setText(task_status);
                } else {
                    ((VH_HEAD) holder).tx_question_type.setText("已撤回");
                    ((VH_HEAD) holder).tx_question_type.setTextColor(Color.parseColor("#CCCCCC"));

                }
                ((VH_HEAD) holder).tx_question_responsible.setText(main_user);
                // Both branches set visibility, so a recycled header never keeps the previous
                // question's copy row.
                if (copy_users.equals("")) {
                    ((VH_HEAD) holder).lin_question_copy.setVisibility(View.GONE);
                } else {
                    ((VH_HEAD) holder).lin_question_copy.setVisibility(View.VISIBLE);
                    ((VH_HEAD) holder).tx_question_copy.setText(copy_users);
                }
            }catch (JSONException ex){}
        } else if (holder instanceof VH_ITEM) {
            QuestDetailBean questBean = mData.get(position);
            ArrayList<FileBean> fileBeans = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(questBean.getData());
                String title = object.getString("title");
                String description = object.getString("description");
                JSONArray problem_files = object.getJSONArray("problem_files");
                // The file container is shown only when there is at least one file; otherwise it
                // is hidden, and the empty list below is still handed to the grid.
                if (problem_files.length() > 0) {
                    ((VH_ITEM) holder).lin_question.setVisibility(View.VISIBLE);
                    for (int i = 0; i < problem_files.length(); i++) {
                        // Each element is re-parsed from its string form; "url", "name" and "type"
                        // must be strings and "size" an integer, which is stored as text, e.g.
                        // 2048 becomes "2048".
                        JSONObject object1 = new JSONObject(problem_files.get(i).toString());
                        fileBeans.add(new FileBean(object1.getString("url"), object1.getString("name"), object1.getString("type"), String.valueOf(object1.getInt("size"))));
                    }
                } else ((VH_ITEM) holder).lin_question.setVisibility(View.GONE);

                ((VH_ITEM) holder).tx_question_title.setText(title);
                // An empty description hides the whole details block instead of showing a blank
                // line.
                if (description.equals("")) {
                    ((VH_ITEM) holder).lin_question_details.setVisibility(View.GONE);
                } else {
                    ((VH_ITEM) holder).lin_question_details.setVisibility(View.VISIBLE);
                    ((VH_ITEM) holder).tx_question_details.setText(description);
                }

                ((VH_ITEM) holder).imageFileGridAdapter.upDataList(fileBeans);
            }catch (JSONException ex){}
        } else if (holder instanceof VH_HANDLE) {
            QuestDetailBean questBean = mData.get(position);
            ArrayList<FileBean> fileBeans = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(questBean.getData());
                String handled_at = object.getString("handled_at");
                String handled_user = object.getString("handled_user");
                String handled_content = object.getString("handled_content");
                JSONArray handled_files = object.getJSONArray("handled_files");
                // Mirrors the body row: files present show the container and fill the FileBean
                // list, and an empty array hides it.
                if (handled_files.length() > 0) {
                    ((VH_HANDLE) holder).lin_questionhandle.setVisibility(View.VISIBLE);
                    for (int i = 0; i < handled_files.length(); i++) {
                        JSONObject object1 = new JSONObject(handled_files.get(i).toString());
                        fileBeans.add(new FileBean(object1.getString("url"), object1.getString("name"), object1.getString("type"), String.valueOf(object1.getInt("size"))));
                    }
                } else ((VH_HANDLE) holder).lin_questionhandle.setVisibility(View.GONE);
                ((VH_HANDLE) holder).tx_questionhandle_time.setText(handled_at.substring(0, 10));
                ((VH_HANDLE) holder).tx_questionhandle_person.setText(handled_user);
                ((VH_HANDLE) holder).tx_questionhandle_illustrate.setText(handled_content);

                ((VH_HANDLE) holder).imageFileGridAdapter.upDataList(fileBeans);

            }catch (JSONException e){}
        } else if (holder instanceof VH_COMMENT) {
            QuestDetailBean questBean = mData.get(position);
            ArrayList<String> comments_array = new ArrayList<>();
            ArrayList<String> curArray = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(questBean.getData());
                // revocation chooses the last argument passed to the comment adapter below, and
                // the "current" roles decide whether it is created in edit mode.
                int revocation = object.getInt("revocation");
                int comments_count = object.getInt("comments_count");
                JSONArray current = object.getJSONArray("current");
                if (current.length() != 0) {
                    for (int i = 0; i < current.length(); i++) {
                        curArray.add(current.getString(i));
                    }
                }
                // Edit mode is on only when the roles array contains "creator"; an empty or
                // missing role list leaves it false.
                boolean edit = false;
                if (curArray.contains("creator")) {
                    edit = true;
                }

                // Every comment is passed on as its raw JSON string; parsing each comment is left
                // to the nested adapter.
                JSONArray comments = object.getJSONArray("comments");
                for (int i = 0; i < comments.length(); i++) {
                    comments_array.add(comments.get(i).toString());
                }

                ((VH_COMMENT) holder).recy_quest_comment.setLayoutManager(new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // A new comment adapter is built on every bind, so comments and edit mode always
                // come from the current bean.
                Look_comments_question_Adapter comments_question_adapter = new Look_comments_question_Adapter(context, edit);
                // Revocation 0 passes true and any other value passes false; "1" and the comment
                // count are passed as strings.
                if (revocation == 0) {
                    comments_question_adapter.updataList(comments_array, "1", String.valueOf(comments_count), true);
                } else
                    comments_question_adapter.updataList(comments_array, "1", String.valueOf(comments_count), false);
                ((VH_COMMENT) holder).recy_quest_comment.setAdapter(comments_question_adapter);

                // The tapped position is ignored; only the name, user id and forum id go to
                // ReplyComment, which needs context to be a QuestionDetailsActivity.
                comments_question_adapter.setOnItemTypeClickListener(new Look_comments_question_Adapter.OnItemTypeClickListener() {
                    @Override
                    public void onItemTypeClick(int position, String name, String userid, String forum_id) {
                        ((QuestionDetailsActivity) context).ReplyComment(name, userid, forum_id);
                    }
                });
            }catch (JSONException e){}

        }
    }

    @Override
    public int getItemCount() {

        // Returns the bean count; an empty list gives 0.
        return mData.size() == 0? 0: mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type from the bean, so onCreateViewHolder receives one of the TYPE_ constants
        // only if the data holds one.
        return mData.get(position).getType();
    }


    /**
     * Caches the header's text views and the copy-recipients container that onBindViewHolder shows
     * or hides.
     */
    public class VH_HEAD extends RecyclerView.ViewHolder {

        TextView tx_question_code,tx_question_time,tx_question_person,tx_question_type,tx_question_responsible,tx_question_copy;
        LinearLayout lin_question_copy;
        public VH_HEAD(@NonNull View itemView) {
            super(itemView);
            tx_question_code = itemView.findViewById(R.id.tx_question_code);
            tx_question_time = itemView.findViewById(R.id.tx_question_time);
            tx_question_person = itemView.findViewById(R.id.tx_question_person);
            tx_question_type = itemView.findViewById(R.id.tx_question_type);
            tx_question_responsible = itemView.findViewById(R.id.tx_question_responsible);
            lin_question_copy = itemView.findViewById(R.id.lin_question_copy);
            tx_question_copy = itemView.findViewById(R.id.tx_question_copy);

        }
    }

    /**
     * Inner, not static, because the constructor reads the outer adapter's context to build the
     * file grid.
     */
    public class VH_ITEM extends RecyclerView.ViewHolder {
        TextView tx_question_title,tx_question_details;
        LinearLayout lin_question_details,lin_question_time,lin_question;
        NoScrollGridView grid_question;
        private ImageFileGridAdapter imageFileGridAdapter ;

        public VH_ITEM(@NonNull View itemView) {
            super(itemView);
            tx_question_title = itemView.findViewById(R.id.tx_question_title);
            tx_question_details = itemView.findViewById(R.id.tx_question_details);
            lin_question_details = itemView.findViewById(R.id.lin_question_details);
            lin_question = itemView.findViewById(R.id.lin_question);

            grid_question = itemView.findViewById(R.id.grid_question);
            // A ColorDrawable of color 0 is fully transparent, so tapping a grid cell shows no
            // selection highlight.
            grid_question.setSelector(new ColorDrawable(0));
            // The context must be an Activity for this cast; each holder owns its own grid adapter
            // and reuses it across binds.
            imageFileGridAdapter = new ImageFileGridAdapter((Activity) context);
            // Starts the grid with no data; files only appear once onBindViewHolder passes a
            // FileBean list.
            imageFileGridAdapter.upDataList(null);
            grid_question.setAdapter(imageFileGridAdapter);
        }
    }

    /**
     * Same file-grid setup as the body holder, bound to the handling row's views.
     */
    public class VH_HANDLE extends RecyclerView.ViewHolder {
        LinearLayout lin_questionhandle_time,lin_questionhandle_person,lin_questionhandle_illustrate,lin_questionhandle;
        TextView tx_questionhandle_time,tx_questionhandle_person,tx_questionhandle_illustrate;
        NoScrollGridView grid_questionhandle;
        private ImageFileGridAdapter imageFileGridAdapter ;

        public VH_HANDLE(@NonNull View itemView) {
            super(itemView);

            lin_questionhandle_time = itemView.findViewById(R.id.lin_questionhandle_time);
            tx_questionhandle_time = itemView.findViewById(R.id.tx_questionhandle_time);
            lin_questionhandle_person = itemView.findViewById(R.id.lin_questionhandle_person);
            tx_questionhandle_person = itemView.findViewById(R.id.tx_questionhandle_person);
            lin_questionhandle_illustrate = itemView.findViewById(R.id.lin_questionhandle_illustrate);
            tx_questionhandle_illustrate = itemView.findViewById(R.id.tx_questionhandle_illustrate);
            lin_questionhandle = itemView.findViewById(R.id.lin_questionhandle);

            grid_questionhandle = itemView.findViewById(R.id.grid_questionhandle);
            grid_questionhandle.setSelector(new ColorDrawable(0));
            // Like the body holder, this casts context to Activity and gives the handling grid its
            // own reusable adapter.
            imageFileGridAdapter = new ImageFileGridAdapter((Activity) context);
            imageFileGridAdapter.upDataList(null);
            grid_questionhandle.setAdapter(imageFileGridAdapter);
        }
    }

    /**
     * Holds only the nested RecyclerView; its layout manager and adapter are replaced on each bind
     * rather than created here.
     */
    public class VH_COMMENT extends RecyclerView.ViewHolder {
        RecyclerView recy_quest_comment;

        public VH_COMMENT(@NonNull View itemView) {
            super(itemView);
            recy_quest_comment = itemView.findViewById(R.id.recy_quest_comment);
        }
    }
}
