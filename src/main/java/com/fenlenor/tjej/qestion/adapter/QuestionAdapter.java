/*
 * Renders each question as one list row from a JSON string in the list that updataList stores.
 * onBindViewHolder parses the string and sets the row's texts and colors from "task_status" and
 * "revocation". It shows or hides the copy, delete and withdraw buttons from the "current" roles
 * and the Auth flag, and builds a deadline tag by passing today and limit_at to Util. Row clicks
 * go to the registered OnItemClickListener. Button clicks call CopyQuest, Delete or WithDraw on
 * the hosting QuestionListActivity, passing the parsed problem_id.
 */
package com.fenlenor.tjej.qestion.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.qestion.QuestionListActivity;
import com.fenlenor.tjej.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.Holder> {

    /**
     * Receives row taps; it is called without a null check, so it must be set before any row is
     * clicked.
     */
    private OnItemClickListener mListener;
    /**
     * One JSON object string per row; it stays null until updataList runs, and getItemCount reads
     * it.
     */
    private ArrayList<String> mData;
    /**
     * When false, the copy button is hidden in every branch that could otherwise show it.
     */
    private boolean Auth;
    /**
     * Compared against the row's ten-character limit_at by the Util day helpers.
     */
    private String today;
    private Context context;
    /**
     * Scratch list that each bind clears and refills from that row's "current" array, so it only
     * holds the roles of the row bound last.
     */
    private List<String> curlist;


    public QuestionAdapter(Context context) {
        this.context = context;
        curlist = new ArrayList<>();
    }

    /**
     * A null list is replaced by an empty one, so getItemCount returns 0 instead of dereferencing
     * null; notifyDataSetChanged makes every visible row rebind.
     */
    public void updataList(ArrayList<String> mData, boolean Auth, String today) {
        this.mData = mData==null?new ArrayList<>():mData;
        this.Auth = Auth;
        this.today = today;
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener Listener) {
        this.mListener = Listener;
    }

    @Override
    public Holder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_question_list, parent, false);
        Holder holderList = new Holder(itemView);
        return holderList;
    }

    @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
    @Override
    public void onBindViewHolder( Holder holder,final int position) {
        // Stays 0 if parsing fails, and the click listeners below then pass 0 as the id.
        int problem_id = 0;
        try {
            JSONObject object = new JSONObject(mData.get(position));
            problem_id = object.getInt("problem_id");
            String project_id = object.getString("project_id");
            String task_status = object.getString("task_status");
            String title = object.getString("title");
            String description = object.getString("description");
            String created_at = object.getString("created_at");
            // Keeps only the first ten characters, so a 19-character value is cut to 10 before
            // formatting and day comparison.
            String limit_at = object.getString("limit_at").substring(0, 10);
            JSONArray current = object.getJSONArray("current");
            int task_status_value = object.getInt("task_status_value");
            int revocation = object.getInt("revocation");
            // Drops the last three characters, so "10:05:59" shows as "10:05"; shorter strings
            // throw StringIndexOutOfBoundsException, which the JSONException handler does not
            // catch.
            holder.tx_quest_time.setText(created_at.substring(0, created_at.length() - 3));
            // Any status other than the three listed keeps the type and tag colors left on a
            // recycled holder; a revoked row forces the "已撤回" text and gray regardless of
            // task_status.
            if (revocation == 0) {
                if (task_status.equals("待处理")) {
                    holder.tx_quest_type.setTextColor(Color.parseColor("#FFA800"));
                    holder.tx_quest_tag.setTextColor(Color.parseColor("#FFA800"));
                } else if (task_status.equals("已撤回")) {
                    holder.tx_quest_type.setTextColor(Color.parseColor("#CCCCCC"));
                    holder.tx_quest_tag.setTextColor(Color.parseColor("#CCCCCC"));
                } else if (task_status.equals("已处理")) {
                    holder.tx_quest_type.setTextColor(Color.parseColor("#00C49D"));
                    holder.tx_quest_tag.setTextColor(Color.parseColor("#00C49D"));
                }
                holder.tx_quest_type.setText(task_status);
                holder.tx_question_details.setTextColor(Color.parseColor("#222222"));
            } else {
                holder.tx_quest_type.setText("已撤回");
                holder.tx_quest_type.setTextColor(Color.parseColor("#CCCCCC"));

                holder.tx_quest_tag.setTextColor(Color.parseColor("#CCCCCC"));
                holder.tx_question_details.setTextColor(Color.parseColor("#CCCCCC"));
            }
            holder.tx_question_details.setText(title);
            // Clearing first stops roles from the previously bound row leaking into this one.
            curlist.clear();
            if (current.length() != 0) {
                for (int i = 0; i < current.length(); i++) {
                    curlist.add(current.getString(i));
                }
            }
            String day = Util.nYr_HH(limit_at, "年月日");
            // Only the value 1 takes the revoked branch; any other nonzero revocation is grayed
            // above but still handled by the else branch below.
            if (revocation == 1) {
                holder.tx_quest_tag.setTextColor(Color.parseColor("#999999"));
                holder.tx_quest_tag.setText("原计划处理期限（" + day + ")");

                // In a revoked row, only a "creator" role shows delete, plus copy labelled "再次发起"
                // when Auth is true; withdraw stays hidden, and every other case hides all three.
                if (curlist.size() != 0) {
                    if (curlist.contains("creator")) {
                        if(Auth){
                            holder.but_question_copy.setVisibility(View.VISIBLE);
                            holder.but_question_copy.setText("再次发起");
                        }else holder.but_question_copy.setVisibility(View.GONE);

                        holder.but_question_delete.setVisibility(View.VISIBLE);
                        holder.but_question_withdraw.setVisibility(View.GONE);
                    }else{

                        holder.but_question_copy.setVisibility(View.GONE);
                        holder.but_question_delete.setVisibility(View.GONE);
                        holder.but_question_withdraw.setVisibility(View.GONE);
                    }

                }else{

                    holder.but_question_copy.setVisibility(View.GONE);
                    holder.but_question_delete.setVisibility(View.GONE);
                    holder.but_question_withdraw.setVisibility(View.GONE);
                }

            } else {
                // Every button is hidden and the tag emptied first because holders are recycled;
                // the status branches below then re-show only what applies.
                holder.but_question_copy.setVisibility(View.GONE);
                holder.but_question_delete.setVisibility(View.GONE);
                holder.but_question_withdraw.setVisibility(View.GONE);
                holder.tx_quest_tag.setText("");
                if (task_status_value == 1) {
                    // With an empty roles list, all buttons stay hidden; otherwise copy depends on
                    // Auth and withdraw only on the "creator" role.
                    if (curlist.size() != 0) {
                        if (Auth) {
                            holder.but_question_copy.setVisibility(View.VISIBLE);
                            holder.but_question_copy.setText("复制");
                        } else holder.but_question_copy.setVisibility(View.GONE);

                        if (curlist.contains("creator")) {
                            holder.but_question_withdraw.setVisibility(View.VISIBLE);
                        } else holder.but_question_withdraw.setVisibility(View.GONE);

                        holder.but_question_delete.setVisibility(View.GONE);
                    }
                    // Branches on return values 1, 2 and 3 only; any other value leaves the tag
                    // empty and keeps its previous color.
                    int day_state = Util.getTimeCompareSize(today, limit_at);
                    int day_num = Util.getGapCount(today, limit_at);
                    if (day_state == 1) {
                        holder.tx_quest_tag.setTextColor(Color.parseColor("#E42121"));
                        holder.tx_quest_tag.setText("已逾期" + day_num + "天");
                    } else if (day_state == 2) {
                        holder.tx_quest_tag.setTextColor(Color.parseColor("#FFA800"));
                        holder.tx_quest_tag.setText("今天是截止日");
                    } else if (day_state == 3) {
                        holder.tx_quest_tag.setTextColor(Color.parseColor("#FFA800"));
                        holder.tx_quest_tag.setText("今天距处理期限（" + day + ")还有" + day_num + "天");
                    }
                } else if (task_status_value == 2) {
                    // The completion text reuses the day string formatted from limit_at.
                    holder.tx_quest_tag.setTextColor(Color.parseColor("#00C49D"));
                    holder.tx_quest_tag.setText("已于" + day + "处理完成");

                    if (curlist.size() != 0) {
                        if (Auth) {
                            holder.but_question_copy.setVisibility(View.VISIBLE);
                            holder.but_question_copy.setText("复制");
                        } else holder.but_question_copy.setVisibility(View.GONE);

                        holder.but_question_delete.setVisibility(View.GONE);
                        holder.but_question_withdraw.setVisibility(View.GONE);
                    }
                }
            }

        } catch (JSONException e) {
        }

        // The copy exists because an anonymous class can only capture effectively final locals.
        int finalProblem_id = problem_id;
        // Listeners are replaced on every bind, so each click reports the position and problem_id
        // of this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(position, finalProblem_id);
            }
        });
        holder.but_question_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label picks the mode: "复制" (set in the status branches) calls
                // CopyQuest with false, and any other label, such as "再次发起" from the revoked
                // branch, calls it with true.
                if (holder.but_question_copy.getText().toString().equals("复制")) {
                    ((QuestionListActivity) context).CopyQuest(finalProblem_id, false);
                } else ((QuestionListActivity) context).CopyQuest(finalProblem_id, true);

            }
        });
        // Like the other button handlers, this casts context, so the adapter must be created with
        // a QuestionListActivity.
        holder.but_question_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QuestionListActivity) context).Delete(finalProblem_id);
            }
        });

        holder.but_question_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QuestionListActivity) context).WithDraw(finalProblem_id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Looks up the row's views once per inflated layout, so rebinding does not search the view
     * tree again.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        TextView tx_quest_time, tx_quest_type, tx_question_details, tx_quest_tag;

        Button but_question_copy, but_question_withdraw, but_question_delete;

        public Holder(View itemView) {
            super(itemView);
            tx_quest_time = itemView.findViewById(R.id.tx_quest_time);
            tx_quest_type = itemView.findViewById(R.id.tx_quest_type);
            tx_question_details = itemView.findViewById(R.id.tx_question_details);
            tx_quest_tag = itemView.findViewById(R.id.tx_quest_tag);
            but_question_copy = itemView.findViewById(R.id.but_question_copy);
            but_question_withdraw = itemView.findViewById(R.id.but_question_withdraw);
            but_question_delete = itemView.findViewById(R.id.but_question_delete);
        }
    }

    /**
     * Gets the adapter position and the parsed problem_id, or 0 when the row's JSON failed to
     * parse.
     */
    public interface OnItemClickListener {
        void onItemClick(int position,int id);
    }


}
