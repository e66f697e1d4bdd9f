/*
 * Provides the project search screen, whose mode is chosen by the "encodeKey" intent extra. In the
 * PersonManagement, ProjectFileData and MessageProjectItem modes it searches in place and fills a
 * RecyclerView. Any other key hands the chosen text back to the caller and closes the screen.
 * Search history is stored through KvDataUtil as a JSON string array, keyed per enterprise user,
 * enterprise, project and mode, and shown as tags. onCreate must run initView, then initData, then
 * initViewOperate, because initData fills views that initView finds and the listeners depend on
 * the mode initData reads.
 */
package com.fenlenor.tjej.project.search;

import android.annotation.SuppressLint;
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

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseEditText;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.main.adapter.MessageProAdapter;
import com.fenlenor.tjej.main.message.MessageProListActivity;
import com.fenlenor.tjej.project.person_management.adapter.PersonManagementAdapter;
import com.fenlenor.tjej.project.project_file_data.adapter.ProjectFileDataItemAdapter;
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

/**
 * 项目详情模块-搜索
 */
public class SearchActivity extends BaseActivity implements BaseInterface {

    /**
     * Set in initView; the history tag adapter uses it to inflate one TextView per stored search.
     */
    private LayoutInflater mInflater;

    private ImageView mFinish;
    private BaseEditText mEditText;
    private Button mButton;
    private LinearLayout mLinear;
    private ImageView mImageDelete;
    private TagFlowLayout mFlowLayout;
    /**
     * Entries shown as history tags, newest first; tag clicks index into this list by position, so
     * it must match what the tag adapter was given.
     */
    private List<String> mFlowData = new ArrayList<>();

    private RecyclerView mRecycler;
    private RelativeLayout mRecyclerRelative;
    private LinearLayout mRecyclerNodata;

    /**
     * Only the adapter for the current mode is created in initData; the other adapter fields stay
     * null.
     */
    private PersonManagementAdapter mAdapterPersonManagement;
    private ProjectFileDataItemAdapter mAdapterProjectFileData;
    private MessageProAdapter messageProAdapter;

    //页面状态
    private String encodeKey = "";
    /**
     * Read from KvDataUtil in initData; it is part of the history storage key and a parameter of
     * the person and file requests.
     */
    private String project_id;
    //权限
    private long authVal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mInflater = LayoutInflater.from(this);

        mFinish = findViewById(R.id.activity_search_finish);
        mEditText = findViewById(R.id.activity_search_edit);
        mButton = findViewById(R.id.activity_search_button);
        mLinear = findViewById(R.id.activity_search_linear);
        mImageDelete = findViewById(R.id.activity_search_delete);
        mFlowLayout = findViewById(R.id.activity_search_flowlayout);

        mRecycler = findViewById(R.id.activity_search_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mRecyclerRelative = findViewById(R.id.activity_search_recycler_relative);
        mRecyclerNodata = findViewById(R.id.activity_search_recycler_noData);
        // The results area starts hidden, so the history section is what shows until a search is
        // run.
        mRecyclerRelative.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        String hint = intent.getStringExtra("hint");
        // Every later branch compares this mode string, so it decides the adapter, the button and
        // tag actions, and whether a text watcher is attached.
        encodeKey = intent.getStringExtra("encodeKey");
        project_id = KvDataUtil.get_project_id();

        //页面状态决定
        if (encodeKey.equals("PersonManagement")) {
            authVal = intent.getLongExtra("authVal", 0);
            mAdapterPersonManagement = new PersonManagementAdapter(act);
            // Each in-place mode binds an empty adapter first, so the list exists before the first
            // request returns.
            mAdapterPersonManagement.upDataList(null, project_id, authVal);
            mRecycler.setAdapter(mAdapterPersonManagement);
        } else if (encodeKey.equals("ProjectFileData")) {
            authVal = intent.getLongExtra("authVal", 0);
            mAdapterProjectFileData = new ProjectFileDataItemAdapter(act);
            mAdapterProjectFileData.upDataList(null, project_id, authVal);
            mRecycler.setAdapter(mAdapterProjectFileData);
            mAdapterProjectFileData.setOnItemClickListener(new ProjectFileDataItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClickFolder(int type, String id, String name) {

                }

                // The adapter asks for a refresh here; the current box text is searched again so
                // the list reflects the change.
                @Override
                public void onRefresh(int type) {
                    postProjectMaterialList(mEditText.getText().toString().trim());
                }
            });
        } else if (encodeKey.equals("MessageProjectItem")) {
            messageProAdapter = new MessageProAdapter(act);
            messageProAdapter.updataList(null);
            mRecycler.setAdapter(messageProAdapter);
            // Picking a message result passes its values to MessageProListActivity.finishAll, then
            // closes this screen too.
            messageProAdapter.setOnItemClickListener((p, n, did) -> {
                MessageProListActivity.finishAll(n, did);
                finish();
            });
        }

        mEditText.setHint(hint);
        // Prefills the box from the "content" extra; no search runs until the button or a tag is
        // pressed.
        mEditText.setText(content);

        refreshHistoryTv();
    }

    //刷新历史搜索内容tv
    private void refreshHistoryTv() {
        mFlowData.clear();
        // The storage key is a plain concatenation, so enterprise user "u1", enterprise "e1",
        // project "p1" and mode "ProjectFileData" give "u1e1p1ProjectFileData"; addSharedPF and
        // the delete dialog build the same key.
        String history = KvDataUtil.GetSearchData(KvDataUtil.GetEnterprise_user_id() + KvDataUtil.GetEnterprise_id() + project_id + encodeKey);
        // An empty stored string means no history, so the whole history section is hidden.
        if (history.equals("")) {
            mLinear.setVisibility(View.GONE);
        } else {
            mLinear.setVisibility(View.VISIBLE);
            // A parse error stops reading, but the entries read before it are still shown.
            try {
                JSONArray array = new JSONArray(history);
                for (int i = 0; i < array.length(); i++) {
                    String key = array.getString(i);
                    mFlowData.add(key);
                }

            } catch (JSONException e) {
            }

            //标签
            mFlowLayout.setAdapter(new TagAdapter<String>(mFlowData) {

                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    TextView tv = (TextView) mInflater.inflate(R.layout.search_history_tv, mFlowLayout, false);
                    tv.setText(s);
                    return tv;
                }
            });
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void initViewOperate() {
        mImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button is labelled confirm and clears the history; the positive
                // button, labelled cancel, has no listener and only closes the dialog.
                new DialogUtil(act).builder()
                        .setGone()
                        .setTitle("确定删除全部历史记录？")
                        .setCancelable(false)
                        .setNegativeButton("确认", R.color.blue_3171F2, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //清空保存筛选内容
                                KvDataUtil.RemoveSearchData(KvDataUtil.GetEnterprise_user_id() + KvDataUtil.GetEnterprise_id() + project_id + encodeKey);
                                // Reloading afterwards finds the key empty and hides the history
                                // section.
                                refreshHistoryTv();
                            }
                        }).setPositiveButton("取消", R.color.blue_3171F2, false, null)
                        .show();
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed; empty text is not saved to history, but it is still
                // searched or returned.
                String content = mEditText.getText().toString().trim();

                if (!content.equals(""))
                    addSharedPF(content);

                if (encodeKey.equals("PersonManagement")) {
                    mLinear.setVisibility(View.GONE);
                    mRecyclerRelative.setVisibility(View.VISIBLE);

                    postProjectProjectListUser(content);
                } else if (encodeKey.equals("ProjectFileData")) {
                    mLinear.setVisibility(View.GONE);
                    mRecyclerRelative.setVisibility(View.VISIBLE);
                    postProjectMaterialList(content);
                } else if (encodeKey.equals("MessageProjectItem")) {
                    mLinear.setVisibility(View.GONE);
                    mRecyclerRelative.setVisibility(View.VISIBLE);
                    postUserMessageListsProject(content);
                } else setResult(content);
            }
        });

        // Only the in-place modes watch the box. Clearing it reloads the history and shows that
        // section again, but the results area is not hidden.
        if (encodeKey.equals("PersonManagement") || encodeKey.equals("ProjectFileData") || encodeKey.equals("MessageProjectItem"))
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
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // A tag click saves that entry again, which moves it to the front of the stored
                // history.
                String content = mFlowData.get(position);
                addSharedPF(content);

                if (encodeKey.equals("PersonManagement")) {
                    mLinear.setVisibility(View.GONE);
                    mRecyclerRelative.setVisibility(View.VISIBLE);

                    postProjectProjectListUser(content);
                    // The box is filled after the search starts. The watcher only reacts to empty
                    // text, so this does not reload the history.
                    mEditText.setText(content);
                } else if (encodeKey.equals("ProjectFileData")) {
                    mLinear.setVisibility(View.GONE);
                    mRecyclerRelative.setVisibility(View.VISIBLE);
                    postProjectMaterialList(content);
                    mEditText.setText(content);
                } else if (encodeKey.equals("MessageProjectItem")) {
                    mLinear.setVisibility(View.GONE);
                    mRecyclerRelative.setVisibility(View.VISIBLE);
                    postUserMessageListsProject(content);
                    mEditText.setText(content);
                } else setResult(content);
                return true;
            }
        });

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Helper with the same name as Activity.setResult; it returns the text under "content" with
     * RESULT_OK and closes the screen.
     */
    private void setResult(String result) {
        Intent intent = new Intent();
        intent.putExtra("content", result);
        //设置返回数据
        setResult(RESULT_OK, intent);
        //关闭Activity
        finish();
    }

    /**
     * 保存记录
     *
     * @param input 搜索的字
     */
    private void addSharedPF(String input) {
        // Builds the new history with the input first. Any old copy is removed, so there is no
        // duplicate. For example, [a,b,c] with input b becomes [b,a,c].
        List<String> temp = new ArrayList<>();
        //检索已存的history
        temp.add(input);
        // Removing the old copy first keeps each entry at most once, so a repeated search only
        // moves it to the front.
        mFlowData.remove(input);

        //留前9条
        if (mFlowData.size() > 9)
            mFlowData = mFlowData.subList(0, 9);

        //把新旧合并
        temp.addAll(mFlowData);
        mFlowData.clear();
        mFlowData.addAll(temp);

        Gson gson = new Gson();
        String d = gson.toJson(temp);
        // The stored array uses the same key that refreshHistoryTv reads, so the tags change on
        // the next refresh, not here.
        KvDataUtil.PutSearchData(KvDataUtil.GetEnterprise_user_id() + KvDataUtil.GetEnterprise_id() + project_id + encodeKey, d);
    }

    /**
     * Loads the project's whole user list and filters it on the device by user_name instead of
     * sending the query to the server.
     */
    private void postProjectProjectListUser(String content) {
        // The loading dialog is closed in both the success and the error callback.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postProjectProjectListUser(project_id, "list")
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String body) {
                        ArrayList<JSONObject> list = new ArrayList<>();
                        try {
                            // A JSON error stops the loop; users matched before it are still
                            // shown.
                            JSONArray arrayVal = Utils_Json.getJSONArrayVal(new JSONObject(body).getJSONObject("data"), "items");
                            for (int i = 0; i < arrayVal.length(); i++) {
                                JSONObject itemJo = arrayVal.getJSONObject(i);

                                String strVal = Utils_Json.getStrVal(itemJo, "user_name");
                                // Matches both ways: with query "ab", the names "abc" and "a" both
                                // pass. An empty query keeps every user, because any string
                                // contains "".
                                if (strVal.contains(content) || content.contains(strVal))
                                    list.add(itemJo);
                            }
                        } catch (JSONException e) {
                        }

                        mAdapterPersonManagement.upDataList(list, project_id, authVal);
                        // The no-data view is shown only when the filtered list is empty.
                        mRecyclerNodata.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int code, String msg, String body) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
    }

    //获取消息列表
    private void postUserMessageListsProject(String str) {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");

        // The keyword is sent only when the text is not empty; otherwise the request carries no
        // keyword.
        Map<String, Object> map = new HashMap<>();
        if (!str.equals(""))
            map.put("keyword", str);

        ApiManager.getInstance().create(ApiService.class)
                .postUserMessageListsProject(map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String body) {
                        // Stays null if the body or its "data" object cannot be parsed, which
                        // leads to an empty list and the no-data view.
                        JSONArray itemsJa = null;
                        try {
                            itemsJa = Utils_Json.getJSONArrayVal(new JSONObject(body).getJSONObject("data"), "items");
                        } catch (JSONException e) {
                        }
                        ArrayList<JSONObject> list = new ArrayList<>();

                        // A JSON error while copying keeps the items copied before it.
                        if (itemsJa != null)
                            try {
                                for (int i = 0; i < itemsJa.length(); i++)
                                    list.add(itemsJa.getJSONObject(i));
                            } catch (JSONException e) {
                            }

                        messageProAdapter.updataList(list);
                        mRecyclerNodata.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);

                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int code, String msg, String body) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
    }

    //==================================================================================接口
    //资料
    private void postProjectMaterialList(String search) {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");

        // The search field is left out when the text is empty, as in the message request.
        Map<String, String> map = new HashMap<>();
        if (!search.equals(""))
            map.put("search", search);

        ApiManager.getInstance().create(ApiService.class)
                .postProjectMaterialList(project_id, "0", "0",
                        map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String body) {
                        ArrayList<ProjectFileDataItemAdapter.FileDataItem> list = new ArrayList<>();
                        JSONObject data = null;
                        try {
                            // If parsing fails, data stays null and is still passed to
                            // Utils_Json.getJSONArrayVal below.
                            data = new JSONObject(body).getJSONObject("data");
                        } catch (JSONException e) {
                        }

                        JSONArray itemsJa = Utils_Json.getJSONArrayVal(data, "items");

                        // Each item has its own try, so a bad item is skipped and the loop goes on
                        // with the next one.
                        for (int i = 0; i < itemsJa.length(); i++)
                            try {
                                // Every result is wrapped as a FileDataItem with the fixed type
                                // string "文件" and its raw JSON object.
                                list.add(new ProjectFileDataItemAdapter.FileDataItem("文件", itemsJa.getJSONObject(i)));
                            } catch (JSONException e) {
                            }

                        // The stored authVal from the intent is passed along with the results.
                        mAdapterProjectFileData.upDataList(list, project_id, authVal);
                        mRecyclerNodata.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);

                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int code, String msg, String body) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });

    }
}
