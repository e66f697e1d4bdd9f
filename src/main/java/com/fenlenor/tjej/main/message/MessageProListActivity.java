/*
 * Shows a paged project list from the server with pull-to-refresh and load-more. Page 1 always
 * begins with a local "全部项目" row whose project_id is empty. Tapping any row returns project_id and
 * project_name as an OK result and finishes the activity. The search button opens a routed search
 * screen. Every live instance is tracked in a static list, so finishAll can end all of them with
 * the same result.
 */
package com.fenlenor.tjej.main.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.main.adapter.MessageProAdapter;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MessageProListActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    private RelativeLayout rela_allpro_back;
    private LinearLayout lin_allpro_seach;
    private LinearLayout lin_prolist;

    private LinearLayoutManager managers;
    private MessageProAdapter messageProAdapter;
    private RecyclerView recy_prolist;
    private SmartRefreshLayout smart_prolist;

    /**
     * Holds the synthetic first row plus every loaded page, in order; it is cleared only when page
     * 1 is requested.
     */
    private ArrayList<JSONObject> mData=new ArrayList<>();

    /**
     * 1-based page number. Load-more increments it before the request and an error rolls it back.
     */
    private int page = 1;
    private String perpage = "20";

    /**
     * Shared by all instances: each adds itself in onCreate and removes itself in onDestroy.
     */
    public static List<Activity> activities = new ArrayList<Activity>();

    /**
     * Gives every instance that is not already finishing the given id and name with result code -1
     * (the value of RESULT_OK), then finishes it.
     */
    public static void finishAll(String id,String name) {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                Intent intent = new Intent();
                intent.putExtra("project_id", id);
                intent.putExtra("project_name", name);
                activity.setResult(-1, intent);
                activity.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_allproject);
        activities.add(this);
        initView();
        initData();
        initViewOper();
    }


    private void initView() {

        rela_allpro_back = (RelativeLayout) findViewById(R.id.rela_allpro_back);
        lin_allpro_seach = (LinearLayout) findViewById(R.id.lin_allpro_seach);
        smart_prolist = (SmartRefreshLayout) findViewById(R.id.smart_prolist);
        recy_prolist = (RecyclerView) findViewById(R.id.recy_prolist);
        // This activity handles both refresh and load-more, and both reissue the same request with
        // a different page.
        smart_prolist.setOnRefreshLoadMoreListener(this);
        smart_prolist.setEnableAutoLoadMore(true);
        smart_prolist.setEnableRefresh(true);//启用列表刷新功能
        smart_prolist.setEnableLoadMore(true);//启用列表加载更多功能

        managers = new LinearLayoutManager(this);
        recy_prolist.setLayoutManager(managers);
        recy_prolist.setHasFixedSize(true);
        recy_prolist.setNestedScrollingEnabled(false);
        messageProAdapter = new MessageProAdapter(this);
        // Starts empty; the first response fills it.
        messageProAdapter.updataList(null);
        recy_prolist.setAdapter(messageProAdapter);

        lin_prolist = (LinearLayout) findViewById(R.id.lin_prolist);

    }


    private void initData() {

        postUserMessageListsProject();

    }


    private void postUserMessageListsProject() {
        // A loading dialog is shown for each request and closed in both the success and error
        // callbacks.
        final Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");


        Map map = new HashMap();
        map.put("page", page+"");
        map.put("perpage", perpage);

        //全部项目
        if(page==1){
            mData.clear();
            JSONObject object=new JSONObject();
            try {
                object.put("project_id","");
                object.put("project_name","全部项目");
            } catch (JSONException e) {
            }
            mData.add(object);
        }


        ApiManager.getInstance().create(ApiService.class).postUserMessageListsProject(map).enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String body) {
                        try {
                            // Appends data.items to mData. If parsing fails partway, the rows
                            // added so far stay, and the adapter is still updated and the dialog
                            // closed.
                            JSONObject obj = new JSONObject(body);
                            JSONObject data = obj.getJSONObject("data");
                            JSONArray items = Utils_Json.getJSONArrayVal(data, "items");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject jsonobj = items.getJSONObject(i);
                                mData.add(jsonobj);
                            }

                        } catch (JSONException e) {
                        }

                        messageProAdapter.updataList(mData);

                        LoadingUtil.closeDialog(mDialog);
                        finishRefresh();

                    }

                    @Override
                    public void onError(int code, String message, String extra) {
                        // Undoes the load-more increment so the next load-more asks for the same
                        // page again; page 1 is never decremented.
                        if (page > 1) page = page - 1;
                        ToastUtils.show(message);
                        LoadingUtil.closeDialog(mDialog);
                        finishRefresh();
                    }
                }
        );
    }




    private void initViewOper() {
        // Returns an empty project_id when the synthetic "全部项目" row is tapped.
        messageProAdapter.setOnItemClickListener((position, item_id, item_show) -> {
            Intent intent = new Intent();
            intent.putExtra("project_id", item_id);
            intent.putExtra("project_name", item_show);
            setResult(RESULT_OK, intent);
            finish();
        });


        rela_allpro_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lin_allpro_seach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the search route with encodeKey "MessageProjectItem" and a hint text; no
                // result is read back here.
                ARouter.getInstance().build("/saas/project/search").withString("encodeKey", "MessageProjectItem")
                        .withString("hint", "请输入项目名称").navigation();
            }
        });

    }


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // For example, from page 2 this requests page 3 and appends it to mData.
        page = page + 1;
        postUserMessageListsProject();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Setting page to 1 makes the request clear mData and reinsert the synthetic row.
        page = 1;
        postUserMessageListsProject();

    }


    /**
     * Ends only the animation that is running. On the first load neither state is active, so
     * nothing is called.
     */
    private void finishRefresh() {
        if(smart_prolist.getState() == RefreshState.Refreshing){
            smart_prolist.finishRefresh();
        }else if(smart_prolist.getState() == RefreshState.Loading){
            smart_prolist.finishLoadMore();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this instance so finishAll no longer reaches it.
        activities.remove(this);
    }
}
