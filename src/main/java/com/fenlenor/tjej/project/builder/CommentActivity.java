/*
 * Collects a comment or reply for one daily record, with optional attached files and picked
 * people, and sends it to the server. Tapping the button starts a chain: UploadFiles gets OSS
 * access through OSSClientUtil. That callback uploads mFiles through OSSUploadFiles. Its success
 * callback hands the uploaded file list to postDailyCommentInsert, which posts everything and then
 * finishes with RESULT_OK. Two lists are shared state: mFiles is filled by the picker, reordered
 * by dragging and read at upload time, and user_data backs the tag layout and gains people from
 * the selection screen. The onCreate order matters: views and adapters must exist before listeners
 * and the tag adapter use them.
 */
package com.fenlenor.tjej.project.builder;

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
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.android.arouter.facade.Postcard;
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
import com.fenlenor.tjej.project.base.DragGridView;
import com.fenlenor.tjej.qestion.FormSelectionActivity;
import com.fenlenor.tjej.qestion.bean.SelectPerson;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Util;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class CommentActivity extends BaseActivity implements BaseInterface {

    private TextView mTvTitle,mTvContentHead;
    private EditText mEditContent;
    private DragGridView dragGridView;
    private LinearLayout mLinearPerson;
    private TagFlowLayout tagFlowLayout;
    private TextView mTvPersonHint;
    private Button mButton;

    /**
     * Its results come back by two routes: onActivityResult forwards activity results to it, and
     * its OnResultListener replaces mFiles.
     */
    private FileImagePicker mFilePicker=new FileImagePicker(this,false);
    /**
     * Attached files in display order; the whole list is passed to the upload in this order, and
     * the picker can replace the reference.
     */
    private ArrayList<FileBean> mFiles=new ArrayList<>();

    private EditorImageFileGridAdapter mFileAdapter;

    /**
     * Backing list of the tag adapter, kept free of duplicate user ids by the merge in initResult.
     */
    private ArrayList<SelectPerson> user_data=new ArrayList<>();

    /**
     * Overwritten from intent extras in initData; an empty parent_id means a new comment rather
     * than a reply.
     */
    private String daily_id="",project_id="",parent_id="",ancestor_id="";

    private ActivityResultLauncher<Intent> resultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        initView();
        initData();
        initViewOperate();
        initResult();
        initTagFlowLayout();
    }

    private void initResult(){
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->{
            // Only the picker's QUEST_COPY result code is handled. Any other code, including a
            // cancel, leaves the picked people unchanged.
            if(result.getResultCode()==FormSelectionActivity.QUEST_COPY){
                Intent data=result.getData();
                List<SelectPerson> list = (List<SelectPerson>) data.getSerializableExtra("user");
                // Merges the returned people into user_data, skipping any whose user id is already
                // present. With ids [3,5] already picked and [5,7] returned, the list becomes
                // [3,5,7].
                for (int i=0;i<list.size();i++){
                    int user_id=list.get(i).getUser_id();
                    boolean is=true;
                    for(int j=0;j<user_data.size();j++){
                        if(user_id==user_data.get(j).getUser_id()){
                            is=false;
                            break;
                        }
                    }
                    if(is){
                        user_data.add(list.get(i));
                    }
                }
                // The tag adapter wraps user_data itself, so a redraw is enough to show the merged
                // people.
                tagFlowLayout.getAdapter().notifyDataChanged();
            }
        });
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_comment_finish));
        mTvTitle=findViewById(R.id.activity_comment_title);
        mTvContentHead=findViewById(R.id.activity_comment_content_head);
        mEditContent=findViewById(R.id.activity_comment_content);
        dragGridView=findViewById(R.id.activity_comment_gridview);
        mLinearPerson=findViewById(R.id.activity_comment_person_linear);
        tagFlowLayout=findViewById(R.id.activity_comment_person_flowlayout);
        mTvPersonHint=findViewById(R.id.activity_comment_person_hint);
        mButton=findViewById(R.id.activity_comment_button);

        // A transparent selector keeps the grid from drawing a highlight behind pressed cells.
        dragGridView.setSelector(new ColorDrawable(0));

        // 图频文件adapter
        mFileAdapter=new EditorImageFileGridAdapter(act);
        mFileAdapter.upDataList(mFiles);
        dragGridView.setAdapter(mFileAdapter);
    }

    @Override
    public void initData() {
        daily_id=getIntent().getStringExtra("daily_id");
        project_id=getIntent().getStringExtra("project_id");
        parent_id=getIntent().getStringExtra("parent_id");
        ancestor_id=getIntent().getStringExtra("ancestor_id");
        String name=getIntent().getStringExtra("name");
        // Chooses between comment mode and reply mode; reply mode puts the target's name in the
        // title.
        if(parent_id.equals("")){
            mTvTitle.setText("添加评论");
            mTvContentHead.setText("评论内容 ：");
            mButton.setText("评论");
        }else{
            mTvTitle.setText("回复"+name);
            mTvContentHead.setText("回复内容 ：");
            mButton.setText("回复");
        }
    }

    @Override
    public void initViewOperate() {
        // Starts the upload-then-post chain; the button can only fire while setButtonBg has
        // enabled it.
        mButton.setOnClickListener(v ->{
            UploadFiles();
        });

        // Opens the person selection screen for this project; Util.resultIntent turns the route
        // into an Intent so resultLauncher can start it and get the picked people back.
        mLinearPerson.setOnClickListener(v ->{
            Postcard postcard = ARouter.getInstance().build("/saas/form/selection")
                    .withString("project_id",project_id).withString("selectype","1")
                    .withString("looktype", "select").withString("title","选择人员");
            resultLauncher.launch(Util.resultIntent(act, postcard));
        });

        mFileAdapter.setOnItemClickListener(new EditorImageFileGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String tag) {
                // Opens the picker's bottom sheet with the current files so it starts from what is
                // already attached.
                mFilePicker.initBottom(mFiles,"图频文件");
            }
        });
        mFilePicker.setOnResultListener(new FileImagePicker.OnResultListener() {
            @Override
            public void onResult(ArrayList<FileBean> files) {
                // Takes the picker's list as the new mFiles and gives the same reference to the
                // adapter, so both stay in step.
                mFiles=files;
                mFileAdapter.upDataList(mFiles);
            }
        });
        dragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // An index equal to the file count lies past the last file, so drags to or from
                // that cell leave the list alone.
                if(to==mFiles.size() || from==mFiles.size())return;
                FileBean bean=mFiles.get(from);
                // Moves the dragged file by swapping neighbours one step at a time. With
                // [A,B,C,D], from 1 to 3 swaps (1,2) to give [A,C,B,D], then (2,3) to give
                // [A,C,D,B]: B ends at 3 and the others shift left.
                if(from< to)
                    for(int i=from;i<to;i++){
                        Collections.swap(mFiles, i, i+1);
                    }
                else if(from>to){
                    for(int i=from;i>to;i--){
                        Collections.swap(mFiles, i, i-1);
                    }
                }
                mFiles.set(to,bean);
                mFileAdapter.upDataList(mFiles);
            }
        });
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the untrimmed text, so spaces alone enable the button, although the
                // posted content is trimmed.
                if(s.toString().equals("")){
                    setButtonBg(false);
                }else setButtonBg(true);
            }
        });
    }

    private void initTagFlowLayout(){
        // The adapter holds user_data directly, so edits to that list followed by
        // notifyDataChanged redraw every tag.
        tagFlowLayout.setAdapter(new TagAdapter<SelectPerson>(user_data) {
            @Override
            public View getView(FlowLayout parent, int position, SelectPerson user) {
                LinearLayout linearLayout=(LinearLayout) LayoutInflater.from(act).inflate(R.layout.owner_so_act_tv_quality,
                        tagFlowLayout, false);
                TextView textView=linearLayout.findViewById(R.id.owner_so_act_tv_quality_tv);
                ImageView imageView=linearLayout.findViewById(R.id.owner_so_act_tv_quality_image);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one captured when this tag was built; notifyDataChanged
                        // rebuilds all tags, so later taps use fresh positions.
                        user_data.remove(position);
                        notifyDataChanged();
                        mTvPersonHint.setVisibility(user_data.size()==0 ? View.VISIBLE: View.GONE);
                    }
                });
                // The hint is refreshed on each tag build. With an empty list no tag is built, so
                // removing the last person relies on the update in the click handler above.
                mTvPersonHint.setVisibility(user_data.size()==0 ? View.VISIBLE: View.GONE);
                textView.setText(user.getName());
                return linearLayout;
            }
        });
    }

    /**
     * Background and enabled state always change together, so a grey button is never clickable.
     */
    private void setButtonBg(boolean is){
        mButton.setBackgroundResource(is ? R.drawable.button_on_bg:R.drawable.button_off_bg);
        mButton.setEnabled(is);
    }

    private void UploadFiles(){
        // The loading dialog stays open through the upload and the post, and closes on upload
        // failure or when the post returns.
        Dialog mDialog= LoadingUtil.createLoadingDialog(act,"上传中...");
        OSSUploadFiles mUploadFiles=new OSSUploadFiles();
        // The upload callback must be set before getOSSAccredit triggers the access callback that
        // starts the upload.
        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<FileBean> files, int fileNum) {
                postDailyCommentInsert(files,mDialog);
            }
            @Override
            public void onProgressNumber() {
            }
            @Override
            public void onFailure() {LoadingUtil.closeDialog(mDialog);}
        });
        OSSClientUtil clientUtil=new OSSClientUtil(act);
        clientUtil.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient oss, String path) {
                // Uploads every file in mFiles, using the path from the access callback and the
                // "daily/construction/" string.
                mUploadFiles.uploadFiles(oss,mFiles,-1,path,"daily/construction/");
            }
        });
        clientUtil.getOSSAccredit();
    }

    /**
     * Optional fields go into map only when they have a value, so empty parent or ancestor ids, no
     * files or no people add no key.
     */
    private void postDailyCommentInsert(ArrayList<FileBean> files, Dialog mDialog){
        Map<String,String> map=new HashMap<>();
        String content=mEditContent.getText().toString().trim();
        if(!parent_id.equals("")){
            map.put("parent_id",parent_id);
        }
        if(!ancestor_id.equals("")){
            map.put("ancestor_id",ancestor_id);
        }
        if(files.size()!=0){
            // Sends the uploaded FileBean list as a JSON string.
            map.put("file",new Gson().toJson(files));
        }
        if(user_data.size()!=0){
            String user="";
            for(int i=0;i<user_data.size();i++){
                // Joins user ids with commas and no separator before the first one: ids 3, 5, 7
                // give "3,5,7".
                if(user.equals(""))
                    user+=user_data.get(i).getUser_id();
                else
                    user+=","+user_data.get(i).getUser_id();
            }
            map.put("user_data",user);
        }
        Call<ResponseBody> call= ApiManager.getInstance().create(ApiService.class).postDailyCommentInsert(daily_id,project_id,content,map);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String result) {
                // RESULT_OK tells the caller that a comment was added. The loading dialog is
                // closed, and then the activity closes.
                LoadingUtil.closeDialog(mDialog);
                setResult(RESULT_OK);
                finish();
            }
            @Override
            public void onError(int code, String msg,String errorCde) {
                ToastUtils.show(msg);
                LoadingUtil.closeDialog(mDialog);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the picker so it can handle the activities it started itself.
        mFilePicker.onActivityResult(requestCode, resultCode, data);
    }
}
