/*
 * Shows a flat, tappable list of the leaf entries in a project's method tree and opens a detail
 * screen for the tapped entry. onCreate runs initView, which builds the list with an empty
 * adapter, then initData, which reads project_id and the title from the launching Intent and sends
 * the list request, then initViewOperate, which wires the back button and item taps. The response
 * handler and getlist both append to the shared mData list, which is handed to the adapter once
 * parsing stops.
 */
package com.fenlenor.tjej.project.engineering;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class EngineeringActivity extends BaseActivity implements BaseInterface {
    private RelativeLayout rela_engineering_back;
    private TextView mTvTitle;
    private RecyclerView recy_engineering;
    private EngineeringAdapter mAdapter;
    private ArrayList<EngineerBean> mData;
    private LinearLayoutManager mLin;
    private String project_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_engineering);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.act_engineering_title);
        rela_engineering_back=findViewById(R.id.rela_engineering_back);
        recy_engineering=findViewById(R.id.recy_engineering);
        mLin = new LinearLayoutManager(this);
        recy_engineering.setLayoutManager(mLin);

        recy_engineering.setNestedScrollingEnabled(false);
        mAdapter= new EngineeringAdapter(this);
        // Gives the adapter an empty list up front so it has something to count before the
        // response arrives.
        mAdapter.updataList(null);
        recy_engineering.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        // Created before the request is sent, because both the response handler and getlist append
        // to it.
        mData=new ArrayList<EngineerBean>();
        Intent intent=getIntent();
        project_id=intent.getStringExtra("project_id");
        String name=intent.getStringExtra("name");
        mTvTitle.setText(name);
        onEngineeringList();
    }

    @Override
    public void initViewOperate() {
        rela_engineering_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter.setOnItemClickListener(new EngineeringAdapter.OnItemClickLiseterner() {
            @Override
            public void OnItemClick(int pos, String method_id) {
                // Opens the detail route with the tapped entry's id as method_id, together with
                // this screen's project id.
                ARouter.getInstance().build("/saas/project/engineering/standards/detail")
                        .withString("project_id",project_id)
                        .withString("method_id",method_id)
                        .navigation();
            }
        });
    }

    //工程法列表
    private void onEngineeringList() {
        ApiManager.getInstance().create(ApiService.class).post_Engineering_List(project_id).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String bodyStr) {
                try {
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    JSONObject object=jsonObject.getJSONObject("data");
                    JSONArray jsonArray=object.getJSONArray("items");
                    // Walks data.items[*].children[*]. Each second-level node whose own children
                    // are missing, not an array or empty becomes an entry; otherwise getlist
                    // flattens its subtree. Example: children
                    // [{id:3,name:A},{id:4,name:B,children:[{id:5,name:C}]}] adds 3/A and 5/C but
                    // not 4/B.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object1=new JSONObject(jsonArray.get(i).toString());
                        JSONArray array=object1.getJSONArray("children");
                       for (int j=0; j<array.length(); j++){
                           JSONObject obj=new JSONObject(array.get(j).toString());
                           // optJSONArray yields null for a missing or non-array value, and
                           // String.valueOf turns that into "null", so that text marks a leaf just
                           // like "[]".
                           String child=String.valueOf(obj.optJSONArray("children"));
                           if (child.equals("")||child.equals("null")||child.equals("[]")){
                               EngineerBean bean=new EngineerBean(String.valueOf(obj.getInt("id")),obj.getString("name"));
                               mData.add(bean);
                           }else {
                               getlist(child);
                           }
                       }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the catch as well, so a parse error part-way through still shows the
                // entries collected before it.
                mAdapter.updataList(mData);

            }

            @Override
            public void onError(int code, String mst, String detailMsq) {

            }

        });
    }

    /**
     * Depth-first walk that appends every leaf under the given JSON array text to mData in
     * document order and returns that same list. A node whose children key is missing or not an
     * array makes getJSONArray throw, and the inner catch treats that node as a leaf. A node
     * lacking name or id throws to the outer catch, which stops processing its remaining siblings.
     */
    private List<EngineerBean> getlist(String str){
        try {
            JSONArray jsonArray=new JSONArray(str);
            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject object = new JSONObject(jsonArray.get(k).toString());
                String name = object.getString("name");
                int id = object.getInt("id");
                try {
                    JSONArray objectJSONArray = object.getJSONArray("children");
                    String str1 = objectJSONArray.toString();
                    if (str1.equals("") || str1.equals("null") || str1.equals("[]")) {
                        EngineerBean bean = new EngineerBean(String.valueOf(id), name);
                        mData.add(bean);
                    } else {
                        getlist(str1);
                    }
                }catch (JSONException e){
                    EngineerBean bean = new EngineerBean(String.valueOf(id), name);
                    mData.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mData;
    }
}
