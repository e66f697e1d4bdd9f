/*
 * Shows a two-level picker of enterprises and their users, loaded as one tree from the server, and
 * collects the chosen people into selectPersonlist. onCreate runs initView (views and adapters),
 * then initData (intent extras and the request), then initViewOperate (listeners). The shared
 * lists are mDatas (one row per enterprise), manDatas (users of the enterprise at look_position)
 * and selectPersonlist (the selection). ChooseEnt, getPersonLIst and ChoosePerson work from
 * ent_item, which stays null until the request succeeds. The selection is returned through
 * setResult under the "user" extra, either on confirmation or straight away when selectype is "2".
 */
package com.fenlenor.tjej.qestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.qestion.adapter.FormChooseAdapter;
import com.fenlenor.tjej.qestion.adapter.FormChoosePersonAdapter;
import com.fenlenor.tjej.qestion.adapter.FormTitleAdapter;
import com.fenlenor.tjej.qestion.adapter.FromLookAdapter;
import com.fenlenor.tjej.qestion.bean.QuestSelectBean;
import com.fenlenor.tjej.qestion.bean.SelectPerson;
import com.fenlenor.tjej.utils.KvDataUtil;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class FormSelectionActivity extends BaseActivity implements BaseInterface {
    RelativeLayout rela_form_selection_back, rela_form_selection_seach, rela_choose_person;
    LinearLayout lin_form_selection_seach, lin_form_all;
    TextView tx_title, tx_choose_person;
    ImageView ima_form_all;
    RecyclerView recy_choose_ent, recy_choose_person, recy_look, recy_choose_person_title;
    Button but_choose_person;
    /**
     * "select" hides the recy_look strip of chosen people and "approve" shows it; any other value
     * leaves the layout default.
     */
    private String looktype;
    private FormTitleAdapter mAdapter_ttle;
    private ArrayList<String> mDatas_title;
    private String title, project_id;
    /**
     * Server-reported user count; when selectPersonlist.size() equals it, the select-all icon
     * shows as checked.
     */
    private int total;
    private LinearLayoutManager lin_title;
    private FormChooseAdapter mAdapter;
    FormChoosePersonAdapter manAdapter;
    private FromLookAdapter fromLookAdapter;
    private ArrayList<QuestSelectBean> manDatas;
    private ArrayList<QuestSelectBean> mDatas;
    LinearLayoutManager linman;
    /**
     * Index into ent_item of the enterprise whose users are shown in recy_choose_person;
     * select-all and ispersonAll rebuild only that enterprise's user rows.
     */
    private int look_position;
    /**
     * Current selection, sent back as the "user" extra; a search result replaces it outright.
     */
    private ArrayList<SelectPerson> selectPersonlist;
    private LinearLayoutManager lin;
    /**
     * "1" is multi-select, with the select-all toggle and confirm bar; "2" finishes as soon as one
     * person is picked or returned by search.
     */
    private String selectype;
    /**
     * QUEST_COPY and QUEST_PERSON are result codes sent back to the caller; FORM_SEACH is the
     * request code for the search screen.
     */
    public final static int QUEST_COPY = 10014;
    private final int QUEST_PERSON = 10013;
    private final int FORM_SEACH = 10015;
    /**
     * Raw response body, passed to the search screen so it can search the same tree.
     */
    private String seachData;
    /**
     * The "items" array from the response; null until ongetProjectList succeeds, so handlers that
     * read it must not run before then.
     */
    private JSONArray ent_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_form_selection);
        // initView must come first, because initData writes to tx_title and mAdapter_ttle, which
        // only exist after it.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_form_selection_back = findViewById(R.id.rela_form_selection_back);
        rela_form_selection_seach = findViewById(R.id.rela_form_selection_seach);
        recy_choose_person_title = findViewById(R.id.recy_choose_person_title);
        lin_form_selection_seach = findViewById(R.id.lin_form_selection_seach);
        tx_title = findViewById(R.id.tx_title);
        lin_form_all = findViewById(R.id.lin_form_all);
        ima_form_all = findViewById(R.id.ima_form_all);
        recy_choose_ent = findViewById(R.id.recy_choose_ent);
        recy_choose_person = findViewById(R.id.recy_choose_person);
        rela_choose_person = findViewById(R.id.rela_choose_person);
        tx_choose_person = findViewById(R.id.tx_choose_person);
        recy_look = findViewById(R.id.recy_look);
        but_choose_person = findViewById(R.id.but_choose_person);
        lin_title = new LinearLayoutManager(act);
        lin_title.setOrientation(LinearLayoutManager.HORIZONTAL);
        recy_choose_person_title.setLayoutManager(lin_title);
        // Every adapter is attached empty; the real lists are pushed later through updataList.
        mAdapter_ttle = new FormTitleAdapter(act);
        mAdapter_ttle.updataList(null);
        recy_choose_person_title.setAdapter(mAdapter_ttle);
        lin = new LinearLayoutManager(act);
        recy_choose_ent.setLayoutManager(lin);
        mAdapter = new FormChooseAdapter(act);
        mAdapter.updataList(null, "");
        recy_choose_ent.setAdapter(mAdapter);

        linman = new LinearLayoutManager(act);
        recy_choose_person.setLayoutManager(linman);
        manAdapter = new FormChoosePersonAdapter(act);
        manAdapter.updataList(null, "");
        recy_choose_person.setAdapter(manAdapter);

        LinearLayoutManager linlook = new LinearLayoutManager(act);
        linlook.setOrientation(LinearLayoutManager.HORIZONTAL);
        recy_look.setLayoutManager(linlook);
        fromLookAdapter = new FromLookAdapter(act);
        fromLookAdapter.updataList(null);
        recy_look.setAdapter(fromLookAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        title = intent.getStringExtra("title");
        tx_title.setText(title);
        selectype = intent.getStringExtra("selectype");
        looktype = intent.getStringExtra("looktype");
        // Only multi-select mode shows the selected-count bar and the select-all control.
        if (selectype.equals("1")) {
            rela_choose_person.setVisibility(View.VISIBLE);
            lin_form_all.setVisibility(View.VISIBLE);
        } else {
            rela_choose_person.setVisibility(View.GONE);
            lin_form_all.setVisibility(View.GONE);
        }

        if (looktype.equals("select")) {
            recy_look.setVisibility(View.GONE);
        } else if (looktype.equals("approve")) {
            recy_look.setVisibility(View.VISIBLE);
        }
        mDatas = new ArrayList<>();
        manDatas = new ArrayList<>();
        selectPersonlist = new ArrayList<>();
        mDatas_title = new ArrayList<>();
        // Root breadcrumb entry; index 0 returns to the enterprise list and index 1 holds the
        // enterprise drilled into.
        mDatas_title.add("首页");
        mAdapter_ttle.updataList(mDatas_title);

        // The request is asynchronous, so the lists remain empty until onSuccessful fills them.
        ongetProjectList();
    }

    @Override
    public void initViewOperate() {
        rela_form_selection_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lin_form_selection_seach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search screen gets the current selection and the raw tree; its result comes
                // back through onActivityResult with FORM_SEACH.
                ARouter.getInstance()
                        .build("/saas/form/selection/seach")
                        .withString("selectype", selectype)
                        .withSerializable("user", selectPersonlist)
                        .withString("seachData", seachData)
                        .withString("looktype", looktype)
                        .navigation(FormSelectionActivity.this,FORM_SEACH, null);
            }
        });
        mAdapter_ttle.setOnItemClickListener(new FormTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Going back to the root removes the drilled breadcrumb and rebuilds the
                // enterprise rows through isEntAll, so enterprise checks match the people picked
                // inside.
                if (position == 0) {
                    recy_choose_ent.setVisibility(View.VISIBLE);
                    recy_choose_person.setVisibility(View.GONE);
                    if (mDatas_title.size() > 1) {
                        mDatas_title.remove(1);
                        mAdapter_ttle.updataList(mDatas_title);
                        mDatas.clear();
                        isEntAll();
                    }

                }
            }
        });
        lin_form_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps made before the tree has loaded.
                if (ent_item == null) {
                    return;
                }
                // Decides the toggle direction from counts rather than from the field: with total
                // 12, having 12 selected clears everything and having 11 selects everyone.
                isall = selectPersonlist.size() == total;
                mDatas.clear();
                manDatas.clear();
                selectPersonlist.clear();
                if (isall) {
                    isall = false;
                    ima_form_all.setBackgroundResource(R.mipmap.form_selection_no);
                    try {
                        for (int i = 0; i < ent_item.length(); i++) {
                            // Clearing rebuilds every enterprise row unchecked, and user rows only
                            // for the enterprise at look_position.
                            mDatas.add(new QuestSelectBean(false, ent_item.get(i).toString()));
                            if (i == look_position) {
                                JSONObject person = new JSONObject(ent_item.get(i).toString());
                                JSONArray jsonArray = person.getJSONArray("users");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    manDatas.add(new QuestSelectBean(false, jsonArray.get(j).toString()));
                                }

                            }
                        }
                        mAdapter.updataList(mDatas, selectype);
                        manAdapter.updataList(manDatas, selectype);
                    } catch (JSONException e) {
                    }
                    but_choose_person.setBackgroundResource(R.drawable.saas_submit_no);
                    tx_choose_person.setText("已选：" + 0 + "人");
                } else {
                    isall = true;
                    ima_form_all.setBackgroundResource(R.mipmap.form_selection_yes);
                    try {
                        // Selecting all marks every enterprise row checked and adds every user of
                        // every enterprise to selectPersonlist, building user rows only for
                        // look_position.
                        for (int i = 0; i < ent_item.length(); i++) {
                            mDatas.add(new QuestSelectBean(true, ent_item.get(i).toString()));
                            JSONObject person = new JSONObject(ent_item.get(i).toString());
                            JSONArray jsonArray = person.getJSONArray("users");

                            if (i == look_position) {
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    manDatas.add(new QuestSelectBean(true, jsonArray.get(j).toString()));
                                }
                            }
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject userobject = new JSONObject(jsonArray.get(k).toString());
                                String name = userobject.getString("name");
                                int user_id = userobject.getInt("user_id");
                                SelectPerson selectPerson = new SelectPerson(user_id, name);
                                selectPersonlist.add(selectPerson);
                            }

                        }
                        mAdapter.updataList(mDatas, selectype);
                        manAdapter.updataList(manDatas, selectype);
                        fromLookAdapter.updataList(selectPersonlist);
                    } catch (JSONException e) {
                    }
                    but_choose_person.setBackgroundResource(R.drawable.sas_cancle_think);
                    tx_choose_person.setText("已选：" + selectPersonlist.size() + "人");
                }

            }
        });
        but_choose_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming needs at least one person, and returns the list with result code
                // QUEST_COPY.
                if (selectPersonlist.size() > 0) {
                    Intent mainresultIntent = new Intent();
                    mainresultIntent.putExtra("user", selectPersonlist);
                    setResult(QUEST_COPY, mainresultIntent);
                    FormSelectionActivity.this.finish();
                } else {
                    ToastUtils.show("请选择人员添加");
                }
            }
        });
    }


    private void ongetProjectList() {
        // Requests the "tree" layout for the stored enterprise id and this project_id.
        ApiManager.getInstance().create(ApiService.class).post_getProject_listUser(KvDataUtil.GetEnterprise_id(), project_id, "tree")
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String data) {
                        try {
                            seachData = data;
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject datais = jsonObject.getJSONObject("data");
                            JSONArray items = datais.getJSONArray("items");
                            // total is taken from the server's data.total, not counted locally.
                            total = datais.getInt("total");
                            ent_item = items;
                            for (int i = 0; i < items.length(); i++) {
                                // Every enterprise starts unchecked; a parse failure leaves the
                                // list empty, because the exception is swallowed.
                                mDatas.add(new QuestSelectBean(false, items.get(i).toString()));
                            }
                            mAdapter.updataList(mDatas, selectype);
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(int code, String msg, String data) {
                    }
                });
    }

    /**
     * Select-all state; the toggle recomputes it from the counts on each tap.
     */
    private boolean isall = false;

    /**
     * Adds or removes every user of the enterprise at position. Adding skips a user_id already
     * present, so nobody is listed twice. Removal goes through an Iterator, so entries can be
     * dropped during the scan without a ConcurrentModificationException.
     */
    public void ChooseEnt(int position, boolean isaddorremove) {
        try {

            //选择企业，或不选
            JSONObject person = new JSONObject(ent_item.get(position).toString());
            JSONArray jsonArray = person.getJSONArray("users");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject userobject = new JSONObject(jsonArray.get(i).toString());
                int user_id = userobject.getInt("user_id");
                String name = userobject.getString("name");
                if (isaddorremove) {
                    boolean exists = false;
                    for (SelectPerson p : selectPersonlist) {
                        if (p.getUser_id() == user_id) {
                            exists = true;
                        }
                    }
                    SelectPerson selectPerson = new SelectPerson(user_id, name);
                    if (!exists) {
                        selectPersonlist.add(selectPerson);
                    }
                } else {
                    Iterator<SelectPerson> it = selectPersonlist.iterator();
                    while (it.hasNext()) {
                        SelectPerson p = it.next();
                        if (p.getUser_id() == user_id) {
                            it.remove();
                        }
                    }
                }
            }
            // The select-all icon, the count text and the confirm button's look are all derived
            // from the selection size.
            if (selectPersonlist.size() == total) {
                ima_form_all.setBackgroundResource(R.mipmap.form_selection_yes);
            } else {
                ima_form_all.setBackgroundResource(R.mipmap.form_selection_no);
            }
            tx_choose_person.setText("已选：" + selectPersonlist.size() + "人");
            if (selectPersonlist.size() > 0) {
                but_choose_person.setBackgroundResource(R.drawable.sas_cancle_think);
            } else {
                but_choose_person.setBackgroundResource(R.drawable.saas_submit_no);
            }
            // Only the tapped enterprise row changes its check state; the other rows are left as
            // they were.
            mDatas.set(position, new QuestSelectBean(isaddorremove, ent_item.get(position).toString()));
            mAdapter.updataList(mDatas, selectype);
            fromLookAdapter.updataList(selectPersonlist);
        } catch (JSONException e) {
        }
    }

    /**
     * Switches to the user list of the enterprise at position and adds its name to the breadcrumb.
     */
    public void getPersonLIst(int position) {
        look_position = position;
        manDatas.clear();
        recy_choose_ent.setVisibility(View.GONE);
        recy_choose_person.setVisibility(View.VISIBLE);

        JSONObject person = null;
        try {
            person = new JSONObject(ent_item.get(position).toString());
            String name = person.getString("name");
            mDatas_title.add(name);
            mAdapter_ttle.updataList(mDatas_title);
            JSONArray jsonArray = person.getJSONArray("users");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject userobject = new JSONObject(jsonArray.get(i).toString());
                int user_id = userobject.getInt("user_id");
                QuestSelectBean bean = new QuestSelectBean(false, jsonArray.get(i).toString());
                manDatas.add(bean);
                for (int j = 0; j < selectPersonlist.size(); j++) {
                    if (user_id == selectPersonlist.get(j).getUser_id()) {
                        // manDatas was cleared and is filled in step with i, so index i is the
                        // bean just added. For users [A, B] with B selected, the rows become [A
                        // unchecked, B checked].
                        manDatas.set(i, new QuestSelectBean(true, jsonArray.get(i).toString()));
                    }
                }
            }
            manAdapter.updataList(manDatas, selectype);
        } catch (JSONException e) {
        }
    }

    /**
     * position indexes both list and manDatas, which are expected to hold the same rows.
     */
    public void ChoosePerson(int position, boolean isaddorremove, ArrayList<QuestSelectBean> list) {
        try {
            JSONObject items = new JSONObject(list.get(position).getData());
            String name = items.getString("name");
            int user_id = items.getInt("user_id");
            SelectPerson selectPerson = new SelectPerson(user_id, name);
            if (isaddorremove) {
                selectPersonlist.add(selectPerson);
            } else {
                // Steps i back after each removal so the element that shifts into slot i is
                // checked as well, removing every entry with that user_id.
                for (int i = 0; i < selectPersonlist.size(); i++) {
                    if (selectPersonlist.get(i).getUser_id() == user_id) {
                        selectPersonlist.remove(i);
                        i--;
                    }
                }
            }
        } catch (JSONException e) {
        }
        if (selectPersonlist.size() == total) {
            ima_form_all.setBackgroundResource(R.mipmap.form_selection_yes);
        } else {
            ima_form_all.setBackgroundResource(R.mipmap.form_selection_no);
        }
        tx_choose_person.setText("已选：" + selectPersonlist.size() + "人");
        if (selectPersonlist.size() > 0) {
            but_choose_person.setBackgroundResource(R.drawable.sas_cancle_think);
        } else {
            but_choose_person.setBackgroundResource(R.drawable.saas_submit_no);
        }
        // Multi-select refreshes the row and the strip; single-select returns at once with
        // QUEST_PERSON.
        if (selectype.equals("1")) {
            manDatas.set(position, new QuestSelectBean(isaddorremove, list.get(position).getData()));
            manAdapter.updataList(manDatas, selectype);
            fromLookAdapter.updataList(selectPersonlist);
        }else if(selectype.equals("2")){
            Intent mainresultIntent = new Intent();
            mainresultIntent.putExtra("user", selectPersonlist);
            setResult(QUEST_PERSON, mainresultIntent);
            FormSelectionActivity.this.finish();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, as when the search screen is left without a result, changes nothing.
        if(data==null){return;}
        if (requestCode == FORM_SEACH) {
            ArrayList<SelectPerson> user = (ArrayList<SelectPerson>) data.getSerializableExtra("user");
            if(user==null){return;}
            selectPersonlist = user;
            mDatas.clear();
            manDatas.clear();
            if (selectype.equals("1")) {
                if (selectPersonlist.size() == total) {
                    ima_form_all.setBackgroundResource(R.mipmap.form_selection_yes);
                } else {
                    ima_form_all.setBackgroundResource(R.mipmap.form_selection_no);
                }
                // Rebuilds whichever list is visible so its checks reflect the new selection.
                if (recy_choose_ent.getVisibility() == View.VISIBLE) {
                    isEntAll();
                } else {
                    ispersonAll();
                }
                fromLookAdapter.updataList(selectPersonlist);
                tx_choose_person.setText("已选：" + selectPersonlist.size() + "人");
                if (selectPersonlist.size() > 0) {
                    but_choose_person.setBackgroundResource(R.drawable.sas_cancle_think);
                } else {
                    but_choose_person.setBackgroundResource(R.drawable.saas_submit_no);
                }
            }else if(selectype.equals("2")){
                // Passes the search screen's Intent on unchanged as this screen's result.
                setResult(QUEST_PERSON, data);
                FormSelectionActivity.this.finish();
            }

        }

    }

    /**
     * Appends a row for every enterprise to mDatas, so callers clear it first. A row is checked
     * when the number of its users found in the selection equals its user count: 3 of 3 checks it,
     * 2 of 3 does not, and an enterprise with no users counts as 0 of 0 and is checked.
     */
    private void isEntAll() {

        try {
            for (int i = 0; i < ent_item.length(); i++) {
                mDatas.add(new QuestSelectBean(false, ent_item.get(i).toString()));
                JSONObject person = new JSONObject(ent_item.get(i).toString());
                JSONArray jsonArray = person.getJSONArray("users");
                // A local counter that shadows the isall field.
                int isall = 0;
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject userobject = new JSONObject(jsonArray.get(j).toString());
                    int user_id = userobject.getInt("user_id");
                    for (int k = 0; k < selectPersonlist.size(); k++) {
                        if (user_id == selectPersonlist.get(k).getUser_id()) {
                            isall++;
                        }
                    }
                }
                if (isall == jsonArray.length()) {
                    mDatas.set(i, new QuestSelectBean(true, ent_item.get(i).toString()));
                }
            }
            mAdapter.updataList(mDatas, selectype);
        } catch (JSONException e) {
        }
    }

    /**
     * Rebuilds the user rows for look_position only, checking each user whose user_id is in the
     * selection; callers clear manDatas first.
     */
    private void ispersonAll() {
        try {
            for (int i = 0; i < ent_item.length(); i++) {
                if (i == look_position) {
                    JSONObject person = new JSONObject(ent_item.get(i).toString());
                    JSONArray jsonArray = person.getJSONArray("users");

                    for (int j = 0; j < jsonArray.length(); j++) {
                        manDatas.add(new QuestSelectBean(false, jsonArray.get(j).toString()));
                        JSONObject userobject = new JSONObject(jsonArray.get(j).toString());
                        int user_id = userobject.getInt("user_id");
                        for (int k = 0; k < selectPersonlist.size(); k++) {
                            if (user_id == selectPersonlist.get(k).getUser_id()) {
                                manDatas.set(j, new QuestSelectBean(true, jsonArray.get(j).toString()));
                            }
                        }
                    }

                }
            }
            manAdapter.updataList(manDatas, selectype);
        } catch (JSONException e) {
        }
    }
}
