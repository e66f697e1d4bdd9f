/*
 * Abstract drop-down for choosing one project filter item. The constructor inflates the layout and
 * builds the popup at once, so it is ready before show is called. show opens it under the anchor
 * view. Choosing an item reports the position and item to the subclass's onItemClickListener and
 * then closes the popup. Taps on the area outside the list also close it.
 */
package com.fenlenor.tjej.main.project;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.main.project.adapter.ScreeningPopViewAdapter;

import java.util.ArrayList;

/**
 * @Description 项目筛选弹窗
 */
public abstract class ScreeningPopView {
    private Context context;
    /**
     * Anchor for showAsDropDown, not the view inside the popup layout.
     */
    private View view;//点击要弹窗的控件
    private PopupWindow popupWindow;
    private ArrayList<TabItemData> items;

    public ScreeningPopView(Context context, View view, ArrayList<TabItemData> items) {
        this.context = context;
        this.view = view;
        this.items = items;
        init();
    }

    private void init() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.project_screening_pop_view, null);
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recycler = inflate.findViewById(R.id.project_screening_pop_view_recycler);
        // This local overlay view hides the anchor field of the same name inside init; its click
        // listener closes the popup.
        View view = inflate.findViewById(R.id.project_screening_pop_view_view);

        // 设置弹窗外可点击
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches to close it on older Android
        // versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //recyclerView设置
        recycler.setLayoutManager(new LinearLayoutManager(context));
        ScreeningPopViewAdapter adapter = new ScreeningPopViewAdapter(context);
        adapter.upDataList(items);
        recycler.setAdapter(adapter);
        // 筛选项点击
        adapter.setOnItemClickListener(new ScreeningPopViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TabItemData variable) {
                // The subclass is notified before the popup closes.
                onItemClickListener(position, variable);
                dismiss();
            }
        });
        // 列表外部分点击
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    //显示popWindow
    public void show() {
        popupWindow.showAsDropDown(view);
    }

    //消失popWindow
    public void dismiss() {
        // The check means calling dismiss on a popup that is already hidden does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 自定义监听器：筛选项点击
     */
    public abstract void onItemClickListener(int position, TabItemData variable);

}
