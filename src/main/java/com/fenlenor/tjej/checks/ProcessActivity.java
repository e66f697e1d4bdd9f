/*
 * Screen that lists the approval processes of a project and lets the user choose one, then returns
 * that process's users and title to the caller. initView sets up the list with an empty adapter,
 * and initData reads project_id, type and title from the intent and fetches the processes. Each
 * process is stored as raw JSON text in mData, with a false flag at the same index in
 * proSelectlist. ProSelect keeps at most one flag true and parses the chosen entry into
 * selectPersonlist and processName. The confirm button returns these under the result code
 * Process, or prompts with the title when no users were parsed.
 */
package com.fenlenor.tjej.checks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.checks.adapter.ProcessAdapter;
import com.fenlenor.tjej.qestion.bean.SelectPerson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 流程
 */

public class ProcessActivity extends BaseActivity implements BaseInterface {
    /**
     * Result code sent back with the chosen users and process name.
     */
    public static final int Process = 10025; 
    private RelativeLayout rela_process_back;
    private TextView tx_process;
    private RecyclerView recy_process;
    private Button but_process;

    private String title;
    /**
     * Indexes match proSelectlist one to one; entries are parsed only when they are selected.
     */
    private ArrayList<String> mData;
    private ProcessAdapter mAdapter;
    private LinearLayoutManager mLin;
    private List<Boolean> proSelectlist = new ArrayList<>();
    private ArrayList<SelectPerson> selectPersonlist = new ArrayList<>();

    private String type;
    private String project_id;
    String processName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_process);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_process_back = findViewById(R.id.rela_process_back);
        tx_process = findViewById(R.id.tx_process);
        recy_process = findViewById(R.id.recy_process);
        but_process = findViewById(R.id.but_process);
        mLin = new LinearLayoutManager(this);
        recy_process.setLayoutManager(mLin);
        recy_process.setNestedScrollingEnabled(false);
        mAdapter = new ProcessAdapter(ProcessActivity.this);
        // Null lists stand for "no data yet" until onProcessList fills them.
        mAdapter.updataList(null,null);
        recy_process.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        type = intent.getStringExtra("type");
        title = intent.getStringExtra("title");
        tx_process.setText(title);
        mData = new ArrayList<>();
        onProcessList();

    }

    private void onProcessList() {
        ApiManager.getInstance().create(ApiService.class).postProjectProcess(project_id, type).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jry = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jry.length(); i++) {
                        // Each array item is kept as its JSON text, and ProSelect parses it again
                        // when it is chosen.
                        mData.add(jry.get(i).toString());
                        proSelectlist.add(false);
                    }
                    mAdapter.updataList(mData,proSelectlist);
                }catch (JSONException e){
                    ToastUtils.show("数据解析失败");
                }
            }

            @Override
            public void onError(int code, String msg, String detail) {

            }
        });
    }

    @Override
    public void initViewOperate() {
        rela_process_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        but_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is empty when nothing is chosen, after deselecting, when the process
                // has no users, or when parsing failed.
                if(selectPersonlist.size()==0){
                    ToastUtils.show("请"+title);
                }else{
                    Intent intent = new Intent();
                    // The ArrayList goes into the result intent as a Serializable extra.
                    intent.putExtra("user",selectPersonlist);
                    intent.putExtra("processName",processName);
                    setResult(Process,intent);
                    finish();
                }
            }
        });
    }
    
    /**
     * With three entries, ProSelect(1, true) leaves the flags [false, true, false], while
     * ProSelect(1, false) clears them all; processName keeps its last value after a deselect.
     */
    public void ProSelect(int position,boolean b){
        // The previous choice's users are dropped first, so only one process's users are ever
        // held.
        selectPersonlist.clear();
        for (int i=0;i<proSelectlist.size();i++){
            proSelectlist.set(i,false);
        }
        proSelectlist.set(position,b);

        if(b){
            try {
                // Each stored process needs "title" and a "users" array whose items carry
                // "enterprise_user_id" and "nickname". If parsing fails partway, the user list is
                // emptied again.
                JSONObject processObject = new JSONObject(mData.get(position));
                processName = processObject.getString("title");
                JSONArray sons = processObject.getJSONArray("users");
                for(int j = 0; j<sons.length();j++){
                    JSONObject usersObject = new JSONObject(sons.get(j).toString());
                    int userid = usersObject.getInt("enterprise_user_id");
                    String nickname = usersObject.getString("nickname");
                    SelectPerson selectPerson = new SelectPerson(userid,nickname);
                    selectPersonlist.add(selectPerson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                selectPersonlist.clear();
            }
        }
        // Redraws the list so that only the new flag is shown as selected.
        mAdapter.updataList(mData,proSelectlist);
    }
}
