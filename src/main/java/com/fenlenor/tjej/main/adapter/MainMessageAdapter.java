package com.fenlenor.tjej.main.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.utils.DateUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 消息列表的适配器(消息列表页面)
 */
public class MainMessageAdapter extends RecyclerView.Adapter<MainMessageAdapter.ViewHolder> {

    private Activity act;
    private ArrayList<String> mData;
    private ArrayList<String> readList;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MainMessageAdapter(Activity act) {
        this.act = act;
    }

    /**
     * mData and readList are parallel: row i is shown unread when readList.get(i) is empty, so
     * readList needs at least as many entries as mData. Only a null mData swaps both lists for
     * empty ones; otherwise readList is stored as passed.
     */
    public void updataList(ArrayList<String> mData, ArrayList<String> readList) {
        if (mData == null) {
            mData = new ArrayList<String>();
            readList = new ArrayList<String>();
        }
        this.mData = mData;
        this.readList = readList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.item_main_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each item is a JSON object string, parsed again on every bind. A parse error is
        // swallowed. If the "project" key is missing, json_obj is set but obj_project stays null.
        final String all_str = mData.get(position);
        JSONObject obj_project = null;
        JSONObject json_obj = null;
        try {
            json_obj = new JSONObject(all_str);
            obj_project = json_obj.getJSONObject("project");
        } catch (JSONException e) {
        }
        String code = Utils_Json.getStrVal(json_obj, "code");

        final String title = Utils_Json.getStrVal(json_obj, "title");
        final String content = Utils_Json.getStrVal(json_obj, "content");
        String created_at = Utils_Json.getStrVal(json_obj, "created_at");
        final String params = Utils_Json.getStrVal(json_obj, "params");
        final String redirect = Utils_Json.getStrVal(json_obj, "redirect");
        final String tip = Utils_Json.getStrVal(json_obj, "tip");
        String project_name = Utils_Json.getStrVal(obj_project, "name");
        holder.tx_message_time.setText(DateUtil.DeleteSeconds(created_at));//消息时间
        // When there is body text, the title stays on one line. Without it, the title may use two
        // lines. Both cases end in an ellipsis.
        if (!content.equals("")) {
            holder.tx_message_content.setVisibility(View.VISIBLE);//消息内容文本的显示
            holder.tx_message_content.setText(content);
            holder.tx_message_type.setSingleLine(true);
            holder.tx_message_type.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.tx_message_content.setVisibility(View.GONE);//消息内容文本的显示
            holder.tx_message_type.setMaxLines(2);
            holder.tx_message_type.setEllipsize(TextUtils.TruncateAt.END);
        }
        holder.tx_message_type.setText(title);//消息标题
        holder.tx_message_store.setText(project_name);

        // An empty readList entry marks the row unread and shows the red dot. A read row hides the
        // dot and sets a 15dp right margin on the prompt block.
        if (readList.get(position).equals("")) {
            holder.ima_message_red.setVisibility(View.VISIBLE);
        } else {
            holder.ima_message_red.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)  holder.lin_message_prompt.getLayoutParams();
            lp.rightMargin = Util.dp2px(act,15);
            holder.lin_message_prompt.setLayoutParams(lp);
        }

        // The listener is called without a null check, so it must be set before any row is
        // clicked. position is the index captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The webgl redirect needs has_model, so project detail is fetched before the
                // listener fires. Every other redirect passes an empty has_model.
                if (redirect.equals("/saas/project/webgl")) { //先查询项目详情
                    postProjectDetail(position, params, code, redirect, tip);
                } else {
                    onItemClickListener.onClick(position, params, code, redirect, tip,"");//pos 点击的行
                }
            }
        });
        // The row view's tag holds the raw JSON string of the item.
        holder.itemView.setTag(all_str);
    }
    /**
     * project_id is read from the params JSON. If params does not parse, the request still goes
     * out with an empty project_id. A loading dialog stays up until success or error.
     */
    private void postProjectDetail(int pos,String str,String code, String redirect, String tip){
        String project_id = "";
        try {
            JSONObject json_obj = new JSONObject(str);
            project_id = Utils_Json.getStrVal(json_obj, "project_id");;
        } catch (JSONException e) {
        }
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postProjectDetail(project_id);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                String has_model = "";
                try {
                    JSONObject json_Obj = new JSONObject(response);
                    JSONObject json_data_Obj = json_Obj.getJSONObject("data");
                    // has_model stays empty if the response has no "data" object.
                    has_model = Utils_Json.getStrVal(json_data_Obj, "has_model");
                } catch (JSONException e) {
                }
                // The listener runs before the loading dialog is closed.
                onItemClickListener.onClick(pos,str,code,redirect,tip,has_model);
                LoadingUtil.closeDialog(mDialog);
            }

            @Override
            public void onError(int errorCode, String message, String description) {
                // On error, the listener is not called, and only the message is shown as a toast.
                ToastUtils.show(message);
                LoadingUtil.closeDialog(mDialog);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_message_time;
        TextView tx_message_type; //消息标题
        TextView tx_message_content; //消息内容
        ImageView ima_message_red;
        LinearLayout lin_message_prompt; //已读未读
        TextView tx_message_prompt;
        TextView tx_message_store;

        public ViewHolder(View view) {
            super(view);
            tx_message_time = (TextView) view.findViewById(R.id.tx_message_time);
            tx_message_type = (TextView) view.findViewById(R.id.tx_message_type);
            tx_message_content = (TextView) view.findViewById(R.id.tx_message_content);
            ima_message_red = (ImageView) view.findViewById(R.id.ima_message_red);
            lin_message_prompt = (LinearLayout) view.findViewById(R.id.lin_message_prompt);
            tx_message_prompt = (TextView) view.findViewById(R.id.tx_message_prompt);
            tx_message_store = (TextView) view.findViewById(R.id.tx_message_store);
        }
    }

    /**
     * str is the item's params string. has_model is filled only for the webgl redirect and is
     * empty otherwise.
     */
    public interface OnItemClickListener {
        void onClick(int position, String str,String code, String redirect,String tip,String has_model);
    }

}
