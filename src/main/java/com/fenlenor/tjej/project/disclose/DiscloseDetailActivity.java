/*
 * Shows one disclosure record: it reads the record id and project id either from plain extras or
 * from a JSON "params" extra, fetches the record, and feeds the adapter a list of typed rows built
 * from the response. The fetch also fills the title, content, times and responsible-person list
 * that the edit route reuses, and it decides which bottom buttons appear. Comment, edit and delete
 * actions go to other screens or to the server. Returning from a comment screen or deleting a
 * comment clears the rows and fetches again, while returning from editing or deleting the record
 * ends this screen with result DISCLOSE_NEW.
 */
package com.fenlenor.tjej.project.disclose;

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
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.project.disclose.adapter.DiscloseDetailAdapter;
import com.fenlenor.tjej.qestion.bean.QuestDetailBean;
import com.fenlenor.tjej.qestion.bean.SelectPerson;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Utils_Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

//交底记录详情页面
public class DiscloseDetailActivity extends BaseActivity implements BaseInterface {
    RelativeLayout rela_disclosedetails_back;
    RecyclerView recy_disclosedetails;
    RelativeLayout rela_disclosedetails;
    Button but_disclosedetails_delete, but_disclosedetails_coment, but_disclosedetails_solve;

    private LinearLayoutManager mLin;
    private DiscloseDetailAdapter mAdapter;
    private ArrayList<QuestDetailBean> mDatas;
    /**
     * Filled by the last successful fetch (title, content, start, end) or by initData (id,
     * project_id, params); the edit button reads them as they stand.
     */
    private String title, content, start, end, id, project_id, params;
    private LinearLayout mLinearNodata;
    private boolean Auth;//是否有编辑跟删除权限
    private boolean commentAuth;//是否有评论权限
    /**
     * DISCLOSE_DETAIL and DISCLOSE_AGAIN are request codes for the comment and edit screens;
     * DISCLOSE_NEW is the result code this screen returns after a delete or an edit.
     */
    private final int DISCLOSE_DETAIL = 10032, DISCLOSE_AGAIN = 10033, DISCLOSE_NEW = 10031;
    /**
     * Responsible users parsed from main_users, handed to the edit screen as the "user" extra.
     */
    List<SelectPerson> personlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_disclose_detail);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_disclosedetails_back = findViewById(R.id.rela_disclosedetails_back);
        recy_disclosedetails = findViewById(R.id.recy_disclosedetails);
        rela_disclosedetails = findViewById(R.id.rela_disclosedetails);
        but_disclosedetails_delete = findViewById(R.id.but_disclosedetails_delete);
        but_disclosedetails_coment = findViewById(R.id.but_disclosedetails_coment);
        but_disclosedetails_solve = findViewById(R.id.but_disclosedetails_solve);

        mLinearNodata = findViewById(R.id.act_disclose_detail_nodata);
        mLin = new LinearLayoutManager(this);
        recy_disclosedetails.setLayoutManager(mLin);
        mAdapter = new DiscloseDetailAdapter(this);
        // The adapter starts with no rows until the detail request returns; the real list is
        // passed in onSuccessful.
        mAdapter.updataList(null);
        recy_disclosedetails.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // A non-null params string marks the JSON entry path; there edit, delete and comment
        // rights are forced off so the record is read-only, and a failed fetch later shows the
        // no-data view.
        params = getIntent().getStringExtra("params");
        if (params == null) {
            project_id = getIntent().getStringExtra("project_id");
            id = getIntent().getStringExtra("id");
            Auth = getIntent().getBooleanExtra("Auth", false);
            commentAuth = getIntent().getBooleanExtra("commentAuth", false);
        } else {
            Auth = false;
            commentAuth = false;
            JSONObject jsonobject;
            // If params is not valid JSON, project_id and id stay null and the null id is what
            // reaches the detail request.
            try {
                jsonobject = new JSONObject(params);
                project_id = Utils_Json.getStrVal(jsonobject, "project_id");
                id = Utils_Json.getStrVal(jsonobject, "id");
            } catch (JSONException e) {
            }
        }
        // Begins empty; every fetch appends to it, so each reload must clear it first.
        mDatas = new ArrayList<>();
        getDisclose();
    }

    @Override
    public void initViewOperate() {
        rela_disclosedetails_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加评论
        but_disclosedetails_coment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment screen with type "1" for a comment on the record itself; the
                // request code DISCLOSE_DETAIL makes onActivityResult reload the record when that
                // screen returns.
                ARouter.getInstance().build("/saas/project/disclose/comment")
                        .withString("type", "1").withString("title", "添加评论").withString("id", id)//交底详情id
                        .withString("project_id", project_id).navigation(DiscloseDetailActivity.this, DISCLOSE_DETAIL);
            }
        });
        //重新编辑
        but_disclosedetails_solve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefills the edit screen from the fields saved by the last successful fetch;
                // start and end lose their last three characters, e.g. a value ending in
                // "10:30:00" is sent ending in "10:30". Returning under DISCLOSE_AGAIN closes this
                // screen.
                ARouter.getInstance().build("/saas/project/disclose/new").withString("type", "edit").withString("head", "编辑交底记录")
                        .withString("id", id).withString("project_id", project_id)
                        .withString("title", title)
                        .withString("start", start.substring(0, start.length() - 3))
                        .withSerializable("user", (Serializable) personlist)
                        .withString("end", end.substring(0, end.length() - 3))
                        .withString("content", content)
                        .navigation(DiscloseDetailActivity.this, DISCLOSE_AGAIN);
            }
        });
        //删除交底记录
        but_disclosedetails_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button labelled as the delete confirmation is the negative one and runs
                // onDelete; the positive cancel button has no listener, so it only dismisses the
                // dialog.
                new DialogUtil(DiscloseDetailActivity.this.act).builder().setGone().setTitle("是否删除当前交底记录？").setCancelable(false).
                        setNegativeButton("确定删除",R.color.blue_3171F2, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onDelete();
                            }
                        }).setPositiveButton("取消",R.color.blue_3171F2, false, null).show();
            }
        });
    }

    //交底记录详情
    private void getDisclose() {
        // Requests the record by id and rebuilds the rows and button state in the callback;
        // because it appends to mDatas, callers other than initData clear the list and hide the
        // buttons first.
        ApiService api = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = api.post_Disclose_Detail(id);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String result) {
                // Hides the no-data view so the content replaces any earlier error state.
                mLinearNodata.setVisibility(View.GONE);
                // Cleared so repeated fetches do not duplicate the responsible users.
                personlist.clear();
                boolean shouquan = false;//创建人权限
                boolean huifushouquan = false;//回复权限
                // Stays 0 if parsing fails before the creator field is read.
                int creatr_user_id = 0;
                try {
                    JSONObject json = new JSONObject(result).getJSONObject("data");
                    title = json.getString("title");
                    content = json.getString("content");
                    start = json.getString("start");
                    end = json.getString("end");
                    creatr_user_id = json.getJSONObject("created_user").getInt("enterprise_user_id");
                    // Rows of view type 1 and 2 are added for every parsed record, each carrying
                    // the whole record JSON; type 3 is added only when the comments array is
                    // non-empty, so a record with no comments shows two rows.
                    mDatas.add(new QuestDetailBean(1, json.toString()));
                    mDatas.add(new QuestDetailBean(2, json.toString()));
                    JSONArray jsonarray = json.getJSONArray("main_users");//负责人
                    if (jsonarray.length() > 0) {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            // Each responsible user becomes a SelectPerson of enterprise_user_id
                            // and nickname.
                            JSONObject jsonobject_i = new JSONObject(jsonarray.get(i).toString());
                            SelectPerson select = new SelectPerson(jsonobject_i.getInt("enterprise_user_id"), jsonobject_i.getString("nickname"));
                            personlist.add(select);
                        }
                    }
                    JSONArray jsonarray_comment = json.getJSONArray("comments");
                    if (jsonarray_comment.length() > 0) {
                        mDatas.add(new QuestDetailBean(3, json.toString()));
                    }
                } catch (JSONException e) {
                }
                //判断创建人是否相同，只有创建人可以修改、删除
                if (Auth) {
                    if (String.valueOf(creatr_user_id).equals(KvDataUtil.GetEnterprise_user_id())) {
                        but_disclosedetails_delete.setVisibility(View.VISIBLE);
                        but_disclosedetails_solve.setVisibility(View.VISIBLE);
                        shouquan = true;
                    }
                } else {
                    but_disclosedetails_delete.setVisibility(View.GONE);
                    but_disclosedetails_solve.setVisibility(View.GONE);
                }
                if (commentAuth) {
                    but_disclosedetails_coment.setVisibility(View.VISIBLE);
                    huifushouquan = true;
                } else {
                    but_disclosedetails_coment.setVisibility(View.GONE);
                }
                mAdapter.updataList(mDatas);
                // The bottom bar shows when at least one action is allowed: shouquan is set only
                // for the matching creator, huifushouquan only with comment rights.
                rela_disclosedetails.setVisibility(shouquan || huifushouquan ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int code, String error, String message) {
                ToastUtils.show(error);
                // Only the params entry path turns a failure into the expired-data message; other
                // entries just show the toast.
                if (params != null) {
                    mLinearNodata.setVisibility(View.VISIBLE);
                    TextView tx = (TextView) findViewById(R.id.no_data_layout_tv);
                    tx.setText("数据已失效");
                }
            }
        });
    }

    //交底记录删除
    private void onDelete() {
        // On success the result code DISCLOSE_NEW tells the opener the record is gone before this
        // screen closes.
        ApiService api = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = api.post_Disclose_Delete(id);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String result) {
                ToastUtils.show("交底记录删除成功");
                setResult(DISCLOSE_NEW);
                finish();
            }

            @Override
            public void onError(int code, String error, String message) {
                ToastUtils.show(error);
            }
        });
    }

    //评论删除
    private void onCommentDelete(String comment_id) {
        // After a successful delete it clears the rows and hides all three buttons before
        // refetching, so getDisclose shows again only what the fresh permissions allow.
        ApiService api = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = api.post_Disclose_Delete_Comment(comment_id);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String result) {
                ToastUtils.show("删除评论成功");
                mDatas.clear();
                but_disclosedetails_coment.setVisibility(View.GONE);
                but_disclosedetails_delete.setVisibility(View.GONE);
                but_disclosedetails_solve.setVisibility(View.GONE);
                getDisclose();
            }

            @Override
            public void onError(int code, String error, String message) {
                ToastUtils.show(error);
            }
        });
    }

    /**
     * Entry for comment rows: a uer of "1" opens the comment screen with type "2" as a reply to
     * comment_id, titled with the name; any other value asks to delete that comment instead. Both
     * paths end in a reload, through onActivityResult or onCommentDelete.
     */
    public void ReplyComment(String name, String comment_id, String uer) {
        if (uer.equals("1")) {
            ARouter.getInstance().build("/saas/project/disclose/comment")
                    .withString("type", "2").withString("title", "回复" + name).withString("comment_id", comment_id)
                    .withString("project_id", project_id).navigation(DiscloseDetailActivity.this, DISCLOSE_DETAIL);
        } else {
            new DialogUtil(DiscloseDetailActivity.this.act).builder().setGone().setTitle("是否删除当前评论？").setCancelable(false).
                    setNegativeButton("确定删除",R.color.blue_3171F2, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCommentDelete(comment_id);
                        }
                    }).setPositiveButton("取消",R.color.blue_3171F2, false, null).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a comment screen reloads, whatever the result code; the same reset as in
        // onCommentDelete keeps rows and buttons from piling up.
        if (requestCode == DISCLOSE_DETAIL) {
            mDatas.clear();
            but_disclosedetails_coment.setVisibility(View.GONE);
            but_disclosedetails_delete.setVisibility(View.GONE);
            but_disclosedetails_solve.setVisibility(View.GONE);
            getDisclose();
        } else if (requestCode == DISCLOSE_AGAIN) {
            setResult(DISCLOSE_NEW);
            finish();
        }
    }
}
