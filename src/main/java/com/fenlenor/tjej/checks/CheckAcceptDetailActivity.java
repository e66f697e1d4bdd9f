/*
 * Shows one acceptance-inspection record and the actions the current user may take on it. On
 * creation the ids are read from the launching intent, a permission check runs, and then
 * onApproveDetails fetches the record, turns it into typed rows for the list adapter and sets
 * which action buttons are visible. The withdraw and delete buttons confirm in a dialog and call
 * the server. The redo and approve buttons open other screens for a result. onActivityResult
 * either passes a change back to the caller or clears the shared lists and fetches the record
 * again.
 */
package com.fenlenor.tjej.checks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.checks.adapter.CheckDetailsAdapter;
import com.fenlenor.tjej.checks.bean.CheckDetailBean;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Builds the detail list in mDatas and the user's roles in curlist. Both lists keep their contents
 * between fetches, so a refetch must clear them first.
 */
public class CheckAcceptDetailActivity extends BaseActivity implements BaseInterface {
    private RelativeLayout rela_checkdetail_back,rela_checkdetail;
    private Button but_checkdetail_withdraw,but_checkdetail_solve,but_checkdetail_delete,but_checkdetail_again;
    private RecyclerView recy_checkdetail;
    private LinearLayoutManager mLin;
    private CheckDetailsAdapter mAdapter;
    private List<String> curlist;
    private ArrayList<CheckDetailBean> mDatas;
    /**
     * again holds the record's "files" array as JSON text. It is passed on unchanged to the
     * screens opened for a redo or an approval.
     */
    private String project_id,inspect_id,params,again,title,description;
    /**
     * Used both as the request code for the redo screen and as the result code sent back to this
     * screen's caller after any change.
     */
    private final int CHECK_NEW=10021;
    private final int CHECK_DETAIL=10022;
    private LinearLayout mLinearNodata;
    /**
     * Set by the permission callback before any fetch, and read only when the button bar is shown.
     */
    private boolean Auth;//权限
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because the fetch that initData starts writes into
        // the adapter and the buttons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_check_accept_detail);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_checkdetail_back=findViewById(R.id.rela_checkdetail_back);
        recy_checkdetail=findViewById(R.id.recy_checkdetail);
        rela_checkdetail=findViewById(R.id.rela_checkdetail);
        but_checkdetail_withdraw=findViewById(R.id.but_checkdetail_withdraw);
        but_checkdetail_solve=findViewById(R.id.but_checkdetail_solve);
        but_checkdetail_delete=findViewById(R.id.but_checkdetail_delete);
        but_checkdetail_again=findViewById(R.id.but_checkdetail_again);
        mLinearNodata=findViewById(R.id.act_check_accept_detail_nodata);

        mLin=new LinearLayoutManager(this);
        recy_checkdetail.setLayoutManager(mLin);
        // The adapter is attached with no data. onApproveDetails fills it once the server replies.
        mAdapter=new CheckDetailsAdapter(this);
        mAdapter.updataList(null);
        recy_checkdetail.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        params=getIntent().getStringExtra("params");
        // The ids come either from one JSON string extra "params" or from two separate extras. If
        // "params" cannot be parsed, both ids stay null and the fetch is sent with null ids.
        if(params == null){
            project_id=getIntent().getStringExtra("project_id");
            inspect_id=getIntent().getStringExtra("inspect_id");
        }else{
            try {
                JSONObject jsonObject=new JSONObject(params);
                project_id= Utils_Json.getStrVal(jsonObject,"project_id");
                inspect_id=Utils_Json.getStrVal(jsonObject,"inspect_id");
            } catch (JSONException e) {}
        }
        mDatas=new ArrayList<>();
        curlist=new ArrayList<>();
        // Starts the permission check, which in turn starts the first fetch.
        onAuthory("214");

    }
    //权限申请
    private void onAuthory(String code) {
        // When MyApplication.messageTag is set, no permission request is made, and the button bar
        // stays hidden because Auth is false. Otherwise the request uses code "214", and Auth is
        // true only if the returned value grants "215".
        if (MyApplication.messageTag) {
            Auth = false;
            onApproveDetails();
        } else {
            UserAuthUtils utils = new UserAuthUtils();
            utils.postUserAuth(code, act);
            utils.setOnListener(new UserAuthUtils.OnListener() {
                @Override
                public void onSuccessful(long authValue) {
                    if(UserAuthUtils.CheckAuth("215",authValue)){
                        Auth = true;
                    }else{
                        Auth = false;
                    }
                    onApproveDetails();
                }

                @Override
                public void onError(int code, String message) {
                    // On a failed permission request only a toast is shown, so the record is never
                    // fetched.
                    ToastUtils.show(message);
                }
            });
        }

    }

    private void onApproveDetails() {
        ApiManager.getInstance().create(ApiService.class).post_Inspect(inspect_id,project_id).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String json) {
                // Stays empty unless the record has at least one approval, so the status
                // comparison below cannot throw on a null value.
                String ApproveStatus="";
                try {
                    JSONObject jData=new JSONObject(json).getJSONObject("data");
                    // Row type 1 is always added first. Type 2 is added only for a usable title,
                    // and type 3 only when approvals exist, so the list has one to three rows in
                    // that order.
                    mDatas.add(new CheckDetailBean(1,jData.toString()));
                    // Missing files, title or description skips only the type 2 row. The later
                    // approval and button logic still runs.
                    try {
                        JSONArray jArrayfiles=jData.getJSONArray("files");
                        again=jArrayfiles.toString();
                        title=jData.getString("title");
                        description=jData.getString("description");
                        // A JSON null read with getString can arrive as the text "null", so that
                        // text is also treated as having no title.
                        if(title != null && !title.equals("") && !title.equals("null")){
                            mDatas.add(new CheckDetailBean(2,jData.toString()));
                        }
                    } catch (JSONException e) {}
                    // If any of approves, revocation, task_status or current is missing, the role
                    // and button steps are all skipped, but the rows already built are still
                    // shown.
                    try {
                        JSONArray jArrayapprove =jData.getJSONArray("approves");
                        int revocation=jData.getInt("revocation");
                        String taskStatus=jData.getString("task_status");
                        if(jArrayapprove.length()>0){
                            mDatas.add(new CheckDetailBean(3,jData.toString()));
                            // Only the first approval entry decides the approval status used for
                            // the withdraw button.
                            JSONObject da=new JSONObject(jArrayapprove.get(0).toString());
                            ApproveStatus=da.getString("approve_status");
                        }

                        JSONArray curjArray=jData.getJSONArray("current");
                        if(curjArray.length()!=0){
                            for(int i=0;i<curjArray.length();i++){
                                curlist.add(curjArray.getString(i));
                            }
                        }
                        // With no roles in "current", the buttons are left as they were. After a
                        // refetch from onActivityResult that means all are hidden.
                        if(curlist.size()!=0){
                            // Auth shows or hides the whole button bar, while the rules below pick
                            // the buttons inside it.
                            if(Auth){
                                rela_checkdetail.setVisibility(View.VISIBLE);
                            }else{
                                rela_checkdetail.setVisibility(View.GONE);
                            }
                            // Example: revocation 0, current ["creator"], first approval status
                            // "待审批" (awaiting approval) and a different task status. Redo and
                            // withdraw are shown, delete and solve are hidden. Revocation values
                            // other than 0 or 1 leave the buttons unchanged.
                            if(revocation==0){
                                // The approver role is checked before the creator role, so a user
                                // with both only gets the solve button.
                                if(curlist.contains("approve")){
                                    but_checkdetail_again.setVisibility(View.GONE);
                                    but_checkdetail_withdraw.setVisibility(View.GONE);
                                    but_checkdetail_delete.setVisibility(View.GONE);
                                    but_checkdetail_solve.setVisibility(View.VISIBLE);
                                }else if(curlist.contains("creator")){
                                    but_checkdetail_again.setVisibility(View.VISIBLE);
                                    if(ApproveStatus.equals("待审批")){
                                        but_checkdetail_withdraw.setVisibility(View.VISIBLE);
                                    }else{
                                        but_checkdetail_withdraw.setVisibility(View.GONE);
                                    }
                                    if(taskStatus.equals("验收不合格")){
                                        but_checkdetail_delete.setVisibility(View.VISIBLE);
                                    }else {
                                        but_checkdetail_delete.setVisibility(View.GONE);
                                    }
                                    but_checkdetail_solve.setVisibility(View.GONE);
                                }

                            }else if(revocation==1){
                                but_checkdetail_again.setVisibility(View.VISIBLE);
                                but_checkdetail_withdraw.setVisibility(View.GONE);
                                but_checkdetail_delete.setVisibility(View.VISIBLE);
                                but_checkdetail_solve.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {}

                    // Called only after a reply that parses, so a reply without a "data" object
                    // leaves the list as it was.
                    mAdapter.updataList(mDatas);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String error, String data) {
                ToastUtils.show(error);
                // Only when the screen was opened through "params" does a failure also show the
                // empty view, with the text "数据已失效" (data no longer valid).
                if(params != null){
                    mLinearNodata.setVisibility(View.VISIBLE);
                    TextView mText=findViewById(R.id.no_data_layout_tv);
                    mText.setText("数据已失效");
                }
            }
        });
    }

    @Override
    public void initViewOperate() {
        rela_checkdetail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        but_checkdetail_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogUtil(act)
                        .builder()
                        .setGone()
                        .setTitle("是否撤回？撤回后无法恢复")
                        .setCancelable(false)
                        .setNegativeButton("确定撤回", R.color.blue_3171F2, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onWithDraw();

                            }
                        }).setPositiveButton("取消", R.color.blue_3171F2, false, null)
                        .show();
            }
        });
        but_checkdetail_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogUtil(act)
                        .builder()
                        .setGone()
                        .setTitle("是否删除当前验收项？")
                        .setCancelable(false)
                        .setNegativeButton("确定删除", R.color.blue_3171F2, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onDelete();

                            }
                        }).setPositiveButton("取消", R.color.blue_3171F2, false, null)
                        .show();
            }
        });
        but_checkdetail_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the new-acceptance screen in "detail" mode, with the current files, title
                // and description filled in. Any return is handled in onActivityResult under
                // CHECK_NEW.
                ARouter.getInstance().build("/saas/project/checkaccept/new")
                        .withString("again",again)
                        .withString("inspect_id",inspect_id)
                        .withString("project_id",project_id)
                        .withString("title",title)
                        .withString("description",description)
                        .withString("type","detail")
                        .navigation(CheckAcceptDetailActivity.this,CHECK_NEW,null);
            }
        });
        but_checkdetail_solve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The approval screen receives only the ids and files. Its return refetches this
                // record instead of closing the screen.
                ARouter.getInstance().build("/saas/project/checkaccept/approve")
                        .withString("again",again)
                        .withString("inspect_id",inspect_id)
                        .withString("project_id",project_id)
                        .navigation(CheckAcceptDetailActivity.this,CHECK_DETAIL,null);
            }
        });
    }
    /**
     * On success, tells the caller through result code CHECK_NEW and closes. A failure is not
     * handled here beyond whatever MyCallback itself does.
     */
    private void onDelete(){//删除接口
        ApiManager.getInstance().create(ApiService.class).post_Inspect_Delete(inspect_id,project_id).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String json) {
                ToastUtils.show("验收项删除成功");
                setResult(CHECK_NEW);
                finish();
            }

            @Override
            public void onError(int code, String error, String data) {

            }
        });

    }
    /**
     * Works the same way as onDelete, but calls the recall endpoint.
     */
    private void onWithDraw(){//撤回接口
        ApiManager.getInstance().create(ApiService.class).post_Inspect_Recall(inspect_id,project_id).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String json) {
                ToastUtils.show("验收项撤回成功");
                setResult(CHECK_NEW);
                finish();
            }
            @Override
            public void onError(int code, String error, String data) {}
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked. Any return from the redo screen, even a cancelled one,
        // passes CHECK_NEW back to the caller and closes this screen.
        if(requestCode == CHECK_NEW){
            setResult(CHECK_NEW);
            finish();
        }else if(requestCode == CHECK_DETAIL){
            // The lists are cleared and the buttons hidden before refetching, because
            // onApproveDetails only appends and only shows buttons. Auth keeps its earlier value,
            // because the permission check is not run again.
            mDatas.clear();
            curlist.clear();
            but_checkdetail_withdraw.setVisibility(View.GONE);
            but_checkdetail_solve.setVisibility(View.GONE);
            but_checkdetail_delete.setVisibility(View.GONE);
            but_checkdetail_again.setVisibility(View.GONE);
            onApproveDetails();

        }
    }


}
