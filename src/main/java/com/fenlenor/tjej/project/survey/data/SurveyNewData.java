package com.fenlenor.tjej.project.survey.data;

import com.fenlenor.tjej.imagepicker.FileBean;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 勘测/施工 - 勘测表单填写项Bean类
 * One form row: type is the view type (SurveyUtil, -1 hidden, 8 修改原因), id the form_item_id,
 * content the entered value, info the map JSON of a location row, mFile_arr the files of a file row.
 */
public class SurveyNewData {

    int type;
    String id;
    String content;
    JSONObject jsonObject;
    ArrayList<FileBean> mFile_arr;
    String info;

    public SurveyNewData(int type, String id, String content, JSONObject jsonObject, ArrayList<FileBean> mFile_arr, String info) {
        this.type = type;
        this.id = id;
        this.content = content;
        this.jsonObject = jsonObject;
        this.mFile_arr = mFile_arr;
        this.info = info;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public ArrayList<FileBean> getmFile_arr() {
        return mFile_arr;
    }

    public void setmFile_arr(ArrayList<FileBean> mFile_arr) {
        this.mFile_arr = mFile_arr;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
