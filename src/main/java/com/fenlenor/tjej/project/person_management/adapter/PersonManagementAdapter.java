/*
 * Lists the members of a project from JSON objects, showing user_name, phone and roles_name on
 * each row. A delete button appears only when UserAuthUtils.CheckAuth accepts code "229" for the
 * stored authVal. A tap opens a confirmation dialog, and confirming sends the delete-user request
 * for project_id and that row's user_id. On success the row is removed from the list and the
 * activity's result is set to RESULT_OK. upDataList must be called first, because it supplies the
 * list, project_id and authVal that binding and deleting rely on.
 */
package com.fenlenor.tjej.project.person_management.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class PersonManagementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity act;
    private ArrayList<JSONObject> items;
    private OnItemClickListener mListener;
    private long authVal;
    private String project_id;

    public PersonManagementAdapter(Activity act) {
        this.act = act;
    }

    /**
     * The list is kept by reference, with null replaced by an empty list. project_id and authVal
     * are kept for the permission check and the delete request.
     */
    public void upDataList(ArrayList<JSONObject> items, String project_id, long authVal) {
        this.items = (items == null ? new ArrayList<>() : items);
        this.project_id = project_id;
        this.authVal = authVal;
        notifyDataSetChanged();
    }

    private static final int TYPE_ITEM = 0;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_person_management, parent, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            JSONObject bean = items.get(position);

            String user_name = Utils_Json.getStrVal(bean, "user_name");
            String phone = Utils_Json.getStrVal(bean, "phone");
            String roles_name = Utils_Json.getStrVal(bean, "roles_name");
            String user_id = Utils_Json.getStrVal(bean, "user_id");

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.mTvName.setText(user_name);

            itemViewHolder.mTvPhone.setText(phone);
            itemViewHolder.mTvRoles.setText(roles_name);

            // The button's visibility is set on every bind in both branches, so a recycled row
            // never keeps a state left over from another row.
            if (UserAuthUtils.CheckAuth("229", authVal)) {
                itemViewHolder.mButDelete.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.mButDelete.setVisibility(View.GONE);
            }
            itemViewHolder.mButDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "确定删除" (confirm delete) is wired to the negative-button slot and starts the
                    // delete. "取消" (cancel) sits in the positive slot with no handler, so it only
                    // closes the dialog.
                    new DialogUtil(act).builder().setGone()
                            .setTitle("是否删除当前人员？").setCancelable(false)
                            .setNegativeButton("确定删除", R.color.blue_3171F2, false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    postProjectProjectDeleteuser(user_id, position);

                                }
                            })
                            .setPositiveButton("取消", R.color.blue_3171F2, true, null).show();

                }
            });
        }
    }

    /**
     * Shows a loading dialog, then enqueues the request asynchronously. Both the success and the
     * error callback close that dialog, so it never stays open after a reply.
     */
    private void postProjectProjectDeleteuser(String user_id, int position) {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postProjectProjectDeleteuser(project_id, user_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String message) {
                        // Marks the hosting activity's result as OK, so whoever started it can
                        // tell the member list changed.
                        act.setResult(Activity.RESULT_OK);
                        // Removes the entry at the position captured when the row was bound, then
                        // redraws the whole list.
                        items.remove(position);
                        notifyDataSetChanged();
                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int code, String msg, String error) {
                        // On failure the server's message is shown as a toast and the list is left
                        // unchanged.
                        ToastUtils.show(msg);

                        LoadingUtil.closeDialog(mDialog);
                    }

                });

    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String userId);
    }

    /**
     * Returns zero until upDataList has supplied a list.
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        TextView mTvPhone;
        TextView mTvRoles;
        Button mButDelete;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_person_management_name);
            mTvPhone = itemView.findViewById(R.id.adapter_person_management_phone);
            mTvRoles = itemView.findViewById(R.id.adapter_person_management_roles);
            mButDelete = itemView.findViewById(R.id.adapter_person_management_delete);
        }
    }


}
