/*
 * Draws an approval timeline from a fixed list of CheckAppcorveBean entries and a revocation flag,
 * as CheckDetailsAdapter builds them. Entry 0 is always the initiator, and the rest are approvers,
 * or one revoke entry when revocation is 1. Each bind first resets the view state a recycled
 * holder may carry. It then fills time, opinion and attachments, and picks icon, label and
 * connector lines from the position, the list length and each entry's approve status. Rows without
 * files share one empty grid adapter, and rows with files get their own.
 */
package com.fenlenor.tjej.checks.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.checks.bean.CheckAppcorveBean;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.adapter.ImageFileGridAdapter;
import com.fenlenor.tjej.qestion.NoScrollGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckProcessAdapter extends RecyclerView.Adapter<CheckProcessAdapter.ViewHolder> {

    /**
     * Must be an Activity, because it is cast to one for each ImageFileGridAdapter.
     */
    private Context context;
    /**
     * Held as passed, in timeline order; index 0 is read as the initiator.
     */
    private ArrayList<CheckAppcorveBean> list;
    /**
     * 0 draws the normal approval flow and 1 the revoked flow; any other value sets no icon or
     * status text.
     */
    private int revocation;

    /**
     * Empty adapter shared by every row that has no attachments, so those rows make no adapter of
     * their own.
     */
    private ImageFileGridAdapter imageFileGridAdapter;

    public CheckProcessAdapter(Context context, ArrayList<CheckAppcorveBean> list, int revocation) {
        this.context = context;
        this.list = list;
        this.revocation = revocation;
        imageFileGridAdapter = new ImageFileGridAdapter((Activity) context);
        /**初始化为空列表*/
        imageFileGridAdapter.upDataList(null);
    }

    @NonNull
    @Override
    public CheckProcessAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_checkprocess, parent, false);
        return new CheckProcessAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckProcessAdapter.ViewHolder holder, int position) {
        // These resets come first because holders are reused: connectors visible, default name
        // colour, and the shared empty grid, which the branches below then change per row.
        holder.grid_checkprocess.setSelector(new ColorDrawable(Color.TRANSPARENT));//点击时无颜色
        holder.grid_checkprocess.setAdapter(imageFileGridAdapter);//适配器
        holder.view_check_line.setVisibility(View.VISIBLE);
        holder.view_one.setVisibility(View.VISIBLE);
        holder.tx_checkname.setTextColor(holder.defaultNameColors);

        // Empty or "null" times, such as an approver who has not acted yet, are not written.
        if (list.get(position).getTime() != null && !list.get(position).getTime().equals("") && !list.get(position).getTime().equals("null")) {
            holder.tx_checktime.setText(list.get(position).getTime());
        }
        if (list.get(position).getOpinion() == null || list.get(position).getOpinion().equals("") || list.get(position).getOpinion().equals("null")) {
            holder.tx_check_opinion.setVisibility(View.GONE);
        } else {
            holder.tx_check_opinion.setVisibility(View.VISIBLE);
            holder.tx_check_opinion.setText("意见：" + list.get(position).getOpinion());

        }
        // "[]" is how an empty files array comes out as text, so it counts as no attachments.
        if (list.get(position).getData() == null || list.get(position).getData().equals("") || list.get(position).getData().equals("[]") || list.get(position).getData().equals("null")) {
            holder.lin_checkprocess.setVisibility(View.GONE);
        } else {
            holder.lin_checkprocess.setVisibility(View.VISIBLE);
            ArrayList<FileBean> fileBeen = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(list.get(position).getData());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = new JSONObject(array.get(i).toString());
                    FileBean fb = new FileBean(object.getString("url"), object.getString("name"), object.getString("type"), String.valueOf(object.getInt("size")));
                    fileBeen.add(fb);
                }
                // A new grid adapter per row that has files, so rows do not share or overwrite
                // each other's file lists.
                ImageFileGridAdapter rowGridAdapter = new ImageFileGridAdapter((Activity) context);
                rowGridAdapter.upDataList(fileBeen);
                holder.grid_checkprocess.setAdapter(rowGridAdapter);
            } catch (JSONException e) {
                // On bad file JSON the grid keeps the shared empty adapter set above, while the
                // block stays visible.
                e.printStackTrace();
            }
        }
        if (revocation == 0) {
            if (position == 0) {
                holder.ima_status.setBackgroundResource(R.mipmap.complete);
                holder.tx_checkname.setText("发起人：" + list.get(position).getName());
                holder.tx_checkstatus.setText("(已发起)");
                // With the initiator as the only entry, it is also the last, so no connector runs
                // down from it.
                if (list.size() == 1) {
                    holder.view_check_line.setVisibility(View.GONE);
                    holder.view_one.setVisibility(View.GONE);
                }
            } else {
                // The last entry has nothing below it, so both connector views are hidden.
                if (position == list.size() - 1) {
                    holder.view_check_line.setVisibility(View.GONE);
                    holder.view_one.setVisibility(View.GONE);
                }
                if (list.get(position).getApprove_status().equals("通过")) {
                    holder.ima_status.setBackgroundResource(R.mipmap.complete);
                    holder.tx_checkname.setText("验收人：" + list.get(position).getName());
                    holder.tx_checkstatus.setText("(已通过)");
                } else if (list.get(position).getApprove_status().equals("不通过")) {
                    holder.ima_status.setBackgroundResource(R.mipmap.check_process_cancle);
                    holder.tx_checkname.setText("验收人：" + list.get(position).getName());
                    holder.tx_checkstatus.setText("(不合格)");
                } else if (list.get(position).getApprove_status().equals("待审批")) {
                    holder.tx_checkname.setText("验收人：" + list.get(position).getName());
                    if (position == list.size() - 1) {
                        holder.view_check_line.setVisibility(View.GONE);
                    }
                    // position is at least 1 here, so the previous entry exists; a pending step
                    // after another pending step has not been reached and is greyed. For
                    // [initiator, 通过, 待审批, 待审批], position 2 gets the current-step icon and
                    // position 3 the grey one.
                    if (list.get(position - 1).getApprove_status().equals("待审批")) {
                        holder.ima_status.setBackgroundResource(R.mipmap.check_process_no);
                        holder.tx_checkname.setTextColor(Color.parseColor("#999999"));
                    } else {
                        holder.ima_status.setBackgroundResource(R.mipmap.check_process);
                    }
                }
            }
        } else if (revocation == 1) {
            // In the revoked flow the list holds the initiator and one revoke entry, so position 1
            // is last and loses its connectors.
            if (position == list.size() - 1) {
                holder.view_check_line.setVisibility(View.GONE);
                holder.view_one.setVisibility(View.GONE);
            }
            if (position == 0) {
                holder.ima_status.setBackgroundResource(R.mipmap.check_revocation);
                holder.tx_checkstatus.setText("(已发起)");
                holder.tx_checkname.setText("发起人：" + list.get(position).getName());

            } else {
                // Both revoked rows share the revocation icon; only the label and the status text
                // tell them apart.
                holder.ima_status.setBackgroundResource(R.mipmap.check_revocation);
                holder.tx_checkstatus.setText("(已撤回)");
                holder.tx_checkname.setText("撤回人：" + list.get(position).getName());

            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View view_check_line, view_one;
        ImageView ima_status;
        LinearLayout lin_checkprocess;
        TextView tx_checkname, tx_checkstatus, tx_checktime, tx_check_opinion;
        NoScrollGridView grid_checkprocess;
        /**
         * The name's original colours are saved when the holder is made, so a bind can undo the
         * grey used for pending steps.
         */
        ColorStateList defaultNameColors;

        public ViewHolder(View itemView) {
            super(itemView);
            ima_status = (ImageView) itemView.findViewById(R.id.ima_status);
            view_check_line = (View) itemView.findViewById(R.id.view_check_line);
            tx_checkname = (TextView) itemView.findViewById(R.id.tx_checkname);
            defaultNameColors = tx_checkname.getTextColors();
            tx_checkstatus = (TextView) itemView.findViewById(R.id.tx_checkstatus);
            tx_checktime = (TextView) itemView.findViewById(R.id.tx_checktime);
            tx_check_opinion = (TextView) itemView.findViewById(R.id.tx_check_opinion);

            lin_checkprocess = (LinearLayout) itemView.findViewById(R.id.lin_checkprocess);
            grid_checkprocess = (NoScrollGridView) itemView.findViewById(R.id.grid_checkprocess);
            view_one = (View) itemView.findViewById(R.id.view_one);
        }
    }
}
