/*
 * Screen where a user comments on a problem (type "1"), submits how it was handled (type "2") or
 * replies to a comment (type "3"). The type extra picks the labels, the request and the fields
 * that are sent. The text, up to 500 characters, can be joined by pictures picked into mFiles and
 * reordered by dragging, and for types 1 and 3 by people chosen on a selection screen and gathered
 * in personlist. Submit checks for text, then either posts at once or first uploads mFiles to OSS,
 * stores the uploaded entries in comment_files and posts from the upload callback. On success, the
 * comment and reply posts, and the handling post unless isEnterpriseBacklog is 1, set result code
 * QUEST_DETAIL and finish.
 */
package com.fenlenor.tjej.qestion;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.oss.OSSClient;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.imagepicker.FileImagePicker;
import com.fenlenor.tjej.main.backlog.BacklogJump;
import com.fenlenor.tjej.oss_upload_file.OSSClientUtil;
import com.fenlenor.tjej.oss_upload_file.OSSUploadFiles;
import com.fenlenor.tjej.project.adapter.EditorImageFileGridAdapter;
import com.fenlenor.tjej.qestion.bean.SelectPerson;
import com.fenlenor.tjej.utils.DragGridView;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class QuestionSolveActivity extends BaseActivity implements BaseInterface {
    RelativeLayout rela_questionsolve_back;
    TextView tx_question_solve_title,tx_question_solve;
    EditText edi_questionsolve_details;

    DragGridView grid_question_solve;
    LinearLayout lin_questionsolve_time;
    private TagFlowLayout flow_questionsolve;
    TextView tx_questionsolve_time;

    Button but_question_solve;

    private EditorImageFileGridAdapter mFileAdapter;
    private FileImagePicker mFilePicker;

    /**
     * Pictures picked locally: the grid shows this list, the picker replaces it as a whole, and
     * its size decides whether submit uploads first.
     */
    private ArrayList<FileBean> mFiles = new ArrayList<>();
    /**
     * Filled only by a successful OSS upload and serialised to JSON into the request; while empty,
     * the files key is left out of the request.
     */
    private ArrayList<FileBean> comment_files = new ArrayList<>();  // 上传所需的文件

    private LayoutInflater mInflater;
    /**
     * Must be non-null, since initData and the submit handler call equals on it; a value other
     * than "1", "2" or "3" matches no branch, so the labels stay as laid out and submit does
     * nothing.
     */
    private String type ;
    private String title;
    private String problem_id;
    /**
     * Read only for type 3, while problem_id is read only for types 1 and 2; the one not read
     * stays null.
     */
    private String comment_id;//回复所需的id
    private String project_id;

    /**
     * Request code for the person selection screen, matched in onActivityResult.
     */
    private final int QUEST_COPY=10014;
    /**
     * Holds the latest returned selection, which is then merged into personlist.
     */
    private List<SelectPerson> copylist = new ArrayList<SelectPerson>();//选中的人员集合
    /**
     * Used as the result code, not a request code, after a successful post.
     */
    private final int QUEST_DETAIL=10012;

    /**
     * People to notify: the tag flow shows them, and onComment and onReply join their ids into
     * at_enterprise_user_ids.
     */
    private List<SelectPerson> personlist=new ArrayList<SelectPerson>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_question_solve);

        // initView must run first, because initData and initViewOperate use the views it looks up.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mInflater= LayoutInflater.from(this);
        rela_questionsolve_back=findViewById(R.id.rela_questionsolve_back);
        tx_question_solve_title =findViewById(R.id.tx_question_solve_title);
        tx_question_solve =findViewById(R.id.tx_question_solve);

        edi_questionsolve_details=findViewById(R.id.edi_questionsolve_details);
        grid_question_solve=findViewById(R.id.grid_question_solve);
        lin_questionsolve_time=findViewById(R.id.lin_questionsolve_time);
        flow_questionsolve=findViewById(R.id.flow_questionsolve);
        tx_questionsolve_time=findViewById(R.id.tx_questionsolve_time);

        but_question_solve=findViewById(R.id.but_question_solve);
    }

    @Override
    public void initData() {
        Intent intent=getIntent();
        type=intent.getStringExtra("type");
        project_id=intent.getStringExtra("project_id");
        title=intent.getStringExtra("title");

        // Types 1 and 2 target a problem and type 3 a comment; the person selection row is hidden
        // only for type 2, whose request carries no notified people.
        if (type.equals("1")){// 评论
            problem_id=intent.getStringExtra("problem_id");
            tx_question_solve_title.setText(title);
            tx_question_solve.setText("评论内容：");
            edi_questionsolve_details.setHint("请输入内容");
            but_question_solve.setText("评论");
            lin_questionsolve_time.setVisibility(View.VISIBLE);
        }else if (type.equals("2")){// 解决
            problem_id=intent.getStringExtra("problem_id");
            tx_question_solve_title.setText(title);
            tx_question_solve.setText("处理说明：");
            edi_questionsolve_details.setHint("请输入处理说明");
            but_question_solve.setText("提交");
            lin_questionsolve_time.setVisibility(View.GONE);
        }else if (type.equals("3")){// 回复

            comment_id=intent.getStringExtra("comment_id");
            tx_question_solve_title.setText(title);
            tx_question_solve.setText("回复内容：");
            edi_questionsolve_details.setHint("请输入内容");
            but_question_solve.setText("回复");
            lin_questionsolve_time.setVisibility(View.VISIBLE);
        }


        /**
         * 图片选择配置
         */
        mFilePicker = new FileImagePicker(this);

        grid_question_solve.setSelector(new ColorDrawable(0));// 去除GridView边框

        mFileAdapter = new EditorImageFileGridAdapter(act);
        // The adapter is handed the list mFiles holds; because the picker later replaces mFiles
        // with a new list, each change is followed by upDataList.
        mFileAdapter.upDataList(mFiles);
        grid_question_solve.setAdapter(mFileAdapter);
    }

    @Override
    public void initViewOperate() {
        rela_questionsolve_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edi_questionsolve_details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pasting 520 characters gives length 520 > 500, so the text is cut to its first
                // 500 and the cursor is put at 500. The setText re-enters this watcher with length
                // 500, which fails the test, so it does not loop.
                if (s.length() > 500){
                    edi_questionsolve_details.setText(s.toString().substring(0, 500));
                    edi_questionsolve_details.setSelection(500);
                    Toast.makeText(act, "输入字数已达上限", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the button's look changes here; the submit handler repeats the empty check
                // itself.
                if (s.toString().equals("")){
                    but_question_solve.setBackgroundResource(R.drawable.saas_submit_no);
                }else {
                    but_question_solve.setBackgroundResource(R.drawable.sas_cancle_think);
                }
            }
        });

        grid_question_solve.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // frombean代表拖动的item
                if (to != mFiles.size() && from != mFiles.size()) {// 不是最后一个位置不可替换
                    FileBean frombean = mFiles.get(from);
                    // Adjacent swaps carry the dragged item to the target while the others shift
                    // by one. For example, [A,B,C] with from 0 and to 2 becomes [B,A,C] and then
                    // [B,C,A]; the set below then places frombean at to.
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(mFiles, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(mFiles, i, i - 1);
                        }
                    }
                    mFiles.set(to, frombean);
                    mFileAdapter.upDataList(mFiles);
                }
            }
        });

        mFileAdapter.setOnItemClickListener(new EditorImageFileGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String whoPosition) {
                // Opens the picker with the current list; its result comes back through the
                // listener set below.
                mFilePicker.initBottom(mFiles, "图频文件");
            }
        });

        mFilePicker.setOnResultListener(new FileImagePicker.OnResultListener() {
            @Override
            public void onResult(ArrayList<FileBean> result) {
                //将选择的文件存到数组里面
                mFiles = result;
                // The list is replaced, not merged, so the adapter must be pointed at the new one.
                mFileAdapter.upDataList(mFiles);
            }
        });
        lin_questionsolve_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result returns to onActivityResult under QUEST_COPY, with the chosen people
                // in the user extra.
                ARouter.getInstance().build("/saas/form/selection").withString("project_id",project_id).withString("looktype","select").withString("selectype","1").withString("title","选择提醒人").navigation(QuestionSolveActivity.this,QUEST_COPY,null);
            }
        });

        but_question_solve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exact empty string is refused, so whitespace passes. With pictures the
                // code uploads first and posts from the upload callback; without them it posts
                // directly.
                if (type.equals("1")){// 评论
                    if (edi_questionsolve_details.getText().toString().equals("")){
                        ToastUtils.show("请输入评论");
                    }else {
                        if (mFiles.size() > 0) {
                            onOSSLoad();
                        } else {
                            onComment();
                        }
                    }
                } else if (type.equals("2")){// 解决
                    if (edi_questionsolve_details.getText().toString().equals("")){
                        ToastUtils.show("请输入处理说明");
                    }else {
                        if (mFiles.size() > 0) {
                            onOSSLoad();
                        } else {
                            onHandle();
                        }
                    }
                } else if (type.equals("3")){// 回复
                    if (edi_questionsolve_details.getText().toString().equals("")){
                        ToastUtils.show("请输入回复内容");
                    }else {
                        if (mFiles.size() > 0) {
                            onOSSLoad();
                        } else {
                            onReply();
                        }
                    }
                }
            }
        });
    }

    /**
     * 回复的接口
     */
    private void onReply() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("comment_id",comment_id);
        map.put("comment_content",edi_questionsolve_details.getText().toString());
        // comment_files is non-empty only after an upload, and it is sent as a JSON array of the
        // uploaded FileBean entries.
        if (comment_files.size() > 0) {
            map.put("comment_files", new Gson().toJson(comment_files));
        }
        if (personlist.size()>0){
            // Builds a comma-separated id list: user ids 7 and 12 give "7,12". The first id
            // restarts the builder, and each later one is prefixed with a comma.
            StringBuilder builder=new StringBuilder();
            for (int i=0;i<personlist.size();i++){
                if (i==0){
                    builder=new StringBuilder(String.valueOf(personlist.get(i).getUser_id()));
                }else {
                    builder.append(",");
                    builder.append(personlist.get(i).getUser_id());
                }
            }
            map.put("at_enterprise_user_ids",builder.toString());
        }

        ApiManager.getInstance().create(ApiService.class)
                .post_getProblem_Reply(map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String stringResultBean) {
                        ToastUtils.show("评论成功");
                        setResult(QUEST_DETAIL);
                        finish();
                    }

                    // This override does nothing on error and does not finish, so the form keeps
                    // its text and pictures.
                    @Override
                    public void onError(int code, String msg, String toast) {
                    }
                });
    }

    /**
     * 处理的接口
     */
    private void onHandle() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("problem_id",problem_id);
        // Uses handle_content and handle_files instead of the comment keys, and sends no notified
        // people.
        map.put("handle_content",edi_questionsolve_details.getText().toString());
        if (comment_files.size() > 0) {
            map.put("handle_files", new Gson().toJson(comment_files));
        }

        ApiManager.getInstance().create(ApiService.class)
                .post_getProblem_Handle(map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String stringResultBean) {
                        // When isEnterpriseBacklog is 1, BacklogJump's startOperationSuccess runs
                        // instead of the toast, the result and finish. When it is 2,
                        // setOperationSuccess is called and then the usual toast, result and
                        // finish follow.
                        if (MyApplication.isEnterpriseBacklog == 1){
                            new BacklogJump(act).startOperationSuccess();
                        } else {
                            if (MyApplication.isEnterpriseBacklog == 2){
                                BacklogJump.setOperationSuccess();
                            }
                            ToastUtils.show("问题提报处理完成");
                            setResult(QUEST_DETAIL);
                            finish();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, String toast) {
                    }
                });
    }

    /**
     * 评论的接口
     */
    private void onComment() {
        HashMap<String, Object> map = new HashMap<>();
        // Same request shape as onReply, but keyed by problem_id instead of comment_id.
        map.put("problem_id",problem_id);
        map.put("comment_content",edi_questionsolve_details.getText().toString());
        if (comment_files.size() > 0) {
            map.put("comment_files", new Gson().toJson(comment_files));
        }

        // Same comma joining as in onReply.
        if (personlist.size()>0){
            StringBuilder builder=new StringBuilder();
            for (int i=0;i<personlist.size();i++){
                if (i==0){
                    builder=new StringBuilder(String.valueOf(personlist.get(i).getUser_id()));
                }else {
                    builder.append(",");
                    builder.append(personlist.get(i).getUser_id());
                }
            }
            map.put("at_enterprise_user_ids",builder.toString());
        }

        ApiManager.getInstance().create(ApiService.class)
                .post_getProblem_Comment(map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String stringResultBean) {
                        ToastUtils.show("评论成功");
                        setResult(QUEST_DETAIL);
                        finish();

                    }

                    @Override
                    public void onError(int code, String msg, String toast) {
                    }
                });
    }

    /**
     * 调用oss上传文件的接口
     */
    private void onOSSLoad() {
        // This dialog is closed in both onSuccess and onFailure of the upload callback below.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "上传中...");

        OSSUploadFiles mUploadFiles = new OSSUploadFiles();
        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onProgressNumber() {

            }

            @Override
            public void onSuccess(ArrayList<FileBean> files, int coverIndex) {
                LoadingUtil.closeDialog(mDialog);
                // The uploaded entries replace comment_files, then the post for the current type
                // runs, so it now includes the files key.
                comment_files = files;
                if (type.equals("1")){// 评论
                    onComment();
                }else if (type.equals("2")){// 解决
                    onHandle();
                }else if (type.equals("3")){// 回复
                    onReply();
                }
            }
            @Override
            public void onFailure() {// 失败
                // No post is made, and comment_files keeps its earlier value.
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show("上传失败");
            }
        });
        // 配置oss client
        OSSClientUtil util = new OSSClientUtil(act);
        util.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient ossClient, String bucket) {
                // Uploads the picked files starting at index 0, under the problem/ prefix, into
                // the bucket supplied with the client.
                mUploadFiles.uploadFiles(ossClient, mFiles, 0, bucket, "problem/");
            }
        });
        // Called only after both callbacks are set, so they are in place whenever the client
        // callback fires.
        util.getOSSAccredit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the null check, so the picker sees every result, including ones that
        // carry no data.
        mFilePicker.onActivityResult(requestCode, resultCode, data);
        if (data == null){
            return;
        }
        if (requestCode==QUEST_COPY){
            // 抄送人员
            copylist=(List<SelectPerson>)data.getSerializableExtra("user");
            // An empty personlist is simply replaced by the returned list. Otherwise each returned
            // person whose user_id is not yet present is appended, so picking A,B and then B,C
            // gives A,B,C.
            if (personlist.size()==0){
                personlist= (List<SelectPerson>) data.getSerializableExtra("user");
            }else {
                for(int i=0;i<copylist.size();i++){
                    boolean isxitong = false;
                    for(int j=0;j<personlist.size();j++){
                        if(copylist.get(i).getUser_id()==personlist.get(j).getUser_id()){
                            isxitong = true;
                        }
                    }
                    if(isxitong == false){
                        personlist.add(copylist.get(i));
                    }
                }
            }
            // A new adapter is built on each result and redraws every tag from personlist.
            flow_questionsolve.setAdapter(new TagAdapter<SelectPerson>(personlist) {
                @Override
                public View getView(FlowLayout parent, int position, SelectPerson o) {
                    LinearLayout tvTag = (LinearLayout) mInflater.inflate(R.layout.owner_so_act_tv_quality,
                            flow_questionsolve, false);

                    TextView ow_tv_tag = (TextView) tvTag.findViewById(R.id.owner_so_act_tv_quality_tv);
                    ImageView ow_delete_tag = (ImageView) tvTag.findViewById(R.id.owner_so_act_tv_quality_image);
                    ow_delete_tag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // position is the index at the time the tag was drawn;
                            // notifyDataChanged redraws the tags, so the remaining ones get fresh
                            // indices.
                            personlist.remove(position);
                            notifyDataChanged();
                            if(personlist.size() == 0){
                                tx_questionsolve_time.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // With at least one tag, tx_questionsolve_time is hidden; the delete handler
                    // shows it again once the last person is removed.
                    if(personlist.size() == 0){
                        tx_questionsolve_time.setVisibility(View.VISIBLE);
                    }else {
                        tx_questionsolve_time.setVisibility(View.GONE);
                    }
                    ow_tv_tag.setText(o.getName());
                    return tvTag;
                }
            });
        }

    }

}
