/*
 * Renders backlog rows whose data arrives as JSON strings, one per row, and parses each string
 * again on every bind. updataList swaps in the list along with a job status and a reference date
 * string that all rows share. For each row, onBindViewHolder lays out the title, the content and
 * an optional project name. It then picks a due-date badge by comparing the row's limit_at with
 * either its finished_at or the shared date. Each tap forwards the row's params, redirect and tip,
 * plus the shared status, to the listener from setOnItemClickListener, which is called directly on
 * every tap.
 */
package com.fenlenor.tjej.main.backlog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BacklogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private static final int TYPE_ITEM = 0;
    private ArrayList<String> items;
    private OnItemClickListener mListener;
    /**
     * A value of 1 makes every row show its project name; any other value hides it.
     */
    private int intType;
    /**
     * job_status and date are shared by all rows and are replaced only through updataList.
     */
    private String job_status;
    private String date;


    public BacklogListAdapter(int intType, Context context) {
        this.intType = intType;
        this.mContext = context;
    }

    /**
     * A null list becomes an empty one, so getItemCount and binding see zero rows; the whole list
     * is rebound because no per-item change is reported.
     */
    public void updataList(ArrayList<String> itemsList, String job_status, String date) {
        if (itemsList == null) {
            itemsList = new ArrayList<>();
        }
        this.items = itemsList;
        this.job_status = job_status;
        this.date = date;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_backlog_list_item, parent, false);
            return new ItemViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Only the last row shows mView; every other row hides it, and this is set on each
            // bind because holders are recycled.
            itemViewHolder.mView.setVisibility(items.size() - 1 == position ? View.VISIBLE : View.GONE);
            String title = "";
            String content = "";
            String projectName = "";
            String limit_at = "";
            String finished_at = "";
            String redirect = "";
            String tip = "";
            String params = "";

            try {
                JSONObject jsonObject = new JSONObject(items.get(position));
                title = Utils_Json.getStrVal(jsonObject, "title");
                content = Utils_Json.getStrVal(jsonObject, "content");
                // "project" may be absent or not an object, and then projectName stays empty
                // while the later fields are still read.
                JSONObject project = jsonObject.optJSONObject("project");
                if (project != null) {
                    projectName = Utils_Json.getStrVal(project, "name");
                }
                Utils_Json.getStrVal(jsonObject, "type");
                limit_at = Utils_Json.getStrVal(jsonObject, "limit_at");
                finished_at = Utils_Json.getStrVal(jsonObject, "finished_at");
                redirect = Utils_Json.getStrVal(jsonObject, "redirect");
                tip = Utils_Json.getStrVal(jsonObject, "tip");
                params = Utils_Json.getStrVal(jsonObject, "params");
            } catch (JSONException e) {
                // fields read before the failure are kept, the rest stay empty
            }


            // Without content the title may wrap to two lines and the content view is hidden; with
            // content the title is limited to one line.
            if (content.equals("")) {
                itemViewHolder.mTvTitle.setMaxLines(2);
                itemViewHolder.mTvContent.setVisibility(View.GONE);
            } else {
                itemViewHolder.mTvTitle.setMaxLines(1);
                itemViewHolder.mTvContent.setText(content);
                itemViewHolder.mTvContent.setVisibility(View.VISIBLE);
            }
            itemViewHolder.mTvTitle.setText(title);

            if (intType == 1) {
                itemViewHolder.mTvProject.setVisibility(View.VISIBLE);
                itemViewHolder.mTvProject.setText(projectName);
            } else {
                itemViewHolder.mTvProject.setVisibility(View.GONE);
            }


            // The anonymous listener can capture only effectively final locals, and params,
            // redirect and tip are reassigned inside the try, hence these copies.
            String finalParams = params;
            String finalRedirect = redirect;
            String finalTip = tip;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the row is bound, while job_status is read from the
                    // field at tap time, so it reflects the latest updataList call.
                    mListener.onItemClick(position,finalParams,job_status, finalRedirect, finalTip);
                }
            });


            // The literal text "null" counts as no deadline, the same as an empty string, and
            // either one hides the badge.
            if (!limit_at.equals("null") && !limit_at.equals("")) {
                // Both start at 1 but are always overwritten by one of the branches below before
                // they are read.
                int count = 1;
                int gapTime = 1;
                //已结束
                if (job_status.equals("1") && !finished_at.equals("null") && !finished_at.equals("")) {
                    // A finished job (status "1") with a real finish time is measured against that
                    // finish time; otherwise the shared date is the reference, so an unfinished
                    // row's badge depends on the date passed to updataList.
                    count = Util.getGapCount(limit_at, finished_at);
                    gapTime = Util.getTimeCompareSize(limit_at, finished_at);
                } else {
                    count = Util.getGapCount(limit_at, date);
                    gapTime = Util.getTimeCompareSize(limit_at, date);
                }
                //还未到期
                if (gapTime == 1) {
                    //超过3天不显示
                    if (count > 3) {
                        // Example: gapTime 1 with count 5 hides the badge, while count 2 shows
                        // "2天后到期" in orange.
                        itemViewHolder.mTvWarning.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.mTvWarning.setVisibility(View.VISIBLE);
                        String str = count + "天后到期";
                        String textColor = "#FFA200";
                        String bgColor = "#FFF6DC";
                        // Uses the same 2dp radius for all four corners; each corner takes an x
                        // and a y value, hence eight entries.
                        int dp2 = Util.dp2px(mContext, 2);
                        itemViewHolder.mTvWarning.setText(str);
                        itemViewHolder.mTvWarning.setTextColor(Color.parseColor(textColor));
                        itemViewHolder.mTvWarning.setBackground(BacklogModuleAdapter.setShapeColor(Color.parseColor(bgColor), new float[]{dp2, dp2, dp2, dp2, dp2, dp2, dp2, dp2}));
                    }
                } else if (gapTime == 2) {
                    // gapTime 2 shows a due-today label in the same orange as upcoming deadlines.
                    itemViewHolder.mTvWarning.setVisibility(View.VISIBLE);
                    String str = "今日到期";
                    String textColor = "#FFA200";
                    String bgColor = "#FFF6DC";
                    int dp2 = Util.dp2px(mContext, 2);
                    itemViewHolder.mTvWarning.setText(str);
                    itemViewHolder.mTvWarning.setTextColor(Color.parseColor(textColor));
                    itemViewHolder.mTvWarning.setBackground(BacklogModuleAdapter.setShapeColor(Color.parseColor(bgColor), new float[]{dp2, dp2, dp2, dp2, dp2, dp2, dp2, dp2}));
                } else {
                    // Any other gapTime is treated as overdue and shown in red with count as the
                    // number of days; for example, count 4 gives "已逾期4天".
                    itemViewHolder.mTvWarning.setVisibility(View.VISIBLE);
                    String str = "已逾期" + count + "天";
                    String textColor = "#FF5050";
                    String bgColor = "#FFEDED";
                    int dp2 = Util.dp2px(mContext, 2);
                    itemViewHolder.mTvWarning.setText(str);
                    itemViewHolder.mTvWarning.setTextColor(Color.parseColor(textColor));
                    itemViewHolder.mTvWarning.setBackground(BacklogModuleAdapter.setShapeColor(Color.parseColor(bgColor), new float[]{dp2, dp2, dp2, dp2, dp2, dp2, dp2, dp2}));
                }
            } else {
                // Rows without a deadline hide the badge explicitly, because the holder may come
                // from a row that showed one.
                itemViewHolder.mTvWarning.setVisibility(View.GONE);
            }

        }


    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Stays zero until updataList is first called.
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not repeat the lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinear;
        TextView mTvTitle, mTvContent, mTvWarning, mTvProject;
        View mView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.adapter_backlog_list_item_linear);
            mTvTitle = itemView.findViewById(R.id.adapter_backlog_list_item_title);
            mTvContent = itemView.findViewById(R.id.adapter_backlog_list_item_content);
            mTvProject = itemView.findViewById(R.id.adapter_backlog_list_item_project);
            mTvWarning = itemView.findViewById(R.id.adapter_backlog_list_item_warning);
            mView = itemView.findViewById(R.id.adapter_backlog_list_item_view);
        }
    }


    public interface OnItemClickListener {
        /**
         * params, redirect and tip come from the row's JSON, and status is the adapter-wide
         * job_status.
         */
        void onItemClick(int position,String params, String status, String redirect, String tip);
    }

}
