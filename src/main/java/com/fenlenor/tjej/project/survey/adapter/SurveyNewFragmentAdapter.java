/*
 * Turns a list of survey form items into RecyclerView rows and writes what the user enters back
 * into those same items. upDataList supplies the list. getItemViewType reads each item's type
 * code, and onCreateViewHolder picks the holder and layout for that code. onBindViewHolder reads
 * the item's JSON settings (label, required flag, hint, placeholder, value_type, allowed values)
 * and fills the row. Typed text is stored straight into the item by TextWatchers, while choice
 * lists, dates, map, file selection and hints go to the OnItemClickListener with the row position,
 * and the caller applies the result.
 */
package com.fenlenor.tjej.project.survey.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.adapter.EditorImageFileGridAdapter;
import com.fenlenor.tjej.project.base.DragGridView;
import com.fenlenor.tjej.project.dialog.SingleChoiceDialog;
import com.fenlenor.tjej.project.survey.data.SurveyMapData;
import com.fenlenor.tjej.project.survey.data.SurveyNewData;
import com.fenlenor.tjej.project.survey.data.SurveyNewDx;
import com.fenlenor.tjej.project.survey.popupwindow.MultipleChoicesData;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyNewFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Context used to inflate tag views and to resolve label colours during binding.
     */
    private Activity act;
    /**
     * Kept by reference, so the setContent and setInfo calls made while binding change the
     * caller's own item objects; null until the first upDataList call.
     */
    private List<SurveyNewData> items;

    public SurveyNewFragmentAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Replaces the whole list and redraws every row; a null argument becomes an empty list, so
     * later item lookups never meet a null list.
     */
    public void upDataList(List<SurveyNewData> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            return new NoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_no, parent, false));
        }
        if (viewType == 0) {
            return new TITLEViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_title, parent, false));
        }
        if (viewType == 1) {
            return new XLKViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_xlk, parent, false));
        }
        if (viewType == 2) {
            return new DXViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_dx, parent, false));
        }
        if (viewType == 3) {
            return new RQSJViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_rqsj, parent, false));
        }
        if (viewType == 4) {
            return new TPWJViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_tpwj, parent, false));
        }
        if (viewType == 5) {
            return new DTDWViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_dtdw, parent, false));
        }
        if (viewType == 6) {
            return new EDITViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_edit, parent, false));
        }
        if (viewType == 8) {
            return new REVISEViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_edit, parent, false));
        }
        if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_survey_new_fragment_null, parent, false);
            return new OccupyViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SurveyNewData data = items.get(position);
        JSONObject jsonObject = data.getJsonObject();
        String name = Utils_Json.getStrVal(jsonObject, "name");
        String required = Utils_Json.getStrVal(jsonObject, "required");
        String hint = Utils_Json.getStrVal(jsonObject, "hint");
        String placeholder = Utils_Json.getStrVal(jsonObject, "placeholder");
        String value_type = Utils_Json.getStrVal(jsonObject, "value_type");
        String filter_value = Utils_Json.getStrVal(jsonObject, "filter_value");
        String is_blue = Utils_Json.getStrVal(jsonObject, "is_blue");

        // Title rows show only the raw name, with no colon or line wrapping.
        if (holder instanceof TITLEViewHolder) {
            TITLEViewHolder holder1 = (TITLEViewHolder) holder;
            holder1.mTvTitle.setText(name);
        } else if (holder instanceof XLKViewHolder) {
            XLKViewHolder holder1 = (XLKViewHolder) holder;
            // The top divider shows only on the first row of the list.
            holder1.mView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps the required marker's width, so labels line up
            // whether or not the field is required.
            holder1.mTvX.setVisibility(required.equals("1") ? View.VISIBLE : View.INVISIBLE);
            holder1.mTvName.setText(disposeText(name));
            holder1.mTvName.setTextColor(act.getResources().getColor(is_blue.equals("1") ? R.color.c92B9FB : R.color.c222222));
            // The hint icon is shown only when the item's hint text is non-empty; tapping it
            // passes that text to onHintClick.
            holder1.mImageHint.setVisibility(hint.isEmpty() ? View.GONE : View.VISIBLE);
            holder1.mTvContent.setHint(placeholder);
            String content = "";
            // Multi-select values are stored as a JSON array string and shown joined with commas,
            // so ["A","B"] displays as "A,B". If parsing fails, the text built so far is kept,
            // which may be empty.
            if (value_type.equals("optionCheckbox")) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(data.getContent());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (content.isEmpty()) {
                            content = jsonArray.getString(i);
                        } else {
                            content = content + "," + jsonArray.getString(i);
                        }
                    }
                } catch (JSONException e) {
                }
            } else {
                content = data.getContent();
            }
            holder1.mTvContent.setText(content);
            // What the row click does depends on value_type; for any value other than
            // optionCheckbox or option it does nothing.
            holder1.mLinear.setOnClickListener(v -> {
                if (value_type.equals("optionCheckbox")) {
                    //多选列表框
                    ArrayList<MultipleChoicesData> choicesData = new ArrayList<>();
                    JSONArray jsonArray = null;
                    try {
                        // The allowed choices come from filter_value and are all built unselected;
                        // the item's stored array string goes along unchanged, so the listener can
                        // match it against the choices.
                        jsonArray = new JSONArray(filter_value);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String content_ = jsonArray.getString(i);
                            choicesData.add(new MultipleChoicesData(content_, false));
                        }
                    } catch (JSONException e) {
                    }
                    mListener.onMultipleItemClick(position, name, choicesData, data.getContent());
                } else if (value_type.equals("option")) {
                    //下拉框
                    String content_ = holder1.mTvContent.getText().toString().trim();
                    ArrayList<SingleChoiceDialog.SingleChoiceBean> arrayList = new ArrayList<>();
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(filter_value);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String content___ = jsonArray.getString(i);
                            // Each choice uses the same text as both arguments of
                            // SingleChoiceBean.
                            arrayList.add(new SingleChoiceDialog.SingleChoiceBean(content___, content___));
                        }
                    } catch (JSONException e) {
                    }
                    mListener.onXLKItemClick(position, name, arrayList, content_);
                }

            });
            holder1.mImageHint.setOnClickListener(v -> mListener.onHintClick(position, hint));
        } else if (holder instanceof DXViewHolder) {
            DXViewHolder holder1 = (DXViewHolder) holder;
            holder1.mView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder1.mTvX.setVisibility(required.equals("1") ? View.VISIBLE : View.INVISIBLE);
            holder1.mTvName.setText(disposeText(name));
            holder1.mTvName.setTextColor(act.getResources().getColor(is_blue.equals("1") ? R.color.c92B9FB : R.color.c222222));
            holder1.mImageHint.setVisibility(hint.isEmpty() ? View.GONE : View.VISIBLE);
            // One tag per entry of filter_value; a tag is checked when its text equals the stored
            // content exactly. With choices ["Yes","No"] and content "No", only the second tag is
            // checked.
            ArrayList<SurveyNewDx> dxs = new ArrayList<>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(filter_value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String content = jsonArray.getString(i);
                    dxs.add(new SurveyNewDx(data.getContent().equals(content), content));
                }
            } catch (JSONException e) {
            }
            holder1.tagFlowLayout.setAdapter(new TagAdapter<SurveyNewDx>(dxs) {

                @Override
                public View getView(FlowLayout parent, int index, SurveyNewDx SurveyNewDx) {
                    LinearLayout LinearLayout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.adapter_survey_new_fragment_dx_tag, holder1.tagFlowLayout, false);
                    LinearLayout LinearLayout1 = LinearLayout.findViewById(R.id.adapter_survey_new_fragment_dx_tag_linear);
                    TextView textView = LinearLayout.findViewById(R.id.adapter_survey_new_fragment_dx_tag_tv);
                    ImageView imageView = LinearLayout.findViewById(R.id.adapter_survey_new_fragment_dx_tag_image);// 勾选状态
                    imageView.setImageResource(SurveyNewDx.isSelected() ? R.mipmap.select_on_one : R.mipmap.select_off);
                    // Selection is exclusive: every tag is cleared, the tapped one is set, and
                    // notifyDataChanged redraws the flow layout. The item's content is not set
                    // here; onDXItemClick receives the chosen text to store.
                    LinearLayout1.setOnClickListener(v -> {
                        for (int i = 0; i < dxs.size(); i++) {
                            dxs.get(i).setSelected(false);
                        }
                        dxs.get(index).setSelected(true);
                        notifyDataChanged();
                        mListener.onDXItemClick(position, name, dxs.get(index).getContent());
                    });
                    textView.setText(SurveyNewDx.getContent());
                    return LinearLayout;
                }
            });
            holder1.mImageHint.setOnClickListener(v -> mListener.onHintClick(position, hint));
        } else if (holder instanceof RQSJViewHolder) {
            RQSJViewHolder holder1 = (RQSJViewHolder) holder;
            holder1.mView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder1.mTvX.setVisibility(required.equals("1") ? View.VISIBLE : View.INVISIBLE);
            holder1.mTvName.setText(disposeText(name));
            holder1.mTvName.setTextColor(act.getResources().getColor(is_blue.equals("1") ? R.color.c92B9FB : R.color.c222222));
            holder1.mImageHint.setVisibility(hint.isEmpty() ? View.GONE : View.VISIBLE);
            holder1.mTvContent.setHint(placeholder);
            String content = data.getContent();
            holder1.mTvContent.setText(content);

            // date_range values go to onSJDItemClick; date_day and date_minute go to
            // onRQSJItemClick with value_type passed on. Any other value_type ignores the tap.
            holder1.mLinear.setOnClickListener(v -> {
                String content_ = holder1.mTvContent.getText().toString().trim();
                if (value_type.equals("date_range")) {
                    mListener.onSJDItemClick(position, name, content_);

                } else if (value_type.equals("date_day") || value_type.equals("date_minute")) {
                    mListener.onRQSJItemClick(position, name, content_, value_type);

                }
            });
            holder1.mImageHint.setOnClickListener(v -> mListener.onHintClick(position, hint));
        } else if (holder instanceof TPWJViewHolder) {
            TPWJViewHolder holder1 = (TPWJViewHolder) holder;
            holder1.mView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder1.mTvX.setVisibility(required.equals("1") ? View.VISIBLE : View.INVISIBLE);
            holder1.mTvName.setText(disposeText(name));
            holder1.mTvName.setTextColor(act.getResources().getColor(is_blue.equals("1") ? R.color.c92B9FB : R.color.c222222));
            holder1.mImageHint.setVisibility(hint.isEmpty() ? View.GONE : View.VISIBLE);
            // Reordering below changes this list in place, and the same list goes to the grid
            // adapter and to onItemSelectFile.
            ArrayList<FileBean> fileBeans = items.get(position).getmFile_arr();
            String length_limit = Utils_Json.getStrVal(jsonObject, "length_limit");
            // A new grid adapter is built on every bind, so the grid always reflects this item's
            // file list.
            EditorImageFileGridAdapter adapter = new EditorImageFileGridAdapter(act, true);
            adapter.upDataList(fileBeans);
            holder1.dragGridView.setAdapter(adapter);
            adapter.setOnItemClickListener(content -> {
                // This one label from the grid skips file picking and calls onAddReasonClick for
                // the row instead.
                if (content.equals("删除")) {
                    mListener.onAddReasonClick(position);
                    return;
                }
                String file = "";
                // Picks the media word used in the limit toast and passed to the picker; value
                // types other than these three leave it empty.
                switch (value_type) {
                    case "files":
                        file = "图频文件";
                        break;
                    case "files_picture_video":
                        file = "图频";
                        break;
                    case "files_picture":
                        file = "图片";
                        break;
                }
                // The picker may add at most 9 files when length_limit converts to 0. Otherwise it
                // may add only the remaining room: a limit of 5 with 3 files gives 2. A full list
                // shows a toast and opens nothing.
                int num = 9;
                if (Util.convertInt(length_limit) != 0) {
                    if (Util.convertInt(length_limit) <= fileBeans.size()) {
                        ToastUtils.show("最多选择" + length_limit + "个" + file);
                        return;
                    }
                    num = Util.convertInt(length_limit) - fileBeans.size();
                }
                mListener.onItemSelectFile(position, name, fileBeans, file, num);
            });
            holder1.dragGridView.setOnChangeListener((oldPosition, newPosition) -> {
                // A move to or from the slot just past the last file is ignored, so only real
                // files take part.
                if (newPosition == fileBeans.size() || oldPosition == fileBeans.size()) {
                    return;
                }
                FileBean photoBean = fileBeans.get(oldPosition);
                // Adjacent swaps carry the dragged file to its new index and shift the files
                // between by one. [A,B,C] moving 0 to 2 goes to [B,A,C], then [B,C,A]. The set
                // call then writes A at index 2, where it already is.
                if (oldPosition < newPosition) {
                    for (int i = oldPosition; i < newPosition; i++) {
                        Collections.swap(fileBeans, i, i + 1);
                    }
                } else if (oldPosition > newPosition) {
                    for (int i = oldPosition; i > newPosition; i--) {
                        Collections.swap(fileBeans, i, i - 1);
                    }
                }
                fileBeans.set(newPosition, photoBean);
                adapter.upDataList(fileBeans);
            });
            holder1.mImageHint.setOnClickListener(v -> mListener.onHintClick(position, hint));
        } else if (holder instanceof DTDWViewHolder) {
            DTDWViewHolder holder1 = (DTDWViewHolder) holder;
            // A recycled holder still carries the watcher from its last item. It is removed before
            // setText so that setting this item's text does not write into the previous position's
            // item.
            if (holder1.mEditText.getTag() != null && holder1.mEditText.getTag() instanceof TextWatcher) {
                holder1.mEditText.removeTextChangedListener((TextWatcher) holder1.mEditText.getTag());
            }
            holder1.mView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder1.mTvX.setVisibility(required.equals("1") ? View.VISIBLE : View.INVISIBLE);
            holder1.mTvName.setText(disposeText(name));
            holder1.mTvName.setTextColor(act.getResources().getColor(is_blue.equals("1") ? R.color.c92B9FB : R.color.c222222));
            holder1.mImageHint.setVisibility(hint.isEmpty() ? View.GONE : View.VISIBLE);
            holder1.mEditText.setHint(placeholder);
            // The item's info holds JSON with value, city, latitude and longitude. If it does not
            // parse, jsonObject1 stays null before the reads below.
            JSONObject jsonObject1 = null;
            try {
                jsonObject1 = new JSONObject(data.getInfo());
            } catch (JSONException e) {
            }
            String value = Utils_Json.getStrVal(jsonObject1, "value");
            String city = Utils_Json.getStrVal(jsonObject1, "city");
            String latitude = Utils_Json.getStrVal(jsonObject1, "latitude");
            String longitude = Utils_Json.getStrVal(jsonObject1, "longitude");

            // Set before the watcher is attached, so filling in the saved value does not rebuild
            // info or call the listener.
            holder1.mEditText.setText(value);
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each edit rebuilds info from the edited text and the city and coordinates
                    // read at bind time, then notifies the listener. Coordinates change only
                    // through the map flow and a later rebind.
                    String mapData = new Gson().toJson(new SurveyMapData(city, latitude, longitude, editable.toString()));
                    items.get(position).setInfo(mapData);
                    mListener.onAddReasonClick(position);
                }
            };
            holder1.mEditText.addTextChangedListener(watcher);
            // Stored as the tag so the next bind of this holder can find and remove it.
            holder1.mEditText.setTag(watcher);
            holder1.mImageMap.setOnClickListener(v -> {
                String content_ = holder1.mEditText.getText().toString().trim();
                // The map click passes both the visible text and the full stored info, so the
                // listener has the saved coordinates.
                mListener.onMapItemClick(position, name, content_, data.getInfo());
            });
            holder1.mImageHint.setOnClickListener(v -> mListener.onHintClick(position, hint));
        } else if (holder instanceof EDITViewHolder) {
            EDITViewHolder holder1 = (EDITViewHolder) holder;
            if (holder1.mEditText.getTag() != null && holder1.mEditText.getTag() instanceof TextWatcher) {
                holder1.mEditText.removeTextChangedListener((TextWatcher) holder1.mEditText.getTag());
            }
            holder1.mView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder1.mTvX.setVisibility(required.equals("1") ? View.VISIBLE : View.INVISIBLE);
            // For rmb fields the label gets a currency sign.
            String title = value_type.equals("rmb") ? name + "¥" : name;
            holder1.mTvName.setText(disposeText(title));
            holder1.mTvName.setTextColor(act.getResources().getColor(is_blue.equals("1") ? R.color.c92B9FB : R.color.c222222));
            holder1.mImageHint.setVisibility(hint.isEmpty() ? View.GONE : View.VISIBLE);
            holder1.mEditText.setHint(placeholder);
            // Shown here because holders of the revision type, which share this layout, hide it.
            holder1.mView1.setVisibility(View.VISIBLE);
            // Filled before the watcher is added, so loading the saved value does not re-save or
            // trim it.
            holder1.mEditText.setText(items.get(position).getContent());

            int finalMaxLength = 0;
            // Filters and input type go back to what the layout gave this holder. A holder last
            // bound as phone or identity_card would otherwise keep that keyboard or filter for a
            // plain text item.
            holder1.mEditText.setFilters(holder1.mDefaultFilters);
            holder1.mEditText.setInputType(holder1.mDefaultInputType);
            // Only the value types listed set a length cap or keyboard. Text uses length_limit,
            // phone 11, identity_card 18. Every other type keeps the defaults with no cap, and a
            // cap of 0 means no trimming.
            switch (value_type) {
                case "text":
                    finalMaxLength = Util.convertInt(Utils_Json.getStrVal(jsonObject, "length_limit"));
                    break;
                case "number":
                case "round_two":
                    holder1.mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    break;
                case "phone":
                    finalMaxLength = 11;
                    holder1.mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case "identity_card":
                    finalMaxLength = 18;
                    // The character filter replaces the default filters instead of being added to
                    // them; the 18-character cap is applied in the watcher.
                    holder1.mEditText.setFilters(new InputFilter[]{filter});
                    break;
                case "int":
                case "positive_int":
                    holder1.mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case "positive_number":
                    holder1.mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
            }
            int finalMaxLength1 = finalMaxLength;
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A phone number whose first character is not 1 gets a toast and the field is
                    // cleared; clearing runs this watcher again on empty text, which is then
                    // stored.
                    if (value_type.equals("phone")) {
                        if (editable.length() > 0 && editable.charAt(0) != '1') {
                            ToastUtils.show("输入必须以1开头");
                            editable.clear();
                            return;
                        }
                    }
                    if (finalMaxLength1 > 0) {
                        // Text past the cap is cut off. With a cap of 11 and 12 characters typed,
                        // the 12th is removed. The delete runs this watcher again, and that run
                        // stores the trimmed text.
                        if (editable.length() > finalMaxLength1) {
                            editable.delete(finalMaxLength1, editable.length());
                        }
                    }
                    // Every accepted change is written straight into the shared item, so the list
                    // always holds the latest input.
                    items.get(position).setContent(editable.toString());
                }
            };

            holder1.mEditText.addTextChangedListener(watcher);
            holder1.mEditText.setTag(watcher);

            // Normalising happens only when focus leaves the field. setText goes through the
            // watcher, which stores the new text. round_two and rmb are rewritten with
            // Util.keepDecimal, and a positive_int that converts to 0 is cleared. The listener is
            // then told about the row.
            holder1.mEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    if (value_type.equals("round_two") || value_type.equals("rmb")) {
                        String content = ((EDITViewHolder) holder).mEditText.getText().toString().trim();
                        ((EDITViewHolder) holder).mEditText.setText(Util.keepDecimal(content));
                    } else if (value_type.equals("positive_int")) {
                        String content = ((EDITViewHolder) holder).mEditText.getText().toString().trim();
                        if (Util.convertInt(content) == 0) {
                            ((EDITViewHolder) holder).mEditText.setText("");
                        }
                    }
                    mListener.onAddReasonClick(position);
                }
            });
            holder1.mImageHint.setOnClickListener(v -> mListener.onHintClick(position, hint));
        } else if (holder instanceof REVISEViewHolder) {
            REVISEViewHolder holder1 = (REVISEViewHolder) holder;
            if (holder1.mEditText.getTag() != null && holder1.mEditText.getTag() instanceof TextWatcher) {
                holder1.mEditText.removeTextChangedListener((TextWatcher) holder1.mEditText.getTag());
            }
            // Revision rows reuse the edit layout but ignore the item's label and hint. They show
            // a fixed label and placeholder and keep the 100-character limit set when the holder
            // was made.
            holder1.mView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder1.mTvX.setVisibility(required.equals("1") ? View.VISIBLE : View.INVISIBLE);
            holder1.mTvName.setText("修改原因 ：");
            holder1.mImageHint.setVisibility(View.GONE);
            holder1.mEditText.setHint("请输入修改原因");
            holder1.mEditText.setText(items.get(position).getContent());

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only the text is stored; unlike the other text rows, no listener call
                    // follows an edit.
                    items.get(position).setContent(editable.toString());
                }
            };
            holder1.mEditText.addTextChangedListener(watcher);
            holder1.mEditText.setTag(watcher);
        }
    }

    /**
     * Adds the label colon and wraps long labels after every fifth character. "ABCDEFGHIJKL"
     * becomes "ABCDE\nFGHIJ\nKL ：". A label of exactly ten characters ends in a line break before
     * the colon.
     */
    private String disposeText(String content) {
        if (content.length() <= 5) {
            return content + " ：";
        }
        content = content.replaceAll("(.{5})", "$1\n");
        return content + " ：";
    }

    /**
     * Used only for identity_card fields. Any digit, 'X' or 'x' is accepted. If any character in
     * the inserted span is something else, the whole insertion is refused: pasting "12a" adds
     * nothing, not "12". Returning null keeps the input as typed.
     */
    InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Character.isDigit(c) && c != 'X' && c != 'x') {
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    public int getItemCount() {
        // Reports zero rows until upDataList has been called, so binding never reaches the null
        // list.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type code stored in the item decides the holder; it must be one of the codes
        // onCreateViewHolder handles.
        return items.get(position).getType();
    }

    /**
     * Row with no bound data; onBindViewHolder sets nothing on it.
     */
    public class NoViewHolder extends RecyclerView.ViewHolder {
        public NoViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Blank filler row for type 7; nothing is bound on it.
     */
    public class OccupyViewHolder extends RecyclerView.ViewHolder {
        public OccupyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for the revision-reason row, built from the shared edit layout.
     */
    public class REVISEViewHolder extends RecyclerView.ViewHolder {
        View mView;
        View mView1;
        TextView mTvX;
        TextView mTvName;
        ImageView mImageHint;
        EditText mEditText;

        public REVISEViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.adapter_survey_new_fragment_edit_view);
            mView1 = view.findViewById(R.id.adapter_survey_new_fragment_edit_view1);
            mTvX = view.findViewById(R.id.adapter_survey_new_fragment_edit_x);
            mTvName = view.findViewById(R.id.adapter_survey_new_fragment_edit_name);
            mImageHint = view.findViewById(R.id.adapter_survey_new_fragment_edit_hint);
            mEditText = view.findViewById(R.id.adapter_survey_new_fragment_edit_content);
            // This 100-character limit is set once per holder, and binding never resets filters on
            // this holder type.
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            mView1.setVisibility(View.GONE);
        }
    }

    public class EDITViewHolder extends RecyclerView.ViewHolder {
        View mView;
        View mView1;
        TextView mTvX;
        TextView mTvName;
        ImageView mImageHint;
        EditText mEditText;
        /**
         * Filters and input type the layout gave the field, saved once so each bind can restore
         * them before applying type-specific settings.
         */
        InputFilter[] mDefaultFilters;
        int mDefaultInputType;

        public EDITViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.adapter_survey_new_fragment_edit_view);
            mView1 = view.findViewById(R.id.adapter_survey_new_fragment_edit_view1);
            mTvX = view.findViewById(R.id.adapter_survey_new_fragment_edit_x);
            mTvName = view.findViewById(R.id.adapter_survey_new_fragment_edit_name);
            mImageHint = view.findViewById(R.id.adapter_survey_new_fragment_edit_hint);
            mEditText = view.findViewById(R.id.adapter_survey_new_fragment_edit_content);
            mDefaultFilters = mEditText.getFilters();
            mDefaultInputType = mEditText.getInputType();
        }
    }

    /**
     * Holder for the map-location row: an editable address text plus a map button.
     */
    public class DTDWViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvX;
        TextView mTvName;
        ImageView mImageHint;
        EditText mEditText;
        ImageView mImageMap;

        public DTDWViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.adapter_survey_new_fragment_dtdw_view);
            mTvX = view.findViewById(R.id.adapter_survey_new_fragment_dtdw_x);
            mTvName = view.findViewById(R.id.adapter_survey_new_fragment_dtdw_name);
            mImageHint = view.findViewById(R.id.adapter_survey_new_fragment_dtdw_hint);
            mEditText = view.findViewById(R.id.adapter_survey_new_fragment_dtdw_content);
            mImageMap = view.findViewById(R.id.adapter_survey_new_fragment_dtdw_image);
        }
    }

    /**
     * Holder for file rows; the drag grid both shows the files and reports reorder moves.
     */
    public class TPWJViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvX;
        TextView mTvName;
        ImageView mImageHint;
        DragGridView dragGridView;

        public TPWJViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.adapter_survey_new_fragment_tpwj_view);
            mTvX = view.findViewById(R.id.adapter_survey_new_fragment_tpwj_x);
            mTvName = view.findViewById(R.id.adapter_survey_new_fragment_tpwj_name);
            mImageHint = view.findViewById(R.id.adapter_survey_new_fragment_tpwj_hint);
            dragGridView = view.findViewById(R.id.adapter_survey_new_fragment_tpwj_gridview);
        }
    }

    /**
     * Holder for date and time rows, where the whole row is the tap target.
     */
    public class RQSJViewHolder extends RecyclerView.ViewHolder {
        View mView;
        LinearLayout mLinear;
        TextView mTvX;
        TextView mTvName;
        ImageView mImageHint;
        TextView mTvContent;

        public RQSJViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.adapter_survey_new_fragment_rqsj_view);
            mLinear = view.findViewById(R.id.adapter_survey_new_fragment_rqsj_linear);
            mTvX = view.findViewById(R.id.adapter_survey_new_fragment_rqsj_x);
            mTvName = view.findViewById(R.id.adapter_survey_new_fragment_rqsj_name);
            mImageHint = view.findViewById(R.id.adapter_survey_new_fragment_rqsj_hint);
            mTvContent = view.findViewById(R.id.adapter_survey_new_fragment_rqsj_content);
        }
    }

    /**
     * Holder for single-choice rows, drawn as a flow of tags.
     */
    public class DXViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvX;
        TextView mTvName;
        ImageView mImageHint;
        TagFlowLayout tagFlowLayout;

        public DXViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.adapter_survey_new_fragment_dx_view);
            mTvX = view.findViewById(R.id.adapter_survey_new_fragment_dx_x);
            mTvName = view.findViewById(R.id.adapter_survey_new_fragment_dx_name);
            mImageHint = view.findViewById(R.id.adapter_survey_new_fragment_dx_hint);
            tagFlowLayout = view.findViewById(R.id.adapter_survey_new_fragment_dx_flowlayout);

        }
    }

    /**
     * Holder for drop-down rows, which show the current value and open a chooser on tap.
     */
    public class XLKViewHolder extends RecyclerView.ViewHolder {
        View mView;
        LinearLayout mLinear;
        TextView mTvX;
        TextView mTvName;
        ImageView mImageHint;
        TextView mTvContent;

        public XLKViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.adapter_survey_new_fragment_xlk_view);
            mLinear = view.findViewById(R.id.adapter_survey_new_fragment_xlk_linear);
            mTvX = view.findViewById(R.id.adapter_survey_new_fragment_xlk_x);
            mTvName = view.findViewById(R.id.adapter_survey_new_fragment_xlk_name);
            mImageHint = view.findViewById(R.id.adapter_survey_new_fragment_xlk_hint);
            mTvContent = view.findViewById(R.id.adapter_survey_new_fragment_xlk_content);
        }
    }

    /**
     * Holder for section titles, which show only the item name.
     */
    public class TITLEViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        public TITLEViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.adapter_survey_new_fragment_title_tv);
        }
    }

    /**
     * Must be called before any row can be tapped or edited, since every row event calls mListener
     * without a null check.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    private OnItemClickListener mListener;

    public interface OnItemClickListener {

        /**
         * Called for date_day and date_minute rows with the shown text and value_type so the
         * picker can match the format.
         */
        void onRQSJItemClick(int position, String title, String content, String type);

        /**
         * Called from the map button with the typed address and the item's stored info JSON.
         */
        void onMapItemClick(int position, String name, String content, String info);

        /**
         * Called after a tag is chosen; the adapter has updated only the tags, so storing the
         * value is up to the listener.
         */
        void onDXItemClick(int position, String name, String value);

        /**
         * Called for option rows with the allowed values and the currently shown choice.
         */
        void onXLKItemClick(int position, String name, ArrayList<SingleChoiceDialog.SingleChoiceBean> fileTypes, String content);

        void onHintClick(int position, String hint);

        /**
         * Called for date_range rows with the text currently shown.
         */
        void onSJDItemClick(int position, String name, String content);

        /**
         * Called for optionCheckbox rows with all choices unselected and the stored JSON array
         * string.
         */
        void onMultipleItemClick(int position, String name, ArrayList<MultipleChoicesData> fileTypes, String content);

        /**
         * The size argument is how many more files may be added, which is 9 when there is no
         * limit; the list is the item's own file list.
         */
        void onItemSelectFile(int position, String name, ArrayList<FileBean> imgUrls, String title, int szie);

        /**
         * Called after map text edits, when an edit field loses focus, and when the file grid
         * reports its fixed label, each with the row position.
         */
        void onAddReasonClick(int position);

    }
}
