/*
 * Runs the screen for creating or editing a survey whose fields are split into phases, one
 * ViewPager page per phase. On start it reads intent extras, fetches the survey detail, and for
 * each phase item builds a SurveyNewFragment, a title entry in mItems and an entry in the static
 * mapSurveyNewData, all under the same index. Every page change, whether from a title tap or the
 * previous and next buttons, goes through handoffTitle, which marks the page being left as
 * complete or not. Saving sends status "1" and submitting sends status "2" after verifySubmit
 * passes. Both build their request from the field lists in the map, which onDestroy clears.
 */
package com.fenlenor.tjej.project.survey;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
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
import com.fenlenor.tjej.project.builder.gantt.adapter.Construction_Adapter;
import com.fenlenor.tjej.project.builder.gantt.view.NoScrollViewPager;
import com.fenlenor.tjej.project.survey.adapter.SurveyNewTitleAdapter;
import com.fenlenor.tjej.project.survey.data.MapSurveyNewDataList;
import com.fenlenor.tjej.project.survey.data.SurveyNewData;
import com.fenlenor.tjej.project.survey.data.SurveyNewTitle;
import com.fenlenor.tjej.project.survey.data.SurveyProjectSetSurveyData;
import com.fenlenor.tjej.project.survey.data.SurveyProjectSetSurveyLog_Data;
import com.fenlenor.tjej.project.survey.data.SurveyUtil;
import com.fenlenor.tjej.project.survey.fragment.SurveyNewFragment;
import com.fenlenor.tjej.project.survey.view.CenterLayoutManager;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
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

/** 
* 类描述：新建踏勘 
*/
public class SurveyNewActivity extends BaseActivity implements BaseInterface {


    private ImageView mFinish;
    private TextView mTvTitle;
    private NoScrollViewPager mViewPager;
    private RecyclerView mRecyclerTitle;
    /**
     * Save is hidden in edit mode and delete is hidden unless the caller asked for it; both are
     * set in initData.
     */
    private Button mButtonSave, mButtonPrevious, mButtonNext,mButtonDelete;

    /**
     * Pages in response order; index i matches mItems index i and the mapSurveyNewData key i.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();

    /**
     * Title strip entries; handoffTitle sets state 2 for the selected page, 3 for a page left with
     * all required fields filled, and 1 otherwise.
     */
    private ArrayList<SurveyNewTitle> mItems = new ArrayList<>();
    private SurveyNewTitleAdapter mAdapterTitle;
    private CenterLayoutManager centerLayoutManager;
    /**
     * Index of the page on screen. handoffTitle reads it before overwriting it, so during that
     * call it names the page being left.
     */
    private int currentPosition = 0;
    /**
     * One picker shared by every page; its results are routed to whichever fragment is current
     * when they arrive.
     */
    private FileImagePicker mFilePicker = new FileImagePicker(this);
    /**
     * Keyed by page index; each value holds that phase's full field list and a second list of just
     * the fields that carry a show_condition. It is static, so onDestroy clears it.
     */
    public static Map<Integer, MapSurveyNewDataList> mapSurveyNewData = new HashMap<>();
    /**
     * Filled from the detail response's base object and passed to each fragment; in edit mode it
     * decides whether changes are logged.
     */
    private String updated_uid = "";
    private String survey_id;
    private String oss_domain;
    /**
     * All three come from intent extras and default to false.
     */
    boolean need_effective_data,showDelete,isEdit;


    /**
     * initView must run before initData, because initData sets the visibility and text of views
     * that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_new);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_survey_new_finish);
        mTvTitle = findViewById(R.id.activity_survey_new_title);
        mRecyclerTitle = findViewById(R.id.activity_survey_new_title_recycler);
        mViewPager = findViewById(R.id.activity_survey_new_viewPager);
        mButtonSave = findViewById(R.id.activity_survey_new_save);
        mButtonPrevious = findViewById(R.id.activity_survey_new_previous);
        mButtonNext = findViewById(R.id.activity_survey_new_next);
        mButtonDelete = findViewById(R.id.activity_survey_new_delete);

        // Kept as a field because handoffTitle scrolls the title strip through it.
        centerLayoutManager = new CenterLayoutManager(act);
        centerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerTitle.setLayoutManager(centerLayoutManager);
        mAdapterTitle = new SurveyNewTitleAdapter(act,"新建");
        // The list is still empty here; it is filled when the detail response arrives, and
        // handoffTitle pushes it to the adapter again.
        mAdapterTitle.upDataList(mItems);
        mRecyclerTitle.setAdapter(mAdapterTitle);

    }

    /**
     * On a touch down outside the focused EditText's visible area, this clears focus and hides the
     * keyboard. The event is always passed on to super, so the tapped view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                    im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Reads the intent extras and sets the buttons and title. With no "name" extra, the title
     * falls back to the edit or new wording based on isEdit. It ends by requesting the detail that
     * builds the pages.
     */
    @Override
    public void initData() {
        survey_id = getIntent().getStringExtra("survey_id");
        String name = getIntent().getStringExtra("name");
        showDelete = getIntent().getBooleanExtra("showDelete",false);
        isEdit = getIntent().getBooleanExtra("isEdit",false);

        //是否需要返回踏勘填报内容信息 1:是 不填则不需要
        need_effective_data = getIntent().getBooleanExtra("need_effective_data",false);
        // This prefix is added to image URLs when they are loaded and removed again before they
        // are sent back.
        oss_domain = KvDataUtil.GetOss_domain();

        mButtonDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        mButtonSave.setVisibility(isEdit ? View.GONE : View.VISIBLE);

        if(name == null){
            mTvTitle.setText(isEdit ? "编辑踏勘" : "新建踏勘");
        }else {
            mTvTitle.setText(name);
        }

        /* 获取踏勘详情 */
        postSurveyProjectDetail();
    }

    /**
     * Shows a loading dialog and fetches the survey detail. need_effective_data goes out as "1"
     * only when the flag is true; otherwise the extra map is sent empty.
     */
    private void postSurveyProjectDetail() {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        HashMap<String, Object> mMap = new HashMap<>();
        //是否需要返回踏勘填报内容信息 1:是 不填则不需要
        if(need_effective_data)mMap.put("need_effective_data","1");
        ApiService mApiService_gantt = ApiManager.getInstance().create(ApiService.class);
        mApiService_gantt.postSurveyProjectDetail(survey_id, mMap).enqueue(new MyCallback<ResponseBody>(act) {

            @Override
            public void onSuccessful(Call<ResponseBody> call, String msg) {
                try {
                    // A missing "data" object throws into the outer catch, which shows a toast and
                    // returns before any adapter is set.
                    JSONObject jsonObject = new JSONObject(msg).getJSONObject("data");

                    // A missing base object is caught on its own, so parsing continues and
                    // updated_uid stays "".
                    try {
                        JSONObject base = jsonObject.getJSONObject("base");
                        updated_uid = Utils_Json.getStrVal(base,"updated_uid");
                        // For example, an updated_uid of "0" or "null" is replaced by created_uid.
                        if(updated_uid.isEmpty() || updated_uid.equals("null") || updated_uid.equals("0")){
                            updated_uid = Utils_Json.getStrVal(base,"created_uid");
                        }
                    }catch (JSONException e){}

                    JSONArray items = Utils_Json.getJSONArrayVal(jsonObject, "items");
                    // Item i produces fragment i, title i (starting in state 1) and map key i.
                    // Because of that, the three structures must stay the same length and order.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject jsonObject1 = items.getJSONObject(i);
                        String name = Utils_Json.getStrVal(jsonObject1, "name");
                        // updated_uid is read from base above, before this loop, so every fragment
                        // receives the resolved value.
                        fragmentList.add(new SurveyNewFragment(i,mFilePicker,updated_uid));
                        mItems.add(new SurveyNewTitle(name, 1));

                        JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject1, "children");
                        ArrayList<SurveyNewData> mSurveyNewData = new ArrayList<>();
                        ArrayList<SurveyNewData> mSurveyNewData_Condition = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonChildren = jsonArray.getJSONObject(j);
                            JSONArray jsonArrayCondition = Utils_Json.getJSONArrayVal(jsonChildren, "show_condition");
                            // A field with a non-empty show_condition is added to both lists, and
                            // addListData gives it type -1 in each. A field without one goes only
                            // into the main list, with its mapped type.
                            if(jsonArrayCondition.length() != 0){
                                addListData(jsonChildren,mSurveyNewData_Condition,jsonArrayCondition);
                            }
                            addListData(jsonChildren,mSurveyNewData,jsonArrayCondition);
                        }
                        mapSurveyNewData.put(i, new MapSurveyNewDataList(mSurveyNewData,mSurveyNewData_Condition));
                    }

                } catch (JSONException e) {
                    ToastUtils.show("数据解析失败");
                    LoadingUtil.closeDialog(mDialog);
                    return;
                }

                // This runs only when parsing completed, so every page has its map entry.
                mViewPager.setAdapter(new Construction_Adapter(getSupportFragmentManager(), fragmentList));
                // Setting the limit to the page count keeps every fragment alive, so no page is
                // rebuilt when the user switches between them.
                mViewPager.setOffscreenPageLimit(fragmentList.size());
                /* 头部导航及页面处理 */
                handoffTitle(currentPosition);
                LoadingUtil.closeDialog(mDialog);
            }

            // Works out a field's display content and stores it, with the raw JSON, in the given
            // list. content is taken from value; if that is empty, it falls back to blue_value
            // when is_blue is "1", and otherwise to default_value. Conditional fields get type -1,
            // and others get SurveyUtil.getNewType of value_type.
            private void addListData(JSONObject jsonObject, List<SurveyNewData> mSurveyNewData, JSONArray jsonArrayCondition) {
                String value_type = Utils_Json.getStrVal(jsonObject, "value_type");
                String id = Utils_Json.getStrVal(jsonObject, "id");
                //用于获取展示内容
                String content = Utils_Json.getStrVal(jsonObject, "value");
                if(content.isEmpty()){
                    String is_blue = Utils_Json.getStrVal(jsonObject,"is_blue");
                    if(is_blue.equals("1")){
                        content = Utils_Json.getStrVal(jsonObject, "blue_value");
                    }else {
                        content = Utils_Json.getStrVal(jsonObject, "default_value");
                    }
                }

                //带显示条件的项类型为-1
                int type = -1;
                if(jsonArrayCondition.length() == 0)type = SurveyUtil.getNewType(value_type);
                ArrayList<FileBean> mFile_arr = new ArrayList<>();
                /* 获取图片数据 */
                if (SurveyUtil.getNewType(value_type) == 4) {
                    Gson mGson = new Gson();
                    // If content is not a JSON array, for example an empty string, the exception
                    // is swallowed and the file list stays empty.
                    try {
                        JSONArray jsonArrayFile = new JSONArray(content);
                        for (int k = 0; k < jsonArrayFile.length(); k++) {
                            JSONObject jsonObjectFile = jsonArrayFile.getJSONObject(k);
                            FileBean mFileBean = mGson.fromJson(jsonObjectFile.toString(), FileBean.class);
                            mFileBean.setUrl(oss_domain + mFileBean.getUrl());
                            mFile_arr.add(mFileBean);
                        }
                    } catch (JSONException e) {
                    }
                }
                mSurveyNewData.add(new SurveyNewData(type, id, content, jsonObject, mFile_arr,content));
            }

            @Override
            public void onError(int exceptionCode, String typeStatus, String msg) {
                // When the request fails, no pages or titles are built.
                ToastUtils.show(typeStatus);
                LoadingUtil.closeDialog(mDialog);
            }
        });
    }

    @Override
    public void initViewOperate() {
        // In edit mode, confirming leaves without saving. When creating, the user either saves as
        // a draft with status "1", which finishes on success, or leaves at once.
        mFinish.setOnClickListener(v -> {
            DialogUtil builder = new DialogUtil(act).builder();
            if(isEdit){
                builder.setGone()
                        .setTitle("返回后将不会保存当前操作，是否继续？")
                        .setCancelable(false)
                        .setNegativeButton("确定", R.color.c3171F1, true, view -> finish())
                        .setPositiveButton("取消", R.color.c3171F1, false, null).show();

            }else {
                builder.setGone()
                        .setTitle("是否保存当前填写的内容？")
                        .setCancelable(false)
                        .setNegativeButton("确定保存", R.color.c3171F1, false, view -> postSurveyProjectSetSurvey("1"))
                        .setPositiveButton("暂不保存", R.color.c3171F1, false, view -> finish()).show();
            }

        });


        // A title tap goes through the same path as the buttons, so the page being left is still
        // marked.
        mAdapterTitle.setOnItemClickListener(this::handoffTitle);

        mButtonSave.setOnClickListener(v -> postSurveyProjectSetSurvey("1"));

        mButtonPrevious.setOnClickListener(v -> {
            // On the first page this does nothing; handoffTitle also hides the button there.
            if (currentPosition - 1 >= 0) handoffTitle(currentPosition - 1);
        });

        mButtonNext.setOnClickListener(v -> {
            // The action depends on the label that handoffTitle sets: "提交" on the last page and
            // "下一步" elsewhere. Any change to those labels must be made in both places.
            String button = mButtonNext.getText().toString().trim();
            if (button.equals("下一步")) {
                if (currentPosition + 1 < mItems.size()) handoffTitle(currentPosition + 1);
            } else if (button.equals("提交")) {
                if(verifySubmit()) postSurveyProjectSetSurvey("2");
            }
        });

        // Results go to the fragment at currentPosition, meaning the page on screen when the
        // picker returns.
        mFilePicker.setOnResultListener(list -> ((SurveyNewFragment) fragmentList.get(currentPosition)).mSelectFile(list));


        mButtonDelete.setOnClickListener(v -> {
            new DialogUtil(act).builder().setGone()
                    .setTitle("是否删除当前踏勘？")
                    .setCancelable(false)
                    .setNegativeButton("确定删除", R.color.c3171F1, true, view -> postSurveyProjectDelete())
                    .setPositiveButton("取消", R.color.c3171F1, false, null).show();
        });
    }

    /**
     * Deletes the survey and closes the screen on success. On error it only shows a toast and
     * stays open.
     */
    private void postSurveyProjectDelete() {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiService mApiService = ApiManager.getInstance().create(ApiService.class);
        mApiService.postSurveyProjectDelete(survey_id).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String msg) {
                ToastUtils.show("操作成功");
                LoadingUtil.closeDialog(mDialog);
                finish();
            }

            @Override
            public void onError(int exceptionCode, String typeStatus, String msg) {
                ToastUtils.show(typeStatus);
                LoadingUtil.closeDialog(mDialog);
            }
        });
    }


    /**
     * Builds and sends the form; "1" saves a draft and returns to the list, while "2" submits and
     * opens the detail view. Only each page's main field list is read, so conditional fields are
     * included through that list. Each field other than type 8 adds one form entry and a
     * before/after record keyed by its id. Log entries are then filled in from those records.
     */
    private void postSurveyProjectSetSurvey(String status) {
        String enterpriseUserId = KvDataUtil.GetEnterprise_user_id();
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        List<SurveyProjectSetSurveyLog_Data> mLogData = new ArrayList<>();
        List<SurveyProjectSetSurveyData> mFormData = new ArrayList<>();
        Map<String, SurveyProjectSetSurveyLog_Data> mOldSurveyData = new HashMap<>();

        Gson mGson = new Gson();

        for (Integer position : mapSurveyNewData.keySet()) {
            List<SurveyNewData> surveyNewData = mapSurveyNewData.get(position).getSurveyNewData();
            for (int i = 0; i < surveyNewData.size(); i++) {
                int type = surveyNewData.get(i).getType();
                String id = surveyNewData.get(i).getId();
                String content = surveyNewData.get(i).getContent();
                JSONObject jsonObject_all = surveyNewData.get(i).getJsonObject();
                String field_name = Utils_Json.getStrVal(jsonObject_all, "name");
                String field_value_type = Utils_Json.getStrVal(jsonObject_all, "value_type");
                // This is the value from the server, with a blue_value fallback. Unlike
                // addListData, it never falls back to default_value, so a field shown with its
                // default has an empty value here.
                String p_content = Utils_Json.getStrVal(jsonObject_all, "value");
                //如果填报内容为空 且 is_blue为1则取 blue_value
                String is_blue = Utils_Json.getStrVal(jsonObject_all,"is_blue");
                if(p_content.isEmpty() && is_blue.equals("1")){
                    p_content = Utils_Json.getStrVal(jsonObject_all,"blue_value");
                }

                //保存之前的内容
                SurveyProjectSetSurveyLog_Data data = new SurveyProjectSetSurveyLog_Data(p_content);

                // mItems and the map share indexes, so the map key gives the phase title.
                String phase_name = mItems.get(position).getName();

                // A type 8 field never becomes form data; its content goes only into a log entry.
                // content is then cleared, and the type check below keeps it out of the
                // before/after map.
                if (type == 8) {
                    mLogData.add(new SurveyProjectSetSurveyLog_Data(survey_id, phase_name, id, "", "", "", "",content));
                    content = "";
                } else {
                    // Image URLs are sent without the OSS domain, the reverse of the prefix that
                    // addListData added.
                    if (type == 4) {
                        //图片地址去掉OSS域名后提交
                        ArrayList<FileBean> mImgFile = surveyNewData.get(i).getmFile_arr();
                        for (int j = 0; j < mImgFile.size(); j++) {
                            String url = mImgFile.get(j).getUrl();
                            if (url.contains(oss_domain)) {
                                mImgFile.get(j).setUrl(url.replace(oss_domain, ""));
                            }
                        }
                        /* 保存时附带 blue_value 与 is_blue */
                        if (status.equals("1")){
                            String blue_value = Utils_Json.getStrVal(jsonObject_all,"blue_value");
                            String is_blue_ = Utils_Json.getStrVal(jsonObject_all,"is_blue");
                            mFormData.add(new SurveyProjectSetSurveyData(id, mGson.toJson(mImgFile), blue_value, is_blue_));
                        }else {
                            mFormData.add(new SurveyProjectSetSurveyData(id, mGson.toJson(mImgFile)));
                        }
                        // The file list in JSON becomes the after value used for logging.
                        content = mGson.toJson(mImgFile);
                    } else if(type == 5){
                        // Type 5 takes its value from getInfo instead of the content.
                        content = surveyNewData.get(i).getInfo();
                        /* 保存时附带 blue_value 与 is_blue */
                        if (status.equals("1")){
                            String blue_value = Utils_Json.getStrVal(jsonObject_all,"blue_value");
                            String is_blue_ = Utils_Json.getStrVal(jsonObject_all,"is_blue");
                            mFormData.add(new SurveyProjectSetSurveyData(id, content, blue_value, is_blue_));
                        }else {
                            mFormData.add(new SurveyProjectSetSurveyData(id, content));
                        }
                    } else {
                        /* 保存时附带 blue_value 与 is_blue */
                        if (status.equals("1")){
                            String blue_value = Utils_Json.getStrVal(jsonObject_all,"blue_value");
                            String is_blue_ = Utils_Json.getStrVal(jsonObject_all,"is_blue");
                            mFormData.add(new SurveyProjectSetSurveyData(id, content, blue_value, is_blue_));
                        }else {
                            mFormData.add(new SurveyProjectSetSurveyData(id, content));
                        }
                    }
                }

                if (type != 8) {
                    //获取替换的内容
                    SurveyProjectSetSurveyLog_Data data_ = new SurveyProjectSetSurveyLog_Data(content);

                    // For example, an image field whose original value was "" is logged as "[]"
                    // before, so before and after compare in the same JSON form.
                    if (type == 4) {
                        //为空时保存为空数组
                        if (data_.getValue().isEmpty()) data_.setValue("[]");
                        if (data.getValue().isEmpty()) data.setValue("[]");
                    }
                    //替换内容落于Map
                    mOldSurveyData.put(id, new SurveyProjectSetSurveyLog_Data(field_name, field_value_type, mGson.toJson(data), mGson.toJson(data_)));

                    /* 编辑踏勘时记录内容变更 */
                    if(isEdit && (updated_uid.equals(enterpriseUserId) && !p_content.equals(content))){
                        mLogData.add(new SurveyProjectSetSurveyLog_Data(survey_id, phase_name, id, "", "", "", "", ""));
                    }
                }
            }
        }

        // Copies field name, type and before/after content onto each log entry from the record
        // with the same form item id; entries with no matching record keep their empty values. On
        // a draft save, each entry's reason is also copied to the first form entry with that id.
        for (int i = 0; i < mLogData.size(); i++) {
            String product_id = mLogData.get(i).getForm_item_id();
            SurveyProjectSetSurveyLog_Data mSurveyLog_Data = mOldSurveyData.get(product_id);
            if (mSurveyLog_Data != null) {
                mLogData.get(i).setField_name(mSurveyLog_Data.getField_name());
                mLogData.get(i).setField_value_type(mSurveyLog_Data.getField_value_type());
                mLogData.get(i).setBefore_content(mSurveyLog_Data.getBefore_content());
                mLogData.get(i).setAfter_content(mSurveyLog_Data.getAfter_content());
            }
            if(status.equals("1")){
                for (int j = 0 ; j < mFormData.size() ; j++) {
                    if(mFormData.get(j).getForm_item_id().equals(product_id)){
                        mFormData.get(j).setReason(mLogData.get(i).getReason());
                        break;
                    }
                }
            }
        }

        HashMap<String, Object> mMap = new HashMap<>();
        // log_data is sent only on submit and only when there is at least one entry.
        if (!mLogData.isEmpty() && status.equals("2")) {
            mMap.put("log_data", mGson.toJson(mLogData));
        }

        ApiService mApiService = ApiManager.getInstance().create(ApiService.class);
        mApiService.postSurveyProjectSetSurvey(survey_id, status, mGson.toJson(mFormData), mMap).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String msg) {
                // The dialog is closed after finish(); both happen only on success. On error the
                // screen stays open with the data as it was.
                if (status.equals("1")) {
                    ToastUtils.show("保存成功");
                    ARouter.getInstance().build("/saas/project/survey/list").navigation();
                } else {
                    ToastUtils.show("提交成功");
                    ARouter.getInstance().build("/saas/project/survey/detail")
                            .withString("id", survey_id).navigation();
                }
                finish();
                LoadingUtil.closeDialog(mDialog);
            }

            @Override
            public void onError(int exceptionCode, String typeStatus, String msg) {
                ToastUtils.show(typeStatus);
                LoadingUtil.closeDialog(mDialog);
            }
        });
    }

    /**
     * Walks every page's main field list and skips conditional fields (type -1). It stops at the
     * first failing field, switches to that page, scrolls the fragment to the field's index and
     * shows a toast. Returns true only if every field passes.
     */
    private boolean verifySubmit() {
        for (Integer position : mapSurveyNewData.keySet()) {

            List<SurveyNewData> surveyNewData = mapSurveyNewData.get(position).getSurveyNewData();
            for (int i = 0; i < surveyNewData.size(); i++) {
                int type = surveyNewData.get(i).getType();
                if (type == -1) continue;
                JSONObject jsonObject = surveyNewData.get(i).getJsonObject();
                String required = Utils_Json.getStrVal(jsonObject, "required");
                String name = Utils_Json.getStrVal(jsonObject, "name");
                String value_type = Utils_Json.getStrVal(jsonObject, "value_type");

                // Length is checked for any non-empty value, even when the field is not required:
                // phone needs exactly 11 characters and ID card exactly 18. An empty field is left
                // to the required check.
                if (!surveyNewData.get(i).getContent().isEmpty() && (value_type.equals("phone") || (value_type.equals("identity_card")))) {
                    // 11 is the length required for a phone number, and 18 for an identity card.
                    int ok = value_type.equals("phone") ? 11 : 18;
                    if (surveyNewData.get(i).getContent().length() != ok) {
                        ToastUtils.show(value_type.equals("phone") ? "请输入正确的手机号" : "请输入正确的身份证号");
                        handoffTitle(position);
                        ((SurveyNewFragment) fragmentList.get(position)).smoothScrollToPosition(i);
                        return false;
                    }
                }
                if (required.equals("1")) {
                    // An image field needs at least one file, a type 5 field needs a non-empty
                    // "value" key in its info JSON, and any other type needs non-empty content.
                    if (type == 4) {
                        if (surveyNewData.get(i).getmFile_arr().isEmpty()) {
                            handoffTitle(position);
                            ToastUtils.show("请填写    " + mItems.get(position).getName() + "-" + name);
                            ((SurveyNewFragment) fragmentList.get(position)).smoothScrollToPosition(i);
                            return false;
                        }
                    }else if(type == 5){
                        JSONObject jsonObject_info = null;
                        try{
                            // If the info is not valid JSON, the exception is swallowed and null
                            // is passed on to getStrVal.
                            jsonObject_info = new JSONObject(surveyNewData.get(i).getInfo());
                        }catch (JSONException e){
                        }
                        String value = Utils_Json.getStrVal(jsonObject_info,"value");
                        if(value.isEmpty()){
                            handoffTitle(position);
                            ToastUtils.show("请填写    " + mItems.get(position).getName() + "-" + name);
                            ((SurveyNewFragment) fragmentList.get(position)).smoothScrollToPosition(i);
                            return false;
                        }
                    }else {
                        if (surveyNewData.get(i).getContent().isEmpty()) {
                            handoffTitle(position);
                            ToastUtils.show("请填写    " + mItems.get(position).getName() + "-" + name);
                            ((SurveyNewFragment) fragmentList.get(position)).smoothScrollToPosition(i);
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /*  当前选中与未选中的刷新 */
    private void handoffTitle(int i) {
        // The state of the page being left must be computed before currentPosition changes. For
        // example, leaving a complete page 0 for page 2 of three sets page 0 to state 3 and page 2
        // to state 2, shows the previous button and labels next as "提交". Calling it with the
        // current index, as the detail callback does, sets that page to state 2.
        boolean required = validationRequired(currentPosition);
        mItems.get(currentPosition).setState(required ? 3 : 1);
        mItems.get(i).setState(2);
        mAdapterTitle.upDataList(mItems);
        centerLayoutManager.smoothScrollToPosition(mRecyclerTitle, new RecyclerView.State(), i);
        mViewPager.setCurrentItem(i);
        currentPosition = i;
        mButtonPrevious.setVisibility(currentPosition == 0 ? View.GONE : View.VISIBLE);
        mButtonNext.setText(currentPosition == mItems.size() - 1 ? "提交" : "下一步");
    }

    /**
     * Applies the same required rules as verifySubmit, without the length checks, and does not
     * stop early. It returns false if any required field is empty and true for a page with no
     * fields.
     */
    private boolean validationRequired(int position) {
        List<SurveyNewData> surveyNewData = mapSurveyNewData.get(position).getSurveyNewData();
        boolean state = true;
        for (int i = 0; i < surveyNewData.size(); i++) {
            int type = surveyNewData.get(i).getType();
            if (type == -1) continue;
            JSONObject jsonObject = surveyNewData.get(i).getJsonObject();
            String required = Utils_Json.getStrVal(jsonObject, "required");
            if (required.equals("1")) {
                if (type == 4) {
                    if (surveyNewData.get(i).getmFile_arr().isEmpty()) {
                        state = false;
                    }
                }else if(type == 5){
                    JSONObject jsonObject_info = null;
                    try{
                        jsonObject_info = new JSONObject(surveyNewData.get(i).getInfo());
                    }catch (JSONException e){
                    }
                    String value = Utils_Json.getStrVal(jsonObject_info,"value");
                    if(value.isEmpty()){
                        state = false;
                    }
                } else {
                    if (surveyNewData.get(i).getContent().isEmpty()) {
                        state = false;
                    }
                }
            }
        }
        return state;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the shared picker can deliver the chosen files.
        mFilePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are static, so they are reset here to stop the next instance from seeing this
        // survey's limit or fields.
        FileImagePicker.maxLength = -1;
        mapSurveyNewData.clear();
    }

}
