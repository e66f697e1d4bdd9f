/*
 * Shows one page of a survey form as a RecyclerView list whose rows are SurveyNewData items held
 * in the shared mapSurveyNewData, keyed by this fragment's page position. Every edit from a
 * dialog, popup, picker or the map screen writes the new value into that shared list, refreshes
 * the row, then calls addReason. addReason inserts a type 8 "modify reason" row right after the
 * item when its value differs from the stored baseline, and removes that row when the value
 * matches again. Choice edits also rerun disposeShowCondition, which switches dependent items
 * between visible and hidden (type -1) until nothing more changes. File and location edits use
 * selectFilePosition to remember which row an asynchronous result belongs to.
 */
package com.fenlenor.tjej.project.survey.fragment;

import static android.app.Activity.RESULT_OK;
import static com.fenlenor.tjej.project.survey.SurveyNewActivity.mapSurveyNewData;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.google.gson.Gson;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseFragment;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.imagepicker.FileImagePicker;
import com.fenlenor.tjej.oss_upload_file.OSSClientUtil;
import com.fenlenor.tjej.oss_upload_file.OSSUploadFiles;
import com.fenlenor.tjej.project.dialog.SingleChoiceDialog;
import com.fenlenor.tjej.project.survey.ProjectAdressMapActivity;
import com.fenlenor.tjej.project.survey.adapter.SurveyNewFragmentAdapter;
import com.fenlenor.tjej.project.survey.data.SurveyNewData;
import com.fenlenor.tjej.project.survey.data.SurveyUtil;
import com.fenlenor.tjej.project.survey.popupwindow.MultipleChoicesData;
import com.fenlenor.tjej.project.survey.popupwindow.MultipleChoicesPopup;
import com.fenlenor.tjej.project.survey.time.ChoicesTime;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.PermissionsUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;
import com.fenlenor.tjej.utils.selectTimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row types carry meaning in this class: -1 marks a hidden item, 8 marks a reason row that shares
 * the id of the item it explains, 4 is compared as a file list and 5 as a location.
 */
public class SurveyNewFragment extends BaseFragment implements BaseInterface {

    private View v;
    /**
     * Key into mapSurveyNewData; every read and write of form rows in this class goes through the
     * list stored under it.
     */
    private int fragmentPosition;
    private FileImagePicker mFilePicker;
    private RecyclerView mRecycler;
    private SurveyNewFragmentAdapter mAdapter;
    /**
     * Prefix added both to baseline file URLs in addReason and to uploaded file URLs, so the two
     * lists serialize alike when the files are unchanged.
     */
    private String oss_domain;
    /**
     * Compared with enterprise_user_id in addReason: a non-empty value that differs turns on
     * reason tracking even for items not marked is_blue.
     */
    private String updated_uid;
    private String enterprise_user_id;

    /**
     * Launches the address map screen; it is registered in onCreate because AndroidX requires
     * registration before the fragment is started.
     */
    private ActivityResultLauncher<Intent> registerResult;//设置结果回调
    /**
     * Row index of the last file or map tap, -1 until the first one; the launcher callback and
     * mSelectFile both read it, so it must be set before those screens return.
     */
    private int selectFilePosition = -1;
    /**
     * Reason text per item id, filled from the loaded data and whenever a reason row is removed,
     * so a reinserted reason row gets back what was typed.
     */
    private Map<String, String> mapSurveyNewDataReason = new HashMap<>();

    public SurveyNewFragment(int fragmentPosition, FileImagePicker mFilePicker, String updated_uid) {
        this.fragmentPosition = fragmentPosition;
        this.mFilePicker = mFilePicker;
        this.updated_uid = updated_uid;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //地址选择后回调
        registerResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Only an accepted result changes the row; a cancelled map screen leaves the
                    // stored location untouched.
                    if (result.getResultCode() == RESULT_OK) {
                        // The map screen returns the chosen location in the "info" extra, which
                        // addReason compares against the baseline for type 5 rows.
                        String info = result.getData().getStringExtra("info");
                        mapSurveyNewData.get(fragmentPosition).getSurveyNewData().get(selectFilePosition).setInfo(info);
                        mAdapter.notifyItemChanged(selectFilePosition);

                        //如果数据跟数据库中有区别，插入修改原因
                        addReason(selectFilePosition, mapSurveyNewData.get(fragmentPosition).getSurveyNewData());
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent view; v is kept because initView and the multiple choice popup
        // use it.
        v = act.getLayoutInflater().inflate(R.layout.fragment_survey_new, null);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView creates the adapter that initData fills and that initViewOperate
        // attaches listeners to.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mRecycler = v.findViewById(R.id.fragment_survey_new_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new SurveyNewFragmentAdapter(act);
        // Starts empty; initData supplies the real list once the page data is read.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);

        //触摸空白区域隐藏软键盘
        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent event) {
                // Hiding the keyboard on ACTION_DOWN and returning the default result lets the
                // touch still reach the row underneath.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SurveyUtil.hideSoftInput(mRecycler, getActivity());
                }
                return super.onInterceptTouchEvent(rv, event);
            }
        });
    }

    /**
     * Guarded because it may be called before onViewCreated has built the list.
     */
    public void smoothScrollToPosition(int pageIndex) {
        if (mRecycler != null) {
            mRecycler.smoothScrollToPosition(pageIndex);
        }
    }

    @Override
    public void initData() {
        oss_domain = KvDataUtil.GetOss_domain();
        enterprise_user_id = KvDataUtil.GetEnterprise_user_id();

        //展示
        List<SurveyNewData> stringList = mapSurveyNewData.get(fragmentPosition).getSurveyNewData();
        // Visibility is settled before the adapter receives the list, so b is false and no per-row
        // notifications are sent.
        disposeShowCondition(stringList, mapSurveyNewData.get(fragmentPosition).getYes_condition(), false);
        mAdapter.upDataList(stringList);

        //找到原因数据数据
        disposeReason(stringList);
    }

    /**
     * Restores saved modification reasons: each item whose JSON carries a reason other than the
     * text "null" has it stored by id, then addReason inserts a prefilled reason row if the value
     * still differs from the baseline. addReason may insert into this same list at i + 1, so the
     * loop also visits that new row next.
     */
    private void disposeReason(List<SurveyNewData> stringList) {
        for (int i = 0; i < stringList.size(); i++) {
            JSONObject jsonObj = stringList.get(i).getJsonObject();
            String id = Utils_Json.getStrValNull(jsonObj, "id");
            String reason = Utils_Json.getStrValNull(jsonObj, "reason");
            if (!reason.equals("null")) {
                mapSurveyNewDataReason.put(id, reason);
                addReason(i, stringList);
            }
        }
    }

    /**
     * Evaluates each conditional item in yesCondition against the current answers and shows or
     * hides it; b says whether each changed row is notified. Each show_condition entry names a
     * form_item_id and an option_value, and it counts when the referenced item is visible and its
     * answer contains every option value. With relation OR one counted entry shows the item, with
     * AND every entry must count; otherwise it is hidden.
     */
    private void disposeShowCondition(List<SurveyNewData> stringList, List<SurveyNewData> yesCondition, boolean b) {
        boolean haveData = false;
        for (int i = 0; i < yesCondition.size(); i++) {
            // Reset per item and overwritten by each entry, so the last entry's relation decides;
            // with no entries or any other value the item is left unchanged.
            String relation = "";

            JSONObject jsonObject = yesCondition.get(i).getJsonObject();
            String form_item_id = yesCondition.get(i).getId();

            JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject, "show_condition");
            String itemType = Utils_Json.getStrVal(jsonObject, "value_type");

            ArrayList<Integer> score = new ArrayList<>();
            for (int j = 0; j < jsonArray.length(); j++) {

                JSONObject jsonObject2 = null;

                try {
                    jsonObject2 = jsonArray.getJSONObject(j);
                } catch (JSONException ignored) {
                }

                String show_id = Utils_Json.getStrVal(jsonObject2, "form_item_id");
                relation = Utils_Json.getStrVal(jsonObject2, "relation");
                String show_value = "";
                try {
                    // Surrounding quotes are stripped first. Example: "\"X\"" becomes X, which
                    // fails to parse as a JSON array below and is used as one value, while
                    // ["A","B"] parses into the two values A and B.
                    show_value = Utils_Json.getStrVal(jsonObject2, "option_value").replaceAll("^\"|\"$", "");
                } catch (Exception ignored) {
                }

                ArrayList<String> optionValues = new ArrayList<>();
                try {
                    JSONArray jsonArray2 = new JSONArray(show_value);
                    for (int k = 0; k < jsonArray2.length(); k++) {
                        optionValues.add(jsonArray2.getString(k));
                    }
                } catch (JSONException e) {
                    optionValues.add(show_value);
                }

                for (int k = 0; k < stringList.size(); k++) {
                    if (show_id.equals(stringList.get(k).getId())) {
                        //获取该位置的数据，看是否满足条件
                        String content = stringList.get(k).getContent();
                        JSONObject jsonObject3 = stringList.get(k).getJsonObject();
                        int type = stringList.get(k).getType();

                        //根据type_value to 转为需要的数据
                        ArrayList<String> dataList = conversionList(content, Utils_Json.getStrVal(jsonObject3, "value_type"));

                        // Example: a checkbox answer ["A","B"] against option values [A] counts,
                        // against [A,C] it does not; an empty option array counts for any visible
                        // answer, since containsAll of nothing is true.
                        if (dataList.containsAll(optionValues)) {
                            // Hidden items never satisfy a condition, so hiding one can hide the
                            // items that depend on it.
                            if (type != -1) {
                                // Collects matched row indices; with AND their count must equal
                                // the number of entries.
                                score.add(k);
                            }
                        }
                    }
                }
            }

            if (relation.equals("OR")) {
                if (!score.isEmpty()) {
                    if (showDataType(itemType, stringList, form_item_id, b)) {
                        haveData = true;
                    }
                } else {
                    if (hideDataType(stringList, form_item_id, b)) {
                        haveData = true;
                    }
                }
            } else if (relation.equals("AND")) {
                // Example: two entries with relation AND where only one matches gives a score size
                // of 1 against a length of 2, so the item is hidden.
                if (score.size() == jsonArray.length()) {
                    if (showDataType(itemType, stringList, form_item_id, b)) {
                        haveData = true;
                    }
                } else {
                    if (hideDataType(stringList, form_item_id, b)) {
                        haveData = true;
                    }
                }
            }
        }

        //有显示状态变化时重新检查条件
        if (haveData) {
            // A visibility change can flip other conditions, because a hidden item stops counting,
            // so the whole pass repeats until a pass changes nothing.
            disposeShowCondition(stringList, yesCondition, b);
        }
    }

    /**
     * Makes the first non-reason row with this id visible by giving it the type derived from
     * value_type; returns true only when its type actually changed, which drives the repeat in
     * disposeShowCondition.
     */
    private boolean showDataType(String itemType, List<SurveyNewData> stringList, String form_item_id, boolean b) {
        boolean isExplicit = false;
        int newType = SurveyUtil.getNewType(itemType);
        for (int p = 0; p < stringList.size(); p++) {
            if (form_item_id.equals(stringList.get(p).getId())) {
                // Reason rows share the item's id and must keep type 8, so they are skipped.
                if (stringList.get(p).getType() != 8) {
                    if (stringList.get(p).getType() != newType) {
                        stringList.get(p).setType(newType);
                        isExplicit = true;

                        if (b) {
                            mAdapter.notifyItemChanged(p);
                        }

                        // Stops at the first changed row; the true result triggers another pass,
                        // where rows already holding newType are skipped.
                        return isExplicit;
                    }
                }
            }
        }

        return isExplicit;
    }

    /**
     * Counterpart of showDataType: sets the first visible non-reason row with this id to -1 and
     * reports whether anything changed.
     */
    private boolean hideDataType(List<SurveyNewData> stringList, String form_item_id, boolean b) {
        boolean isExplicit = false;
        for (int p = 0; p < stringList.size(); p++) {
            if (form_item_id.equals(stringList.get(p).getId())) {
                if (stringList.get(p).getType() != 8) {
                    if (stringList.get(p).getType() != -1) {
                        stringList.get(p).setType(-1);
                        isExplicit = true;

                        if (b) {
                            mAdapter.notifyItemChanged(p);
                        }

                        return isExplicit;
                    }
                }
            }
        }

        return isExplicit;
    }

    //根据full_type to 转为需要的数据
    private ArrayList<String> conversionList(String content, String full_type) {
        ArrayList<String> dataList = new ArrayList<>();

        if (!content.isEmpty() && !content.equals("null")) {
            //多选
            if (full_type.equals("optionCheckbox")) {
                try {
                    JSONArray jsonArray = new JSONArray(content);
                    for (int k = 0; k < jsonArray.length(); k++) {
                        String dataJson = jsonArray.getString(k);
                        dataList.add(dataJson);
                    }
                } catch (JSONException ignored) {
                }
            }
            //下拉、单选
            else {
                dataList.add(content);
            }
        }

        return dataList;
    }

    @Override
    public void initViewOperate() {
        mAdapter.setOnItemClickListener(new SurveyNewFragmentAdapter.OnItemClickListener() {
            //下拉单选弹出
            @Override
            public void onXLKItemClick(int position, String title, ArrayList<SingleChoiceDialog.SingleChoiceBean> singleChoiceList, String content) {
                // The chosen option is written back in showSingleChoiceDialog's dismiss listener.
                showSingleChoiceDialog(position, title, singleChoiceList, content);
            }

            //多选弹出
            @Override
            public void onMultipleItemClick(int position, String title, ArrayList<MultipleChoicesData> list, String content) {
                MultipleChoicesPopup multipleChoicesPopup = new MultipleChoicesPopup(act, v, title, content, list);
                multipleChoicesPopup.setOnItemClickListener(new MultipleChoicesPopup.OnItemClickListener() {
                    @Override
                    public void onItemClick(String content1) {
                        // Same order as the other edits: store the value, refresh the row, check
                        // the reason row, then recheck conditions with notifications on, since the
                        // list is already shown.
                        mapSurveyNewData.get(fragmentPosition).getSurveyNewData().get(position).setContent(content1);
                        mAdapter.notifyItemChanged(position);

                        //如果数据跟数据库中有区别，插入修改原因
                        addReason(position, mapSurveyNewData.get(fragmentPosition).getSurveyNewData());

                        //监听是否满足了条件
                        disposeShowCondition(Objects.requireNonNull(mapSurveyNewData.get(fragmentPosition)).getSurveyNewData(), Objects.requireNonNull(mapSurveyNewData.get(fragmentPosition)).getYes_condition(), true);
                    }
                });
            }

            //单选
            @Override
            public void onDXItemClick(int position, String title, String content) {
                // Radio choices store the content directly; rows refresh only through addReason
                // and the condition pass below.
                mapSurveyNewData.get(fragmentPosition).getSurveyNewData().get(position).setContent(content);

                //如果数据跟数据库中有区别，插入修改原因
                addReason(position, mapSurveyNewData.get(fragmentPosition).getSurveyNewData());

                //监听是否满足了条件
                disposeShowCondition(Objects.requireNonNull(mapSurveyNewData.get(fragmentPosition)).getSurveyNewData(), Objects.requireNonNull(mapSurveyNewData.get(fragmentPosition)).getYes_condition(), true);
            }

            //日期弹出
            @Override
            public void onRQSJItemClick(int position, String title, String timeType, String type) {
                chooseDateTime(position, title, timeType, type);
            }

            //时间段弹出
            @Override
            public void onSJDItemClick(int position, String name, String info) {
                // Time range picker starting from the item's info; the result is stored as
                // content, and no condition pass follows.
                ChoicesTime choicesTime = new ChoicesTime();
                choicesTime.showTime(act, info, name);
                choicesTime.setOnItemClickListener(new ChoicesTime.OnItemClickListener() {
                    @Override
                    public void onItemClick(String time) {
                        mapSurveyNewData.get(fragmentPosition).getSurveyNewData().get(position).setContent(time);
                        mAdapter.notifyItemChanged(position);

                        //如果数据跟数据库中有区别，插入修改原因
                        addReason(position, mapSurveyNewData.get(fragmentPosition).getSurveyNewData());
                    }
                });
            }

            //弹出选择文件
            @Override
            public void onItemSelectFile(int position, String name, ArrayList<FileBean> selectData, String type, int maxLength) {
                // maxLength is a static field, so the limit stays on the shared picker until
                // another row sets it.
                FileImagePicker.maxLength = maxLength;
                // Remembered so mSelectFile knows which row the picked files belong to.
                selectFilePosition = position;
                mFilePicker.initBottom(selectData, type);
            }

            //点击位置信息
            @Override
            public void onMapItemClick(int position, String title, String content, String info) {
                // The map launcher callback in onCreate writes its result to this row.
                selectFilePosition = position;

                //获取权限
                PermissionsUtil permissionsUtil = new PermissionsUtil(act);
                permissionsUtil.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
                    @Override
                    public void onSuccess() {
                        //选择该地址
                        Intent intent = new Intent(act, ProjectAdressMapActivity.class);
                        intent.putExtra("info", info);
                        // Launched only after location permission is granted; the current info is
                        // passed along with the request.
                        registerResult.launch(intent);
                    }
                });
                permissionsUtil.requestPermissions("定位权限使用说明:", "用于选择位置", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            //点击问号
            @Override
            public void onHintClick(int position, String info) {
                // Shows the item's hint text as the dialog title with a single acknowledge button;
                // the dialog is not cancelable.
                DialogUtil mApplyPutForward = new DialogUtil(act);
                mApplyPutForward.builder()
                        .setGone()
                        .setTitle(info)
                        .setCancelable(false)
                        .setPositiveButton("知道了", R.color.blue_3171F2, false, null)
                        .show();
            }

            //在下方添加修改原因
            @Override
            public void onAddReasonClick(int position) {
                // Re-evaluates the reason row for this item on request.
                addReason(position, mapSurveyNewData.get(fragmentPosition).getSurveyNewData());
            }
        });
    }

    /**
     * Keeps one item's reason row in step with its value. The baseline is the stored value, or
     * blue_value for is_blue items. If the item's current value differs, a type 8 row is inserted
     * right after position unless one exists; if it matches, any existing reason row is saved and
     * removed.
     */
    private void addReason(int position, List<SurveyNewData> surveyNewDataList) {
        JSONObject jsonObject = surveyNewDataList.get(position).getJsonObject();
        String is_blue = Utils_Json.getStrVal(jsonObject, "is_blue");

        // Example: is_blue "0" with an empty updated_uid returns here; is_blue "0" with
        // updated_uid "u2" and enterprise_user_id "u1" continues.
        if (!(is_blue.equals("1") || (!updated_uid.isEmpty() && !updated_uid.equals(enterprise_user_id)))) {
            return;
        }

        String form_item_id = surveyNewDataList.get(position).getId();
        // Assumed changed until a non-reason row with this id is found to match its baseline.
        boolean isInsert = true;
        int reasonIndex = -1;
        Gson gson = new Gson();
        for (int i = 0; i < surveyNewDataList.size(); i++) {
            String sub_item_id = surveyNewDataList.get(i).getId();
            int type = surveyNewDataList.get(i).getType();
            // Rows sharing the id are the item itself and its reason row, if any.
            if (form_item_id.equals(sub_item_id)) {
                //非修改原因
                if (type != 8) {
                    String content = surveyNewDataList.get(i).getContent();
                    String info = surveyNewDataList.get(i).getInfo();
                    String value = Utils_Json.getStrVal(jsonObject, "value");
                    if (is_blue.equals("1")) {
                        value = Utils_Json.getStrVal(jsonObject, "blue_value");
                    }

                    if (type == 4) {
                        //修改前的数据
                        ArrayList<FileBean> arrayList = new ArrayList<>();
                        try {
                            // The baseline file list is a JSON array of file objects; unparseable
                            // text leaves it empty.
                            JSONArray jsonArray = new JSONArray(value);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                FileBean fileBean = gson.fromJson(jsonArray.getString(j), FileBean.class);
                                // Prefixing oss_domain gives the same URL form that mSelectFile
                                // stores after upload, so an unchanged file list serializes
                                // identically.
                                fileBean.setUrl(oss_domain + fileBean.getUrl());
                                arrayList.add(fileBean);
                            }
                        } catch (JSONException ignored) {
                        }

                        ArrayList<FileBean> file_arr = surveyNewDataList.get(i).getmFile_arr();
                        String arrayListString = gson.toJson(arrayList);
                        String file_arrString = gson.toJson(file_arr);
                        // Gson strings are compared, so order and every serialized field must
                        // match.
                        if (arrayListString.equals(file_arrString)) {
                            isInsert = false;
                        }
                    }
                    //位置仅需对比名称
                    else if (type == 5) {
                        // For locations only the info text is compared, not content.
                        if (value.equals(info)) {
                            isInsert = false;
                        }
                    }
                    //其它校验
                    else {
                        if (value.equals(content)) {
                            isInsert = false;
                        }
                    }

                }

                if (type == 8) {
                    // The reason row's index is remembered whatever the comparison gives, for
                    // removal or to avoid a second insert.
                    reasonIndex = i;
                }
            }
        }

        if (isInsert) {
            // An existing reason row is kept as is, so a typed reason survives repeated edits.
            if (reasonIndex == -1) {
                JSONObject json = new JSONObject();
                try {
                    json.put("required", "1");
                    json.put("name", "修改原因");
                } catch (JSONException ignored) {
                }

                // New reason row: type 8, same id as the item, required flag set, prefilled with
                // the remembered reason or empty.
                SurveyNewData rqsjData = new SurveyNewData(8, form_item_id, mapSurveyNewDataReason.get(form_item_id) == null ? "" : mapSurveyNewDataReason.get(form_item_id), json, new ArrayList<>(), "");
                // Placed directly after the edited row, which relies on position being the item's
                // own index in this page's list.
                mapSurveyNewData.get(fragmentPosition).getSurveyNewData().add(position + 1, rqsjData);
                mAdapter.notifyItemInserted(position + 1);
                // Rows after the insertion are rebound so they pick up their shifted positions.
                mAdapter.notifyItemRangeChanged(position + 2, mAdapter.getItemCount() - position);
            }
        } else {
            //移除，先找到reasonIndex，再移除，在变化
            if (reasonIndex != -1) {
                String sub_item_id = surveyNewDataList.get(reasonIndex).getId();
                String content = surveyNewDataList.get(reasonIndex).getContent();
                // The typed reason is saved by id before removal so a later reinsertion can
                // restore it.
                mapSurveyNewDataReason.put(sub_item_id, content);
                mapSurveyNewData.get(fragmentPosition).getSurveyNewData().remove(reasonIndex);
                mAdapter.notifyItemRemoved(reasonIndex);
                // Rebinds rows from the removed index onward so later rows get their new
                // positions.
                mAdapter.notifyItemRangeChanged(reasonIndex, mapSurveyNewData.get(fragmentPosition).getSurveyNewData().size() - reasonIndex);
            }
        }
    }

    //接收选择的文件
    public void mSelectFile(ArrayList<FileBean> selectWholeData) {
        //此时是本地图片
        ArrayList<FileBean> newSelect = new ArrayList<>();
        // Shows the picked local files at once, copied into new FileBean objects; the original
        // list is the one uploaded below.
        for (int i = 0; i < selectWholeData.size(); i++) {
            newSelect.add(new FileBean(selectWholeData.get(i).getUrl(), selectWholeData.get(i).getName(), selectWholeData.get(i).getType(), selectWholeData.get(i).getSize()));
        }
        // Held as an object rather than an index because reason rows inserted or removed before
        // the upload finishes can shift its position.
        SurveyNewData selectFileData = mapSurveyNewData.get(fragmentPosition).getSurveyNewData().get(selectFilePosition);
        selectFileData.setmFile_arr(newSelect);
        mAdapter.notifyItemChanged(selectFilePosition);

        //如果数据跟数据库中有区别，插入修改原因
        addReason(selectFilePosition, mapSurveyNewData.get(fragmentPosition).getSurveyNewData());

        OSSUploadFiles uploadFiles = new OSSUploadFiles();
        uploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onProgressNumber() {

            }

            @Override
            public void onSuccess(ArrayList<FileBean> finalPathFiles, int type) {
                // Each returned URL gets oss_domain prefixed, the same form addReason builds for
                // the baseline files.
                for (int i = 0; i < finalPathFiles.size(); i++) {
                    String url = finalPathFiles.get(i).getUrl();
                    finalPathFiles.get(i).setUrl(oss_domain + url);
                }

                // The list and adapter are touched on the UI thread, since the upload callback may
                // run on another thread.
                act.runOnUiThread(() -> {
                    //需刷新界面
                    selectFileData.setmFile_arr(finalPathFiles);
                    // Looks the row up again; if it was removed meanwhile, index is -1 and the
                    // data is updated without refreshing a row.
                    int index = mapSurveyNewData.get(fragmentPosition).getSurveyNewData().indexOf(selectFileData);
                    if (index != -1) {
                        mAdapter.notifyItemChanged(index);
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        });


        // Upload starts only after the credential request hands back a client and bucket; files go
        // under the "prjsurvey/" prefix, starting at index 0.
        OSSClientUtil ossClientUtil = new OSSClientUtil(act);
        ossClientUtil.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient oss, String bucket) {
                uploadFiles.uploadFiles(oss, selectWholeData, 0, bucket, "prjsurvey/");
            }
        });


        // Triggers the credential request that leads to the callback above.
        ossClientUtil.getOSSAccredit();

    }

    //选择日期时间
    private void chooseDateTime(int pos, String selectionName, String timeType, String type) {
        String outYMD;
        // "date_minute" picks minute precision; any other type is a plain date.
        if (type.equals("date_minute")) {
            outYMD = "yyyy-MM-dd HH:mm";
        } else {
            outYMD = "yyyy-MM-dd";
        }
        // The current time in the same pattern is the default when the row has no value yet.
        SimpleDateFormat sdf = new SimpleDateFormat(outYMD, Locale.CHINA);
        String systemTime = sdf.format(new Date());

        //未选择时默认当前时间
        timeType = timeType.isEmpty() ? systemTime : timeType;


        selectTimeUtil selectTimeUtil = new selectTimeUtil(act);
        // One flag per picker column: date_minute turns on five, matching yyyy-MM-dd HH:mm,
        // otherwise three, matching yyyy-MM-dd.
        selectTimeUtil.showDateDialog(selectionName, type.equals("date_minute") ? new boolean[]{true, true, true, true, true, false} : new boolean[]{true, true, true, false, false, false}, outYMD, timeType);
        selectTimeUtil.setOnTimeCallback(time -> {

            // Dates take no part in show conditions here, so only the reason row is rechecked.
            mapSurveyNewData.get(fragmentPosition).getSurveyNewData().get(pos).setContent(time);
            mAdapter.notifyItemChanged(pos);

            //如果数据跟数据库中有区别，插入修改原因
            addReason(pos, mapSurveyNewData.get(fragmentPosition).getSurveyNewData());
        });
    }

    //单选dialog
    private void showSingleChoiceDialog(int pos, String selectionName, ArrayList<SingleChoiceDialog.SingleChoiceBean> list, String newValue) {
        // Opens with newValue as the current content; back or an outside tap can cancel it.
        SingleChoiceDialog mSingleChoiceDialog = new SingleChoiceDialog(act, selectionName, list, newValue);
        mSingleChoiceDialog.setCancelable(true);
        mSingleChoiceDialog.setCanceledOnTouchOutside(true);
        mSingleChoiceDialog.show();
        mSingleChoiceDialog.setOnDismissClickListener(data -> {
            // The chosen content is written first because addReason and the condition pass both
            // read it from the shared list.
            mapSurveyNewData.get(fragmentPosition).getSurveyNewData().get(pos).setContent(data.getContent());
            mAdapter.notifyItemChanged(pos);

            //如果数据跟数据库中有区别，插入修改原因
            addReason(pos, mapSurveyNewData.get(fragmentPosition).getSurveyNewData());

            //监听是否满足了条件
            disposeShowCondition(Objects.requireNonNull(mapSurveyNewData.get(fragmentPosition)).getSurveyNewData(), Objects.requireNonNull(mapSurveyNewData.get(fragmentPosition)).getYes_condition(), true);
        });
        Util.setDialogWindowBottom(act, mSingleChoiceDialog, 0.5d);
    }
}
