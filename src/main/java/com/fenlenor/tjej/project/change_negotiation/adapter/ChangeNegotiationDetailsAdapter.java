/*
 * Renders a change-negotiation detail screen from a flat list of ChangeDetailsBean rows, where
 * each row's getType() picks one of five layouts: title, summary field list, cost detail, approval
 * flow step, or bottom spacer. upDataList swaps in the rows and refreshes; RecyclerView then asks
 * getItemViewType for the layout, onCreateViewHolder inflates it, and onBindViewHolder reads the
 * row's JSONObject and fills the holder. Summary fields go to a nested TextFileViewAdapter, cost
 * lines to a nested ChangeNegotiationDetailsCostsAdapter, and attached files to a fresh
 * ImageFileGridAdapter on each bind. The Activity given to the constructor is shared by all nested
 * adapters and is used to resolve colors.
 */
package com.fenlenor.tjej.project.change_negotiation.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.fenlenor.tjej.project.change_negotiation.bean.ChangeDetailsBean;
import com.fenlenor.tjej.utils.DateUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNegotiationDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values must match what ChangeDetailsBean.getType() returns, since getItemViewType
     * hands that value straight to onCreateViewHolder, which picks the layout by comparing against
     * these constants.
     */
    private static final int TYPE_OCCUPY = 0;//类型（占位布局）
    private static final int TYPE_TITLE = 1;//类型（标题）
    private static final int TYPE_LIST = 2;//类型（列表）
    private static final int TYPE_DETAIL = 3;//类型（明细）
    private static final int TYPE_FLOW = 4;//类型（流程）
    /**
     * Null until upDataList is first called; getItemCount treats null as an empty list.
     */
    private ArrayList<ChangeDetailsBean> items;
    private Activity act;
    private OnItemClickListener mListener;

    public ChangeNegotiationDetailsAdapter(Activity act) {
        this.act = act;
    }

    /**
     * A null argument becomes an empty list. The caller's list is kept by reference, not copied,
     * so later edits to it show up after the next notify.
     */
    public void upDataList(ArrayList<ChangeDetailsBean> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_title, viewGroup, false);
            return new TitleViewHolder(view);
        } else if (viewType == TYPE_LIST) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_recycler, viewGroup, false);
            return new ListViewHolder(view);
        } else if (viewType == TYPE_DETAIL) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_change_negotiation_details, viewGroup, false);
            return new DetailViewHolder(view);
        } else if (viewType == TYPE_FLOW) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_change_negotiation_flow, viewGroup, false);
            return new FlowViewHolder(view);
        } else if (viewType == TYPE_OCCUPY) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_bottom_occupy, viewGroup, false);
            return new OccupyViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Dispatches on the holder class rather than the view type; each holder class is created
        // for exactly one type in onCreateViewHolder.
        if (viewHolder instanceof TitleViewHolder) {
            ((TitleViewHolder) viewHolder).mTvTitle.setText(items.get(i).getTitle());
        } else if (viewHolder instanceof ListViewHolder) {
            ArrayList<TextBean> items = new ArrayList<>();
            // Summary branch: every field is read as a string through Utils_Json.getStrVal and
            // shown as one label/value row in the nested list.
            JSONObject jsonObject = this.items.get(i).getJsonObject();
            String code = Utils_Json.getStrVal(jsonObject, "code");// 单据编号
            String target_name = Utils_Json.getStrVal(jsonObject, "target_name");// 发起单位
            String title = Utils_Json.getStrVal(jsonObject, "title");// 变更原因
            String task_status = Utils_Json.getStrVal(jsonObject, "task_status");// 单据状态
            String amount = Utils_Json.getStrVal(jsonObject, "amount");//金额
            String affect_days = Utils_Json.getStrVal(jsonObject, "affect_days");// 工期影响
            String affect_content = Utils_Json.getStrVal(jsonObject, "affect_content");// 情况说明
            String revocation = Utils_Json.getStrVal(jsonObject, "revocation");//是否已撤回
            String project_name="";//项目名称
            // If "project" is missing or is not an object, getJSONObject throws, the exception is
            // swallowed and the project name row stays empty.
            try {
                JSONObject project_obj = jsonObject.getJSONObject("project");
                project_name = Utils_Json.getStrVal(project_obj, "project_name");
            } catch (JSONException e) {
            }

            // A revoked document overrides whatever status the server sent, so the status row
            // reads 已撤回 and picks up the gray color below.
            if (revocation.equals("1"))
                task_status = "已撤回";

            // Color is chosen by exact status text; any status not listed, including an empty one,
            // falls back to c555555.
            int colorId = task_status.equals("待审批") ? R.color.cFFA800 : //橙色
                    task_status.equals("审批不通过") ? R.color.cE42121 : //红色
                            task_status.equals("已撤回") ? R.color.black_CCCCCC : //灰色
                                    task_status.equals("变更生效") ? R.color.c00C49D : R.color.c555555;//浅绿色

            // Rows appear in this order; the five-argument TextBean form also carries a color
            // resource for the value text.
            items.add(new TextBean(1, "单据编号：", code));
            items.add(new TextBean(1, "项目名称：", project_name));
            items.add(new TextBean(1, "发起单位：", target_name));
            items.add(new TextBean(1, "变更原因：", title));
            items.add(new TextBean(1, "单据状态：", 0, task_status, colorId));
            // The amount row is added only when the amount string is non-empty, so a document
            // without an amount shows no amount line at all.
            if(!amount.equals("")) {
                items.add(new TextBean(1, "金额：        ", amount + "元"));
            }
            // The sign of the day count picks the wording and color, and Math.abs drops the sign:
            // 5 gives "提前5天" in green, -3 gives "延期3天" in orange, and 0 gives "正常0天" in blue.
            int days = Util.convertInt(affect_days);
            int str_id;
            String value;
            if (days > 0) {
                str_id = R.color.c00C49D;//绿色
                value = "提前" + Math.abs(days) + "天";
            } else if (days < 0) {
                str_id = R.color.cFFA800;//橙色
                value = "延期" + Math.abs(days) + "天";
            } else {
                str_id = R.color.blue_3171F2;//蓝色
                value = "正常" + Math.abs(days) + "天";
            }
            items.add(new TextBean(1, "工期影响：", 0, value, str_id));
            items.add(new TextBean(1, "情况说明：", affect_content));
            ((ListViewHolder) viewHolder).mAdapter.upDataList(items);
        } else if (viewHolder instanceof DetailViewHolder) {
            // Detail branch: which is the detail's ordinal, shown in the title as 明细 followed by
            // that number.
            JSONObject jsonObject = items.get(i).getJsonObject();
            int which = items.get(i).getWhich();
            String content = Utils_Json.getStrVal(jsonObject, "content");// 明细备注
            JSONArray files = Utils_Json.getJSONArrayVal(jsonObject, "files");// 明细图片
            JSONArray costs = Utils_Json.getJSONArrayVal(jsonObject, "costs");// 费用

            ArrayList<JSONObject> jsonList = new ArrayList<>();//费用数据
            // NaN marks "no cost had an amount". The first non-empty amount resets it to 0 before
            // adding, so if every amount is empty the title shows only 明细 and the number, with no
            // total.
            double allFee = Double.NaN;//明细总金额
            // Each cost object is added to jsonList even when its amount is empty. The try sits
            // inside the loop, so a JSONException at one index skips only that entry.
            for (int j = 0; j < costs.length(); j++) {
                try {
                    jsonList.add(costs.getJSONObject(j));
                    String amount = Utils_Json.getStrVal(costs.getJSONObject(j), "amount");// 费用金额
                    if(!amount.equals("")) {
                        if(Double.isNaN(allFee)){
                            allFee = 0;
                        }
                        allFee = Util.add(allFee, amount);
                    }
                } catch (JSONException e) {
                }
            }
            if(Double.isNaN(allFee)) {
                ((DetailViewHolder) viewHolder).mTvTitle.setText("明细" + which);
            }else {
                ((DetailViewHolder) viewHolder).mTvTitle.setText("明细" + which + "        " + Util.keepDecimal(allFee + "") + "元");
            }
            ((DetailViewHolder) viewHolder).mTvContent.setText(content);

            // The file grid is hidden when there are no files. Otherwise each element is turned
            // into a FileBean by re-serializing it and parsing it with Gson. The try wraps the
            // whole loop, so an exception stops conversion and keeps the beans parsed so far.
            if (files.length() == 0) {
                ((DetailViewHolder) viewHolder).mLinearGridView.setVisibility(View.GONE);
            } else {
                ((DetailViewHolder) viewHolder).mLinearGridView.setVisibility(View.VISIBLE);
                ArrayList<FileBean> fileBeans = new ArrayList<>();
                Gson mGson = new Gson();
                try {
                    for (int j = 0; j < files.length(); j++)
                        fileBeans.add(mGson.fromJson(files.get(j).toString(), FileBean.class));
                } catch (JSONException e) {
                }
                ImageFileGridAdapter imageFileGridAdapter = new ImageFileGridAdapter(act);
                imageFileGridAdapter.upDataList(fileBeans);
                ((DetailViewHolder) viewHolder).noScrollGridView.setAdapter(imageFileGridAdapter);
            }

            // The cost block is hidden when there are no costs; otherwise the list built above
            // replaces the data of the holder's reused cost adapter.
            if (costs.length() == 0) {
                ((DetailViewHolder) viewHolder).mLinear.setVisibility(View.GONE);
            } else {
                ((DetailViewHolder) viewHolder).mLinear.setVisibility(View.VISIBLE);
                ((DetailViewHolder) viewHolder).mAdapter.upDataList(jsonList);
            }
        } else if (viewHolder instanceof FlowViewHolder) {
            // Flow branch: unlike the other branches, the revocation flag, creation time and
            // approve-status marker come from bean getters, not from the JSON.
            JSONObject jsonObject = items.get(i).getJsonObject();
            String nickname = Utils_Json.getStrVal(jsonObject, "nickname");
            int which = items.get(i).getWhich();
            String revocation = items.get(i).getRevocation();//1是撤回
            String created_at = items.get(i).getCreated_at();
            // which 1 shows the top view, which 2 shows the bottom view and hides the connector
            // line and placeholder, and any other value shows only the line and placeholder.
            // Before branching, text colors are reset and the opinion and grid blocks are hidden,
            // so a recycled holder keeps no state from the row it showed before.
            int which_approve_status = items.get(i).getWhichApprove_status();


            ((FlowViewHolder) viewHolder).mViewTop.setVisibility(which == 1 ? View.VISIBLE : View.GONE);
            ((FlowViewHolder) viewHolder).mViewBottom.setVisibility(which == 2 ? View.VISIBLE : View.GONE);
            ((FlowViewHolder) viewHolder).mViewLine.setVisibility(which == 2 ? View.GONE : View.VISIBLE);
            ((FlowViewHolder) viewHolder).mViewPlaceholder.setVisibility(which == 2 ? View.GONE : View.VISIBLE);

            ((FlowViewHolder) viewHolder).mTvPerson.setText(nickname);
            ((FlowViewHolder) viewHolder).mTvPersonHead.setTextColor(act.getResources().getColor(R.color.c222222));
            ((FlowViewHolder) viewHolder).mTvPerson.setTextColor(act.getResources().getColor(R.color.c222222));
            ((FlowViewHolder) viewHolder).mLinearIdea.setVisibility(View.GONE);
            ((FlowViewHolder) viewHolder).mLinearGrid.setVisibility(View.GONE);
            // When the document is revoked, every step gets a gray check: step 1 is labeled as
            // initiated, and every other step is labeled as the revoker. Both show created_at with
            // the seconds removed.
            if (revocation.equals("1")) {//单据已撤回另外处理
                ((FlowViewHolder) viewHolder).mImage.setImageResource(R.mipmap.yes_gray);
                ((FlowViewHolder) viewHolder).mTvPersonHead.setText(which == 1 ? "发起人 ：" : "撤回人 ：");
                ((FlowViewHolder) viewHolder).mTvType.setText(which == 1 ? "（已发起）" : "（已撤回）");
                ((FlowViewHolder) viewHolder).mTvTime.setText(DateUtil.DeleteSeconds(created_at));
            } else {//单据没有撤回另外处理
                ((FlowViewHolder) viewHolder).mTvPersonHead.setText(which == 1 ? "发起人 ：" : "审批人 ：");
                // The initiator step of a live document gets a green check and its creation time.
                if (which == 1) {//发起人另外处理
                    ((FlowViewHolder) viewHolder).mImage.setImageResource(R.mipmap.yes_green);
                    ((FlowViewHolder) viewHolder).mTvType.setText("（已发起）");
                    ((FlowViewHolder) viewHolder).mTvTime.setText(DateUtil.DeleteSeconds(created_at));
                } else {//审批人另外处理
                    ((FlowViewHolder) viewHolder).mTvPersonHead.setTextColor(act.getResources().getColor(R.color.c222222));
                    ((FlowViewHolder) viewHolder).mTvPerson.setTextColor(act.getResources().getColor(R.color.c222222));
                    // Only the exact texts 通过 and 不通过 count as decided. Any other value, including
                    // empty, takes the pending branch, which shows a blue circle and dark text
                    // when which_approve_status is 1, otherwise a gray circle and gray text, and
                    // clears the status and time text.
                    String approve_status = Utils_Json.getStrVal(jsonObject, "approve_status");// 审批人审批状态
                    if (approve_status.equals("通过") || approve_status.equals("不通过")) {//审批人已经审批
                        String opinion = Utils_Json.getStrVal(jsonObject, "opinion");// 审批人审批意见
                        JSONArray files = Utils_Json.getJSONArrayVal(jsonObject, "files");// 审批人图片
                        ((FlowViewHolder) viewHolder).mImage.setImageResource(
                                approve_status.equals("通过") ? R.mipmap.yes_green : R.mipmap.editor_image_file_grid_item_delete);
                        ((FlowViewHolder) viewHolder).mTvType.setText(approve_status.equals("通过") ? "（已通过）" : "（不通过）");
                        // Decided steps show the approval time from approve_at rather than the
                        // bean's created_at.
                        String approve_at = Utils_Json.getStrVal(jsonObject, "approve_at");// 审批人审批时间
                        ((FlowViewHolder) viewHolder).mTvTime.setText(DateUtil.DeleteSeconds(approve_at));

                        // The opinion block appears only when the opinion text is non-empty.
                        if (opinion.equals("")) {
                            ((FlowViewHolder) viewHolder).mLinearIdea.setVisibility(View.GONE);
                        } else {
                            ((FlowViewHolder) viewHolder).mLinearIdea.setVisibility(View.VISIBLE);
                            ((FlowViewHolder) viewHolder).mTvIdea.setText(opinion);
                        }

                        // Same file-grid handling as in the detail branch: hidden when empty,
                        // otherwise parsed with Gson into a fresh ImageFileGridAdapter.
                        if (files.length() == 0) {
                            ((FlowViewHolder) viewHolder).mLinearGrid.setVisibility(View.GONE);
                        } else {
                            ((FlowViewHolder) viewHolder).mLinearGrid.setVisibility(View.VISIBLE);
                            ArrayList<FileBean> fileBeans = new ArrayList<>();
                            Gson mGson = new Gson();
                            try {
                                for (int j = 0; j < files.length(); j++)
                                    fileBeans.add(mGson.fromJson(files.get(j).toString(), FileBean.class));
                            } catch (JSONException e) {
                            }
                            ImageFileGridAdapter imageFileGridAdapter = new ImageFileGridAdapter(act);
                            imageFileGridAdapter.upDataList(fileBeans);
                            ((FlowViewHolder) viewHolder).noScrollGridView.setAdapter(imageFileGridAdapter);
                        }
                    } else {//审批人还没有审批
                        ((FlowViewHolder) viewHolder).mImage.setImageResource(which_approve_status == 1 ? R.mipmap.round_blue : R.mipmap.round_gray);
                        ((FlowViewHolder) viewHolder).mTvPersonHead.setTextColor(act.getResources().getColor(which_approve_status == 1 ? R.color.c222222 : R.color.c999999));
                        ((FlowViewHolder) viewHolder).mTvPerson.setTextColor(act.getResources().getColor(which_approve_status == 1 ? R.color.c222222 : R.color.c999999));
                        ((FlowViewHolder) viewHolder).mTvType.setText("");
                        ((FlowViewHolder) viewHolder).mTvTime.setText("");
                        ((FlowViewHolder) viewHolder).mLinearIdea.setVisibility(View.GONE);
                        ((FlowViewHolder) viewHolder).mLinearGrid.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Builds its vertical list and TextFileViewAdapter once per holder. Each bind then only
     * replaces the adapter's data through upDataList.
     */
    private class ListViewHolder extends RecyclerView.ViewHolder {

        RecyclerView mRecycler;
        TextFileViewAdapter mAdapter;

        private ListViewHolder(@NonNull View itemView) {
            super(itemView);

            mRecycler = itemView.findViewById(R.id.adapter_recycler_view);
            mRecycler.setLayoutManager(new LinearLayoutManager(act));

            mAdapter = new TextFileViewAdapter(act);
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }

    /**
     * Holds the title, remark, file grid and cost list of one detail. The two LinearLayouts are
     * the containers whose visibility onBindViewHolder toggles.
     */
    private class DetailViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTitle;
        TextView mTvContent;
        NoScrollGridView noScrollGridView;
        RecyclerView mRecycler;
        ChangeNegotiationDetailsCostsAdapter mAdapter;
        LinearLayout mLinearGridView, mLinear;

        private DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_change_negotiation_details_title);
            mTvContent = itemView.findViewById(R.id.adapter_change_negotiation_details_content);
            noScrollGridView = itemView.findViewById(R.id.adapter_change_negotiation_details_grid);

            mLinearGridView = itemView.findViewById(R.id.adapter_change_negotiation_details_grid_linear);
            mLinear = itemView.findViewById(R.id.adapter_change_negotiation_details_linear);
            mRecycler = itemView.findViewById(R.id.adapter_change_negotiation_details_recycler);

            // A transparent selector keeps grid cells from showing a highlight when tapped.
            noScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // Vertical scrolling is switched off so the cost list lays out at full height inside
            // the outer list instead of scrolling on its own.
            mRecycler.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mAdapter = new ChangeNegotiationDetailsCostsAdapter(act);
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }

    /**
     * Views of one approval-flow step; the top, bottom, line and placeholder views draw the
     * timeline around the status icon.
     */
    private class FlowViewHolder extends RecyclerView.ViewHolder {

        ImageView mImage;
        View mViewLine, mViewPlaceholder, mViewTop, mViewBottom;
        TextView mTvPersonHead, mTvPerson, mTvType, mTvTime, mTvIdea;
        LinearLayout mLinearIdea, mLinearGrid;
        NoScrollGridView noScrollGridView;

        private FlowViewHolder(@NonNull View itemView) {
            super(itemView);
            mViewTop = itemView.findViewById(R.id.adapter_change_negotiation_flow_view_top);
            mImage = itemView.findViewById(R.id.adapter_change_negotiation_flow_image);
            mViewLine = itemView.findViewById(R.id.adapter_change_negotiation_flow_view_line);
            mTvPersonHead = itemView.findViewById(R.id.adapter_change_negotiation_flow_person_head);
            mTvPerson = itemView.findViewById(R.id.adapter_change_negotiation_flow_person);
            mTvType = itemView.findViewById(R.id.adapter_change_negotiation_flow_type);
            mTvTime = itemView.findViewById(R.id.adapter_change_negotiation_flow_time);
            mLinearIdea = itemView.findViewById(R.id.adapter_change_negotiation_flow_idea_linear);
            mTvIdea = itemView.findViewById(R.id.adapter_change_negotiation_flow_idea);
            mLinearGrid = itemView.findViewById(R.id.adapter_change_negotiation_flow_grid_linear);
            noScrollGridView = itemView.findViewById(R.id.adapter_change_negotiation_flow_grid);
            mViewPlaceholder = itemView.findViewById(R.id.adapter_change_negotiation_flow_view_placeholder);
            mViewBottom = itemView.findViewById(R.id.adapter_change_negotiation_flow_view_bottom);

            noScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Spacer row with no bound content; onBindViewHolder has no branch for it.
     */
    public class OccupyViewHolder extends RecyclerView.ViewHolder {
        public OccupyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Only the title text is bound, taken from the bean's getTitle().
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        private TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_title_tv);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int i, NewChangeBean.CostsBean costsbean);
    }

    @Override
    public int getItemCount() {
        // Returns 0 before the first upDataList call, so RecyclerView never calls getItemViewType
        // on a null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the bean's own type unchanged; a value outside the TYPE_ constants matches no
        // layout in onCreateViewHolder.
        return items.get(position).getType();
    }
}
