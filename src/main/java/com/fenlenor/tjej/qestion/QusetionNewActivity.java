/*
 * Collects a problem report (title, description, deadline, responsible person, copy recipients and
 * attached files) and posts it to the server. onCreate binds the views, reads the intent extras
 * and then wires the listeners. In "detail" mode it first prefills the form for a resubmission. On
 * submit the form is validated. If files are attached they are uploaded to OSS first, and the
 * create request is sent from the upload's success callback with the uploaded list; with no files
 * it is sent at once. Person selections come back through onActivityResult into personlist and
 * copypersonlist, which the create request reads together with mFiles and comment_files.
 */
package com.fenlenor.tjej.qestion;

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
import com.fenlenor.tjej.utils.CustomDatePicker;
import com.fenlenor.tjej.utils.CustomDatePicker_two;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.DragGridView;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Screen for creating a new problem, or resubmitting an existing one when opened with type
 * "detail".
 */
public class QusetionNewActivity extends BaseActivity implements BaseInterface {
    RelativeLayout rela_questionnew_back;
    Button but_questionnew;
    /**
     * QUEST_PERSON and QUEST_COPY are request codes for the selection screen, matched in
     * onActivityResult; QUEST_NEW and QUEST_AGAIN are passed to setResult so the caller can tell a
     * new report from a resubmission.
     */
    private final int QUEST_PERSON = 10013;
    private final int QUEST_COPY = 10014;
    private final int QUEST_NEW = 10011;
    private final int QUEST_AGAIN = 10017;

    EditText edi_questionnew_name;
    EditText edi_questionnew_details;
    DragGridView grid_questionnew;
    TextView tx_questionnew_time;
    LinearLayout lin_questionnew_time;
    TextView tx_questionnew_person;
    LinearLayout lin_questionnew_person;
    TagFlowLayout tag_questionnew;
    TextView tx_questionnew_to;
    LinearLayout lin_questionnew_to;
    TagFlowLayout tag_questionnew_to;
    private String type;
    private LayoutInflater mInflater;
    private String project_id;
    /**
     * Holds only the raw list from the latest copy-recipient selection; it is merged into
     * copypersonlist, which is what gets submitted.
     */
    private List<SelectPerson> copylist;
    /**
     * Replaced wholesale by each responsible-person selection; only its first entry is sent.
     */
    private List<SelectPerson> personlist;
    private List<SelectPerson> copypersonlist;
    private CustomDatePicker_two mCustomDatePicker;
    private EditorImageFileGridAdapter mFileAdapter;
    /**
     * Created at field initialisation with this activity; its picks arrive through the listener
     * set in initViewOperate, and onActivityResult forwards every result to it.
     */
    private FileImagePicker mFilePicker = new FileImagePicker(this);
    /**
     * Local attachments shown in the grid; the picker callback may replace this reference, so code
     * must always read the field rather than keep an old copy.
     */
    private ArrayList<FileBean> mFiles = new ArrayList<>();


    /**
     * Files as returned by the OSS uploader; only this list is serialised into problem_files, and
     * it stays empty when nothing was uploaded.
     */
    private ArrayList<FileBean> comment_files = new ArrayList<>();

    /**
     * Set only in "detail" mode; when non-empty it is added to the create request.
     */
    private String problem_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three steps must run in this order: initData writes to views bound in initView, and
        // initViewOperate registers a listener on mFileAdapter, which initData creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_question_new);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mInflater = LayoutInflater.from(this);
        rela_questionnew_back = (RelativeLayout) findViewById(R.id.rela_questionnew_back);
        edi_questionnew_name = (EditText) findViewById(R.id.edi_questionnew_name);
        edi_questionnew_details = (EditText) findViewById(R.id.edi_questionnew_details);
        grid_questionnew = (DragGridView) findViewById(R.id.grid_questionnew);
        lin_questionnew_time = (LinearLayout) findViewById(R.id.lin_questionnew_time);
        tx_questionnew_time = (TextView) findViewById(R.id.tx_questionnew_time);
        lin_questionnew_person = (LinearLayout) findViewById(R.id.lin_questionnew_person);
        tx_questionnew_person = (TextView) findViewById(R.id.tx_questionnew_person);
        tag_questionnew = (TagFlowLayout) findViewById(R.id.tag_questionnew);
        lin_questionnew_to = (LinearLayout) findViewById(R.id.lin_questionnew_to);
        tx_questionnew_to = (TextView) findViewById(R.id.tx_questionnew_to);
        tag_questionnew_to = (TagFlowLayout) findViewById(R.id.tag_questionnew_to);
        but_questionnew = (Button) findViewById(R.id.but_questionnew);

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // project_id may be null if the extra is missing; it is passed on unchanged to the
        // selection screens and to the create request.
        project_id = intent.getStringExtra("project_id");
        type = intent.getStringExtra("type");
//判断是否是再次提报
        if (type != null && type.equals("detail")) {
            String again = intent.getStringExtra("again");
            String description = intent.getStringExtra("description");
            String title = intent.getStringExtra("title");
            problem_id = intent.getStringExtra("problem_id");

            edi_questionnew_name.setText(title);
            edi_questionnew_details.setText(description);
            try {
                // "again" is a JSON array of objects with url, type, name and size. Each url is
                // relative and gets the OSS domain prefixed. A JSONException stops the loop, but
                // files added before the bad entry stay in mFiles.
                JSONArray jsonArray = new JSONArray(again);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        String url = KvDataUtil.GetOss_domain() + jsonObject.getString("url");
                        String typeFile = jsonObject.getString("type");
                        String name = jsonObject.getString("name");
                        // size is read as an int but FileBean takes it as a string.
                        String size = String.valueOf(jsonObject.getInt("size"));
                        FileBean fileBean = new FileBean(url, name, typeFile, size);
                        mFiles.add(fileBean);
                    }
                }

            } catch (JSONException e) {

            }

        }

        // The lists are created here, before any listener can run, so the submit check and the
        // result handlers never see null.
        personlist = new ArrayList<>();
        copylist = new ArrayList<>();
        copypersonlist = new ArrayList<>();

        // A transparent selector removes the default press highlight from grid cells.
        grid_questionnew.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mFileAdapter = new EditorImageFileGridAdapter(act);
        // Hands the adapter any prefilled files so a resubmission shows them at once.
        mFileAdapter.upDataList(mFiles);
        grid_questionnew.setAdapter(mFileAdapter);

    }

    @Override
    public void initViewOperate() {
        //返回
        rela_questionnew_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button is attached with setNegativeButton and is the one that
                // finishes the activity, dropping all input; the cancel button has no listener.
                new DialogUtil(QusetionNewActivity.this.act).builder()
                        .setGone()
                        .setTitle("返回后将不会保存当前操作，是否继续？")
                        .setCancelable(false)
                        .setNegativeButton("确定", R.color.blue_3171F2, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .setPositiveButton("取消", R.color.blue_3171F2, false, null)
                        .show();
            }
        });


        //问题概述
        edi_questionnew_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text longer than 80 chars is cut to the first 80 and the cursor is moved to the
                // end. For example, pasting 85 chars leaves 80. setText re-enters this watcher,
                // but the nested call sees length 80 and does nothing.
                if (s.length() > 80) {
                    edi_questionnew_name.setText(s.toString().substring(0, 80));
                    edi_questionnew_name.setSelection(80);

                    Toast.makeText(QusetionNewActivity.this.act, "输入字数已达上限", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes only the button's look; the submit handler still checks for an empty
                // title itself.
                if (s.toString().equals("")) {
                    but_questionnew.setBackgroundResource(R.drawable.saas_submit_no);
                } else {
                    but_questionnew.setBackgroundResource(R.drawable.sas_cancle_think);
                }
            }
        });
        //问题描述
        edi_questionnew_details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same truncation as the title, with a 500-char limit.
                if (s.length() > 500) {
                    edi_questionnew_details.setText(s.toString().substring(0, 500));
                    edi_questionnew_details.setSelection(500);

                    Toast.makeText(QusetionNewActivity.this.act, "输入字数已达上限", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the title field, not this one, so the button look depends only on whether
                // a title exists.
                if (edi_questionnew_name.getText().toString().equals("")) {
                    but_questionnew.setBackgroundResource(R.drawable.saas_submit_no);
                } else {
                    but_questionnew.setBackgroundResource(R.drawable.sas_cancle_think);
                }
            }
        });
        // 排序
        grid_questionnew.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Position mFiles.size() lies past the last file, so moves to or from it are
                // ignored. Otherwise the item is bubbled from "from" to "to" by adjacent swaps.
                // With [A,B,C], from=0 and to=2: [B,A,C], then [B,C,A]. The set at "to" then
                // rewrites A where it already is.
                if (to != mFiles.size() && from != mFiles.size()) {
                    FileBean temp = mFiles.get(from);
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(mFiles, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(mFiles, i, i - 1);
                        }
                    }

                    mFiles.set(to, temp);

                    mFileAdapter.upDataList(mFiles);
                }
            }
        });


        //照片选择
        mFileAdapter.setOnItemClickListener(new EditorImageFileGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // Opens the picker seeded with the current attachments so it can show what is
                // already chosen.
                mFilePicker.initBottom(mFiles, "图频文件");
            }
        });

        mFilePicker.setOnResultListener(new FileImagePicker.OnResultListener() {
            @Override
            public void onResult(ArrayList<FileBean> files) {
                // The picker's list replaces mFiles outright; later sorting, upload and submit all
                // use the new list.
                mFiles = files;
                mFileAdapter.upDataList(mFiles);
            }
        });

        //处理期限
        lin_questionnew_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取日期控件
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                // An already chosen deadline is passed back to the picker as shown (date only);
                // with none yet, the picker starts at the current date and time.
                String now = tx_questionnew_time.getText().toString().trim();
                if (now.equals("")) {
                    now = sdf.format(new Date());
                }
                mCustomDatePicker = new CustomDatePicker_two(act, new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        String end = "";
                        // The picker yields "yyyy-MM-dd HH:mm" (16 chars), and only the 10-char
                        // date part is kept. The time of day is fixed later when the request is
                        // built.
                        if (time.length() == 16) {
                            end = time.substring(0, 10);
                        } else {
                            end = time;
                        }
                        tx_questionnew_time.setText(end);
                    }
                }, "1900-01-01 00:00", "2100-01-01 00:00");
                mCustomDatePicker.showSpecificTime(false);
                mCustomDatePicker.setIsLoop(false);
                mCustomDatePicker.show(now);
            }
        });

        //责任人
        lin_questionnew_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the selection route with selectype "2" for the responsible person; copy
                // recipients use "1". Both results come back to onActivityResult under their
                // request codes.
                ARouter.getInstance()
                        .build("/saas/form/selection")
                        .withString("project_id", project_id)//传递企业项目id
                        .withString("selectype", "2")//选择类型
                        .withString("looktype", "select")//默认选择状态
                        .withString("title", "选择责任人")
                        .navigation(QusetionNewActivity.this, QUEST_PERSON, null);
            }
        });

        //抄送人
        lin_questionnew_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance()
                        .build("/saas/form/selection")
                        .withString("project_id", project_id)//传递企业项目id
                        .withString("selectype", "1")//选择类型
                        .withString("looktype", "select")//默认选择状态
                        .withString("title", "选择抄送人")
                        .navigation(QusetionNewActivity.this, QUEST_COPY, null);
            }
        });

        //提交
        but_questionnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否提报
                if (edi_questionnew_name.getText().toString().equals("")) {
                    ToastUtils.show("请输入问题概述");
                    return;
                }
                if (tx_questionnew_time.getText().toString().equals("")) {
                    ToastUtils.show("请选择处理期限");
                    return;
                }
                if (personlist.size() == 0) {
                    ToastUtils.show("请选择责任人");
                    return;
                }
                //提交问题
                if (mFiles.size() > 0) {
                    onOSSLoad();
                } else {
                    getProblemCreat();
                }

            }
        });
    }

    //阿里云文件上传
    private void onOSSLoad() {

        // A fresh uploader is made for each submit; it is final so the anonymous callbacks can
        // capture it.
        final OSSUploadFiles mUploadFiles = new OSSUploadFiles();

        OSSClientUtil util = new OSSClientUtil(act);
        // Once authorisation yields a client and bucket, the upload starts at index 0 under the
        // "problem/" prefix. Both listeners are registered before getOSSAccredit starts the chain.
        util.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient ossClient, String bucketName) {
                mUploadFiles.uploadFiles(ossClient, mFiles, 0, bucketName, "problem/");
            }
        });

        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onProgressNumber() {

            }

            @Override
            public void onSuccess(ArrayList<FileBean> files, int index) {
                // The uploaded file list replaces comment_files before the create request, so the
                // request carries the uploaded entries rather than the local ones.
                comment_files = files;
                getProblemCreat();
            }

            @Override
            public void onFailure() {
                // On failure no create request is sent, so the user can submit again.
                ToastUtils.show("文件上传失败，请重试");
            }
        });
        // 从服务器获取授权
        util.getOSSAccredit();

    }

    //创建问题
    private void getProblemCreat() {
        Map<String, String> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("title", edi_questionnew_name.getText().toString());
        // Only a date is held, so the deadline becomes the end of that day: "yyyy-MM-dd" becomes
        // "yyyy-MM-dd 23:59".
        map.put("limit_at", tx_questionnew_time.getText().toString() + " 23:59");
        // The submit check guarantees personlist is non-empty here. Only its first user id is
        // sent, even if several were selected.
        map.put("main_enterprise_user_ids", String.valueOf(personlist.get(0).getUser_id()));

        if (!edi_questionnew_details.getText().toString().equals("")) {
            map.put("description", edi_questionnew_details.getText().toString());
        }

        if (comment_files.size() > 0) {
            Gson gson = new Gson();
            // Gson serialises the FileBean list into a JSON array string for the form field.
            String photo = gson.toJson(comment_files);
            map.put("problem_files", photo);
        }

        if (copypersonlist.size() > 0) {
            // Joins the recipient ids with commas, e.g. ids 5, 9 and 12 give "5,9,12". The first
            // iteration starts the builder with the first id.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < copypersonlist.size(); i++) {
                if (i == 0) {
                    builder = new StringBuilder(String.valueOf(copypersonlist.get(i).getUser_id()));
                } else {
                    builder.append(",").append(copypersonlist.get(i).getUser_id());
                }
            }
            map.put("copy_enterprise_user_ids", builder.toString());
        }

        //再次提报问题编号
        if (problem_id != null && !problem_id.equals("")) {
            map.put("problem_id", problem_id);
        }

        ApiManager.getInstance().create(ApiService.class).
                post_getProblem_Creat(map).
                enqueue(new MyCallback<ResponseBody>(act) {

                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        // Both branches show the same toast and finish; they differ only in the
                        // result code returned to the caller.
                        if (type != null && type.equals("detail")) {
                            ToastUtils.show("问题提报创建成功");
                            setResult(QUEST_AGAIN);
                            finish();
                        } else {
                            ToastUtils.show("问题提报创建成功");
                            setResult(QUEST_NEW);
                            finish();
                        }
                    }

                    @Override
                    public void onError(int status, String code, String message) {
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the picker first, before the null check, so it can handle its own
        // requests even when data is null.
        mFilePicker.onActivityResult(requestCode, resultCode, data);
        // With no data, e.g. when the selection screen is left without a result, the current
        // selections stay unchanged.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case QUEST_PERSON:
                // Each responsible-person selection replaces the list entirely; copy recipients
                // are merged instead.
                personlist = (List<SelectPerson>) data.getSerializableExtra("user");
                tag_questionnew.setAdapter(new TagAdapter<SelectPerson>(personlist) {
                    @Override
                    public View getView(FlowLayout parent, int position, SelectPerson SelectPerson2) {
                        // The tag is inflated with attach set to false, so the parent only
                        // supplies layout params.
                        LinearLayout tv = (LinearLayout) mInflater.inflate(R.layout.owner_so_act_tv_quality,
                                tag_questionnew_to, false);
                        TextView t = (TextView) tv.findViewById(R.id.owner_so_act_tv_quality_tv);
                        ImageView im = (ImageView) tv.findViewById(R.id.owner_so_act_tv_quality_image);
                        // The delete icon removes the entry at the position captured when this tag
                        // was bound. notifyDataChanged then rebuilds the tags so positions stay
                        // current, and an emptied list shows the hint text again.
                        im.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                personlist.remove(position);
                                notifyDataChanged();
                                if (personlist.size() == 0) {
                                    tx_questionnew_person.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        // The hint text is hidden once a tag is bound for a non-empty list.
                        if (personlist.size() == 0) {
                            tx_questionnew_person.setVisibility(View.VISIBLE);
                        } else {
                            tx_questionnew_person.setVisibility(View.GONE);
                        }
                        t.setText(SelectPerson2.getName());
                        return tv;
                    }
                });
                break;
            case QUEST_COPY:
                copylist = (List<SelectPerson>) data.getSerializableExtra("user");
                // The first copy selection is taken as is. Later ones are appended only when their
                // user_id is not already present: existing ids 3,7 plus a selection of 7,8 give
                // 3,7,8.
                if (copypersonlist.size() == 0) {
                    copypersonlist = (List<SelectPerson>) data.getSerializableExtra("user");
                } else {
                    for (int i = 0; i < copylist.size(); i++) {
                        boolean selec = false;
                        for (int j = 0; j < copypersonlist.size(); j++) {
                            if (copylist.get(i).getUser_id() == copypersonlist.get(j).getUser_id()) {
                                selec = true;
                            }

                        }
                        if (!selec) {
                            copypersonlist.add(copylist.get(i));
                        }
                    }
                }
                // Renders the merged recipients with the same tag layout. Deleting a tag removes
                // it from copypersonlist, so the next submit sends the shorter list.
                tag_questionnew_to.setAdapter(new TagAdapter<SelectPerson>(copypersonlist) {
                    @Override
                    public View getView(FlowLayout parent, int position, SelectPerson SelectPerson2) {
                        LinearLayout tv = (LinearLayout) mInflater.inflate(R.layout.owner_so_act_tv_quality,
                                tag_questionnew_to, false);
                        TextView t = (TextView) tv.findViewById(R.id.owner_so_act_tv_quality_tv);
                        ImageView im = (ImageView) tv.findViewById(R.id.owner_so_act_tv_quality_image);
                        im.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                copypersonlist.remove(position);
                                notifyDataChanged();
                                if (copypersonlist.size() == 0) {
                                    tx_questionnew_to.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if (copypersonlist.size() == 0) {
                            tx_questionnew_to.setVisibility(View.VISIBLE);
                        } else {
                            tx_questionnew_to.setVisibility(View.GONE);
                        }

                        t.setText(SelectPerson2.getName());
                        return tv;
                    }
                });


                break;
        }
    }
}
