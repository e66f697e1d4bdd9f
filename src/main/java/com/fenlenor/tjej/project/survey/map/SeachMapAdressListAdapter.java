package com.fenlenor.tjej.project.survey.map;

import android.app.Activity;

/**
 * 地址搜索结果列表: the rows and the tap of ProjectMapAdressListAdapter (its OnItemClickListener is
 * this adapter's too), for the results of a typed search.
 */
public class SeachMapAdressListAdapter extends ProjectMapAdressListAdapter {

    public SeachMapAdressListAdapter(Activity act) {
        super(act);
    }
}
