/*
 * Searches a JSON list of users, passed in through the intent, by name, lets the user mark hits as
 * selected, and hands the selected people back to the caller. onCreate binds the views, reads the
 * intent extras, then wires the listeners. The search button runs onSeach, which rebuilds mDatas
 * from seachData and flags users already in selectPersonlist. ChoosePerson applies one select or
 * cancel to selectPersonlist. It then either refreshes both lists (selectype "1") or returns at
 * once (selectype "2"). Results come back under result code FORM_SEACH with the list in the "user"
 * extra.
 */
package com.fenlenor.tjej.qestion;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.qestion.adapter.FormSeachAdapter;
import com.fenlenor.tjej.qestion.adapter.FromLookAdapter;
import com.fenlenor.tjej.qestion.bean.QuestSelectBean;
import com.fenlenor.tjej.qestion.bean.SelectPerson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormSeachActivity extends BaseActivity implements BaseInterface {
    LinearLayout lin_formseach_back;
    EditText edi_formseach;
    ImageView ima_formseach_delete;
    TextView tx_formseach;
    RecyclerView recy_choose_formseach;
    private LinearLayoutManager linman;
    private FormSeachAdapter manAdapter;
    private ArrayList<QuestSelectBean> mDatas;

    LinearLayout lin_choose_nodata;
    RelativeLayout rela_formseach_person;
    TextView tx_formseach_person;
    Button but_formseach_person;

    private String seachData;

    private String selectype;
    private String looktype;

    private ArrayList<SelectPerson> selectPersonlist = new ArrayList<>();


    private RecyclerView  recy_look;
    private FromLookAdapter fromLookAdapter;

    /**
     * Result code used by both setResult calls, so the caller must check for 10015 to read the
     * "user" extra.
     */
    private final int FORM_SEACH=10015;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_question_formseach);

        // The order matters: initData sets visibility on views found in initView, and the
        // listeners added in initViewOperate read selectPersonlist, which initData loads.
        initView();
        initData();
        initViewOperate();

    }

    @Override
    public void initView() {
        lin_formseach_back = (LinearLayout)this.findViewById(R.id.lin_formseach_back);
        edi_formseach = (EditText)this.findViewById(R.id.edi_formseach);
        ima_formseach_delete = (ImageView)this.findViewById(R.id.ima_formseach_delete);
        tx_formseach = (TextView)this.findViewById(R.id.tx_formseach);
        recy_choose_formseach= (RecyclerView) this.findViewById(R.id.recy_choose_formseach);
        recy_look= (RecyclerView) this.findViewById(R.id.recy_look);


        lin_choose_nodata= (LinearLayout) this.findViewById(R.id.lin_choose_nodata);
        rela_formseach_person= (RelativeLayout) this.findViewById(R.id.rela_formseach_person);
        tx_formseach_person= (TextView) this.findViewById(R.id.tx_formseach_person);
        but_formseach_person= (Button) this.findViewById(R.id.but_formseach_person);
        //搜索结果列表
        linman = new LinearLayoutManager(act);
        recy_choose_formseach.setLayoutManager(linman);
        manAdapter = new FormSeachAdapter(act);
        // Both adapters are attached before any search so the RecyclerViews have an adapter from
        // the start.
        manAdapter.updataList(null,"");
        recy_choose_formseach.setAdapter(manAdapter);
        //选择的人
        LinearLayoutManager linman1 = new LinearLayoutManager(act);
        linman1.setOrientation(LinearLayoutManager.HORIZONTAL);
        recy_look.setLayoutManager(linman1);
        fromLookAdapter = new FromLookAdapter(act);
        fromLookAdapter.updataList(null);
        recy_look.setAdapter(fromLookAdapter);
    }

    @Override
    public void initData() {
        Intent it = this.getIntent();
        selectype=it.getStringExtra("selectype");
        seachData=it.getStringExtra("seachData");
        looktype=it.getStringExtra("looktype");
        // This replaces the empty list made at the field. The caller must pass a "user" list,
        // along with "selectype" and "looktype", because later code calls size() and equals() on
        // them without null checks.
        selectPersonlist= (ArrayList<SelectPerson>) it.getSerializableExtra("user");


        // Only selectype "1" shows the bar with the selected count and the confirm button, since
        // only that mode collects several people before returning.
        if (selectype.equals("1")){
            rela_formseach_person.setVisibility(View.VISIBLE);
        }else {
            rela_formseach_person.setVisibility(View.GONE);

        }

        // A looktype other than "select" or "approve" leaves recy_look at its layout visibility.
        if(looktype.equals("select")){
            //仅查询选择，不显示已选的人
            recy_look.setVisibility(View.GONE);
        }else if(looktype.equals("approve")){
            //审批单
            recy_look.setVisibility(View.VISIBLE);

        }

        mDatas = new ArrayList<>();

    }

    @Override
    public void initViewOperate() {
        lin_formseach_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ima_formseach_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edi_formseach.setText("");
                // setText("") runs afterTextChanged synchronously, which sets the icon VISIBLE, so
                // hiding it must come after setText.
                ima_formseach_delete.setVisibility(View.GONE);
            }
        });
        edi_formseach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Any edit shows the icon, even deleting the text to empty from the keyboard.
                ima_formseach_delete.setVisibility(View.VISIBLE);

            }
        });
        tx_formseach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a fully empty query is skipped; a query of spaces is still searched.
                if (edi_formseach.getText().toString().equals("")){
                    //输入为空时不搜索
                }else {
                    onSeach(edi_formseach.getText().toString());
                }

            }
        });
        but_formseach_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns only when at least one person is selected; otherwise a toast asks the
                // user to pick someone.
                if (selectPersonlist.size()>0){
                    Intent it=new Intent();
                    it.putExtra("user", selectPersonlist);
                    setResult(FORM_SEACH,it);
                    finish();
                }else {
                   ToastUtils.show("请选择人员添加");

                }

            }
        });
    }


    /**
     * Re-parses seachData on each search, expecting data.items[].users[] objects that carry
     * user_id and name. A hit is any name containing the query as a case-sensitive substring. With
     * query "Li", users "Li Ming" (5) and "Wang" (7), and selected [5], mDatas becomes [(true, Li
     * Ming)].
     */
    private void onSeach(String valueseach){
        mDatas.clear();
        try {
            JSONObject jsdata = new JSONObject(seachData);
            JSONObject json_data=jsdata.getJSONObject("data");
            JSONArray items = json_data.getJSONArray("items");
            for (int i =0;i<items.length();i++){
                // Items are rebuilt from their string form, so each loop works on its own copy of
                // the object.
                JSONObject itemjs = new JSONObject(items.get(i).toString());
                JSONArray users = itemjs.getJSONArray("users");
                for (int j = 0; j < users.length(); j++) {//用户
                    JSONObject json_users = new JSONObject(users.get(j).toString());
                    // user_id is read before the name test, so a user with no user_id throws even
                    // when it wouldn't match. The catch then ends the search with mDatas only
                    // partly filled and the views left unchanged.
                    int select_user_id = json_users.getInt("user_id");
                    //查询
                    String valname=json_users.getString("name");
                    if (valname.contains(valueseach)){
                        mDatas.add(new QuestSelectBean(false,users.get(j).toString()));
                        if (selectPersonlist.size()>0){
                            //已经选择的user_id集合
                            for (int k=0;k<selectPersonlist.size();k++){
                                if (select_user_id==selectPersonlist.get(k).getUser_id()){
                                    // The hit was just appended, so the last index holds it;
                                    // duplicate ids in the selection only set the same item again.
                                    mDatas.set(mDatas.size()-1, new QuestSelectBean(true,users.get(j).toString()));
                                }
                            }
                        }
                    }
                }
            }
            // When nothing matches, the adapter isn't updated, so the hidden result list keeps the
            // previous search's rows.
            if (mDatas.size()==0){
                lin_choose_nodata.setVisibility(View.VISIBLE);
                recy_choose_formseach.setVisibility(View.GONE);
            }else {
                lin_choose_nodata.setVisibility(View.GONE);
                recy_choose_formseach.setVisibility(View.VISIBLE);
                manAdapter.updataList(mDatas,selectype);
                fromLookAdapter.updataList(selectPersonlist);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Applies one select (zhuangtax true) or cancel for the item at position in mdatas. Selecting
     * appends without checking for duplicates. Cancelling removes every entry with that user_id.
     */
    public void ChoosePerson(int position, boolean zhuangtax, ArrayList<QuestSelectBean> mdatas){

        try {
            JSONObject json_user = new JSONObject(mdatas.get(position).getData());
            String name = json_user.getString("name");
            int user_id = json_user.getInt("user_id");
            SelectPerson selectPerson=new SelectPerson(user_id, name);

            if (zhuangtax==true){
                //选择
                selectPersonlist.add(selectPerson);
            }else {
                //取消
                //存在查出来去掉
                for (int j = 0; j < selectPersonlist.size(); j++) {
                    if (selectPersonlist.get(j).getUser_id()==user_id){
                        selectPersonlist.remove(j);
                        // After remove(j), later entries shift down one, so stepping j back makes
                        // the loop recheck the item now at j. With ids [3,3,8] and user_id 3, both
                        // 3s are removed.
                        j--;
                    }
                }
            }
        } catch (JSONException e) {
        }

        // The count and button background are refreshed even when the JSON parse failed and the
        // list didn't change.
        tx_formseach_person.setText("已选："+(selectPersonlist.size())+"人");
        if (selectPersonlist.size()>0){
            but_formseach_person.setBackgroundResource(R.drawable.sas_cancle_think);
        }else {
            but_formseach_person.setBackgroundResource(R.drawable.saas_submit_no);
        }


        if (selectype.equals("1")) {//审批选择的人员
            // Writes the new state into mDatas at the same position, which relies on mdatas and
            // mDatas holding the same items in the same order.
            mDatas.set(position, new QuestSelectBean(zhuangtax, mdatas.get(position).getData()));
            manAdapter.updataList(mDatas,selectype);
            //选择的人
            fromLookAdapter.updataList(selectPersonlist);

        }
        else if (selectype.equals("2")) {
            //负责人
            Intent it=new Intent();
            it.putExtra("user", selectPersonlist);
            setResult(FORM_SEACH,it);
            finish();
        }


    }
}
