/*
 * Shows the given menu rows in a list with a cancel row below, as a full-width sheet pinned to the
 * bottom of the screen.
 */
package com.fenlenor.tjej.imagepicker.bottom_menu;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu sheet at the bottom of the screen: the given items, then a cancel row.
 */
public class BottomMenuFragment extends DialogFragment {
    private List<MenuItem> menuItems = new ArrayList<>();

    /**
     * Takes the list by reference; call this before the view is created, since onCreateView hands
     * this list to the adapter once.
     */
    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // A window feature can only be requested before the dialog has content, which is why this
        // runs in onCreateView and not in onStart.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.bottom_menu_fragment, container, false);
        ListView listView = view.findViewById(R.id.bottom_menu_fragment_list);
        listView.setAdapter(new MenuItemAdapter(getActivity(), menuItems));
        TextView cancel = view.findViewById(R.id.bottom_menu_fragment_cancel);
        cancel.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width at the bottom, with a transparent window so the rows' own shapes show.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The attributes are read, changed and written back with setAttributes, because changing
        // the returned object alone does not update the window.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
}
