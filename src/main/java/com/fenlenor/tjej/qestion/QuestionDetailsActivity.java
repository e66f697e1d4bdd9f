/*
 * Shows the details of one reported problem and the actions the current user may take on it. The
 * problem id comes from the launching intent, either inside a "params" JSON string or as a plain
 * "problem_id" extra. After a permission check succeeds, getProblem loads the problem, fills the
 * list with up to four section types, colours the top banner and shows buttons by status and role.
 * The comment, handle and reply screens return under QUEST_DETAIL, which triggers a full reload.
 * Withdraw, delete and a returned relaunch all finish with result QUEST_WITH.
 */
package com.fenlenor.tjej.qestion;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.fenlenor.tjej.qestion.adapter.QuestionDetailsAdapter;
import com.fenlenor.tjej.qestion.bean.QuestDetailBean;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 问题详情
 */
public class QuestionDetailsActivity extends BaseActivity implements BaseInterface {
    /**
     * These view fields are null until initView runs, so it must run before anything touches them.
     */
    RelativeLayout rela_questiondetails_back;//返回
    LinearLayout lin_questiondetails_top;//提示布局内容
    ImageView ima_questiondetails_top;//提示布局图片
    TextView tx_questiondetails_top;//提示布局文字


    RecyclerView recy_questiondetails;//列表
    private LinearLayoutManager mLin;
    private QuestionDetailsAdapter mAdapter;
    /**
     * Sections for the adapter; getProblem only appends, so every reload clears this first.
     */
    private ArrayList<QuestDetailBean> mDatas;

    RelativeLayout rela_questiondetails;//协作按钮布局
    Button but_questiondetails_withdraw;//撤回
    Button but_questiondetails_coment;//添加评论
    Button but_questiondetails_solve;//处理问题
    Button but_questiondetails_delete;//删除
    Button but_questiondetails_again;//再次发起

    /**
     * QUEST_WITH is only ever passed to setResult as a result code, while QUEST_DETAIL and
     * QUEST_AGAIN are request codes checked in onActivityResult.
     */
    private final int QUEST_WITH = 10011;
    private final int QUEST_DETAIL = 10012;
    private final int QUEST_AGAIN = 10017;
    /**
     * Read once in initData; every server call and every navigation for this screen uses it.
     */
    private String problem_id;
    /**
     * Stays null until the first successful getProblem, so routes opened before that carry a null
     * project_id.
     */
    private String project_id;
    /**
     * Roles the user holds in this problem ("creator", "main", "handle"), appended by getProblem
     * and cleared before each reload.
     */
    private List<String> curlist;
    /**
     * Kept after initData because a non-null value also decides whether a load error shows the
     * "data expired" layout.
     */
    private String params;
    /**
     * JSON text of the problem_files array, passed to the relaunch screen.
     */
    private String again;
    /**
     * Written by the permission callback before getProblem runs; the open and completed branches
     * read it to show or hide the comment button.
     */
    private boolean commentAuth;
    private LinearLayout mLinearNodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initData, because initData leads through onAuthory to
        // getProblem, whose callback writes to these views and the adapter.
        setContentView(R.layout.act_question_details);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_questiondetails_back = findViewById(R.id.rela_questiondetails_back);
        lin_questiondetails_top = findViewById(R.id.lin_questiondetails_top);
        ima_questiondetails_top = findViewById(R.id.ima_questiondetails_top);
        tx_questiondetails_top = findViewById(R.id.tx_questiondetails_top);
        recy_questiondetails = findViewById(R.id.recy_questiondetails);
        rela_questiondetails = findViewById(R.id.rela_questiondetails);
        but_questiondetails_withdraw = findViewById(R.id.but_questiondetails_withdraw);
        but_questiondetails_coment = findViewById(R.id.but_questiondetails_coment);
        but_questiondetails_solve = findViewById(R.id.but_questiondetails_solve);
        but_questiondetails_delete = findViewById(R.id.but_questiondetails_delete);
        but_questiondetails_again = findViewById(R.id.but_questiondetails_again);
        mLinearNodata = findViewById(R.id.act_question_details_nodata);
        mLin = new LinearLayoutManager(this);
        recy_questiondetails.setLayoutManager(mLin);
        mAdapter = new QuestionDetailsAdapter(this);
        // The adapter starts with null and only gets mDatas once getProblem finishes.
        mAdapter.updataList(null);
        recy_questiondetails.setAdapter(mAdapter);
    }

    @Override
    public void initData() {

        // With "params" present, problem_id comes from its JSON; if that text fails to parse, the
        // exception is dropped and problem_id stays null.
        params = getIntent().getStringExtra("params");
        if (params == null) {
            problem_id = getIntent().getStringExtra("problem_id");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(params);
                problem_id = Utils_Json.getStrVal(jsonObject, "problem_id");
            } catch (JSONException e) {
            }
        }

        // Both lists must exist before the permission check starts the load, because the load
        // callback appends to them.
        mDatas = new ArrayList<>();
        curlist = new ArrayList<>();

//      获取评论权限
        onAuthory("157");
    }

    /**
     * 校验用户的权限
     */
    private void onAuthory(String code) {

        // The detail is loaded only from onSuccessful, so if the permission request fails, the
        // user sees a toast and the list stays empty.
        UserAuthUtils utils = new UserAuthUtils();
        utils.postUserAuth(code, act);
        utils.setOnListener(new UserAuthUtils.OnListener() {
            @Override
            public void onSuccessful(long jurisdiction) {
                // The returned jurisdiction value is checked against "267" to decide whether
                // comments are allowed.
                commentAuth = UserAuthUtils.CheckAuth("267", jurisdiction);
                getProblem();
            }

            @Override
            public void onError(int result, String hint) {
                ToastUtils.show(hint);
            }
        });

    }

    @Override
    public void initViewOperate() {

        rela_questiondetails_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without setting a result, so the caller sees no change.
                finish();
            }
        });
        but_questiondetails_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm action sits on the negative button and the cancel on the positive
                // one; withdrawing happens only after the user confirms.
                new DialogUtil(act).builder().setGone().setTitle("是否撤回？撤回后无法恢复")
                        .setCancelable(false)
                        .setNegativeButton("确定撤回", R.color.blue_3171F2, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onWithDraw();
                            }
                        }).setPositiveButton("取消", R.color.blue_3171F2, false, null).show();
            }
        });
        but_questiondetails_coment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1" opens the shared solve route as an add-comment form; QUEST_DETAIL makes
                // this screen reload on return.
                ARouter.getInstance().build("/saas/project/questlist/solve")
                        .withString("type", "1")
                        .withString("title", "添加评论")
                        .withString("problem_id", problem_id)
                        .withString("project_id", project_id)
                        .navigation(QuestionDetailsActivity.this, QUEST_DETAIL);
            }
        });
        but_questiondetails_solve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same route with type "2", the handling form; it also uses QUEST_DETAIL to reload
                // on return.
                ARouter.getInstance().build("/saas/project/questlist/solve")
                        .withString("type", "2")
                        .withString("title", "处理问题")
                        .withString("problem_id", problem_id)
                        .withString("project_id", project_id)
                        .navigation(QuestionDetailsActivity.this, QUEST_DETAIL);
            }
        });
        but_questiondetails_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting also asks first and runs onDelete only on confirmation.
                new DialogUtil(act).builder().setGone().setTitle("是否删除当前问题提报？")
                        .setCancelable(false)
                        .setNegativeButton("确定删除", R.color.blue_3171F2, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onDelete();
                            }
                        }).setPositiveButton("取消", R.color.blue_3171F2, false, null).show();
            }
        });
        but_questiondetails_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the problem_files JSON from the last load as "again"; coming back under
                // QUEST_AGAIN closes this screen.
                ARouter.getInstance().build("/saas/project/questlist/new")
                        .withString("again", again)
                        .withString("type", "detail")
                        .withString("project_id", project_id)
                        .navigation(QuestionDetailsActivity.this, QUEST_AGAIN);
            }
        });
    }

    private void onDelete() {
        // On success, shows a toast, marks the result QUEST_WITH and closes; onError does nothing
        // here.
        ApiManager.getInstance().create(ApiService.class)
                .post_getProblem_delete(problem_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String jsonObject) {
                        ToastUtils.show("问题提报删除成功");
                        setResult(QUEST_WITH);
                        finish();
                    }

                    @Override
                    public void onError(int code, String hint, String result) {
                    }
                });
    }

    private void onWithDraw() {
        // Same pattern as onDelete, calling the withdraw endpoint instead.
        ApiManager.getInstance().create(ApiService.class)
                .post_getProblem_withdraw(problem_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String jsonObject) {
                        ToastUtils.show("问题提报撤回成功");
                        setResult(QUEST_WITH);
                        finish();
                    }

                    @Override
                    public void onError(int code, String hint, String result) {
                    }
                });
    }

    private void onCommentDelete(String comment_id) {
        ApiManager.getInstance().create(ApiService.class)
                .post_Comment_Delete(comment_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String jsonObject) {
                        ToastUtils.show("删除评论成功");

                        // Reset before reloading because getProblem appends sections and roles;
                        // without clearing, each would show twice. The five buttons are hidden
                        // because getProblem only switches some on, so stale ones would remain.
                        mDatas.clear();
                        curlist.clear();
                        but_questiondetails_withdraw.setVisibility(View.GONE);
                        but_questiondetails_coment.setVisibility(View.GONE);
                        but_questiondetails_solve.setVisibility(View.GONE);
                        but_questiondetails_delete.setVisibility(View.GONE);
                        but_questiondetails_again.setVisibility(View.GONE);
                        getProblem();
                    }

                    @Override
                    public void onError(int code, String hint, String result) {

                    }
                });
    }

    /*
     * 数据回显
     * */
    private void getProblem() {
        // Builds sections in a fixed order, each bean carrying the whole "data" object: type 1
        // always; type 2 when the title is non-empty; type 3 when handled_at is set; type 4 when
        // comments exist.
        ApiManager.getInstance().create(ApiService.class)
                .post_getProblem_Detail(problem_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String msg) {
                        try {
                            // A missing required field throws JSONException, which skips the rest
                            // of parsing; the adapter is still refreshed with whatever sections
                            // were added before the throw.
                            JSONObject jsonObject = new JSONObject(msg).getJSONObject("data");
//                                问题基本信息
                            mDatas.add(new QuestDetailBean(1, jsonObject.toString()));
//                                项目ID
                            project_id = jsonObject.getString("project_id");
//                                问题状态
                            String task_status = jsonObject.getString("task_status");
//                                问题状态值
                            int task_status_value = jsonObject.getInt("task_status_value");
//                                任务撤回标识
                            int revocation = jsonObject.getInt("revocation");
//                                当前用户在问题中的身份（creator/main/handle）
                            JSONArray current = jsonObject.getJSONArray("current");
                            if (current.length() != 0) {
                                for (int i = 0; i < current.length(); i++) {
                                    curlist.add(current.getString(i));
                                }
                            }
//                                原计划处理日期
                            String limit_data = jsonObject.getString("limit_at").substring(0, 10);
//                                今天
                            String today = jsonObject.getString("today").substring(0, 10);
                            // Formats the deadline in year-month-day form for every banner text
                            // below.
                            String at_limit = Util.nYr_HH(limit_data, "年月日");
//                                查询问题detail是否被撤回
                            if (revocation == 1) {
                                lin_questiondetails_top.setBackgroundColor(Color.parseColor("#EBEBEB"));
                                ima_questiondetails_top.setBackgroundResource(R.mipmap.withdraw);
                                tx_questiondetails_top.setTextColor(Color.parseColor("#999999"));
                                tx_questiondetails_top.setText("原计划处理期限（" + at_limit + ")");
                                if (curlist.size() != 0) {
                                    rela_questiondetails.setVisibility(View.VISIBLE);
                                    but_questiondetails_withdraw.setVisibility(View.GONE);
                                    but_questiondetails_coment.setVisibility(View.GONE);
                                    but_questiondetails_solve.setVisibility(View.GONE);
                                    but_questiondetails_delete.setVisibility(View.VISIBLE);
                                    but_questiondetails_again.setVisibility(View.VISIBLE);
                                }
                            } else if (task_status_value == 1) {
                                rela_questiondetails.setVisibility(View.VISIBLE);
                                but_questiondetails_coment.setVisibility(commentAuth ? View.VISIBLE : View.GONE);
                                if (curlist.size() != 0) {
                                    //                                是否含有处理人权限
                                    if (curlist.contains("main") || curlist.contains("handle")) {
                                        but_questiondetails_solve.setVisibility(View.VISIBLE);
                                    }
//                                  是否有创建者的权限
                                    if (curlist.contains("creator")) {
                                        but_questiondetails_withdraw.setVisibility(View.VISIBLE);
                                    }
                                }
                                //                                判断任务进度所对应的索引
                                int data = Util.getTimeCompareSize(today, limit_data);
                                int gap = Util.getGapCount(today, limit_data);
                                if (data == 1) {//超期
                                    lin_questiondetails_top.setBackgroundColor(Color.parseColor("#FCE9E9"));
                                    ima_questiondetails_top.setBackgroundResource(R.mipmap.overdue);
                                    tx_questiondetails_top.setTextColor(Color.parseColor("#E42121"));
                                    tx_questiondetails_top.setText("今天距处理期限（" + at_limit + ")已逾期" + gap + "天");
                                } else if (data == 2) {//今天截止
                                    lin_questiondetails_top.setBackgroundColor(Color.parseColor("#FFF6E5"));
                                    ima_questiondetails_top.setBackgroundResource(R.mipmap.unexpired);
                                    tx_questiondetails_top.setTextColor(Color.parseColor("#FFA800"));
                                    tx_questiondetails_top.setText("今天是处理期限（" + at_limit + ")截止日");
                                } else if (data == 3) {//未逾期
                                    lin_questiondetails_top.setBackgroundColor(Color.parseColor("#FFF6E5"));
                                    ima_questiondetails_top.setBackgroundResource(R.mipmap.unexpired);
                                    tx_questiondetails_top.setTextColor(Color.parseColor("#FFA800"));
                                    tx_questiondetails_top.setText("今天距处理期限（" + at_limit + ")还有" + gap + "天");
                                }
                            } else if (task_status_value == 2) {
                                lin_questiondetails_top.setBackgroundColor(Color.parseColor("#E6F9F5"));
                                ima_questiondetails_top.setBackgroundResource(R.mipmap.complete);
                                tx_questiondetails_top.setTextColor(Color.parseColor("#00C49D"));
                                String handled_date = jsonObject.optString("handled_at");
                                // Shows the handled date when handled_at has at least ten
                                // characters; otherwise it falls back to the planned deadline. For
                                // example, with handled_at "", the length is 0 < 10, so at_limit
                                // is shown.
                                tx_questiondetails_top.setText("已于" + (handled_date.length() >= 10 ? Util.nYr_HH(handled_date.substring(0, 10), "年月日") : at_limit) + "处理完成");
                                rela_questiondetails.setVisibility(View.VISIBLE);
                                but_questiondetails_coment.setVisibility(commentAuth ? View.VISIBLE : View.GONE);
                                if (curlist.size() != 0) {
                                    // For users with a role, every action except commenting is
                                    // hidden; commenting still follows commentAuth.
                                    but_questiondetails_withdraw.setVisibility(View.GONE);
                                    but_questiondetails_solve.setVisibility(View.GONE);
                                    but_questiondetails_delete.setVisibility(View.GONE);
                                    but_questiondetails_again.setVisibility(View.GONE);
                                }
                            }
//                                再次发起的数据的回显
                            try {
                                // Both reads share one try, so a missing problem_files array also
                                // skips the type 2 section.
                                JSONArray problem_files = jsonObject.getJSONArray("problem_files");
                                again = problem_files.toString();
                                String name = jsonObject.getString("title");
                                // getString returns the text "null" for a JSON null, so that text
                                // counts as empty here.
                                if (name != null && !name.equals("") && !name.equals("null")) {
                                    mDatas.add(new QuestDetailBean(2, jsonObject.toString()));
                                }
                            } catch (JSONException e) {
                            }
//                                问题处理
                            try {
                                // Same "null" text check; a missing key throws and simply skips
                                // the type 3 section.
                                String handled_at = jsonObject.getString("handled_at");
                                if (handled_at != null && !handled_at.equals("") && !handled_at.equals("null")) {
                                    mDatas.add(new QuestDetailBean(3, jsonObject.toString()));
                                }
                            } catch (JSONException e) {
                            }
//                                评论列表
                            JSONArray comments = jsonObject.getJSONArray("comments");
                            // A single type 4 bean stands for the whole comment list, which the
                            // adapter reads from the JSON.
                            if (comments.length() > 0) {
                                mDatas.add(new QuestDetailBean(4, jsonObject.toString()));
                            }
                        } catch (JSONException e) {
                        }
                        // Runs even after a parse failure, so a partial list can appear.
                        mAdapter.updataList(mDatas);
                        // Whenever the shared MyApplication.messageTag flag is true, the whole
                        // action bar is hidden, overriding every branch above.
                        if (MyApplication.messageTag) {
                            rela_questiondetails.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(int code, String hint, String result) {
                        // The no-data layout with "data expired" text appears only when the screen
                        // was opened with params; the plain-extra path shows just the toast.
                        ToastUtils.show(hint);
                        if (params != null) {
                            mLinearNodata.setVisibility(View.VISIBLE);
                            TextView viewById = findViewById(R.id.no_data_layout_tv);
                            viewById.setText("数据已失效");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code, including a cancelled return, using the same reset as after
        // deleting a comment.
        if (requestCode == QUEST_DETAIL) {
            mDatas.clear();
            curlist.clear();
            but_questiondetails_withdraw.setVisibility(View.GONE);
            but_questiondetails_coment.setVisibility(View.GONE);
            but_questiondetails_solve.setVisibility(View.GONE);
            but_questiondetails_delete.setVisibility(View.GONE);
            but_questiondetails_again.setVisibility(View.GONE);
            getProblem();
        }
        // Any return from the relaunch screen closes this one with QUEST_WITH, whatever its result
        // code.
        if (requestCode == QUEST_AGAIN) {
            setResult(QUEST_WITH);
            finish();
        }
    }

    /*回复评论或删除评论*/
    public void ReplyComment(String name, String comment_id, String type) {
        // Type "1" opens the solve route as a reply form (type "3") keyed by comment_id. Any other
        // type deletes the comment after confirmation, then reloads through onCommentDelete.
        if (type.equals("1")) {
            ARouter.getInstance().build("/saas/project/questlist/solve")
                    .withString("type", "3")
                    .withString("title", "回复" + name)
                    .withString("comment_id", comment_id)
                    .withString("project_id", project_id)
                    .navigation(QuestionDetailsActivity.this, QUEST_DETAIL);
        } else {
            new DialogUtil(act).builder().setGone().setTitle("是否删除当前评论？")
                    .setCancelable(false)
                    .setNegativeButton("确定删除", R.color.blue_3171F2, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onCommentDelete(comment_id);
                        }
                    }).setPositiveButton("取消", R.color.blue_3171F2, false, null).show();
        }
    }
}
