/*
 * Runs the form for creating, editing or copying a project change negotiation, picked by the
 * "status" intent extra. Loading is a chain of callbacks: postProjectChange (edit/copy only), then
 * postDictLists, then postProjectEnterprises, which closes the loading dialog; any error also
 * closes it. Detail items live in mItems, which the adapter, the file picker, the cost editor and
 * the upload all index by position. The two result launchers rely on
 * listPosition/listCostsPosition being set before launch. Save and submit first upload every
 * item's files to OSS, and only after every item reports success is the create, update or cache
 * request sent.
 */
package com.fenlenor.tjej.project.change_negotiation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.fenlenor.tjej.project.change_negotiation.adapter.NewChangeBean;
import com.fenlenor.tjej.project.change_negotiation.adapter.NewChangeNegotiationAdapter;
import com.fenlenor.tjej.project.dialog.SingleChoiceDialog;
import com.fenlenor.tjej.qestion.bean.SelectPerson;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 项目
 * 新建变更洽商
 */
public class NewChangeNegotiationActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private Button mButDelete;//按钮：删除

    private LinearLayout mLinearUnit;//单位LinearLayout
    private TextView mTvUnitContent;//单位TextView
    private LinearLayout mLinearReason;//原因LinearLayout
    private TextView mTvReasonContent;//原因TextView
    private RecyclerView mRecycler;//列表recyclerView
    private NewChangeNegotiationAdapter mAdapter;//列表适配器
    /**
     * One NewChangeBean per detail entry. The adapter, picker callbacks, cost editor results and
     * upload callbacks all address entries by their index here, and the whole list is serialized
     * with Gson as the "items" parameter.
     */
    private ArrayList<NewChangeBean> mItems = new ArrayList<>();//列表数据

    private LinearLayout mLinearAddDetail;//添加明细LinearLayout
    private LinearLayout mLinearImpact;//工期影响LinearLayout
    private TextView mTvImpactContent;//工期影响内容TextView
    private EditText mEditImpactDay;//影响天数
    private EditText mEditInstructions;//情况说明
    private LinearLayout mLinearProcess;//审批流程LinearLayout
    private TextView mTvProcessContent;//审批流程内容TextView
    private LinearLayout mLinearPerson;//审批人员LinearLayout
    private TextView mTvPersonHint;//人员提醒
    private TagFlowLayout tagFlowLayout;//人员流布局
    private Button mButSave, mButSubmit;//按钮：保存，提交

    private TextView mTvTotal;//变更合计
    private Dialog mDialogLoading, mDialogUpload;
    //选择图片操作框
    private FileImagePicker mFilePicker = new FileImagePicker(this);
    //洽商单位
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> unitSingleChoice = new ArrayList<>();
    /**
     * Id and type of the initiating unit. They are filled from the details response or from the
     * enterprise list, sent as target_id/target_type, and passed concatenated as the checked id to
     * the unit dialog.
     */
    private String unitSingleChoiceId = "",unitSingleChoiceType="";
    //变更原因
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> reasonSingleChoice = new ArrayList<>();
    /**
     * Holds the reason name itself, because the dictionary beans built in postDictLists use the
     * name as both content and id.
     */
    private String reasonSingleChoiceId = "";
    //工期影响
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> impactSingleChoice = new ArrayList<>();
    private String impactSingleChoiceId = "";
    /**
     * status selects the mode ("新建", "待提交", "复制"). change_id stays "" for a new form and is read
     * from the intent for the other two.
     */
    private String project_id,status, change_id = "";
    private String mEnterprise_user_id;//企业用户ID
    /**
     * Approvers in display order; the same list object backs the TagAdapter, so any change must be
     * followed by notifyDataChanged. Its order also sets the order of approve_enterprise_user_ids.
     */
    private ArrayList<SelectPerson> user_data = new ArrayList<>();
    //文件上传的下标
    private int progressFilePosition = -1;
    //选择人
    private ActivityResultLauncher<Intent> resultLauncherPerson;
    //子列表的下标
    private int listPosition = -1;
    //定额计价的选择
    private ActivityResultLauncher<Intent> resultLauncherCosts;
    //定额计价的编辑或添加下标
    private int listCostsPosition = -1;
    //文件上传成功的次数
    private int successCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, which uses mAdapter and mButDelete. registerForActivityResult is called here
        // in onCreate because launchers must be registered before the activity starts. The tag
        // adapter is attached in the same synchronous pass, so it exists before any network
        // callback calls getAdapter().
        setContentView(R.layout.activity_new_change_negotiation);
        //初始化视图
        initView();
        //初始化数据
        initData();
        //初始化视图操作
        initViewOperate();
        //初始化选择结果上下文
        initResult();
        //初始化人员流布局
        initTagFlowLayout();
        //获取用户登录时的企业账号ID
        mEnterprise_user_id = KvDataUtil.GetEnterprise_user_id();
    }

    /**
     * Registers the two result launchers: one for the cost editor and one shared by the
     * approval-process picker and the person picker.
     */
    private void initResult() {
        resultLauncherCosts = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK is handled; a cancelled cost editor changes nothing.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        String name = result.getData().getStringExtra("name");
                        String unit = result.getData().getStringExtra("unit");
                        String quantity = result.getData().getStringExtra("quantity");
                        String amount = result.getData().getStringExtra("amount");
                        // -1 (set by onAddCosts) appends to the costs of item listPosition; any
                        // other value (set by onEditCosts) replaces that entry. An empty amount
                        // selects the three-argument CostsBean constructor, so no amount is given
                        // to the bean.
                        if (listCostsPosition == -1) {//添加
                            if (amount.equals("")) {
                                mItems.get(listPosition).getCosts().add(new NewChangeBean.CostsBean(name, unit, quantity));
                            } else {
                                mItems.get(listPosition).getCosts().add(new NewChangeBean.CostsBean(name, unit, quantity, amount));
                            }
                        } else {//编辑
                            if (amount.equals("")) {
                                mItems.get(listPosition).getCosts().set(listCostsPosition, new NewChangeBean.CostsBean(name, unit, quantity));
                            } else {
                                mItems.get(listPosition).getCosts().set(listCostsPosition, new NewChangeBean.CostsBean(name, unit, quantity, amount));
                            }
                        }
                        // The list is refreshed first, then the total is recomputed from the
                        // updated costs.
                        mAdapter.upDataList(mItems);
                        refreshCostsTotal();
                    }
                });
        resultLauncherPerson = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Both result codes carry a "user" list. Code 10025 also carries processName
                    // and clears user_data first, so the process's people replace the current
                    // approvers. Code 10014 only appends.
                    if (result.getResultCode() == 10014 || result.getResultCode() == 10025) {//选择人列表成功
                        if (result.getResultCode() == 10025) {//注意：审批流程回调时需要清除原有人
                            //回传审批流程名称
                            String processName = result.getData().getStringExtra("processName");
                            mTvProcessContent.setText(processName);
                            user_data.clear();//清除原有人员
                        }
                        List<SelectPerson> personList = (List<SelectPerson>) result.getData().getSerializableExtra("user");
                        // Each returned person is filtered: the current user (compared as a string
                        // against mEnterprise_user_id) is rejected with a toast, and ids already
                        // present are skipped. Example: user_data [5], returned [5, 7], own id 7:
                        // 5 is a duplicate, 7 is rejected, and the list stays [5].
                        for (int i = 0; i < personList.size(); i++) {
                            int uid = personList.get(i).getUser_id();
                            String sid = String.valueOf(uid);
                            //不能选自己
                            if (!sid.equals(mEnterprise_user_id)) {
                                //不能选重复人员
                                boolean isAdd = true;
                                for (int j = 0; j < user_data.size(); j++) {
                                    int myuid = user_data.get(j).getUser_id();
                                    if (uid == myuid) {
                                        isAdd = false;
                                        break;
                                    }
                                }
                                if (isAdd) user_data.add(personList.get(i));
                            } else {
                                ToastUtils.show("审批人不能选自己");
                            }
                        }
                        // Rebuilds every tag view; getView also updates the empty-list hint.
                        tagFlowLayout.getAdapter().notifyDataChanged();//刷新人员流
                    }
                });
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_new_change_negotiation_finish);//返回箭头
        mButDelete = findViewById(R.id.activity_new_change_negotiation_delete);

        mLinearUnit = findViewById(R.id.activity_new_change_negotiation_unit);//单位
        mTvUnitContent = findViewById(R.id.activity_new_change_negotiation_unit_content);

        mLinearReason = findViewById(R.id.activity_new_change_negotiation_reason);//原因
        mTvReasonContent = findViewById(R.id.activity_new_change_negotiation_reason_content);
        mRecycler = findViewById(R.id.activity_new_change_negotiation_recycler);//列表
        //初始化列表视图
        mRecycler.setLayoutManager(new LinearLayoutManager(act){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAdapter = new NewChangeNegotiationAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
        mLinearAddDetail = findViewById(R.id.activity_new_change_negotiation_add_detail);//添加明细

        mLinearImpact = findViewById(R.id.activity_new_change_negotiation_impact);//工期影响
        mTvImpactContent = findViewById(R.id.activity_new_change_negotiation_impact_content);
        mEditImpactDay = findViewById(R.id.activity_new_change_negotiation_impact_day);
        mEditInstructions = findViewById(R.id.activity_new_change_negotiation_instructions);
        mLinearProcess = findViewById(R.id.activity_new_change_negotiation_process);//审批流程
        mTvProcessContent = findViewById(R.id.activity_new_change_negotiation_process_content);
        mLinearPerson = findViewById(R.id.activity_new_change_negotiation_person);//审批人员
        mTvPersonHint = findViewById(R.id.activity_new_change_negotiation_person_hint);
        tagFlowLayout = findViewById(R.id.activity_new_change_negotiation_person_flowlayout);
        mButSave = findViewById(R.id.activity_new_change_negotiation_save);//按钮：保存，提交
        mButSubmit = findViewById(R.id.activity_new_change_negotiation_submit);
        mTvTotal = findViewById(R.id.activity_new_change_negotiation_total);//变更合计
    }

    //初始化人员流布局
    private void initTagFlowLayout() {
        // The adapter wraps user_data by reference, so additions and removals elsewhere show after
        // notifyDataChanged.
        tagFlowLayout.setAdapter(new TagAdapter<SelectPerson>(user_data) {
            @Override
            public View getView(FlowLayout parent, int position, SelectPerson personName) {
                LinearLayout group = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.owner_so_act_tv_quality, tagFlowLayout, false);
                TextView nickname = group.findViewById(R.id.owner_so_act_tv_quality_tv);
                ImageView delete = group.findViewById(R.id.owner_so_act_tv_quality_image);
                ImageView mImageQj = group.findViewById(R.id.owner_so_act_tv_quality_qj);
                // The extra icon is hidden only on the last tag. With three approvers, it shows
                // after the first two.
                mImageQj.setVisibility(position == user_data.size() - 1 ? View.GONE : View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//移除人员
                        // Removes by the position captured when this view was built.
                        // notifyDataChanged then rebuilds all views, so later clicks use fresh
                        // positions.
                        user_data.remove(position);
                        notifyDataChanged();
                        mTvPersonHint.setVisibility(user_data.size() == 0 ? View.VISIBLE : View.GONE);//设置人员提示
                    }
                });
                // getView runs once per tag, so it cannot show the hint for an empty list; for
                // that case the delete handler above sets the hint itself.
                mTvPersonHint.setVisibility(user_data.size() == 0 ? View.VISIBLE : View.GONE);//设置人员提示
                nickname.setText(personName.getName());//回显人员
                return group;
            }
        });
    }

    @Override
    public void initData() {
        mDialogLoading = LoadingUtil.createLoadingDialog(act, "");
        // Both extras come from the launching screen; status decides which load path follows.
        project_id = getIntent().getStringExtra("project_id");
        status = getIntent().getStringExtra("status");

        // Delete is offered only for an existing draft ("待提交").
        mButDelete.setVisibility(status.equals("待提交") ? View.VISIBLE : View.GONE);
        // A new form starts with one blank detail item and skips the details request. "待提交" and
        // "复制" both load the saved form first; any other status loads nothing.
        if (status.equals("新建")) {//添加子明细数据
            mItems.add(new NewChangeBean("", new ArrayList<FileBean>(), new ArrayList<NewChangeBean.CostsBean>()));
            mAdapter.upDataList(mItems);
            postDictLists("变更原因,工期影响");
        } else if (status.equals("待提交") || status.equals("复制")) {
            change_id = getIntent().getStringExtra("change_id");
            postProjectChange();
        }
    }

    //获取项目变更洽商单详情
    private void postProjectChange() {
        // Fetches the saved form and fills the page. The locals default to "", so if parsing fails
        // part-way, the fields below are set from whatever was read before the failure.
        ApiManager.getInstance().create(ApiService.class)
                .postProjectChange(change_id, project_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        String oss = "";
                        String target_id = "";//发起单位ID
                        String target_name = "";//发起单位
                        String target_type = "";//发起单位类型
                        String title = "";//变更原因
                        String affect = "";//工期影响
                        String affect_days = "";//影响天数
                        String affect_content = "";//情况说明
                        String approve_name = "";//审批流程
                        try {
                            JSONObject jsonObj = new JSONObject(response).getJSONObject("data");
                            // The OSS domain is prefixed to each stored file url to make a full
                            // address for FileBean.
                            oss = KvDataUtil.GetOss_domain();
                            target_id = Utils_Json.getStrVal(jsonObj, "target_id");
                            target_name = Utils_Json.getStrVal(jsonObj, "target_name");
                            target_type = Utils_Json.getStrVal(jsonObj, "target_type");
                            title = Utils_Json.getStrVal(jsonObj, "title");
                            affect = Utils_Json.getStrVal(jsonObj, "affect");
                            affect_days = Utils_Json.getStrVal(jsonObj, "affect_days");
                            affect_content = Utils_Json.getStrVal(jsonObj, "affect_content");
                            approve_name = Utils_Json.getStrVal(jsonObj, "approve_name");
                            JSONArray approv = Utils_Json.getJSONArrayVal(jsonObj, "approves");//审批人员
                            // Approvers and the process name are restored only for a draft, so a
                            // copy starts with none and must pick its own.
                            if (status.equals("待提交")) {//仅仅是待提交的审批流使用了
                                mTvProcessContent.setText(approve_name);
                                for (int i = 0; i < approv.length(); i++) {
                                    String user_id = Utils_Json.getStrVal(approv.getJSONObject(i), "enterprise_user_id");
                                    String nickname = Utils_Json.getStrVal(approv.getJSONObject(i), "nickname");
                                    user_data.add(new SelectPerson(Util.convertInt(user_id), nickname));
                                }
                                tagFlowLayout.getAdapter().notifyDataChanged();//刷新人员流
                            }
                            JSONArray itenus = Utils_Json.getJSONArrayVal(jsonObj, "items");//子明细
                            for (int i = 0; i < itenus.length(); i++) {//子明细
                                JSONObject itemObj = itenus.getJSONObject(i);
                                String content = Utils_Json.getStrVal(itemObj, "content");
                                JSONArray files = Utils_Json.getJSONArrayVal(itemObj, "files");//关联图频
                                ArrayList<FileBean> list = new ArrayList<>();
                                for (int j = 0; j < files.length(); j++) {
                                    String name = Utils_Json.getStrVal(files.getJSONObject(j), "name");
                                    String url = Utils_Json.getStrVal(files.getJSONObject(j), "url");
                                    String type = Utils_Json.getStrVal(files.getJSONObject(j), "type");
                                    String size = Utils_Json.getStrVal(files.getJSONObject(j), "size");
                                    list.add(new FileBean(oss + url, name, type, size));
                                }
                                JSONArray costs = Utils_Json.getJSONArrayVal(itemObj, "costs");//定额计价
                                ArrayList<NewChangeBean.CostsBean> costsBeans = new ArrayList<>();
                                for (int j = 0; j < costs.length(); j++) {
                                    String name = Utils_Json.getStrVal(costs.getJSONObject(j), "name");
                                    String unit = Utils_Json.getStrVal(costs.getJSONObject(j), "unit");
                                    String quantity = Utils_Json.getStrVal(costs.getJSONObject(j), "quantity");
                                    String amount = Utils_Json.getStrVal(costs.getJSONObject(j), "amount");
                                    // Same rule as the cost editor result: an empty amount builds
                                    // a bean without one.
                                    if (amount.equals("")) {
                                        costsBeans.add(new NewChangeBean.CostsBean(name, unit, quantity));
                                    } else {
                                        costsBeans.add(new NewChangeBean.CostsBean(name, unit, quantity, amount));
                                    }
                                }
                                mItems.add(new NewChangeBean(content, list, costsBeans));//添加子明细数据
                            }
                        } catch (JSONException e) {
                        }
                        // The adapter is refreshed, and the fields set, even when JSON parsing
                        // threw, so any items parsed before the error still show.
                        mAdapter.upDataList(mItems);
                        mTvUnitContent.setText(target_name);//发起单位
                        unitSingleChoiceId = target_id;//发起单位ID
                        unitSingleChoiceType =target_type;//发起单位类型
                        mTvReasonContent.setText(title);//变更原因
                        // The saved title doubles as the reason id, matching how dictionary beans
                        // use the name as the id.
                        reasonSingleChoiceId = title;//变更原因类型
                        mTvImpactContent.setText(affect);//工期影响
                        impactSingleChoiceId = affect;//工期影响类型
                        // Delays are stored as negative days (see getParameterMap), so the minus
                        // sign is removed for display: "-3" shows as "3".
                        mEditImpactDay.setText(affect_days.contains("-") ? affect_days.replace("-", "") : affect_days);//影响天数
                        mEditInstructions.setText(affect_content);//情况说明
                        // Continues the load chain. The loading dialog stays open until
                        // postProjectEnterprises finishes or a request fails.
                        postDictLists("变更原因,工期影响");//获取变更原因，工期影响
                    }

                    @Override
                    public void onError(int flag, String msg, String data) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialogLoading);
                    }
                });
    }

    //获取字典下多个分类列表
    private void postDictLists(String names) {
        // Requests several dictionary categories at once; the response's data object holds one
        // array per comma-separated name.
        ApiManager.getInstance().create(ApiService.class)
                .postDictLists(names)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response).getJSONObject("data");
                            JSONArray reasonArray = Utils_Json.getJSONArrayVal(jsonObj, "变更原因");
                            // isEmpty stays true unless the current reason matches a dictionary
                            // name. A non-empty reason loaded from a saved form that the
                            // dictionary no longer contains is cleared. For a new form the id is
                            // "", so nothing changes.
                            boolean isEmpty = true;
                            for (int i = 0; i < reasonArray.length(); i++) {
                                String name = Utils_Json.getStrVal(reasonArray.getJSONObject(i), "name");
                                if (name.equals(reasonSingleChoiceId)) {
                                    isEmpty = false;
                                }
                                // Options are appended, not replaced; the shown flows call this
                                // once per activity.
                                reasonSingleChoice.add(new SingleChoiceDialog.SingleChoiceBean(name, name));
                            }
                            if (isEmpty && !reasonSingleChoiceId.equals("")){
                                //从变更洽商单详情转过来字典中原因类型没有，则置空
                                reasonSingleChoiceId="";
                                mTvReasonContent.setText("");
                            }

                            JSONArray impactArray = Utils_Json.getJSONArrayVal(jsonObj, "工期影响");
                            // Same check for the schedule-impact value: a loaded value missing
                            // from the dictionary is cleared.
                            boolean isNoEmpty = true;
                            for (int i = 0; i < impactArray.length(); i++) {
                                String name = Utils_Json.getStrVal(impactArray.getJSONObject(i), "name");
                                if (name.equals(impactSingleChoiceId)) {
                                    isNoEmpty = false;
                                }
                                impactSingleChoice.add(new SingleChoiceDialog.SingleChoiceBean(name, name));
                            }
                            if (isNoEmpty && !impactSingleChoiceId.equals("")) {
                                //从变更洽商单详情转过来字典中工期影响类型没有，则置空
                                impactSingleChoiceId = "";
                                mTvImpactContent.setText("");
                            }
                        } catch (JSONException e) {
                        }
                        // The unit list is requested even if dictionary parsing failed, so the
                        // chain always reaches the dialog-closing step.
                        postProjectEnterprises();//获取项目下参与单位
                    }

                    @Override
                    public void onError(int flag, String msg, String data) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialogLoading);
                    }
                });
    }

    //获取项目下参与单位
    private void postProjectEnterprises() {
        // The user's own enterprise id is used below to preselect a unit.
        String enterprise_id = KvDataUtil.GetEnterprise_id();//获取用户的企业ID
        ApiManager.getInstance().create(ApiService.class)
                .postProjectEnterprises(project_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        try {
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = Utils_Json.getStrVal(jsonArray.getJSONObject(i), "id");
                                String type =Utils_Json.getStrVal(jsonArray.getJSONObject(i), "type");
                                String name = Utils_Json.getStrVal(jsonArray.getJSONObject(i), "name");
                                // Whenever the user's enterprise appears in the list, it becomes
                                // the selected unit. This also replaces a target_id already loaded
                                // from a saved form.
                                if (enterprise_id.equals(id)) {//默认回显当前企业后台字典单位
                                    mTvUnitContent.setText(name);
                                    unitSingleChoiceId = id;
                                    unitSingleChoiceType =type;
                                }
                                // Each bean keeps name, id and type; the unit dialog is later
                                // given id+type concatenated as its checked value.
                                unitSingleChoice.add(new SingleChoiceDialog.SingleChoiceBean(name, id,type));
                            }
                        } catch (JSONException e) {
                        }
                        LoadingUtil.closeDialog(mDialogLoading);
                    }

                    @Override
                    public void onError(int flag, String msg, String data) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialogLoading);
                    }
                });
    }

    /**
     * 初始化视图操作
     */
    @Override
    public void initViewOperate() {
        //设置审批流程
        mLinearProcess.setOnClickListener(v -> {
            //跳转到选择审批流程页面
            Postcard postcard = ARouter.getInstance().build("/saas/project/process")
                    .withString("project_id", project_id)
                    .withString("type", "变更洽商")
                    .withString("title", "选择审批流程");
            // The process picker goes through the shared person launcher. Its 10025 result sets
            // the process name and replaces the approvers.
            resultLauncherPerson.launch(Util.resultIntent(act, postcard));
        });

        //提交
        mButSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit checks fields in a fixed order; the first failure shows a toast and
                // stops. Save skips all of these checks.
                if (unitSingleChoiceId.equals("")) {
                    ToastUtils.show("请选择发起单位");
                    return;
                }
                if (reasonSingleChoiceId.equals("")) {
                    ToastUtils.show("请选择变更原因");
                    return;
                }
                if (impactSingleChoiceId.equals("")) {
                    ToastUtils.show("请选择工期影响");
                    return;
                }
                // Every detail item needs a content description; files and costs may be empty.
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).getContent().equals("")) {
                        ToastUtils.show("请输入内容描述");
                        return;
                    }
                }
                String impactDay = mEditImpactDay.getText().toString().trim();
                if (impactDay.equals("")) {
                    ToastUtils.show("请输入影响天数");
                    return;
                }
                String impact = mTvImpactContent.getText().toString().trim();
                // Unless the impact is "正常", days must convert to more than 0. "延期" with "0" is
                // rejected, while "正常" with "0" passes (the impact dialog sets 0 for it).
                if (!impact.equals("正常") && Util.convertInt(impactDay) <= 0) {
                    ToastUtils.show("请输入大于0的整数");
                    return;
                }
                String instructions = mEditInstructions.getText().toString().trim();
                if (instructions.equals("")) {
                    ToastUtils.show("请输入情况说明");
                    return;
                }
                // At least one approver is required to submit.
                if (user_data.size() == 0) {
                    ToastUtils.show("请选择审批人");
                    return;
                }
                // Submit also goes through the file upload; the request is sent only after every
                // item's files have uploaded.
                UploadFiles("提交");
            }
        });

        //保存
        mButSave.setOnClickListener(view -> {
            //上传文件并保存
            UploadFiles("保存");
        });

        // 变更洽商单删除
        mButDelete.setOnClickListener(v -> new DialogUtil(act).builder().
                        setGone().
                setTitle("是否删除当前变更（洽商）？").
                setCancelable(false).
                setNegativeButton("确定删除", R.color.blue_3171F2, false, new View.OnClickListener() {
                    // The button labelled as confirm-delete performs the delete. The listener
                    // argument v shadows the outer lambda's v.
                    @Override
                    public void onClick(View v) {
                        // 删除洽商单
                        ApiManager.getInstance().create(ApiService.class)
                                .postProjectChangeDelete(project_id,change_id)
                                .enqueue(new MyCallback<ResponseBody>(act) {
                                    @Override
                                    public void onSuccessful(Call<ResponseBody> call, String response) {
                                        ToastUtils.show("操作成功");
                                        // After a successful delete, this opens the list route;
                                        // finish is not called here.
                                        ARouter.getInstance().build("/saas/project/change/negotiation/list").navigation();
                                    }

                                    @Override
                                    public void onError(int flag, String msg, String data) {
                                        ToastUtils.show(msg);
                                    }
                                });
                    }
                }).setPositiveButton("取消", R.color.blue_3171F2, true, null).show());

        //设置单位选择
        mLinearUnit.setOnClickListener(view -> showSingleChoiceDialog("发起单位", unitSingleChoice, unitSingleChoiceId+unitSingleChoiceType));

        //设置原因选择
        mLinearReason.setOnClickListener(view -> showSingleChoiceDialog("变更原因", reasonSingleChoice, reasonSingleChoiceId));

        //设置工期影响选择
        mLinearImpact.setOnClickListener(view -> showSingleChoiceDialog("工期影响", impactSingleChoice, impactSingleChoiceId));

        //添加明细数据
        mLinearAddDetail.setOnClickListener(v -> {
            // Appends a blank item and hands the same list back to the adapter.
            mItems.add(new NewChangeBean("", new ArrayList<>(), new ArrayList<>())); //初始化值
            mAdapter.upDataList(mItems);
        });

        //添加子明细监听器
        mAdapter.setOnItemClickListener(new NewChangeNegotiationAdapter.OnItemClickListener() {
            @Override
            public void onItemSelectFile(int position, ArrayList<FileBean> files) {
                //选择图频文件
                progressFilePosition = position;
                // The position is stored before the picker opens, so its onResult writes back to
                // this item. The picker starts from the item's current files.
                mFilePicker.initBottom(files, "图频文件");
            }

            @Override
            public void onEditCosts(int position, int costsPosition, NewChangeBean.CostsBean costsBean) {
                //编辑定额计价
                listPosition = position;
                listCostsPosition = costsPosition;//编辑或添加时
                // Passes the current values to the cost editor. A null amount is sent as "", so
                // the editor returns "" and the bean stays without an amount.
                Postcard postcard = ARouter.getInstance().build("/saas/project/change/negotiation/new/add/quota")
                        .withString("name", costsBean.getName())
                        .withString("unit", costsBean.getUnit())
                        .withString("quantity", costsBean.getQuantity())
                        .withString("amount", costsBean.getAmount()==null?"":costsBean.getAmount());
                resultLauncherCosts.launch(Util.resultIntent(act, postcard));
            }

            @Override
            public void onAddCosts(int position) {
                //添加定额计价
                listPosition = position;
                // -1 tells the result handler to append rather than replace.
                listCostsPosition = -1;//编辑或添加时
                Postcard postcard = ARouter.getInstance().build("/saas/project/change/negotiation/new/add/quota");
                resultLauncherCosts.launch(Util.resultIntent(act, postcard));
            }

            @Override
            public void onRefreshCostsTotal() {
                // Called by the adapter when its own changes affect the amounts.
                refreshCostsTotal();
            }
        });

        //选择文件返回的监听器
        mFilePicker.setOnResultListener(new FileImagePicker.OnResultListener() {
            @Override
            public void onResult(ArrayList<FileBean> list) {
                // Replaces the item's whole file list with the picker's result.
                mItems.get(progressFilePosition).setItem_files(list);
                mAdapter.upDataList(mItems);
            }
        });

        //选择人
        mLinearPerson.setOnClickListener(view -> {
            //跳转到选择人页面
            Postcard postcard = ARouter.getInstance().build("/saas/form/selection")
                    .withString("project_id", project_id)
                    .withString("selectype", "1")//选择人
                    .withString("looktype", "approve")//选择人
                    .withString("title", "选择人员");
            // Handled by resultLauncherPerson, which accepts only codes 10014 and 10025.
            resultLauncherPerson.launch(Util.resultIntent(act, postcard));
        });

        //活动返回键
        mFinish.setOnClickListener(v -> new DialogUtil(act).builder().
                        setGone().
                setTitle("返回后将不会保存当前操作，是否继续？").
                setCancelable(false).
                setNegativeButton("确定", R.color.blue_3171F2, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the page without saving, after confirmation.
                        finish();
                    }
                }).setPositiveButton("取消", R.color.blue_3171F2, false, null).show());
    }

    //上传文件
    private void UploadFiles(String action) {
        // The count is reset so a previous attempt's successes do not count. Flow: getOSSAccredit
        // obtains a client, onCallback starts one upload per item with its index, and each success
        // stores the returned files in that item. When successes equal the item count (e.g. the
        // third success for three items), the request is built.
        successCount = 0;//每次上传重新计数
        // A new upload dialog per attempt; request callbacks or an upload failure close it.
        mDialogUpload = LoadingUtil.createLoadingDialog(act, "保存中...");
        OSSUploadFiles mUploadFiles = new OSSUploadFiles();
        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<FileBean> filesBeans, int position) {
                successCount++;
                mItems.get(position).setItem_files(filesBeans);
                // Relies on exactly one success per item. After a failure the count never reaches
                // the size, so no request is sent.
                if (mItems.size() == successCount) {
                    if (action.equals("提交")) {
                        // Submitting a draft updates it using change_id; "新建" and "复制" create a
                        // new form. Save always goes to the cache endpoint.
                        if (status.equals("待提交")) {//注意：编辑提交使用接口不一样
                            // The map is built only now, after all items hold their uploaded file
                            // lists, so the serialized items include them.
                            postProjectChangeUpdate(getParameterMap());
                        } else {
                            postProjectChangeCreate(getParameterMap());
                        }
                    } else if (action.equals("保存")) {
                        postProjectChangeCache(getParameterMap());
                    }
                }
            }

            @Override
            public void onFailure() {
                LoadingUtil.closeDialog(mDialogUpload);
            }

            @Override
            public void onProgressNumber() {}
        });
        OSSClientUtil util = new OSSClientUtil(act);
        util.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient oss, String endpoint) {
                for (int i = 0; i < mItems.size(); i++) {
                    // The item index is passed so onSuccess can put results back into the matching
                    // item; "change/" is passed as the path prefix.
                    mUploadFiles.uploadFiles(oss, mItems.get(i).getItem_files(), i, endpoint, "change/");
                }
            }
        });
        // Starts the chain; uploads begin only inside onCallback.
        util.getOSSAccredit();
    }

    //创建项目变更洽商单
    private void postProjectChangeCreate(Map<String, String> map) {
        // On success, the new form's id is read from "data", RESULT_OK is set for the caller, the
        // details page opens, and this activity finishes.
        ApiManager.getInstance().create(ApiService.class)
                .postProjectChangeCreate(project_id, map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        LoadingUtil.closeDialog(mDialogUpload);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                        }
                        // This local change_id is the id returned by the server, not the field.
                        String change_id = Utils_Json.getStrVal(jsonObject, "data");
                        ToastUtils.show("操作成功");
                        setResult(Activity.RESULT_OK);
                        ARouter.getInstance().build("/saas/project/change/negotiation/details")
                                .withString("project_id", project_id)
                                .withString("change_id", change_id)
                                .navigation();
                        finish();
                    }

                    @Override
                    public void onError(int flag, String msg, String data) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialogUpload);
                    }
                });
    }

    //暂存项目变更洽商单
    private void postProjectChangeCache(Map<String, String> map) {
        // change_id is added only for a draft, so a save from "新建" or "复制" stores a new draft
        // rather than overwriting the source.
        if (status.equals("待提交")) {//编辑暂存需要参数 change_id
            map.put("change_id", change_id);
        }
        ApiManager.getInstance().create(ApiService.class)
                .postProjectChangeCache(project_id, map)
                .enqueue(new MyCallback<ResponseBody>(act) {

                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        LoadingUtil.closeDialog(mDialogUpload);
                        ToastUtils.show("操作成功");
                        // Goes to the list after saving; this activity is not finished here.
                        ARouter.getInstance().build("/saas/project/change/negotiation/list").navigation();
                    }

                    @Override
                    public void onError(int flag, String msg, String data) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialogUpload);
                    }
                });
    }

    //编辑项目变更洽商单
    private void postProjectChangeUpdate(Map<String, String> map) {
        // Sends the field change_id with the map. The success path mirrors create: it reads the
        // returned id, sets RESULT_OK, opens details and finishes.
        ApiManager.getInstance().create(ApiService.class)
                .postProjectChangeUpdate(project_id, change_id, map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        LoadingUtil.closeDialog(mDialogUpload);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                        }
                        String change_id = Utils_Json.getStrVal(jsonObject, "data");
                        ToastUtils.show("操作成功");
                        setResult(Activity.RESULT_OK);
                        ARouter.getInstance().build("/saas/project/change/negotiation/details")
                                .withString("project_id", project_id)
                                .withString("change_id", change_id)
                                .navigation();
                        finish();
                    }

                    @Override
                    public void onError(int flag, String msg, String data) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialogUpload);
                    }
                });
    }

    //获取参数
    private Map<String, String> getParameterMap() {
        // Only non-empty values are added. Title and affect come from the displayed text, which
        // equals the chosen ids because dictionary ids are names. "items" is always included.
        Map<String, String> parWeb_get = new HashMap<>();
        if (!unitSingleChoiceType.equals("")) {
            parWeb_get.put("target_type", unitSingleChoiceType);
        }
        if (!unitSingleChoiceId.equals("")) {
            parWeb_get.put("target_id", unitSingleChoiceId);
        }
        String title = mTvReasonContent.getText().toString().trim();//原因标题
        if (!title.equals("")) {
            parWeb_get.put("title", title);
        }
        String impact = mTvImpactContent.getText().toString().trim();//工期影响
        if (!impact.equals("")) {
            parWeb_get.put("affect", impact);
        }
        String day_str = mEditImpactDay.getText().toString().trim();
        if (!day_str.equals("")) {
            int day = Util.convertInt(day_str);
            // A delay is sent as negative days: impact "延期" with "3" sends "-3", and any other
            // impact sends "3". postProjectChange reverses this when loading.
            if (impact.equals("延期")) {
                parWeb_get.put("affect_days", "-" + day);
            } else {
                parWeb_get.put("affect_days", String.valueOf(day));
            }
        }
        String content = mEditInstructions.getText().toString().trim();
        if (!content.equals("")) {
            parWeb_get.put("affect_content", content);
        }
        String appName = mTvProcessContent.getText().toString().trim();
        if (!appName.equals("")) {
            parWeb_get.put("approve_name", appName);
        }
        String enterprise_user_ids = "";
        // Joins approver ids with commas in list order: [12, 34] gives "12,34".
        for (int i = 0; i < user_data.size(); i++) {
            if (enterprise_user_ids.equals("")) {
                enterprise_user_ids += user_data.get(i).getUser_id();
            } else {
                enterprise_user_ids += "," + user_data.get(i).getUser_id();
            }
        }
        if (!enterprise_user_ids.equals("")) {
            parWeb_get.put("approve_enterprise_user_ids", enterprise_user_ids);
        }
        // Serializes every detail item with its content, files and costs as one JSON string.
        String items = new Gson().toJson(mItems);
        parWeb_get.put("items", items);
        return parWeb_get;
    }

    //显示单选对话框
    private void showSingleChoiceDialog(String title, ArrayList<SingleChoiceDialog.SingleChoiceBean> lists, String checkId) {
        // checkId marks the current choice. The title string decides which field the selection
        // updates, so it must match the titles passed by the click listeners.
        SingleChoiceDialog dialog = new SingleChoiceDialog(act, title, lists, checkId);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
        dialog.show();
        dialog.setOnDismissClickListener(new SingleChoiceDialog.OnDismissClickListener() {
            @Override
            public void onDismissClick(SingleChoiceDialog.SingleChoiceBean item) {
                if (title.equals("变更原因")) {
                    mTvReasonContent.setText(item.getContent());
                    reasonSingleChoiceId = item.getId();
                } else if (title.equals("工期影响")) {
                    mTvImpactContent.setText(item.getContent());
                    impactSingleChoiceId = item.getId();
                    // Choosing "正常" sets days to 0 and locks the field; any other impact resets
                    // days to 1 and unlocks it.
                    mEditImpactDay.setText(item.getContent().equals("正常") ? "0" : "1");
                    mEditImpactDay.setEnabled(!item.getContent().equals("正常"));
                }else if (title.equals("发起单位")) {
                    mTvUnitContent.setText(item.getContent());
                    unitSingleChoiceId = item.getId();
                    unitSingleChoiceType =item.getType();
                }
            }
        });
        Util.setDialogWindowBottom(act, dialog, 0.5);
    }

    //刷新定额计价合计
    private void refreshCostsTotal() {
        // NaN means no amount has been seen yet. It becomes 0 at the first non-empty amount, and
        // amounts are summed through Util.add. Example: "10.5", "" and "2" give 12.5 and the total
        // shows; if every amount is null or empty, the total is hidden.
        double total = Double.NaN;
        for (int i = 0; i < mItems.size(); i++) {
            for (int j = 0; j < mItems.get(i).getCosts().size(); j++) {
                String amount = (mItems.get(i).getCosts().get(j).getAmount()==null) ?"":mItems.get(i).getCosts().get(j).getAmount();
                if (!amount.equals("")) {
                    if (Double.isNaN(total)) total = 0;
                    total = Util.add(total, amount);//必须相加
                }
            }
        }
        if (Double.isNaN(total)) {
            mTvTotal.setVisibility(View.GONE);
        } else {
            mTvTotal.setVisibility(View.VISIBLE);
            mTvTotal.setText("变更合计 ：" + Util.keepDecimal(String.valueOf(total)) + "元");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the file picker, which handles its own requests here.
        mFilePicker.onActivityResult(requestCode, resultCode, data);
    }
}
