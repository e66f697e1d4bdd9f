/*
 * Lets the user write a comment (type "1") or a reply to a comment (type "2"), with optional
 * attached files and people to remind, then posts it to the server. onCreate binds the views,
 * reads the intent extras that pick the labels and the target id, and wires the listeners.
 * Pressing the button checks that the text is not empty. With files attached it first gets an OSS
 * client, uploads mFiles, keeps the uploaded beans in comment_files and then posts; without files
 * it posts directly. People picked on the selection screen come back through onActivityResult and
 * are merged into personlist, which both post methods send as a comma-joined id string.
 */
package com.fenlenor.tjej.project.disclose;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.imagepicker.FileImagePicker;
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

public class DiscloseSloveActivity extends BaseActivity implements BaseInterface {

    RelativeLayout rela_disclosesolve_back;
    TextView tx_disclosesolve_title;
    TextView tx_disclosesolve;
    EditText edi_disclosesolve_details;  //  内容描述
    DragGridView grid_disclosesolve;
    LinearLayout lin_disclosesolve_time;
    TextView tx_disclosesolve_person;
    Button but_disclosesolve;


    private FileImagePicker mFilePicker;
    private EditorImageFileGridAdapter mFileAdapter;
    /**
     * Picked files in display order. The grid adapter and the drag listener read this list, and a
     * picker result replaces the whole reference.
     */
    private ArrayList<FileBean> mFiles = new ArrayList<>();
    /**
     * copylist holds only the latest batch returned by the selection screen, while personlist
     * collects the batches without duplicate user ids and backs the reminder tags.
     */
    private List<SelectPerson> copylist = new ArrayList<>();
    private List<SelectPerson> personlist = new ArrayList<>();
    private TagFlowLayout flow_disclosesolve;
    private LayoutInflater mInflater;
    private String project_id;
    private String type;
    private String title;
    /**
     * id is read only for type "1" and comment_id only for type "2", so only one of them is set
     * for a given intent.
     */
    private String id;
    private String comment_id;

    /**
     * Filled only by a successful upload. The post methods send it as JSON only when it is
     * non-empty.
     */
    private ArrayList<FileBean> comment_files = new ArrayList<>();

    /**
     * Request code for the person selection screen, matched in onActivityResult; DISCLOSE_NEW is
     * the result code returned after a successful post.
     */
    private final int DISCLOSE_COPY = 10014;
    private final int DISCLOSE_NEW = 10031;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_disclose_slove);

        // The order matters: initData writes into the views bound by initView, and initViewOperate
        // attaches listeners to the picker and adapter that initData creates.
        initView();
        initData();
        initViewOperate();

    }

    @Override
    public void initView() {
        mInflater = LayoutInflater.from(this);
        rela_disclosesolve_back = (RelativeLayout) findViewById(R.id.rela_disclosesolve_back);
        tx_disclosesolve_title = (TextView) findViewById(R.id.tx_disclosesolve_title);
        tx_disclosesolve = (TextView) findViewById(R.id.tx_disclosesolve);
        edi_disclosesolve_details = (EditText) findViewById(R.id.edi_disclosesolve_details);
        grid_disclosesolve = (DragGridView) findViewById(R.id.grid_disclosesolve);
        lin_disclosesolve_time = (LinearLayout) findViewById(R.id.lin_disclosesolve_time);
        flow_disclosesolve = (TagFlowLayout) findViewById(R.id.flow_disclosesolve);
        tx_disclosesolve_person = (TextView) findViewById(R.id.tx_disclosesolve_person);
        but_disclosesolve = (Button) findViewById(R.id.but_disclosesolve);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // The caller must supply "type". Any value other than "1" or "2" keeps the layout's
        // default labels, and the submit button then does nothing.
        type = intent.getStringExtra("type");
        project_id = intent.getStringExtra("project_id");
        title = intent.getStringExtra("title");

        if (type.equals("1"))  //  创建提交
        {
            id = intent.getStringExtra("id");
            tx_disclosesolve_title.setText(title);
            tx_disclosesolve.setText("评论内容：");
            edi_disclosesolve_details.setHint("请输入内容");
            but_disclosesolve.setText("评论");

        } else if (type.equals("2")) {
            comment_id = intent.getStringExtra("comment_id");
            tx_disclosesolve_title.setText(title);
            tx_disclosesolve.setText("回复内容：");
            edi_disclosesolve_details.setHint("请输入内容");
            but_disclosesolve.setText("回复");
        }


        mFilePicker = new FileImagePicker(DiscloseSloveActivity.this);
        grid_disclosesolve.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mFileAdapter = new EditorImageFileGridAdapter(act);
        // The adapter starts out bound to the empty mFiles list.
        mFileAdapter.upDataList(mFiles);
        grid_disclosesolve.setAdapter(mFileAdapter);
    }

    @Override
    public void initViewOperate() {

        rela_disclosesolve_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edi_disclosesolve_details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Caps the text at 500 characters: it keeps the first 500, moves the cursor to the
                // end and shows a toast. For example, pasting 520 characters leaves 500. The
                // setText call runs the watcher again, but the length is then 500, so it does not
                // repeat.
                if (charSequence.length() > 500) {
                    edi_disclosesolve_details.setText(charSequence.toString().substring(0, 500));
                    edi_disclosesolve_details.setSelection(500);
                    Toast.makeText(act, "输入字数已达上限", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String name = editable.toString();
                // The button background only shows whether text is present; the real empty check
                // happens again on click.
                if (name.equals("")) {
                    but_disclosesolve.setBackgroundResource(R.drawable.saas_submit_no);
                } else {
                    but_disclosesolve.setBackgroundResource(R.drawable.sas_cancle_think);
                }

            }
        });


        grid_disclosesolve.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Positions equal to mFiles.size() lie past the last file, so any drag from or to
                // that slot is ignored.
                if (to != mFiles.size() && from != mFiles.size()) {
                    FileBean mFileBean = mFiles.get(from);
                    if (from < to) {
                        // Adjacent swaps carry the dragged item to its target. For [A,B,C] from 0
                        // to 2: swap(0,1) gives [B,A,C], then swap(1,2) gives [B,C,A]. The set
                        // below writes A at index 2 again.
                        for (int i = from; i < to; i++) {
                            Collections.swap(mFiles, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(mFiles, i, i - 1);
                        }
                    }
                    mFiles.set(to, mFileBean);
                    mFileAdapter.upDataList(mFiles);
                }
            }
        });


        mFileAdapter.setOnItemClickListener(new EditorImageFileGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String path) {
                // Opens the picker with the current list so it can show and edit what is already
                // chosen.
                mFilePicker.initBottom(mFiles, "图频文件");
            }
        });
        mFilePicker.setOnResultListener(new FileImagePicker.OnResultListener() {
            @Override
            public void onResult(ArrayList<FileBean> fileBeans) {
                // Takes the picker's list as the new mFiles, so later drags and uploads use it.
                mFiles = fileBeans;
                mFileAdapter.upDataList(mFiles);
            }
        });


        lin_disclosesolve_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the selection screen for a result with DISCLOSE_COPY; the people chosen
                // there are merged in onActivityResult.
                ARouter.getInstance().build("/saas/form/selection")
                        .withString("project_id", project_id)
                        .withString("looktype", "select")
                        .withString("selectype", "1")
                        .withString("title", "选择提醒人")
                        .navigation(DiscloseSloveActivity.this, DISCLOSE_COPY, null);
            }
        });


        but_disclosesolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type.equals("1"))  //   创建评论
                {
                    // Both types need non-empty text. When files are attached, onOSSLoad uploads
                    // them first and then calls onComment or onReply itself.
                    if (edi_disclosesolve_details.getText().toString().equals("")) {
                        ToastUtils.show("请输入评论");
                    } else if (mFiles.size() > 0) {
                        onOSSLoad();
                    } else {
                        onComment();
                    }

                } else if (type.equals("2")) //   回复评论
                {
                    if (edi_disclosesolve_details.getText().toString().equals("")) {
                        ToastUtils.show("请输入回复内容");
                    } else if (mFiles.size() > 0) {
                        onOSSLoad();
                    } else {
                        onReply();
                    }
                }
            }
        });

    }

    //  回复评论
    private void onReply() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("comment_id", comment_id);
        map.put("comment_content", edi_disclosesolve_details.getText().toString());
        // comment_files is only non-empty after an upload in onOSSLoad.
        if(comment_files.size()>0)
        {
            map.put("comment_files",new Gson().toJson(comment_files));
        }
        if(personlist.size()>0)   //  提醒人
        {
            // Joins the user ids with commas, for example ids 7 and 12 give "7,12". The first pass
            // replaces the builder with the first id.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < personlist.size(); i++) {
                if (i == 0) {
                    sb = new StringBuilder(String.valueOf(personlist.get(i).getUser_id()));
                } else {
                    sb.append(",").append(personlist.get(i).getUser_id());
                }
            }
            map.put("at_enterprise_user_ids",sb.toString());
        }

        ApiManager.getInstance().create(ApiService.class).
                post_Disclose_Comment(map).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String str) {
                ToastUtils.show("评论成功");
                // Hands DISCLOSE_NEW back to the launching screen as the result code before
                // closing.
                setResult(DISCLOSE_NEW);
                finish();
            }

            @Override
            public void onError(int i, String exception, String str) {

            }
        });
    }

    //  创建评论
    private void onComment() {
        HashMap<String, Object> map = new HashMap<>();
        // Same request as onReply, but it sends id instead of comment_id and goes to the
        // create-comment endpoint.
        map.put("id",id);
        map.put("comment_content",edi_disclosesolve_details.getText().toString());
        if(comment_files.size()>0)
        {
            map.put("comment_files",new Gson().toJson(comment_files));
        }
        if(personlist.size()>0)   //  提醒人
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < personlist.size(); i++) {
                if (i == 0) {
                    sb = new StringBuilder(String.valueOf(personlist.get(i).getUser_id()));
                } else {
                    sb.append(",").append(personlist.get(i).getUser_id());
                }
            }
            map.put("at_enterprise_user_ids",sb.toString());
        }

        ApiManager.getInstance().create(ApiService.class).
                post_Disclose_Createcomment(map).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String str) {
                ToastUtils.show("评论成功");
                setResult(DISCLOSE_NEW);
                finish();
            }

            @Override
            public void onError(int i, String exception, String str) {

            }
        });

    }

    private void onOSSLoad() {
        // The loading dialog is closed in both onSuccess and onFailure.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "上传中...");
        OSSUploadFiles mUploadFiles = new OSSUploadFiles();
        // The upload callback is set before any upload can start, so its results are never missed.
        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<FileBean> data, int code) {
                LoadingUtil.closeDialog(mDialog);
                // Stores the uploaded beans so the post method can send them as comment_files,
                // then posts according to type.
                comment_files = data;
                if (type.equals("1"))  //   创建评论
                {
                    onComment();   //   一级评论
                }
                else if(type.equals("2"))
                {
                    onReply();    //  二级评论

                }
            }

            @Override
            public void onFailure() {
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show("上传失败");
            }

            @Override
            public void onProgressNumber() {

            }
        });
        // There are two steps: getOSSAccredit gets the client and bucket, and its callback then
        // uploads mFiles from index 0 under the "brief/" prefix.
        OSSClientUtil mClientUtil = new OSSClientUtil(act);
        mClientUtil.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient oss, String bucket) {
                mUploadFiles.uploadFiles(oss, mFiles, 0, bucket, "brief/");
            }
        });
        mClientUtil.getOSSAccredit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the picker before the null check, so the picker can handle its own
        // request codes even when data is null.
        mFilePicker.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == DISCLOSE_COPY)   //  提醒人
        {
            // copylist holds this batch, which is used for merging when people were already
            // picked.
            copylist = (List<SelectPerson>) data.getSerializableExtra("user");
            if (personlist.size() == 0) {
                // The first batch is used as it is, by reading the extra a second time.
                personlist = (List<SelectPerson>) data.getSerializableExtra("user");
            } else {
                for (int i = 0; i < copylist.size(); i++) {
                    boolean isSame = false;
                    for (int a = 0; a < personlist.size(); a++) {
                        // Skips people whose user id is already present. For example, with
                        // personlist ids 3,5 and a batch of 5,8, only 8 is added, giving 3,5,8.
                        if (copylist.get(i).getUser_id() == personlist.get(a).getUser_id()) {
                            isSame = true;
                        }
                    }
                    if (!isSame) {
                        personlist.add(copylist.get(i));
                    }
                }
            }

            // A new adapter is built on each result, so the tags show the merged personlist.
            flow_disclosesolve.setAdapter(new TagAdapter<SelectPerson>(personlist) {
                @Override
                public View getView(FlowLayout parent, final int position, SelectPerson s) {


                    LinearLayout flowlayout = (LinearLayout) mInflater.inflate(R.layout.owner_so_act_tv_quality,
                            flow_disclosesolve, false);
                    TextView app = (TextView) flowlayout.findViewById(R.id.owner_so_act_tv_quality_tv);
                    ImageView di = (ImageView) flowlayout.findViewById(R.id.owner_so_act_tv_quality_image);
                    di.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses the position captured when the tag was bound. notifyDataChanged
                            // rebuilds the tags so their positions match the list again.
                            personlist.remove(position);
                            notifyDataChanged();
                            if (personlist.size() == 0) {
                                tx_disclosesolve_person.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // The placeholder text shows only when no person is left and is hidden
                    // otherwise.
                    if (personlist.size() == 0) {
                        tx_disclosesolve_person.setVisibility(View.VISIBLE);
                    } else {
                        tx_disclosesolve_person.setVisibility(View.GONE);
                    }
                    app.setText(s.getName());
                    return flowlayout;
                }
            });
        }
    }
}
