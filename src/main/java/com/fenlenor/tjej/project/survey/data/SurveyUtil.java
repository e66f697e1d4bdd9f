/*
 * Maps a form item's value_type string to the view-type codes used by the survey form lists, and
 * hides the soft keyboard. getNewType serves editable forms: each known input kind gets its own
 * widget code, and any unknown kind becomes TYPE_VIEW, which the constants mark as forced hidden.
 * getDetailType serves read-only display: apart from titles, file kinds and blank_row, every kind
 * is shown as TYPE_TEXT.
 */
package com.fenlenor.tjej.project.survey.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 勘测/施工 - 一些工具类
 */
public class SurveyUtil {
    public final static int TYPE_TITLE = 0;       //表头
    public final static int TYPE_XLK = 1;         //下拉框
    public final static int TYPE_DX = 2;          //单选
    public final static int TYPE_RQSJ = 3;        //日期时间
    public final static int TYPE_TPWJ = 4;        //图片文件
    public final static int TYPE_DTDW = 5;        //地图定位
    public final static int TYPE_EDIT = 6;        //输入框
    public final static int TYPE_OCCUPY = 7;        //占位View，只供翻译View时使用
    public final static int TYPE_REVISE = 8;       //修正原因弹窗
    public final static int TYPE_TEXT = 9;   //文本展示

    public final static int TYPE_VIEW = -1;       //强制View.GONE

    /**
     * A switch on a String throws NullPointerException when value_type is null, so callers must
     * pass a non-null kind; for example "date_range" yields TYPE_RQSJ (3) and an unlisted kind
     * such as "checkbox" yields TYPE_VIEW (-1).
     */
    public static int getNewType(String value_type){
        switch (value_type){
            case "title":
                return TYPE_TITLE;
            case "radio":
                return TYPE_DX;
            case "option":
            case "optionCheckbox":
                return TYPE_XLK;
            case "map":
                return TYPE_DTDW;
            case "files":
            case "files_picture_video":
            case "files_picture":
                return TYPE_TPWJ;
            case "date_day":
            case "date_minute":
            case "date_range":
                return TYPE_RQSJ;
            case "number":
            case "text":
            case "int":
            case "positive_int":
            case "round_two":
            case "positive_number":
            case "phone":
            case "rmb":
            case "identity_card":
                return TYPE_EDIT;
            case "blank_row":
                return TYPE_OCCUPY;
            default:
                return TYPE_VIEW;
        }
    }

    public static int getDetailType(String value_type) {
        switch (value_type) {
            case "title":
                return TYPE_TITLE;
            case "files":
            case "files_picture_video":
            case "files_picture":
                return TYPE_TPWJ;
            case "blank_row":
                return TYPE_OCCUPY;
            default:
                return TYPE_TEXT;
        }

    }

    /**
     * The keyboard is hidden for the window that view belongs to; the HIDE_NOT_ALWAYS flag leaves
     * a keyboard that was shown with SHOW_FORCED open.
     */
    public static void hideSoftInput(View view, Activity act) {
        InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
