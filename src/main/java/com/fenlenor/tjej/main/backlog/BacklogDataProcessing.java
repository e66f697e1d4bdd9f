/*
 * Drives a to-do list screen with pull-to-refresh and load-more. JobItems builds a filter map from
 * the current type, status and page and fetches one page of items. When the count flag is "true"
 * it also fetches per-type counts, which rebuild the module tab list, the total in BacklogSum and
 * the tab badge. The flag read by ismMqttMessageDataBoolean is true from the start of JobItems
 * until the page is parsed or fails; whatever the list from getmMqttMessageData then holds is
 * replayed through ProcessingMessageLogic. A pushed message is applied only when its timestamp is
 * newer than the one the server sent with the list, so events already reflected in the list are
 * skipped.
 */
package com.fenlenor.tjej.main.backlog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.main.backlog.adapter.BacklogListAdapter;
import com.fenlenor.tjej.main.backlog.adapter.BacklogModuleAdapter;
import com.fenlenor.tjej.main.backlog.adapter.BacklogTabAdapter;
import com.fenlenor.tjej.main.backlog.utils.BacklogTabItem;
import com.fenlenor.tjej.main.interf.IFragmentCallback;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

// 待办相关逻辑
public class BacklogDataProcessing {
    private BacklogModuleAdapter mModuleAdapter;
    private BacklogListAdapter mAdapter;
    private BacklogTabAdapter mTabAdapter;
    private SmartRefreshLayout mSmartRefresh;
    private LinearLayout mNewMessage,mNoData;
    private TextView mNewMessageTv;
    private Activity act;
    private String project_id;
    /**
     * "全部" means no type filter, so no type parameter is sent; it is also the name of the first
     * module entry.
     */
    private String mJobItems_type="全部";
    /**
     * Only status "0" fills BacklogSum and the per-type counts from the count response, and only
     * then do pushed messages change module entries; other statuses only move the badge.
     */
    private String mJobItems_job_status="0";
    /**
     * Compared as a string: JobItems requests counts only when this equals "true".
     */
    private String mJobItems_count = "true";
    private IFragmentCallback iFragmentCallback;
    private OnClickListener onClickListener;
    private ArrayList<BacklogTabItem> mModuleData;
    private ArrayList<String> mData;
    /**
     * 1-based; loading page 1 replaces the list and resets the new-message banner, and later pages
     * append.
     */
    private int mPage = 1;
    private final int perpage = 20;//每页加载数量

    /**
     * Set from the list response; pushed messages with a timestamp at or below it are ignored as
     * already contained in the list.
     */
    private long ItemsTimestamp = 0;//待办列表客户端获取时的时间戳

    /**
     * Holds messages collected while a page request is in flight; JobItems clears it at the start
     * of each request.
     */
    private ArrayList<JSONObject> mMqttMessageData;
    /**
     * BacklogSum is the total shown on the badge and on the "全部" entry; NewMessageSum counts
     * banner messages since the last page-1 load.
     */
    private int BacklogSum=0,NewMessageSum=0;
    private boolean mMqttMessageDataBoolean = false;

    public int getmPage() {
        return mPage;
    }

    public void setmPage(int mPage) {
        this.mPage = mPage;
    }

    public String getmJobItems_type() {
        return mJobItems_type;
    }

    public void setmJobItems_type(String mJobItems_type) {
        this.mJobItems_type = mJobItems_type;
    }

    public void setmJobItems_job_status(String mJobItems_job_status) {
        this.mJobItems_job_status = mJobItems_job_status;
    }

    public void setmJobItems_count(String mJobItems_count) {
        this.mJobItems_count = mJobItems_count;
    }

    public ArrayList<JSONObject> getmMqttMessageData() {
        return mMqttMessageData;
    }

    public boolean ismMqttMessageDataBoolean() {
        return mMqttMessageDataBoolean;
    }

    public BacklogDataProcessing(BacklogModuleAdapter mModuleAdapter, BacklogListAdapter mAdapter,
                                 SmartRefreshLayout mSmartRefresh,
                                 LinearLayout mNewMessage, LinearLayout mNoData, TextView mNewMessageTv, Activity act,
                                 BacklogTabAdapter mTabAdapter, IFragmentCallback iFragmentCallback
                                 , String project_id) {
        this.mModuleAdapter = mModuleAdapter;
        this.mAdapter = mAdapter;
        this.mSmartRefresh = mSmartRefresh;
        this.mNewMessage = mNewMessage;
        this.mNoData = mNoData;
        this.mNewMessageTv = mNewMessageTv;
        this.act = act;
        this.mTabAdapter = mTabAdapter;
        this.iFragmentCallback = iFragmentCallback;
        this.project_id = project_id;

        this.mModuleData = new ArrayList<>();
        this.mData = new ArrayList<>();

        this.mMqttMessageData = new ArrayList<>();
    }

    //请求待办列表
    public void JobItems(){
        // The count request runs alongside the list request; each shows its own dialog and ends
        // the refresh gesture in its own callback.
        if(mJobItems_count.equals("true")){
            postUserJobCount();
        }

        // Raised before the request so messages arriving meanwhile can be queued, and the clear
        // drops anything from the previous round.
        mMqttMessageDataBoolean = true;
        mMqttMessageData.clear();

        final Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");

        // Every value is sent as a string, e.g. page 3 with perpage 20 gives "3" and "20";
        // project_id is left out when empty.
        Map map = new HashMap();
        if (!mJobItems_type.equals("全部")){
            map.put("type",mJobItems_type);
        }

        if (!project_id.equals("")){
            map.put("project_id",project_id);
        }
        map.put("job_status",mJobItems_job_status);
        map.put("page",mPage+"");
        map.put("perpage",perpage+"");

        ApiManager.getInstance()
                .create(ApiService.class)
                .postUserJobLists(map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String body) {
                        parsingJobItems(body);
                        LoadingUtil.closeDialog(mDialog);
                        finishRefresh();
                    }

                    @Override
                    public void onError(int responseCode, String message, String errorBody) {
                        // On error the flag is cleared and queued messages are not replayed. A failed
                        // later page is asked for again by the next load-more.
                        mMqttMessageDataBoolean = false;
                        if (mPage > 1) {
                            mPage--;
                        }
                        ToastUtils.show(message);
                        LoadingUtil.closeDialog(mDialog);
                        finishRefresh();
                    }
                });
    }

    //重置刷新布局
    private void finishRefresh(){
        // Ends only the gesture that is running; when neither a refresh nor a load-more is active
        // the call changes nothing.
        if(mSmartRefresh.getState() == RefreshState.Refreshing){
            mSmartRefresh.finishRefresh();
        }else if(mSmartRefresh.getState() == RefreshState.Loading){
            mSmartRefresh.finishLoadMore();
        }
    }

    /**
     * Receives the tab names from the count response, with "全部" always first when parsing gets
     * that far.
     */
    public interface OnClickListener {
        void onClick(ArrayList<String> str);
    }

    /**
     * Must be set before a count response arrives, because that callback calls onClick without
     * checking for null.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    private void postUserJobCount(){
        final Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");

        Map<String,String> map = new HashMap<>();
        if (!project_id.equals("")){
            map.put("project_id",project_id);
        }
        map.put("job_status",mJobItems_job_status);

        ApiManager.getInstance()
                .create(ApiService.class)
                .postUserJobCount(map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String body) {
                        ArrayList<String> arr = new ArrayList<>();

                        try {
                            // Expects data.items as an array of objects that each have a type and
                            // a num.
                            JSONObject data = new JSONObject(body).getJSONObject("data");
                            JSONArray mItems = Utils_Json.getJSONArrayVal(data,"items");

                            mModuleData.clear();

                            // Slot 0 is reserved here and filled at the end, once the total is
                            // known.
                            mModuleData.add(null);
                            arr.add("全部");

                            // Under any other status the total is not reset, so the badge keeps
                            // its previous value.
                            if(mJobItems_job_status.equals("0")){
                                BacklogSum = 0;
                            }
                            for(int i = 0; i< mItems.length(); i++){
                                JSONObject obj = mItems.getJSONObject(i);
                                String type = obj.getString("type");
                                String num = obj.getString("num");

                                if(mJobItems_job_status.equals("0")){
                                    BacklogSum += Util.convertInt(num);
                                }

                                arr.add(type);
                                // Example with status "0", selected type "B" and items A=3, B=2:
                                // the entries become 全部 5, A 3, B 2 (selected), then a blank
                                // entry; arr becomes 全部, A, B.
                                mModuleData.add(new BacklogTabItem(false,false,
                                        mJobItems_type.equals(type),type,
                                        mJobItems_job_status.equals("0")?Util.convertInt(num):0));
                            }

                            // Trailing blank entry; types first seen in pushed messages are
                            // inserted just before it.
                            mModuleData.add(new BacklogTabItem(false,false,false,"",0));
                            mModuleData.set(0, new BacklogTabItem(false,false,
                                    mJobItems_type.equals("全部"),"全部",
                                    mJobItems_job_status.equals("0")?BacklogSum:0));

                            mModuleAdapter.updataList(selectUi(mModuleData));

                            if(mJobItems_job_status.equals("0") && iFragmentCallback != null){
                                iFragmentCallback.sendMsgToActivity("待办", BacklogSum);
                            }

                            if(mTabAdapter != null){
                                mTabAdapter.upDataBadgeNumber(BacklogSum);
                            }
                        } catch (JSONException e) {
                        }

                        // Runs even after a parse failure, so the listener can get an empty or
                        // partial list.
                        onClickListener.onClick(arr);

                        LoadingUtil.closeDialog(mDialog);
                        finishRefresh();
                    }

                    @Override
                    public void onError(int responseCode, String message, String errorBody) {
                        ToastUtils.show(message);
                        LoadingUtil.closeDialog(mDialog);
                        finishRefresh();
                    }
                });
    }

    //解析待办列表并盛放
    private void parsingJobItems(String body){
        if(mPage == 1){
            mNewMessage.setVisibility(View.GONE);//新消息内容
            NewMessageSum = 0;

            mData.clear();
        }
        String today = "";
        try {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            today = Utils_Json.getStrVal(data,"today");
            // Saved for the staleness check in ProcessingMessageLogic.
            ItemsTimestamp = data.getInt("timestamp");

            JSONArray mItems = Utils_Json.getJSONArrayVal(data,"items");
            // Load-more stays enabled only after a full page: 20 items keep it on, 7 turn it off.
            mSmartRefresh.setEnableLoadMore(mItems.length() >= perpage);
            for(int i=0;i<mItems.length();i++){
                // Each item is kept as its raw JSON text for the adapter.
                mData.add(mItems.get(i).toString());
            }
        } catch (JSONException e) {
        }

        mAdapter.updataList(mData,mJobItems_job_status,today);

        mNoData.setVisibility(mData.size() == 0?View.VISIBLE:View.GONE);

        //处理mqtt消息
        mMqttMessageDataBoolean = false;
        // The flag is cleared before replay, and the queue is not cleared here; it is replayed
        // again after every later page until the next JobItems clears it.
        if(mMqttMessageData.size() != 0){
            for (int j=0;j<mMqttMessageData.size();j ++) {
                ProcessingMessageLogic(mMqttMessageData.get(j));
            }
        }
    }

    public void ProcessingMessageLogic(JSONObject msg){
        //是否在待办列表客户端获取后发生过变化
        int mjsonTimestamp = Util.convertInt(Utils_Json.getStrVal(msg, "timestamp"));
        // ItemsTimestamp is a long, so the int from the message is widened for the comparison.
        if (mjsonTimestamp <= ItemsTimestamp) {
            return;
        }

        //发生过变化，进行处理
        String event = Utils_Json.getStrVal(msg,"event");
        if(mJobItems_job_status.equals("0")){
            // The event name is passed as the first argument and the job type as the second.
            ProcessingMessageUI(event,Utils_Json.getStrVal(msg,"type"));
        }else{
            // Outside status "0" a create adds 1 and any other event subtracts 1.
            BacklogSum += event.equals("job.create")?1:-1;
            if(mTabAdapter != null){
                mTabAdapter.upDataBadgeNumber(BacklogSum);
            }
        }
    }

    /**
     * Despite their names, type holds the event name and message holds the job type.
     */
    private void ProcessingMessageUI(String type,String message){
        if(type.equals("job.create")){
            // With no count response yet, a skeleton is built with the pushed type selected at 0;
            // the loop below raises it to 1 and hides the empty view.
            if(mModuleData.size() == 0){
                mModuleData.add(new BacklogTabItem(false,false,false,"全部",0));
                mModuleData.add(new BacklogTabItem(false,false,true,message,0));
                mModuleData.add(new BacklogTabItem(false,false,false,"",0));

                mNoData.setVisibility(View.GONE);
            }

            BacklogSum ++;

            boolean mModuleAdd = true;
            // The matching entry gains 1, and every entry goes through refreshNewMessage, which
            // resets "全部" to BacklogSum and raises the banner for the selected tab.
            for(int i=0;i<mModuleData.size();i++){
                if(mModuleData.get(i).getName().equals(message)){
                    mModuleAdd = false;

                    mModuleData.get(i).setNumber(mModuleData.get(i).getNumber()+1);
                }
                refreshNewMessage(mModuleData.get(i),message);
            }

            if(mModuleAdd){
                // An unseen type is inserted before the trailing blank entry with a count of 1; it
                // is added after the loop, so it does not raise the banner by itself.
                mModuleData.add(mModuleData.size()-1,
                        new BacklogTabItem(false,false,false,
                                message,1));
            }
        }else if(type.equals("job.done")){
            BacklogSum --;
            for(int i=0;i<mModuleData.size();i++){
                if(mModuleData.get(i).getName().equals(message)){
                    mModuleData.get(i).setNumber(mModuleData.get(i).getNumber()-1);
                    // When the selected type empties, the screen switches back to "全部" page 1 with
                    // counts and reloads; the early return skips the local adapter update because
                    // the reload rebuilds the tabs.
                    if(mModuleData.get(i).getNumber() == 0){
                        if(mModuleData.get(i).isSelect()){
                            mJobItems_type="全部";
                            mJobItems_count = "true";
                            mPage = 1;
                            JobItems();
                            return;
                        }else{
                            mModuleData.remove(i);
                        }
                    }
                }
                // Keeps the "全部" entry equal to the decremented total.
                if(mModuleData.get(i).getName().equals("全部")){
                    mModuleData.get(i).setNumber(BacklogSum);
                }
            }
        }

        // The corner flags are recomputed because the entries or the selection may have changed.
        mModuleAdapter.updataList(selectUi(mModuleData));

        if(mTabAdapter != null){
            mTabAdapter.upDataBadgeNumber(BacklogSum);
        }
    }

    //告诉用户有新消息
    private void refreshNewMessage(BacklogTabItem item,String message){
        if(item.getName().equals("全部")){
            item.setNumber(BacklogSum);
        }

        // The banner counts a message only when the selected tab is "全部" or the pushed type; for
        // example, the third such message shows "3条新待办".
        if(item.isSelect() && (item.getName().equals("全部") || item.getName().equals(message))){
            NewMessageSum ++;
            mNewMessage.setVisibility(View.VISIBLE);
            mNewMessageTv.setText(NewMessageSum+"条新待办");
        }
    }

    //顶部按钮圆角
    private ArrayList<BacklogTabItem> selectUi(ArrayList<BacklogTabItem> arr){
        int mTopPoition = 0;
        for(int i=0;i<arr.size();i++){
            if(arr.get(i).isSelect()){
                mTopPoition = i;
                break;
            }
        }

        for(int i = 0; i< arr.size(); i++){
            arr.get(i).setBottomRightRadius(i+1 == mTopPoition);
            arr.get(i).setTopRightRadius(i-1 == mTopPoition);
        }
        return arr;
    }
}
