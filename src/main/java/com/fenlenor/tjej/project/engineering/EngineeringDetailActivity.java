/*
 * Loads one method's details for a project and fills a screen of optional sections: three text
 * blocks and two grids of files. The project and method ids come from the launching Intent and are
 * sent in a single request from initData. initView must run first so that the views and both grid
 * adapters exist when the response is applied. Each section is shown only when its field holds
 * real content and is hidden otherwise.
 */
package com.fenlenor.tjej.project.engineering;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.adapter.ImageFileGridAdapter;
import com.fenlenor.tjej.utils.DragGridView;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class EngineeringDetailActivity extends BaseActivity implements BaseInterface {

    RelativeLayout rela_engineeringdetail_back;
    TextView tx_engineer_name;
    LinearLayout lin_engineer_production;
    TextView tx_engineer_production;
    LinearLayout lin_engineer_check;
    TextView tx_engineer_check;
    LinearLayout lin_engineer_material;
    TextView tx_engineer_material;
    LinearLayout lin_engineer_node;
    DragGridView grid_node;
    LinearLayout lin_engineer_action;
    DragGridView grid_action;

    /**
     * Both are read from the Intent extras in initData; getStringExtra gives null for an extra the
     * launcher did not set.
     */
    private String project_id, method_id;
    /**
     * The first adapter backs the node grid and the list field; the second backs the action grid
     * and the lists field.
     */
    private ImageFileGridAdapter imageFileGridAdapter, imageFileGridAdapters;
    /**
     * Filled from the response and handed to the adapters. They are appended to and never cleared,
     * so each response adds to what is already there.
     */
    ArrayList<FileBean> list = new ArrayList<>();
    ArrayList<FileBean> lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_engineering_details);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_engineeringdetail_back = findViewById(R.id.rela_engineeringdetail_back);
        tx_engineer_name = findViewById(R.id.tx_engineer_name);
        lin_engineer_production = findViewById(R.id.lin_engineer_production);
        tx_engineer_production = findViewById(R.id.tx_engineer_production);
        lin_engineer_check = findViewById(R.id.lin_engineer_check);
        tx_engineer_check = findViewById(R.id.tx_engineer_check);
        lin_engineer_material = findViewById(R.id.lin_engineer_material);
        tx_engineer_material = findViewById(R.id.tx_engineer_material);
        lin_engineer_node = findViewById(R.id.lin_engineer_node);
        grid_node = (DragGridView) findViewById(R.id.grid_node);
        lin_engineer_action = findViewById(R.id.lin_engineer_action);
        grid_action = (DragGridView) findViewById(R.id.grid_action);

        // A transparent selector stops the grid from drawing its default highlight behind a
        // pressed cell.
        grid_node.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageFileGridAdapter = new ImageFileGridAdapter(this);
        // Each grid gets its adapter now, with no data, so it is attached before the response
        // arrives.
        imageFileGridAdapter.upDataList(null);
        grid_node.setAdapter(imageFileGridAdapter);

        grid_action.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageFileGridAdapters = new ImageFileGridAdapter(this);
        imageFileGridAdapters.upDataList(null);
        grid_action.setAdapter(imageFileGridAdapters);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        method_id = intent.getStringExtra("method_id");

        //工法详情
        onEngineerDetail();
    }

    @Override
    public void initViewOperate() {
        rela_engineeringdetail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onEngineerDetail() {
        ApiManager.getInstance().create(ApiService.class).post_Engineering_Detail(project_id, method_id).enqueue(new MyCallback<ResponseBody>(act) {

            @Override
            public void onSuccessful(Call<ResponseBody> call, String bodyStr) {
                try {
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    // All six fields are read with getString before any view is touched, so a
                    // response missing any of these keys throws here and leaves the whole screen
                    // unfilled.
                    JSONObject object = jsonObject.getJSONObject("data");
                    String nameStr = object.getString("name");
                    String mach = object.getString("mach");
                    String mate = object.getString("mate");
                    String qual = object.getString("qual");
                    String check = object.getString("check");
                    String image = object.getString("image");
                    tx_engineer_name.setText("工法名称：" + nameStr);
                    // getString returns the text "null" for a JSON null value, so both an empty
                    // string and "null" count as absent and hide the section.
                    if (mach != null && !mach.equals("") && !mach.equals("null")) {
                        lin_engineer_production.setVisibility(View.VISIBLE);
                        tx_engineer_production.setText(mach);
                    } else {
                        lin_engineer_production.setVisibility(View.GONE);
                    }


                    // The check and mate sections follow the same rule, each toggling its own
                    // container and text.
                    if (check != null && !check.equals("") && !check.equals("null")) {
                        lin_engineer_check.setVisibility(View.VISIBLE);
                        tx_engineer_check.setText(check);
                    } else {
                        lin_engineer_check.setVisibility(View.GONE);
                    }

                    if (mate != null && !mate.equals("") && !mate.equals("null")) {
                        lin_engineer_material.setVisibility(View.VISIBLE);
                        tx_engineer_material.setText(mate);
                    } else {
                        lin_engineer_material.setVisibility(View.GONE);
                    }


                    // The image field holds a JSON array, which getString returned as text and is
                    // parsed again here. Each element needs url, name, type and an integer size,
                    // which is stored as a string, e.g. size 2048 becomes "2048".
                    if (image != null && !image.equals("") && !image.equals("null")) {
                        lin_engineer_node.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = new JSONArray(image);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object3 = new JSONObject(jsonArray.get(i).toString());
                            FileBean fileBean = new FileBean(object3.getString("url"), object3.getString("name")
                                    , object3.getString("type"), String.valueOf(object3.getInt("size")));
                            list.add(fileBean);
                        }
                        // Reached only after every element has parsed. A bad element throws to the
                        // catch, so neither this grid nor the qual section below is updated.
                        imageFileGridAdapter.upDataList(list);
                    } else {
                        lin_engineer_node.setVisibility(View.GONE);
                    }


                    // Same file-array handling as the image field, but for the qual field and the
                    // action grid.
                    if (qual != null && !qual.equals("") && !qual.equals("null")) {
                        lin_engineer_action.setVisibility(View.VISIBLE);
                        JSONArray jsonArray2 = new JSONArray(qual);
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            JSONObject object2 = new JSONObject(jsonArray2.get(i).toString());
                            FileBean fileBean2 = new FileBean(object2.getString("url"), object2.getString("name")
                                    , object2.getString("type"), String.valueOf(object2.getInt("size")));
                            lists.add(fileBean2);
                        }
                        imageFileGridAdapters.upDataList(lists);
                    } else {
                        lin_engineer_action.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int code, String mst, String detailMsq) {

            }
        });
    }
}
