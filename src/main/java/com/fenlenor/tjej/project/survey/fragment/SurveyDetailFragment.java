/*
 * Shows one tab of a survey record as a read-only list. When its view is created, the fragment
 * takes the tab's JSON from SurveyDetailActivity.mapSurveyDetailData at fragmentPosition and turns
 * each entry of its children array into a SurveyDetailData with a display type. It then resolves
 * the show_condition rules until no type changes, inserts spacer rows after runs of text or file
 * rows, and hands the list to SurveyDetailFragmentAdapter. Items that carry conditions start
 * hidden and become visible only when their conditions hold against the other items' values.
 */
package com.fenlenor.tjej.project.survey.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseFragment;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.project.survey.SurveyDetailActivity;
import com.fenlenor.tjej.project.survey.adapter.SurveyDetailFragmentAdapter;
import com.fenlenor.tjej.project.survey.data.SurveyDetailData;
import com.fenlenor.tjej.project.survey.data.SurveyUtil;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDetailFragment extends BaseFragment implements BaseInterface {

    private int fragmentPosition;

    private View v;
    private RecyclerView mRecycler;
    private SurveyDetailFragmentAdapter mAdapter;
    private String oss_domain;//oss根地址

    private ActivityResultLauncher<Intent> registerResult;

    /** The system recreates the fragment through this constructor; onCreate reads its tab from the arguments. */
    public SurveyDetailFragment() {
    }

    /**
     * fragmentPosition is the key initData uses to read SurveyDetailActivity.mapSurveyDetailData.
     * It is kept in the arguments, so a recreated fragment reads the same tab.
     */
    public SurveyDetailFragment(int fragmentPosition) {
        this.fragmentPosition = fragmentPosition;
        Bundle args = new Bundle();
        args.putInt("fragmentPosition", fragmentPosition);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException if no arguments were set, as happens when
        // the no-argument constructor is used without setArguments.
        fragmentPosition = requireArguments().getInt("fragmentPosition");
        //页面返回接收
        registerResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    result.getResultCode();
                }
        );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with act's inflater and no parent and kept in v, which initView
        // searches for the recycler.
        v = act.getLayoutInflater().inflate(R.layout.fragment_survey_detail, null);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because initData and initViewOperate both use the mAdapter it
        // creates.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mRecycler = v.findViewById(R.id.fragment_survey_detail_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));

        mAdapter = new SurveyDetailFragmentAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        oss_domain = KvDataUtil.GetOss_domain();

        JSONObject json_o = SurveyDetailActivity.mapSurveyDetailData.get(fragmentPosition);
        JSONArray jsonArr_list = Utils_Json.getJSONArrayVal(json_o,"children");

        ArrayList<SurveyDetailData> liSurveyData = new ArrayList<>();
        ArrayList<SurveyDetailData> liCondition_data = new ArrayList<>();

        for(int i = 0; i < jsonArr_list.length(); i++){
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArr_list.getJSONObject(i);

            } catch (JSONException e) {
            }

            String value_type = Utils_Json.getStrVal(jsonObject,"value_type");
            JSONArray jsonArr_condition = Utils_Json.getJSONArrayVal(jsonObject, "show_condition");

            // -1 equals SurveyUtil.TYPE_VIEW, so an item with conditions starts hidden until
            // disposeShowCondition gives it a visible type.
            int type = -1;
            //如果该表单无条件，先获取相对应的值
            if (jsonArr_condition.length() == 0) {
                type = SurveyUtil.getDetailType(value_type);
            }

            //如果有条件，则记录对应的JSONArr集合，先翻译
            if (jsonArr_condition.length() != 0) {
                // The conditional item gets a second SurveyDetailData sharing the same JSONObject;
                // disposeShowCondition reads rules from this entry but changes types only on the
                // entries of liSurveyData.
                liCondition_data.add(new SurveyDetailData(type,jsonObject));
            }

            // Every item, conditional or not, goes into liSurveyData in source order;
            // disposeShowCondition runs before disposeView so spacers are placed from the final
            // types.
            liSurveyData.add(new SurveyDetailData(type, jsonObject));
        }

        //处理条件隐藏view
        disposeShowCondition(liSurveyData, liCondition_data);

        //处理占位View
        disposeView(liSurveyData);

        //表单展示
        mAdapter.upDataList(liSurveyData);

    }


    //在文本/图片文件类表单之后插入占位View（其后不是同类表单或位于末尾时）
    private void disposeView(ArrayList<SurveyDetailData> liSurveyData) {
        // The list size is re-read on each pass, so an inserted spacer is visited next and skipped
        // because its type is TYPE_OCCUPY. For types TEXT, TEXT, TITLE: at i = 1 the next type is
        // TITLE, so a spacer goes in at index 2, giving TEXT, TEXT, OCCUPY, TITLE; a hidden
        // TYPE_VIEW item after a text row also counts as a different type.
        for (int i = 0; i < liSurveyData.size(); i++) {
            int type = liSurveyData.get(i).getType();
            if (type == SurveyUtil.TYPE_TEXT || type == SurveyUtil.TYPE_TPWJ) {
                if (i+1 < liSurveyData.size()) {
                    int nextType = liSurveyData.get(i+1).getType();
                    if ( nextType != SurveyUtil.TYPE_TEXT && nextType != SurveyUtil.TYPE_TPWJ) {
                        liSurveyData.add(i+1, new SurveyDetailData(SurveyUtil.TYPE_OCCUPY, new JSONObject()));
                    }
                }else {
                    // A text or file row at the end of the list gets a spacer appended, so TITLE,
                    // TPWJ becomes TITLE, TPWJ, OCCUPY.
                    if (i == liSurveyData.size() - 1)
                        liSurveyData.add(new SurveyDetailData(SurveyUtil.TYPE_OCCUPY, new JSONObject()));
                }
            }

        }
    }

    /**
     * 1.处理条件隐藏view
     * 2.判断翻译该表单内容
     *
     * @param liSurveyData 翻译后的表单
     * @param surveyData 含有条件的表单
     */
    private void disposeShowCondition(ArrayList<SurveyDetailData> liSurveyData, ArrayList<SurveyDetailData> surveyData) {
        // b becomes true when any item's type changes in this pass, which triggers another full
        // pass at the end.
        boolean b = false;
        // Each conditional item is checked against the current types and values of all items, so
        // an item shown in one pass can satisfy another item's condition in the next.
        for (int i = 0; i < surveyData.size(); i++) {
            JSONObject jsonObject = surveyData.get(i).getJsonObject();
            String form_item_id = Utils_Json.getStrVal(jsonObject,"id");
            JSONArray show_condition_arr = Utils_Json.getJSONArrayVal(jsonObject, "show_condition");
            String value_type = Utils_Json.getStrVal(jsonObject,"value_type");

            ArrayList<Integer> relation_position_list = new ArrayList<>();
            // Only the relation of the last condition read remains after the loop below, and it
            // decides how the matches are combined.
            String relation = "";

            //循环对比JSONObject的show_condition
            for (int j = 0; j < show_condition_arr.length(); j ++) {
                JSONObject condition_Obj = null;
                try {
                    condition_Obj = show_condition_arr.getJSONObject(j);
                } catch (JSONException e) {
                }
                String compare_id = Utils_Json.getStrVal(condition_Obj,"form_item_id"); //id
                relation = Utils_Json.getStrVal(condition_Obj,"relation"); //关系
                String condition_value;
                try {
                    // One leading and one trailing double quote are stripped, so a value stored as
                    // A wrapped in extra quotes becomes A; any exception here leaves
                    // condition_value empty.
                    condition_value = Utils_Json.getStrVal(condition_Obj,"option_value").replaceAll("^\"|\"$", ""); //值
                }catch (Exception e) {
                    condition_value = "";
                }

                ArrayList<String> condition_value_arr = new ArrayList<>();//携带筛选条件集合(转化)
                try {
                    // A value such as ["1","2"] parses as a JSON array and becomes the list 1, 2;
                    // plain text such as A fails to parse and becomes the single-item list A.
                    JSONArray condition_val_arr = new JSONArray(condition_value);
                    for (int e = 0; e < condition_val_arr.length(); e++) {
                        condition_value_arr.add(condition_val_arr.getString(e));
                    }
                } catch (JSONException ex) {
                    condition_value_arr.add(condition_value);
                }

                ArrayList<String> liValueArr;//各表单携带的集合
                //对比
                for (int e = 0;  e < liSurveyData.size(); e++) {
                    JSONObject surveyObj = liSurveyData.get(e).getJsonObject();//各表单对象
                    if (compare_id.equals(Utils_Json.getStrVal(surveyObj,"id"))) {

                        liValueArr = conversionList(Utils_Json.getStrVal(surveyObj, "value"), Utils_Json.getStrVal(surveyObj, "value_type"));
                        int type = liSurveyData.get(e).getType();//当前type
                        // The item matches when its values contain all condition values: a
                        // checkbox holding 1, 2, 3 matches the condition 1, 2, but one holding
                        // only 1 does not.
                        if (liValueArr.containsAll(condition_value_arr)) {
                            // A matching item that is itself hidden (type -1) does not count, so a
                            // condition on a hidden item never holds.
                            if (type == -1) continue;
                            relation_position_list.add(e);
                        }

                    }

                }
            }

            // With OR, one visible match is enough to show the item; otherwise it is hidden.
            // Relations other than OR and AND leave the item's type unchanged.
            if (relation.equals("OR")){
                if (!relation_position_list.isEmpty()) {
                    if (showDataType(value_type,liSurveyData,form_item_id)) b = true;
                }else {
                    if (hideDataType(liSurveyData,form_item_id)) b = true;
                }
            }else if (relation.equals("AND")){
                // With AND, the number of matches must equal the number of conditions; with two
                // conditions and one match the item is hidden.
                if (relation_position_list.size() == show_condition_arr.length()) {
                    if (showDataType(value_type,liSurveyData,form_item_id)) b = true;
                }else {
                    if (hideDataType(liSurveyData,form_item_id)) b = true;
                }
            }

        }

        //如果是true，则表示有更变，需要再次循环递归,直到没有发生变更为止
        if (b == true) disposeShowCondition(liSurveyData, surveyData);
    }

    /**
     * Sets the first item with form_item_id whose type differs from the detail type of value_type
     * and returns true; returns false when every item with that id already has that type, which is
     * what lets the repeated passes stop.
     */
    private boolean showDataType(String value_type,List<SurveyDetailData> liSurveyData,String form_item_id) {
        int value_position = SurveyUtil.getDetailType(value_type);
        for (int i = 0; i < liSurveyData.size(); i++) {
            //通过id找到对应的表单
            String view_id = Utils_Json.getStrVal(liSurveyData.get(i).getJsonObject(),"id");
            if (form_item_id.equals(view_id)) {
                //对比view翻译后的值,如果和原value_type一致，则不处理
                if (liSurveyData.get(i).getType() == value_position) continue;
                //改变type值
                liSurveyData.get(i).setType(value_position);
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the first item with form_item_id that is not already TYPE_VIEW and returns true;
     * returns false when all such items are hidden already.
     */
    private boolean hideDataType(List<SurveyDetailData> liSurveyData,String form_item_id) {
        for (int i = 0; i < liSurveyData.size(); i++) {
            //通过id找到对应的表单
            String view_id = Utils_Json.getStrVal(liSurveyData.get(i).getJsonObject(),"id");
            if (form_item_id.equals(view_id)) {
                //如果已是隐藏状态，则不处理
                if (liSurveyData.get(i).getType() == SurveyUtil.TYPE_VIEW) continue;
                //改变type值
                liSurveyData.get(i).setType(SurveyUtil.TYPE_VIEW);
                return true;
            }
        }
        return false;
    }

    //转化为ArrayList
    private ArrayList<String> conversionList(String value, String value_type) {
        ArrayList<String> list = new ArrayList<>();
        if (!value.isEmpty() && !value.equals("null")) {
            if (value_type.equals("optionCheckbox")) {
                try {
                    JSONArray jsonArr = new JSONArray(value);
                    for (int j = 0; j < jsonArr.length(); j++) {
                        list.add(jsonArr.getString(j));
                    }
                } catch (JSONException e) {
                }
            }else {
                list.add(value);
            }
        }
        return list;
    }

    @Override
    public void initViewOperate() {
        // The adapter's item-click callback shows a DialogUtil dialog titled with the title it
        // passes, with a single 知道了 positive button.
        mAdapter.setOnItemClickListener((code, title) -> new DialogUtil(act).builder()
                .setGone()
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton("知道了", R.color.blue_3171F2,false,null).show());


    }


}
