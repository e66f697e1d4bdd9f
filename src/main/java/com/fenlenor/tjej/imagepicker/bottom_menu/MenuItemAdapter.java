/*
 * Feeds a bottom menu list in which each MenuItem becomes a text row. Each row's background
 * selector depends on its place in the list, the divider is hidden on the first row, and the
 * item's own click listener is attached to the text.
 */
package com.fenlenor.tjej.imagepicker.bottom_menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlenor.tjej.R;

import java.util.List;

public class MenuItemAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private Context context;
    private List<MenuItem> menuItems;

    public MenuItemAdapter(Context context, List<MenuItem> menuItems) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        // The constructor stores the list reference as given, so the list must be non-null before
        // the menu is shown.
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list return null instead of throwing.
        if (position < menuItems.size() && position >= 0) {
            return menuItems.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given, and every field below is set on each call so
        // the row keeps nothing from its previous item.
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.menu_item, null);
        }
        MenuItem menuItem = menuItems.get(position);
        TextView textMenuItem = convertView.findViewById(R.id.menu_item);
        View view = convertView.findViewById(R.id.menu_item_view);
        // Only the first row hides its divider view.
        if (position == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        textMenuItem.setText(menuItem.getText());
        // The item whose text is "删除" is drawn in #ff2828 and every other item in #333333, which
        // also replaces any color left on a recycled row.
        if (menuItem.getText().equals("删除")) {
            textMenuItem.setTextColor(Color.parseColor("#ff2828"));
        } else {
            textMenuItem.setTextColor(Color.parseColor("#333333"));
        }
        // With three items, positions 0, 1 and 2 get the top, mid and bottom selectors, while a
        // single item gets the standalone button selector.
        if (menuItems.size() == 1) {
            textMenuItem.setBackgroundResource(R.drawable.bottom_menu_btn_selector);
        } else if (position == 0) {
            textMenuItem.setBackgroundResource(R.drawable.bottom_menu_top_btn_selector);
        } else if (position < menuItems.size() - 1) {
            textMenuItem.setBackgroundResource(R.drawable.bottom_menu_mid_btn_selector);
        } else {
            textMenuItem.setBackgroundResource(R.drawable.bottom_menu_bottom_btn_selector);
        }
        MenuItemOnClickListener menuItemOnClickListener = menuItem.
                getMenuItemOnClickListener();
        if (menuItemOnClickListener != null) {
            textMenuItem.setOnClickListener(menuItemOnClickListener);
        } else {
            // Clearing the listener stops a recycled row from firing the previous item's action.
            textMenuItem.setOnClickListener(null);
        }
        return convertView;
    }
}
