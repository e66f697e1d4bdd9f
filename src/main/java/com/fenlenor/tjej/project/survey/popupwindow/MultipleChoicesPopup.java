/*
 * Inflates the popup's layout and sets each option's selected flag from the parsed current value.
 * It then wires a list adapter and the two buttons, and finally shows itself. Selection state
 * lives in the passed MultipleChoicesData objects, which are changed in place and reset from
 * currentContent each time a popup is built. The listener is only attached after construction,
 * while the popup is already on screen, and confirm does nothing but dismiss if no listener is
 * set.
 */
package com.fenlenor.tjej.project.survey.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 多选弹窗: shows itself at the bottom of the anchor's window as soon as it is built. The options
 * found in currentContent (JSON array text, e.g. ["A","B"]) start ticked. 确定 hands back the whole
 * selection as JSON array text in option order, or "" when nothing is ticked; 取消 keeps the old one.
 */
public class MultipleChoicesPopup extends PopupWindow {

    private final ArrayList<MultipleChoicesData> mItems;
    private OnItemClickListener mListener;

    public MultipleChoicesPopup(Activity act, View anchor, String title, String currentContent, ArrayList<MultipleChoicesData> list) {
        // The last argument makes the window focusable, so it takes touches and key input while
        // shown.
        super(LayoutInflater.from(act).inflate(R.layout.popup_multiple_choices, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mItems = list;
        ArrayList<String> current = new ArrayList<>();
        try {
            // A null or non-array currentContent ends up in the catch below. Values read before a
            // failure stay in current, and the options after them start unticked.
            JSONArray jsonArray = new JSONArray(currentContent);
            for (int i = 0; i < jsonArray.length(); i++) {
                current.add(jsonArray.getString(i));
            }
        } catch (JSONException | NullPointerException e) {
        }
        for (MultipleChoicesData data : mItems) {
            // Every option is set, not only the matches, so flags left on these objects by an
            // earlier popup are cleared. Matching is exact text, so "A" does not match "A ".
            data.setSelected(current.contains(data.getContent()));
        }

        View view = getContentView();
        ((TextView) view.findViewById(R.id.popup_multiple_choices_title)).setText(title);
        RecyclerView recycler = view.findViewById(R.id.popup_multiple_choices_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        recycler.setAdapter(new ChoicesAdapter());
        // Cancel only dismisses and never calls the listener, so the caller's value is untouched.
        view.findViewById(R.id.popup_multiple_choices_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.popup_multiple_choices_confirm).setOnClickListener(v -> {
            JSONArray selected = new JSONArray();
            for (MultipleChoicesData data : mItems) {
                // Iterates the option list, so the result follows option order rather than the
                // order of the taps.
                if (data.isSelected()) selected.put(data.getContent());
            }
            // An empty selection is handed back as "" rather than "[]".
            if (mListener != null) mListener.onItemClick(selected.length() == 0 ? "" : selected.toString());
            // Dismissed after the listener runs, so the listener still sees the popup's state.
            dismiss();
        });

        // A background drawable is needed so that outside touches can dismiss the window on older
        // Android versions.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // Gravity.BOTTOM with zero offsets places the popup at the bottom of the window holding
        // the anchor; the anchor only identifies that window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String content);
    }

    private class ChoicesAdapter extends RecyclerView.Adapter<ChoicesAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_multiple_choices_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MultipleChoicesData data = mItems.get(position);
            holder.mTvName.setText(data.getContent());
            holder.mImage.setImageResource(data.isSelected() ? R.mipmap.select_on : R.mipmap.select_off);
            holder.itemView.setOnClickListener(v -> {
                // Flips the flag on the shared object and redraws just this row, so its tick icon
                // follows the new state.
                data.setSelected(!data.isSelected());
                notifyItemChanged(position);
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTvName;
            ImageView mImage;

            ViewHolder(View itemView) {
                super(itemView);
                mTvName = itemView.findViewById(R.id.adapter_multiple_choices_item_name);
                mImage = itemView.findViewById(R.id.adapter_multiple_choices_item_image);
            }
        }
    }
}
