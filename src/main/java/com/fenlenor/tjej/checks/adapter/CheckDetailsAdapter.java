/*
 * Lays out the detail of one inspection as a mixed list: each CheckDetailBean supplies a view type
 * (head, apply or process) and a JSON string. getItemViewType reads the bean's type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder parses the JSON in a
 * different way for each kind. The head shows code, project and status, and the apply row shows
 * title, optional description and an attachment grid. The process row turns the initiator and the
 * approvals into CheckAppcorveBean entries and passes them, with the revocation flag, to a nested
 * CheckProcessAdapter.
 */
package com.fenlenor.tjej.checks.adapter;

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
import com.fenlenor.tjej.checks.bean.CheckAppcorveBean;
import com.fenlenor.tjej.checks.bean.CheckDetailBean;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.adapter.ImageFileGridAdapter;
import com.fenlenor.tjej.qestion.NoScrollGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 质量验收详情（task）
 */
public class CheckDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Each bean carries a view type and raw JSON text; set only by updataList, which turns null
     * into an empty list.
     */
    private ArrayList<CheckDetailBean> mData;
    /**
     * getType on each bean must return one of these three codes, because they choose both the
     * layout and the binding branch.
     */
    private final static int TYPE_HEAD = 1;
    private final static int TYPE_ITEM = 2;
    private final static int TYPE_HANDLE = 3;

    public CheckDetailsAdapter(Context context) {
        this.context = context;
    }

    /**
     * 刷新整个list集合
     */
    public void updataList(ArrayList<CheckDetailBean> dates) {
        mData = dates == null ? new ArrayList<CheckDetailBean>() : dates;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type has its own layout and holder class, and onBindViewHolder tells them
        // apart with instanceof.
        if (viewType == TYPE_HEAD) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_check_head, parent, false);
            return new VH_HEAD(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_check_apply, parent, false);
            return new VH_APPLY(view);
        } else if (viewType == TYPE_HANDLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_check_process, parent, false);
            return new VH_PROCESS(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        //按条目类型绑定数据
        if (holder instanceof VH_HEAD) {
            CheckDetailBean bean = mData.get(position);
            try {
                // Head JSON must hold code, project.project_name, task_status and revocation, or
                // binding stops at the first missing field.
                JSONObject object = new JSONObject(bean.getData());
                String code = object.getString("code");
                JSONObject projectobj = object.getJSONObject("project");
                String task_status = object.getString("task_status");
                String project_name = projectobj.getString("project_name");

                /**撤销状态*/
                int revocation = object.getInt("revocation");
                ((VH_HEAD) holder).tx_checkdetail_code.setText(code);
                ((VH_HEAD) holder).tx_checkdetail_project.setText(project_name);
                // Same colour rule as the task list: revocation 0 keeps task_status with its
                // colour, and any other value forces a grey "已撤回".
                if (revocation == 0) {
                    if (task_status.equals("待验收")) {
                        ((VH_HEAD) holder).tx_checkdetail_type.setTextColor(Color.parseColor("#FFA800"));
                    } else if (task_status.equals("已撤回")) {
                        ((VH_HEAD) holder).tx_checkdetail_type.setTextColor(Color.parseColor("#CCCCCC"));
                    } else if (task_status.equals("验收合格")) {
                        ((VH_HEAD) holder).tx_checkdetail_type.setTextColor(Color.parseColor("#00C49D"));
                    } else if (task_status.equals("验收不合格")) {
                        ((VH_HEAD) holder).tx_checkdetail_type.setTextColor(Color.parseColor("#E42121"));
                    }
                    ((VH_HEAD) holder).tx_checkdetail_type.setText(task_status);
                } else {
                    ((VH_HEAD) holder).tx_checkdetail_type.setText("已撤回");
                    ((VH_HEAD) holder).tx_checkdetail_type.setTextColor(Color.parseColor("#CCCCCC"));
                }
            } catch (JSONException e) {
                // On bad JSON the head keeps whatever its views already held.
                e.printStackTrace();
            }

        } else if (holder instanceof VH_APPLY) {
            CheckDetailBean bean = mData.get(position);
            // Starts empty for every bind and is passed to the grid even when there are no files,
            // so a reused grid drops the files of an earlier row.
            ArrayList<FileBean> imageFileBeens = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(bean.getData());
                String title = object.getString("title");
                String description = object.getString("description");
                JSONArray files = object.getJSONArray("files");
                // The attachment block is shown only when the array has entries, so an empty
                // "files" hides it.
                if (files.length() > 0) {
                    /**附件*/
                    ((VH_APPLY) holder).lin_checkdetail.setVisibility(View.VISIBLE);
                    for (int i = 0; i < files.length(); i++) {
                        // Each element is rebuilt from its own text; size is read as an int and
                        // stored in the FileBean as a string, e.g. 2048 becomes "2048".
                        JSONObject obj = new JSONObject(files.get(i).toString());
                        FileBean fb = new FileBean(obj.getString("url"), obj.getString("name"), obj.getString("type"), String.valueOf(obj.getInt("size")));
                        imageFileBeens.add(fb);
                    }
                } else {
                    ((VH_APPLY) holder).lin_checkdetail.setVisibility(View.GONE);
                }
                ((VH_APPLY) holder).tx_checkdetail_title.setText(title);
                // An empty description hides its whole row rather than showing a blank label.
                if (description.equals("")) {
                    ((VH_APPLY) holder).lin_checkdetail_details.setVisibility(View.GONE);
                } else {
                    ((VH_APPLY) holder).lin_checkdetail_details.setVisibility(View.VISIBLE);
                    ((VH_APPLY) holder).tx_checkdetail_details.setText(description);
                }
                ((VH_APPLY) holder).imageFileGridAdapter.upDataList(imageFileBeens);
            } catch (JSONException e) {
                //数据格式错误时忽略
            }
        } else if (holder instanceof VH_PROCESS) {
            CheckDetailBean bean = mData.get(position);
            try {
                JSONObject object = new JSONObject(bean.getData());
                // Both timestamps are later cut by their last three characters, so "10:20:30" is
                // shown as "10:20".
                final String created_at = object.getString("created_at");
                final String updated_at = object.getString("updated_at");

                JSONObject creatorobj = object.getJSONObject("creator");
                final String creatorname = creatorobj.getString("nickname");


                final int revocation = object.getInt("revocation");
                ArrayList<CheckAppcorveBean> list = new ArrayList<>();
                // The first timeline entry is always the creator as "已发起", with an empty opinion
                // and no files, which CheckProcessAdapter treats as position 0.
                list.add(new CheckAppcorveBean(creatorname, "已发起", created_at.substring(0, created_at.length() - 3), "", ""));
                // Without revocation, every approval is added in array order; with revocation,
                // only one "已撤回" entry by the creator follows.
                if (revocation == 0) {
                    JSONArray approves = object.getJSONArray("approves");
                    for (int i = 0; i < approves.length(); i++) {
                        JSONObject obj = new JSONObject(approves.get(i).toString());
                        String name = obj.getString("nickname");
                        String approve_status = obj.getString("approve_status");
                        String approve_at = obj.getString("approve_at");
                        // A JSON null is returned here as the text "null", so only a real time
                        // string is trimmed, and empty or "null" values pass through unchanged.
                        if (approve_at != null && !approve_at.equals("") && !approve_at.equals("null")) {
                            approve_at = approve_at.substring(0, approve_at.length() - 3);
                        }
                        String opinion = obj.getString("opinion");
                        // The files array is stored as JSON text, and CheckProcessAdapter parses
                        // it again for that entry's grid.
                        String data = obj.getJSONArray("files").toString();
                        list.add(new CheckAppcorveBean(name, approve_status, approve_at, opinion, data));
                        // The timeline ends at the first rejection: for approvals [通过, 不通过, 待审批]
                        // the list is the initiator plus the first two.
                        if (approve_status.equals("不通过")) {
                            break;
                        }
                    }
                } else {
                    // The revoke entry uses updated_at, so a revoked task always ends with exactly
                    // two entries.
                    list.add(new CheckAppcorveBean(creatorname, "已撤回", updated_at.substring(0, updated_at.length() - 3), "", ""));
                }
                ((VH_PROCESS) holder).recy_checkdetail_process.setLayoutManager(new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // revocation goes along because CheckProcessAdapter picks icons and labels from it
                // and not only from each entry's status.
                CheckProcessAdapter adapter = new CheckProcessAdapter(context, list, revocation);
                ((VH_PROCESS) holder).recy_checkdetail_process.setAdapter(adapter);
            } catch (JSONException e) {
                //数据格式错误时忽略
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the bean, so the order of mData is the order of
        // sections on screen.
        return mData.get(position).getType();
    }


    @Override
    public int getItemCount() {
        return mData.size() == 0 ? 0 : mData.size();
    }

    /**
     * Not static, because its constructor uses the outer adapter's context, which must be an
     * Activity for the cast below.
     */
    public class VH_APPLY extends RecyclerView.ViewHolder {
        TextView tx_checkdetail_title, tx_checkdetail_details;
        LinearLayout lin_checkdetail_details;
        LinearLayout lin_checkdetail;
        NoScrollGridView grid_checkdetail;
        private ImageFileGridAdapter imageFileGridAdapter;

        public VH_APPLY(View itemView) {
            super(itemView);
            /**质量验收详情*/
            tx_checkdetail_title = (TextView) itemView.findViewById(R.id.tx_checkdetail_title);

            lin_checkdetail_details = (LinearLayout) itemView.findViewById(R.id.lin_checkdetail_details);
            tx_checkdetail_details = (TextView) itemView.findViewById(R.id.tx_checkdetail_details);
            lin_checkdetail = (LinearLayout) itemView.findViewById(R.id.lin_checkdetail);
            grid_checkdetail = (NoScrollGridView) itemView.findViewById(R.id.grid_checkdetail);
            grid_checkdetail.setSelector(new ColorDrawable(Color.TRANSPARENT));//点击时无颜色
            // One grid adapter per holder, started empty; each bind then fills it through
            // upDataList.
            imageFileGridAdapter = new ImageFileGridAdapter((Activity) context);
            /**初始化为空列表*/
            imageFileGridAdapter.upDataList(null);
            grid_checkdetail.setAdapter(imageFileGridAdapter);
        }
    }

    /**
     * Views for the code, project name and status line at the top of the detail.
     */
    public static class VH_HEAD extends RecyclerView.ViewHolder {
        TextView tx_checkdetail_type, tx_checkdetail_code, tx_checkdetail_project;
        LinearLayout lin_checkdetail_project;

        public VH_HEAD(View itemView) {
            super(itemView);
            /**质量验收详情*/
            tx_checkdetail_code = (TextView) itemView.findViewById(R.id.tx_checkdetail_code);
            lin_checkdetail_project = (LinearLayout) itemView.findViewById(R.id.lin_checkdetail_project);
            tx_checkdetail_project = (TextView) itemView.findViewById(R.id.tx_checkdetail_project);
            tx_checkdetail_type = (TextView) itemView.findViewById(R.id.tx_checkdetail_type);
        }
    }

    /**
     * Holds only the nested RecyclerView, whose manager and adapter are replaced on each bind.
     */
    public static class VH_PROCESS extends RecyclerView.ViewHolder {
        RecyclerView recy_checkdetail_process;

        public VH_PROCESS(View itemView) {
            super(itemView);
            /**质量验收详情*/
            recy_checkdetail_process = (RecyclerView) itemView.findViewById(R.id.recy_checkdetail_process);
        }
    }
}
