/*
 * Runs a search screen in one of three modes, chosen by the "encodeKey" intent extra: picking
 * project personnel, picking project files, or returning the typed text to the caller. Each term
 * searched is moved to the front of a history list. That list is stored as a JSON array through
 * KvDataUtil, under a key built from user, enterprise, project and mode, and it is shown as
 * clickable tags. In the two picking modes a search hides the history, fetches data through
 * ApiService and fills a RecyclerView. The selected count and the add button follow static
 * selection maps owned by AddPersonnelActivity and SelectProjectFileDataActivity.
 */
package com.fenlenor.tjej.project.search;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.fenlenor.tjej.base.BaseEditText;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.imagepicker.SelectProjectFileDataActivity;
import com.fenlenor.tjej.imagepicker.SelectProjectFileDataItemAdapter;
import com.fenlenor.tjej.project.person_management.AddPersonnelActivity;
import com.fenlenor.tjej.project.person_management.adapter.AddPersonnelAdapter;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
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

public class AddSearchActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish, mImageDelete;
    private BaseEditText mEditText;
    private LinearLayout mLinear, mRecyclerNodata;
    private RelativeLayout mRecyclerRelative;
    private RecyclerView mRecycler;
    private TextView mTvSelectedNumber;
    private Button mButton, mButtonAdd;
    private LayoutInflater mInflater;
    private TagFlowLayout mFlowLayout;
    /**
     * History terms, newest first, in the order the tags show them; addSharedPF replaces this
     * field with a new list object rather than editing it in place.
     */
    private List<String> mFlowData = new ArrayList<>();
    /**
     * encodeKey picks the mode and also ends the history storage key; project_id comes from
     * KvDataUtil, not from the intent.
     */
    private String encodeKey = "", project_id;
    private AddPersonnelAdapter mAdapter;
    private SelectProjectFileDataItemAdapter mAdapterSelectProjectFileData;
    /**
     * Filtered personnel results; cleared at the start of each successful user fetch and refilled
     * by analysisUsers.
     */
    private ArrayList<AddPersonnelAdapter.AddPersonnelBean> mDataPerson = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_person_search);

        // Order matters: initData uses the views found here. initViewOperate runs last, so the
        // text watcher it adds is not fired by initData's setText of the passed-in content.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mInflater = LayoutInflater.from(this);
        mFinish = findViewById(R.id.activity_add_person_search_finish);
        mEditText = findViewById(R.id.activity_add_person_search_edit);
        mButton = findViewById(R.id.activity_add_person_search_button);
        mLinear = findViewById(R.id.activity_add_person_search_linear);
        mImageDelete = findViewById(R.id.activity_add_person_search_delete);
        mFlowLayout = findViewById(R.id.activity_add_person_search_flowlayout);
        mRecycler = findViewById(R.id.activity_add_person_search_recycler);
        mTvSelectedNumber = findViewById(R.id.activity_add_person_search_number);
        mButtonAdd = findViewById(R.id.activity_add_person_search_button_add);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mRecyclerRelative = findViewById(R.id.activity_add_person_search_recycler_relative);
        // The results area starts hidden; only a search in a picking mode shows it.
        mRecyclerRelative.setVisibility(View.GONE);
        mRecyclerNodata = findViewById(R.id.activity_add_person_search_recycler_noData);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        String hint = intent.getStringExtra("hint");
        // The intent must carry encodeKey, since every mode check below calls equals on it.
        encodeKey = intent.getStringExtra("encodeKey");
        project_id = KvDataUtil.get_project_id();
        if (encodeKey.equals("AddPersonnel")) {
            mAdapter = new AddPersonnelAdapter(act);
            mAdapter.upDataList(mDataPerson);
            mRecycler.setAdapter(mAdapter);
            // The count is read from the static map in AddPersonnelActivity, so selections already
            // in that map when this screen opens are counted.
            mTvSelectedNumber.setText("已选：" + AddPersonnelActivity.mAddUserSelectMap.size() + "人");
            setButtonBg(AddPersonnelActivity.mAddUserSelectMap.size() != 0);
            mAdapter.setOnItemClickListener(new AddPersonnelAdapter.OnItemClickListener() {
                @Override
                public void onRefreshCount() {
                    // RESULT_OK is set on every selection change without finishing, so the caller
                    // still receives it if the screen is later closed with the back arrow.
                    setResult(RESULT_OK);
                    mTvSelectedNumber.setText("已选：" + AddPersonnelActivity.mAddUserSelectMap.size() + "人");
                    setButtonBg(AddPersonnelActivity.mAddUserSelectMap.size() != 0);
                }

                @Override
                public void onItemClickNext(AddPersonnelAdapter.AddPersonnelBean data) {
                }
            });
        } else if (encodeKey.equals("SelectProjectFileData")) {

            mAdapterSelectProjectFileData = new SelectProjectFileDataItemAdapter(act);
            mAdapterSelectProjectFileData.upDataList(null);
            mRecycler.setAdapter(mAdapterSelectProjectFileData);
            mTvSelectedNumber.setText("已选：" + SelectProjectFileDataActivity.selectProjectFileMap.size() + "个文件");
            setButtonBg(SelectProjectFileDataActivity.selectProjectFileMap.size() != 0);
            mAdapterSelectProjectFileData.setOnItemClickListener(new SelectProjectFileDataItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClickFolder(int position, String id, String name) {

                }

                @Override
                public void onRefresh(int position) {
                    // Same pattern as personnel mode, but counting entries of the static file
                    // selection map.
                    setResult(RESULT_OK);
                    mTvSelectedNumber.setText("已选：" + SelectProjectFileDataActivity.selectProjectFileMap.size() + "个文件");
                    setButtonBg(SelectProjectFileDataActivity.selectProjectFileMap.size() != 0);
                }
            });
        }
        mEditText.setHint(hint);
        mEditText.setText(content);
        // History is loaded last because project_id and encodeKey, both part of its storage key,
        // must be set first.
        refreshHistoryTv();
    }

    /**
     * Rebuilds mFlowData from the stored JSON array for this user, enterprise, project and mode,
     * and hides the panel when the stored value is empty. Otherwise it gives the tag layout a new
     * adapter over the list. A parse error keeps the entries read before it.
     */
    private void refreshHistoryTv() {
        mFlowData.clear();
        String s = KvDataUtil.GetSearchData(KvDataUtil.GetEnterprise_user_id() + KvDataUtil.GetEnterprise_id() + project_id + encodeKey);
        if (s.equals("")) {
            mLinear.setVisibility(View.GONE);
        } else {
            mLinear.setVisibility(View.VISIBLE);
            try {
                JSONArray jsonArray = new JSONArray(s);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String string = jsonArray.getString(i);
                    mFlowData.add(string);
                }
            } catch (JSONException e) {

            }
            mFlowLayout.setAdapter(new TagAdapter<String>(mFlowData) {
                @Override
                public View getView(FlowLayout parent, int position, String data) {
                    TextView tv = (TextView) mInflater.inflate(R.layout.search_history_tv, mFlowLayout, false);
                    tv.setText(data);
                    return tv;
                }
            });
        }
    }

    @Override
    public void initViewOperate() {
        // The add button is enabled only while the matching selection map is non-empty, through
        // setButtonBg.
        mButtonAdd.setOnClickListener(v -> {
            if (encodeKey.equals("AddPersonnel")) {
                // The selected users are copied out of the static map's values and sent as one
                // JSON array together with the project id.
                ArrayList<AddPersonnelActivity.adduser> userList = new ArrayList<>();
                for (AddPersonnelActivity.adduser adduser : AddPersonnelActivity.mAddUserSelectMap.values()) {
                    userList.add(adduser);
                }

                Gson gson = new Gson();
                Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
                ApiManager.getInstance().create(ApiService.class).postProjectProjectAdduser(project_id, gson.toJson(userList))
                        .enqueue(new MyCallback<ResponseBody>(act) {
                            @Override
                            public void onSuccessful(Call<ResponseBody> call, String body) {
                                LoadingUtil.closeDialog(mDialog);
                                // On success this screen is not finished; it routes to the
                                // personnel management path, passing the project id.
                                ARouter.getInstance().build("/saas/project/person/management")
                                        .withString("project_id", project_id)
                                        .navigation();
                            }

                            @Override
                            public void onError(int code, String error, String toastStr) {
                                ToastUtils.show(error);
                                LoadingUtil.closeDialog(mDialog);
                            }
                        });
            } else if (encodeKey.equals("SelectProjectFileData")) {
                // File mode sends no request here: it closes all SelectProjectFileDataActivity
                // screens and this one, leaving the choices in selectProjectFileMap.
                SelectProjectFileDataActivity.finishAll();
                finish();
            }
        });
        mImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The negative slot carries the confirm action and the positive slot the cancel,
                // as their labels show; setCancelable(false) means the dialog must be answered by
                // a button.
                new DialogUtil(act).builder().setGone()
                        .setTitle("确定删除全部历史记录？").setCancelable(false)
                        .setNegativeButton("确认", R.color.blue_3171F2, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes only this mode's history for the current user, enterprise and
                        // project, then reloads the panel from storage.
                        KvDataUtil.RemoveSearchData(KvDataUtil.GetEnterprise_user_id() + KvDataUtil.GetEnterprise_id() + project_id + encodeKey);
                        refreshHistoryTv();
                    }
                }).setPositiveButton("取消", R.color.blue_3171F2, false, null).show();
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = mEditText.getText().toString().trim();
                // Blank input is not saved to history but still searches. An empty term lists
                // every user in personnel mode and sends no search parameter in file mode; in
                // plain mode it returns an empty string.
                if (!s.equals("")) {
                    addSharedPF(s);
                }
                if (encodeKey.equals("AddPersonnel")) {
                    mLinear.setVisibility(View.GONE);
                    mRecyclerRelative.setVisibility(View.VISIBLE);
                    postProjectEnterpriseUsers(s);
                } else if (encodeKey.equals("SelectProjectFileData")) {
                    mLinear.setVisibility(View.GONE);
                    mRecyclerRelative.setVisibility(View.VISIBLE);
                    postProjectMaterialList(s);
                } else {

                    setResult(s);
                }
            }
        });
        // The watcher exists only in the picking modes: emptying the field reloads the history
        // panel from storage.
        if (encodeKey.equals("AddPersonnel") || encodeKey.equals("SelectProjectFileData"))
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().equals("")) refreshHistoryTv();
                }
            });
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                String s = mFlowData.get(position);
                // A tapped tag moves to the front of the history, then the same search runs as
                // with the button. setText comes after the request, and since the text is
                // non-empty the watcher does not reload history.
                addSharedPF(s);
                if (encodeKey.equals("AddPersonnel")) {
                    mLinear.setVisibility(View.GONE);
                    mRecyclerRelative.setVisibility(View.VISIBLE);
                    postProjectEnterpriseUsers(s);
                    mEditText.setText(s);
                } else if (encodeKey.equals("SelectProjectFileData")) {
                    mLinear.setVisibility(View.GONE);
                    mRecyclerRelative.setVisibility(View.VISIBLE);
                    postProjectMaterialList(s);
                    mEditText.setText(s);
                } else {
                    setResult(s);
                }
                return true;
            }
        });
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Keeps background and enabled state in step: true shows the on drawable and enables the
     * button, false shows the off drawable and disables it.
     */
    private void setButtonBg(boolean Boolean) {
        mButtonAdd.setBackgroundResource(Boolean ? R.drawable.button_on_bg : R.drawable.button_off_bg);
        mButtonAdd.setEnabled(Boolean);
    }

    /**
     * Overloads Activity.setResult for plain mode: returns the term under "content" with RESULT_OK
     * and closes the screen.
     */
    private void setResult(String s) {
        Intent intent = new Intent();
        intent.putExtra("content", s);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Puts the term first, drops an earlier copy of it and keeps at most nine older entries, so
     * history holds up to ten. Example: [a, b, c] with term b gives [b, a, c]. With ten older
     * entries and new term x, the list becomes x plus the first nine.
     */
    private void addSharedPF(String serchData) {
        List<String> oldList = new ArrayList<>();
        oldList.add(serchData);
        for (int i = 0; i < mFlowData.size(); i++) {
            if (serchData.equals(mFlowData.get(i))) {
                mFlowData.remove(i);
                // Only the first match is removed; breaking right away also avoids reading on
                // after the removal has shifted the indexes.
                break;
            }
        }
        if (mFlowData.size() > 9) mFlowData = mFlowData.subList(0, 9);
        oldList.addAll(mFlowData);
        mFlowData = oldList;
        Gson gson = new Gson();
        // The new list is stored at once; the tags on screen are not rebuilt by this method.
        KvDataUtil.PutSearchData(KvDataUtil.GetEnterprise_user_id() + KvDataUtil.GetEnterprise_id() + project_id + encodeKey, gson.toJson(oldList));
    }

    /**
     * Fetches all of the project's enterprise users without sending the term; filtering happens on
     * the client in analysisUsers. The loading dialog is closed in both callbacks.
     */
    private void postProjectEnterpriseUsers(String content) {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postProjectEnterpriseUsers(project_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String body) {
                        mDataPerson.clear();
                        JSONObject data = null;
                        try {
                            data = new JSONObject(body).getJSONObject("data");
                            analysisAll(data, content);
                        } catch (JSONException e) {
                        }

                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int code, String error, String toastStr) {
                        ToastUtils.show(error);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
    }

    /**
     * Walks the "items" groups and hands each group's id, type, name and users array to
     * analysisUsers. It then pushes mDataPerson to the adapter and shows the no-data view when
     * nothing matched. A JSON error stops the walk, but whatever was collected is still shown.
     */
    private void analysisAll(JSONObject jsonObject, String content) {
        try {
            JSONArray ja = Utils_Json.getJSONArrayVal(jsonObject, "items");

            for (int j = 0; j < ja.length(); j++) {
                JSONObject o = ja.getJSONObject(j);
                analysisUsers(Utils_Json.getStrVal(o, "id"),
                        Utils_Json.getStrVal(o, "type"),
                        Utils_Json.getStrVal(o, "name"),
                        Utils_Json.getJSONArrayVal(o, "users"), content);
            }
        } catch (JSONException e) {
        }
        mAdapter.upDataList(mDataPerson);
        mRecyclerNodata.setVisibility(mDataPerson.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A user matches when term and nickname contain each other in either direction. Example: term
     * "ab" matches nickname "abc", term "abc" matches nickname "ab", and an empty term matches
     * every nickname. A user listed in two groups is added once per group. A bad user entry is
     * skipped on its own.
     */
    private void analysisUsers(String id, String type, String name, JSONArray users, String content) {
        for (int j = 0; j < users.length(); j++) {
            try {
                JSONObject o = users.getJSONObject(j);
                String enterprise_user_id = Utils_Json.getStrVal(o, "enterprise_user_id");
                String name1 = Utils_Json.getStrVal(o, "nickname");
                if (content.contains(name1) || name1.contains(content))
                    mDataPerson.add(new AddPersonnelAdapter.AddPersonnelBean(3, id, type, name, enterprise_user_id, name1));
            } catch (JSONException e) {
            }
        }
    }

    private void postProjectMaterialList(String content) {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");

        Map<String, String> mapParm = new HashMap<>();
        // The search parameter is sent only for a non-empty term; otherwise the request goes out
        // without one.
        if (!content.equals(""))
            mapParm.put("search", content);

        ApiManager.getInstance().create(ApiService.class).postProjectMaterialList(project_id, "0", "0", mapParm)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String body) {
                        ArrayList<SelectProjectFileDataItemAdapter.FileDataItem> itemList = new ArrayList<>();

                        JSONObject data = null;
                        try {
                            data = new JSONObject(body).getJSONObject("data");
                        } catch (JSONException e) {
                        }
                        // Each item is wrapped as a FileDataItem labelled 文件, and a bad item is
                        // skipped. The adapter's list is replaced on every response, and the
                        // no-data view shows when no items were built.
                        JSONArray ja = Utils_Json.getJSONArrayVal(data, "items");
                        for (int j = 0; j < ja.length(); j++) {
                            try {
                                JSONObject object = ja.getJSONObject(j);
                                SelectProjectFileDataItemAdapter.FileDataItem item = new SelectProjectFileDataItemAdapter.FileDataItem("文件", object);
                                itemList.add(item);
                            } catch (JSONException e) {
                            }
                        }
                        mAdapterSelectProjectFileData.upDataList(itemList);
                        mRecyclerNodata.setVisibility(itemList.size() == 0 ? View.VISIBLE : View.GONE);
                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int code, String error, String toastStr) {
                        ToastUtils.show(error);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
    }

}
