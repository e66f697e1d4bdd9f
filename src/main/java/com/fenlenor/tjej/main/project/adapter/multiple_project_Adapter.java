/*
 * Draws project cards from each projectItem's JSON: the name, the planned date range, bars for
 * planned and actual progress, a favourite star, and a start or complete button that depends on
 * the project's status. The bar widths are scaled against one shared track width, which is loaded
 * from KvDataUtil. When that width is still 0, the first bound row measures it after layout and
 * stores it for later rows. Row taps and star toggles go to OnItemClickListener. The status button
 * opens the "/saas/project/commenorder" route for a result. updataList must be called to supply
 * the items, and it also reloads the user's permission value.
 */
package com.fenlenor.tjej.main.project.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.main.project.dialog.end_dialog;
import com.fenlenor.tjej.main.project.projectItem;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class multiple_project_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;

    private ArrayList<projectItem> items;
    private OnItemClickListener mListener;
    /**
     * Holds the permission bits read in updataList. The button check below tests them against
     * "160".
     */
    private long userAuth=0;
    private  end_dialog mDialog;

    private Activity mActivity;
    /**
     * This is the full pixel width of the progress track, shared by every row. A value of 0 means
     * it has not been measured yet.
     */
    private int view_width;
    /**
     * The request code passed to ARouter navigation, so the result comes back to mActivity under
     * 10040.
     */
    private final int PROJECT_COMMEN=10040;

    private ActivityResultLauncher<Intent> registerStartWorkResult;

    public multiple_project_Adapter(Activity activity, ActivityResultLauncher<Intent> registerStartResult) {
        this.mActivity=activity;
        this.registerStartWorkResult=registerStartResult;
        // A width cached from an earlier measurement lets rows draw their bars at once, without
        // waiting for a layout pass.
        this.view_width=KvDataUtil.GetProjectProgressWidth();
    }

    /**
     * A null list becomes empty, and userAuth is refreshed on every update so the button rule uses
     * the current permissions.
     */
    public void updataList(ArrayList<projectItem> items){
        if (items == null)  items = new ArrayList<>();
        this.items = items;
        userAuth=KvDataUtil.GetUserAuthFirst();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_multiple_project, parent, false);
            return new multiple_project_Adapter.ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof multiple_project_Adapter.ItemViewHolder) {

            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // mView is shown only on the last row. With 5 items, only position 4 shows it.
            itemHolder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
            projectItem mItem=items.get(position);
            JSONObject jsonObject=mItem.getJsonObject();

            String id = Utils_Json.getStrVal(jsonObject, "id");
            String name = Utils_Json.getStrVal(jsonObject, "name");
            String planed_start = Utils_Json.getStrVal(jsonObject, "planed_start");
            String planed_end = Utils_Json.getStrVal(jsonObject, "planed_end");
            String planed_duration = Utils_Json.getStrVal(jsonObject, "planed_duration");
            String status = Utils_Json.getStrVal(jsonObject, "status");
            String plan_progress = Utils_Json.getStrVal(jsonObject, "plan_progress");
            // Missing progress values become "0" so that Integer.parseInt below does not throw on
            // an empty string.
            if (plan_progress.equals("")) plan_progress="0";
            String real_progress = Utils_Json.getStrVal(jsonObject, "real_progress");
            if (real_progress.equals("")) real_progress="0";

            itemHolder.mName.setText(name);
            // A concern value of either "true" or "1" counts as favourited.
            itemHolder.mImageStars.setImageResource((mItem.getConcern().equals("true")||mItem.getConcern().equals("1")) ?
                    R.mipmap.adapter_favor_project_item_stars_true :R.mipmap.adapter_favor_project_item_stars_false);

            // A row with no planned start shows blank text. Otherwise it reads as start, "至", end,
            // "共", the duration and "天".
            if (planed_start.equals("")){
                itemHolder.mTime.setText("");
            }else {
                itemHolder.mTime.setText(planed_start+"至"+planed_end+"共"+planed_duration+"天");
            }

            // With no known width, the bars are laid out only after the track view has been
            // measured. The posted task stores the width, so later binds take the else branch.
            if (view_width==0){
                String finalPlan_progress = plan_progress;
                String finalReal_progress = real_progress;
                itemHolder.mViewProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        view_width=((ItemViewHolder) holder).mViewProgress.getWidth();
                        KvDataUtil.PutProjectProgressWidth(view_width);
                        // The holder may have been recycled for another position before this task
                        // runs. In that case only the width is kept and this row's bars are left
                        // alone.
                        if (holder.getAdapterPosition() != position) return;

                        setView(((ItemViewHolder) holder).mJh_view, ((ItemViewHolder) holder).mJh_tv, Integer.parseInt(finalPlan_progress), ((ItemViewHolder) holder).mSj_view, ((ItemViewHolder) holder).mSj_tv, Integer.parseInt(finalReal_progress));
                        // A completed project always shows a full actual bar, whatever
                        // real_progress says.
                        if (status.equals("已竣工")){
                            setViewLayoutParams(((ItemViewHolder) holder).mSj_view,100,Util.dp2px(mActivity,10),view_width);
                        }
                    }
                });
            }else {
                setView(itemHolder.mJh_view, itemHolder.mJh_tv, Integer.parseInt(plan_progress),  itemHolder.mSj_view,  itemHolder.mSj_tv, Integer.parseInt(real_progress));
            }

            // When view_width is still 0, this call gives the bar a width of 1 pixel, and the
            // posted task replaces it once the width is known.
            if (status.equals("已竣工")){
                setViewLayoutParams(itemHolder.mSj_view,100,Util.dp2px(mActivity,10),view_width);
            }
            // A completed project shows the completed image and hides the progress images and
            // labels. The images use INVISIBLE, so they keep their space, while the labels use
            // GONE.
            itemHolder.mImage_complete.setVisibility(status.equals("已竣工")? View.VISIBLE:View.GONE);
            itemHolder.progress_image_jh.setVisibility(status.equals("已竣工")? View.INVISIBLE:View.VISIBLE);
            itemHolder.progress_image_sj.setVisibility(status.equals("已竣工")? View.INVISIBLE:View.VISIBLE);
            itemHolder.mJh_tv.setVisibility(status.equals("已竣工")? View.GONE:View.VISIBLE);
            itemHolder.mSj_tv.setVisibility(status.equals("已竣工")? View.GONE:View.VISIBLE);


            // The button appears only for "待进场" or "施工中" and only when userAuth passes the "160"
            // check. Its label is "开工" for the first status and "竣工" for the second.
            if ((status.equals("待进场") ||status.equals("施工中"))&&UserAuthUtils.CheckAuth("160",userAuth)) {
                itemHolder.mButton_completion.setVisibility(View.VISIBLE);
                if(status.equals("待进场")) {
                    itemHolder.mButton_completion.setText("开工");
                } else if(status.equals("施工中")) {
                    itemHolder.mButton_completion.setText("竣工");
                }
            }else {
                itemHolder.mButton_completion.setVisibility(View.GONE);
            }



            itemHolder.mButton_completion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The label is read back from the button. Both branches open the same route,
                    // and the label is passed as the "type" extra.
                    String btn_text=((ItemViewHolder) holder).mButton_completion.getText().toString().trim();
                    if (btn_text.equals("竣工")){
                        ARouter.getInstance().
                                build("/saas/project/commenorder").
                                withString("project_id",id)
                                .withString("type",btn_text)
                                .navigation(mActivity,PROJECT_COMMEN,null);
                    }else {
                        ARouter.getInstance().
                                build("/saas/project/commenorder").
                                withString("project_id",id)
                                .withString("type",btn_text)
                                .navigation(mActivity,PROJECT_COMMEN,null);
                    }

                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap reports only the project id from this row's JSON.
                    mListener.onItemClick(id);
                }
            });

            itemHolder.mImageStars.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle runs only when Util.isFastClick() returns true.
                    if (Util.isFastClick()) {
                        String favor;
                        // The new favourite value is the opposite of the current concern, as "0"
                        // or "1". The star image and the item are updated right away, so a rebind
                        // shows the new state before the listener has handled it.
                        if (mItem.getConcern().equals("true")||mItem.getConcern().equals("1")) favor = "0";
                        else favor = "1";
                        ((multiple_project_Adapter.ItemViewHolder) holder).mImageStars.setImageResource(favor.equals("1") ? R.mipmap.adapter_favor_project_item_stars_true:R.mipmap.adapter_favor_project_item_stars_false);
                        mItem.setConcern(favor);
                        mListener.onFavorClick(id, favor);

                    }
                }
            });
        }
    }

    private void showEndDialog(String id, String name, String type) {
    }

    private void CheckTaskStatus(String type, String project_id, String taskid, String eid){
        Map map=new HashMap();
        map.put("eid",eid);
    }

    /**
     * 竣工校验
     */
    private void check_completion(String id, String sj_time, String eid) {
        Map map=new HashMap();
        map.put("check","true");
        map.put("eid",eid);
    }

    /**
     * Both bars are sized as a percentage of view_width with a fixed height and labelled "计划x%"
     * and "实际y%". The actual bar is blue when it equals plan, yellow when it is behind (plan 60,
     * real 40) and green when it is ahead.
     */
    private void setView(View jh_view, TextView jh_tv, int planed_progress, View sj_view, TextView sj_tv, int real_progress) {

        setViewLayoutParams(jh_view,planed_progress,Util.dp2px(mActivity,10),view_width);
        jh_tv.setText("计划"+planed_progress+"%");

        setViewLayoutParams(sj_view,real_progress,Util.dp2px(mActivity,10),view_width);
        sj_tv.setText("实际"+real_progress+"%");

        if ( planed_progress==real_progress){
            sj_view.setBackgroundResource(R.drawable.progress_blue);
        }else if ( planed_progress>real_progress) {
            sj_view.setBackgroundResource(R.drawable.progress_yellow);
        }else {
            sj_view.setBackgroundResource(R.drawable.progress_green);
        }

    }

    /**
     * The width is rate/100 of maxWidth, cut to an int. For example, rate 50 with maxWidth 600
     * gives 300. A result of 0 is raised to 1 pixel. The dp argument receives a pixel height,
     * since callers pass Util.dp2px(mActivity,10). The view must already have layout params, as
     * views inflated into a parent do.
     */
    public static void setViewLayoutParams(View view, int rate, int dp, int maxWidth) {
        BigDecimal value_500=new BigDecimal(maxWidth);
        Float rate_f = ((float) rate)/100;
        int width_f=new BigDecimal(rate_f).multiply(value_500).intValue();
        if (width_f==0) {
            width_f=1;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The params are written back only when the size actually changes, so rebinding a row with
        // the same values does not trigger another layout request.
        if (layoutParams.height != dp || layoutParams.width != width_f) {
            layoutParams.width = width_f;
            layoutParams.height = dp;
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mTime,mName,mJh_tv,mSj_tv;
        ImageView mImage_complete,progress_image_jh,progress_image_sj,mImageStars;
        Button mButton_completion;
        View mView,mViewProgress,mSj_view,mJh_view;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mTime = itemView.findViewById(R.id.adapter_multiple_project_time);
            mName = itemView.findViewById(R.id.adapter_multiple_project_name);
            mButton_completion = itemView.findViewById(R.id.adapter_multiple_project_completion_button);
            mSj_view = itemView.findViewById(R.id.adapter_multiple_project_sj_progress_view);
            mJh_view = itemView.findViewById(R.id.adapter_multiple_project_jh_progress_view);
            mJh_tv = itemView.findViewById(R.id.adapter_multiple_project_jh_progress_tv);
            mSj_tv = itemView.findViewById(R.id.adapter_multiple_project_sj_progress_tv);
            mImage_complete = itemView.findViewById(R.id.adapter_multiple_project_complete_image);
            progress_image_jh = itemView.findViewById(R.id.adapter_multiple_project_jh_progress_image);
            progress_image_sj = itemView.findViewById(R.id.adapter_multiple_project_sj_progress_image);
            mImageStars = itemView.findViewById(R.id.adapter_multiple_project_stars);
            mViewProgress = itemView.findViewById(R.id.adapter_multiple_project_progress_view);
            mView = itemView.findViewById(R.id.adapter_multiple_project_view);
        }
    }

    @Override
    public int getItemCount() {
        // The count is zero until updataList has supplied a list.
        return items==null?0:items.size();
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        // favor:
        //  1：收藏；0：取消收藏
        void onFavorClick(String id, String favor);

        void onItemClick(String id);
        void onRefreshClick();
    }
}
