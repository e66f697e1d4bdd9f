/*
 * Screen for creating or editing one project record: a start and end time, a participant list, a
 * title of at most 100 characters, and HTML content shown in a WebView. The launching intent's
 * "type" extra picks the mode; "edit" fills the fields, participants and record id from extras and
 * shows a delete action. Participants and content come back from two routed screens through
 * onActivityResult, told apart by the request codes DISCLOSE_PERSON and DISCLOSE_EDIT. Submit
 * validates the inputs in a fixed order, then sends a create or an update request built from the
 * same parameter map. Create, update and delete all finish the screen with result code
 * DISCLOSE_NEW on success.
 */
package com.fenlenor.tjej.project.disclose;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.qestion.bean.SelectPerson;
import com.fenlenor.tjej.utils.CustomDatePicker;
import com.fenlenor.tjej.utils.CustomDatePicker_two;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.Util;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class DiscloseNewActivity extends BaseActivity implements BaseInterface {
    private RelativeLayout rela_disclose_new_back;
    private LinearLayout lin_disclose_new_start, lin_disclose_new_end, lin_disclose_new_person, lin_disclose_new_title, lin_disclose_new;
    private TextView tx_disclose_new_start, tx_disclose_new_end, tx_disclose_new_content, tx_disclose_new_person, tx_disclose_new_title;
    private TextView tx_checknew_delete;
    private TagFlowLayout tag_disclose_new_person;
    private EditText edi_disclose_new_title;
    private LayoutInflater mInflater;
    private CustomDatePicker_two mCustomDatePicker;
    /**
     * Request code for the participant picker; onActivityResult merges its "user" list into
     * personlist.
     */
    private final int DISCLOSE_PERSON = 10014;
    /**
     * Result code set after a successful create, update or delete, just before the screen
     * finishes.
     */
    private final int DISCLOSE_NEW = 10031;
    /**
     * Request code for the content editor; its result replaces both content and hc.
     */
    private final int DISCLOSE_EDIT = 10033;

    private Button but_disclose_new;
    private WebView web_disclose_new;
    private WebSettings settings;
    /**
     * Screen heading from the "head" extra, written into tx_disclose_new_title at the end of
     * initData.
     */
    private String head;
    /**
     * HTML shown in the WebView. In new mode it stays empty until the editor returns, and submit
     * refuses an empty value.
     */
    private String content = "";
    private String project_id;
    /**
     * Mode from the "type" extra, "new" or "edit"; with any other value, submit passes validation
     * and then sends nothing.
     */
    private String type;

    /**
     * Record id, set only in edit mode and used by the update and delete requests.
     */
    private String id;
    private String title;
    private String start;
    private String end;
    /**
     * Last list received from the participant picker, before it is merged into personlist.
     */
    private List<SelectPerson> copylist = new ArrayList<>();
    /**
     * Participants shown as tags and sent as user_ids; the tag remove icons delete from this list
     * in place.
     */
    private List<SelectPerson> personlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_disclose_new);
        // initView must run first because initData writes into the views it looks up, and
        // initViewOperate attaches handlers to those same views.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_disclose_new_back = findViewById(R.id.rela_disclose_new_back);
        lin_disclose_new_start = findViewById(R.id.lin_disclose_new_start);
        tx_disclose_new_title = findViewById(R.id.tx_disclose_new_title);
        tx_disclose_new_start = findViewById(R.id.tx_disclose_new_start);
        lin_disclose_new_end = findViewById(R.id.lin_disclose_new_end);
        tx_disclose_new_end = findViewById(R.id.tx_disclose_new_end);
        lin_disclose_new_person = findViewById(R.id.lin_disclose_new_person);
        tx_disclose_new_person = findViewById(R.id.tx_disclose_new_person);
        tag_disclose_new_person = findViewById(R.id.tag_disclose_new_person);
        lin_disclose_new_title = findViewById(R.id.lin_disclose_new_title);
        edi_disclose_new_title = findViewById(R.id.edi_disclose_new_title);
        tx_disclose_new_content = findViewById(R.id.tx_disclose_new_content);
        tx_checknew_delete = findViewById(R.id.tx_checknew_delete);
        web_disclose_new = findViewById(R.id.web_disclose_new);
        lin_disclose_new = findViewById(R.id.lin_disclose_new);
        but_disclose_new = findViewById(R.id.but_disclose_new);

        // The WebView only displays content passed in with loadData. A wide viewport with overview
        // mode fits the page to the screen width, and a text zoom of 260 percent enlarges its
        // text.
        settings = web_disclose_new.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高网页渲染的优先级
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(260);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //设置缓存模式
        settings.setSupportZoom(true);   //支持缩放
        settings.setBuiltInZoomControls(false); //设置是否出现缩放工具
        settings.setBlockNetworkImage(false);//允许加载网络图片
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);  //开启混合模式加载
    }

    @Override
    public void initData() {
        mInflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");

        head = intent.getStringExtra("head");
        type = intent.getStringExtra("type");

        // "new" hides the delete action because no record id exists yet to delete.
        if (type.equals("new")) {
            tx_checknew_delete.setVisibility(View.GONE);
        } else if (type.equals("edit")) {
            // Edit mode fills every field from the extras. content is the passed HTML; hc holds it
            // in the editor's form, a JSON string with its quotes.
            id = intent.getStringExtra("id");
            title = intent.getStringExtra("title");
            content = intent.getStringExtra("content");
            hc = JSONObject.quote(content);
            web_disclose_new.loadData(content, "text/html", "UTF-8");
            start = intent.getStringExtra("start");
            end = intent.getStringExtra("end");

            tx_checknew_delete.setVisibility(View.VISIBLE);
            tx_disclose_new_start.setText(start);
            tx_disclose_new_end.setText(end);
            edi_disclose_new_title.setText(title);
            // The "user" extra replaces the empty list, so later merges and tag removals act on
            // this list.
            personlist = (List<SelectPerson>) intent.getSerializableExtra("user");
            // Each tag shows a participant name with a remove icon; the placeholder text
            // tx_disclose_new_person is visible only while the list is empty.
            tag_disclose_new_person.setAdapter(new TagAdapter<SelectPerson>(personlist) {
                @Override
                public View getView(FlowLayout parent, final int position, SelectPerson option) {
                    LinearLayout mTv = (LinearLayout) mInflater.inflate(R.layout.owner_so_act_tv_quality,
                            tag_disclose_new_person, false);
                    TextView xm = (TextView) mTv.findViewById(R.id.owner_so_act_tv_quality_tv);
                    ImageView image = (ImageView) mTv.findViewById(R.id.owner_so_act_tv_quality_image);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured when the tag view is built; notifyDataChanged
                            // has the layout rebuild its tags from the shortened list, so the
                            // remaining tags get their new positions.
                            personlist.remove(position);
                            notifyDataChanged();
                            if (personlist.size() == 0) {
                                tx_disclose_new_person.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    if (personlist.size() == 0) {
                        tx_disclose_new_person.setVisibility(View.VISIBLE);
                    } else {
                        tx_disclose_new_person.setVisibility(View.GONE);
                        xm.setText(option.getName());

                    }
                    return mTv;
                }
            });
        }
        tx_disclose_new_title.setText(head);
    }

    @Override
    public void initViewOperate() {
        rela_disclose_new_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving asks first. Only the confirm button finishes the screen; the cancel
                // button is given no listener.
                new DialogUtil(act)
                        .builder().setGone()
                        .setTitle("返回后将不会保存当前操作，是否继续？")
                        .setCancelable(false)
                        .setNegativeButton("确定", R.color.blue_3171F2, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).setPositiveButton("取消", R.color.blue_3171F2, false, null)
                        .show();
            }
        });

        lin_disclose_new_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                @SuppressLint("SimpleDateFormat")
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                // The picker opens on the current text, or on the present moment in the same
                // yyyy-MM-dd HH:mm pattern when the field is empty.
                String date = tx_disclose_new_start.getText().toString().trim();
                if (date.equals("")) {
                    date = sdf.format(new Date());
                }

                // The picker is bounded by the two literal times below, and the chosen time goes
                // straight into the text view, which is the value submit reads and sends.
                mCustomDatePicker = new CustomDatePicker_two(DiscloseNewActivity.this.act, new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        tx_disclose_new_start.setText(time);
                    }
                }, "1900-01-01 00:00", "2100-01-01 00:00");
                mCustomDatePicker.showSpecificTime(true); //显示时和分
                mCustomDatePicker.setIsLoop(false);
                mCustomDatePicker.show(date);
            }
        });

        // Same as the start picker, but reads and writes the end time.
        lin_disclose_new_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                @SuppressLint("SimpleDateFormat")
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                String date = tx_disclose_new_end.getText().toString().trim();
                if (date.equals("")) {
                    date = sdf.format(new Date());
                }
                mCustomDatePicker = new CustomDatePicker_two(DiscloseNewActivity.this.act, new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        tx_disclose_new_end.setText(time);
                    }
                }, "1900-01-01 00:00", "2100-01-01 00:00");
                mCustomDatePicker.showSpecificTime(true); //显示时和分
                mCustomDatePicker.setIsLoop(false);
                mCustomDatePicker.show(date);
            }
        });

        lin_disclose_new_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the participant picker for this project; the selection arrives in
                // onActivityResult under DISCLOSE_PERSON.
                ARouter.getInstance().build("/saas/form/selection")
                        .withString("project_id", project_id)
                        .withString("selectype", "1")
                        .withString("looktype", "select")
                        .withString("title", "选择参与人")
                        .navigation(DiscloseNewActivity.this, DISCLOSE_PERSON, null);
            }
        });

        edi_disclose_new_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Longer text is cut to its first 100 characters, with the cursor moved to the
                // end. For example, pasting 120 characters keeps characters 0 to 99. The setText
                // call fires this listener again, but at exactly 100 the check fails, so the
                // recursion stops.
                if (s.length() > 100) {
                    edi_disclose_new_title.setText(s.toString().substring(0, 100));
                    edi_disclose_new_title.setSelection(100);
                    Toast.makeText(act, "输入字数已达上限", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        but_disclose_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order. The first failure shows its message and stops; a
                // request goes out only when all of them pass.
                if (tx_disclose_new_start.getText().toString().equals("")) {
                    ToastUtils.show("请选择开始时间");
                } else if (tx_disclose_new_end.getText().toString().equals("")) {
                    ToastUtils.show("请选择结束时间");
                } else if (personlist.size() == 0) {
                    ToastUtils.show("请选择参与人");
                } else if (edi_disclose_new_title.getText().toString().equals("")) {
                    ToastUtils.show("请输入标题");
                } else if (content.equals("")) {
                    ToastUtils.show("请编辑内容");
                } else if (Util.getTimeCompareSizes(tx_disclose_new_start.getText().toString(), tx_disclose_new_end.getText().toString()) != 3) {
                    ToastUtils.show("结束时间不能小于开始时间");
                } else {
                    // The same validated input goes to the create request in new mode and to the
                    // update request in edit mode.
                    if (type.equals("new")) {
                        onSubmit();
                    } else if (type.equals("edit")) {
                        onEdit();
                    }
                }
            }
        });

        tx_checknew_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting asks for confirmation first. Only the confirm button calls onDelete;
                // the cancel button is given no listener.
                new DialogUtil(act)
                        .builder().setGone()
                        .setTitle("是否删除当前交底记录？")
                        .setCancelable(false)
                        .setNegativeButton("确定删除", R.color.blue_3171F2, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onDelete();
                            }
                        }).setPositiveButton("取消", R.color.blue_3171F2, false, null)
                        .show();
            }
        });

        tx_disclose_new_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives hc, not content. Any raw line break in hc travels as the
                // three characters //n, while backslash-n escapes written by JSONObject.quote are
                // ordinary text and pass unchanged.
                ARouter.getInstance().build("/saas/project/disclose/new/edit")
                        .withString("content", hc.replaceAll("\n", "//n"))
                        .navigation(DiscloseNewActivity.this, DISCLOSE_EDIT, null);
            }
        });
    }

    /**
     * Content in the editor's quoted form. It is empty until edit-mode extras or an editor result
     * sets it.
     */
    private String hc = "";

    /**
     * Builds the same map as onSubmit plus the record id, and sends it as an update.
     */
    private void onEdit() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("project_id", project_id);
        map.put("title", edi_disclose_new_title.getText().toString());
        map.put("start", tx_disclose_new_start.getText().toString());
        map.put("end", tx_disclose_new_end.getText().toString());
        // Drops hc's first and last characters, the enclosing quotes, before conversion. For
        // example, a hc of "abc" with its quotes becomes abc.
        map.put("content", Util.unicodeToUtf8(hc.substring(1, hc.length() - 1)));
        // user_ids joins the ids with commas; ids 5, 8 and 12 give 5,8,12. The first id starts a
        // fresh builder, so no leading comma appears. With no participants the key is left out,
        // but validation already blocks that case.
        if (personlist.size() > 0) {
            StringBuilder idlist = new StringBuilder();
            for (int i = 0; i < personlist.size(); i++) {
                if (i == 0) {
                    idlist = new StringBuilder(personlist.get(i).getUser_id() + "");
                } else {
                    idlist.append(",").append(personlist.get(i).getUser_id());
                }
            }
            map.put("user_ids", idlist.toString());
        }
        ApiManager.getInstance().create(ApiService.class).post_Disclose_Update(map).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String o) {
                // On success the caller gets DISCLOSE_NEW and this screen closes.
                setResult(DISCLOSE_NEW);
                finish();
            }

            // The error callback does nothing here, so on failure the screen stays open with its
            // input intact.
            @Override
            public void onError(int errorCode, String errorMessage, String tag) {

            }
        });
    }

    /**
     * Create request: the same map as onEdit without an id, sent to the create endpoint, with the
     * same success and error handling.
     */
    private void onSubmit() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("title", edi_disclose_new_title.getText().toString());
        map.put("start", tx_disclose_new_start.getText().toString());
        map.put("end", tx_disclose_new_end.getText().toString());
        map.put("content", Util.unicodeToUtf8(hc.substring(1, hc.length() - 1)));
        if (personlist.size() > 0) {
            StringBuilder idlist = new StringBuilder();
            for (int i = 0; i < personlist.size(); i++) {
                if (i == 0) {
                    idlist = new StringBuilder(personlist.get(i).getUser_id() + "");
                } else {
                    idlist.append(",").append(personlist.get(i).getUser_id());
                }
            }
            map.put("user_ids", idlist.toString());
        }
        ApiManager.getInstance().create(ApiService.class).post_Disclose_Creat(map).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String o) {
                setResult(DISCLOSE_NEW);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage, String tag) {

            }
        });
    }

    /**
     * Deletes by id, which only edit mode sets. On success it shows a toast, sets DISCLOSE_NEW and
     * finishes; failure leaves the screen open.
     */
    private void onDelete() {
        ApiManager.getInstance().create(ApiService.class).post_Disclose_Delete(id).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String o) {
                ToastUtils.show("交底记录删除成功");
                setResult(DISCLOSE_NEW);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage, String tag) {

            }
        });
    }

    /**
     * Set to true once the editor returns content.
     */
    boolean change = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker or editor closed without returning data gives null here, and the participants
        // and content stay as they were.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case DISCLOSE_PERSON:
                // copylist keeps the picked list for the merge loop below.
                copylist = (List<SelectPerson>) data.getSerializableExtra("user");
                // An empty list is replaced outright by the picked list.
                if (personlist.size() == 0) {
                    personlist = (List<SelectPerson>) data.getSerializableExtra("user");
                } else {
                    for (int i = 0; i < copylist.size(); i++) {
                        boolean have = false;

                        for (int j = 0; j < personlist.size(); j++) {
                            // Participants are matched by user id. A picked user already present
                            // is skipped, so picking 8 and 9 onto 5 and 8 yields 5, 8, 9 in that
                            // order.
                            if (copylist.get(i).getUser_id() == personlist.get(j).getUser_id()) {
                                have = true;
                            }
                        }

                        if (!have) {
                            personlist.add(copylist.get(i));
                        }
                    }
                }
                // The adapter is rebuilt on the merged list, with the same tag layout, remove icon
                // and placeholder handling as the one built in initData.
                tag_disclose_new_person.setAdapter(new TagAdapter<SelectPerson>(personlist) {
                    @Override
                    public View getView(FlowLayout parent, final int position, SelectPerson option) {
                        LinearLayout mTv = (LinearLayout) mInflater.inflate(R.layout.owner_so_act_tv_quality,
                                tag_disclose_new_person, false);
                        TextView xm = (TextView) mTv.findViewById(R.id.owner_so_act_tv_quality_tv);
                        ImageView image = (ImageView) mTv.findViewById(R.id.owner_so_act_tv_quality_image);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                personlist.remove(position);
                                notifyDataChanged();
                                if (personlist.size() == 0) {
                                    tx_disclose_new_person.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if (personlist.size() == 0) {
                            tx_disclose_new_person.setVisibility(View.VISIBLE);
                        } else {
                            tx_disclose_new_person.setVisibility(View.GONE);
                        }
                        xm.setText(option.getName());
                        return mTv;
                    }
                });
                break;
            case DISCLOSE_EDIT:
                // The editor returns content in quoted form, so hc takes it as is. The displayed
                // copy drops its first and last characters before conversion and loading.
                content = data.getStringExtra("content");

                // Marks that content now comes from the editor rather than from the launching
                // extras.
                change = true;
                hc = content;
                // A null or empty result skips the stripping but is still passed on to conversion
                // and the WebView.
                if (content != null && !content.equals("")) {
                    content = content.substring(1, content.length() - 1);
                }
                web_disclose_new.loadData(Util.unicodeToUtf8(content), "text/html", "UTF-8");
                break;
        }
    }


}
