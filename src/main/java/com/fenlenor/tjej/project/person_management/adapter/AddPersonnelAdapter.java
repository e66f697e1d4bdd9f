/*
 * Shows a checklist of people for adding to a project, using three row kinds (a select-all row,
 * group rows and person rows), chosen by each bean's tag. The adapter keeps no selection state of
 * its own. Checkmarks are read from and written to the static map
 * AddPersonnelActivity.mAddUserSelectMap, keyed by a group id joined to an enterprise user id, so
 * every row and any other code using that map share one selection. Select-all and group rows walk
 * their bean's JSON, either an "items" array of groups each holding "users" or a flat "users"
 * array, to test or flip all their members at once. Every toggle redraws all rows and then calls
 * onRefreshCount, so a listener must be set before the user can click.
 */
package com.fenlenor.tjej.project.person_management.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.project.person_management.AddPersonnelActivity;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPersonnelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity act;
    private ArrayList<AddPersonnelBean> items;
    private OnItemClickListener mListener;

    public AddPersonnelAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Swaps in the list by reference and redraws every row; null becomes an empty list, so binding
     * later never meets a null list.
     */
    public void upDataList(ArrayList<AddPersonnelBean> items) {
        this.items = (items == null ? new ArrayList<>() : items);
        notifyDataSetChanged();
    }

    /**
     * These must match the tag values carried by AddPersonnelBean, because getItemViewType returns
     * the bean's tag as the view type.
     */
    private static final int TYPE_SELECT_ALL = 1;
    private static final int TYPE_SELECT_GROUP = 2;
    private static final int TYPE_SELECT_PERSON = 3;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SELECT_ALL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_add_personne_select_all, parent, false);
            return new SelectAllViewHolder(view);
        } else if (viewType == TYPE_SELECT_GROUP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_add_personne_select_group, parent, false);
            return new SelectGroupViewHolder(view);
        } else if (viewType == TYPE_SELECT_PERSON) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_add_personne_select_person, parent, false);
            return new SelectPersonViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AddPersonnelBean bean = items.get(position);
        if (holder instanceof SelectAllViewHolder) {
            SelectAllViewHolder selectAllViewHolder = (SelectAllViewHolder) holder;
            // The checked state is computed at bind time and captured by the click handler below,
            // which asks for the opposite. Each click triggers notifyDataSetChanged, so the
            // captured value is recomputed before the next click.
            boolean is_select_all = is_select_all(bean.getJsonObject());
            selectAllViewHolder.mImage.setImageResource(is_select_all ? R.mipmap.checkbox_checked_true : R.mipmap.select_off);

            selectAllViewHolder.mImage.setOnClickListener(v -> {
                select_all(bean.getJsonObject(), !is_select_all);
                notifyDataSetChanged();
                mListener.onRefreshCount();
            });
        } else if (holder instanceof SelectGroupViewHolder) {
            SelectGroupViewHolder selectGroupViewHolder = (SelectGroupViewHolder) holder;
            // mView's visibility follows the bean's showView flag.
            selectGroupViewHolder.mView.setVisibility(bean.isShowView() ? View.VISIBLE : View.GONE);
            selectGroupViewHolder.mTvName.setText(bean.getName());

            // The arrow hands the group bean to the listener instead of changing the selection.
            selectGroupViewHolder.mImageNext.setOnClickListener(v -> mListener.onItemClickNext(bean));

            boolean is_select_all = is_select_all(bean.getJsonObject());
            selectGroupViewHolder.mImage.setImageResource(is_select_all ? R.mipmap.checkbox_checked_true : R.mipmap.select_off);

            selectGroupViewHolder.mImage.setOnClickListener(v -> {
                select_all(bean.getJsonObject(), !is_select_all);
                notifyDataSetChanged();
                mListener.onRefreshCount();
            });
        } else if (holder instanceof SelectPersonViewHolder) {
            SelectPersonViewHolder selectPersonViewHolder = (SelectPersonViewHolder) holder;

            selectPersonViewHolder.mTvName.setText(bean.getNickname());

            // The key is the group id followed by the enterprise user id, for example "12" and
            // "345" give "12345". is_select_all_users and select_all_users build it the same way,
            // so person rows and group checkboxes agree.
            String key = bean.getId() + bean.getEnterprise_user_id();
            selectPersonViewHolder.mImage.setImageResource(AddPersonnelActivity.mAddUserSelectMap.get(key) == null ? R.mipmap.select_off : R.mipmap.checkbox_checked_true);
            // Maps the full type name to the short code stored in the selection entry; any other
            // type leaves an empty string. getType() must not be null, because equals is called on
            // it.
            String type="";
            if (bean.getType().equals("enterprise")){
                type="ent";
            }
            else if (bean.getType().equals("contractor")){
                type="con";
            }
            else if (bean.getType().equals("supplier")){
                type="sup";
            }
            // The lambda below needs an effectively final copy of type.
            String finalType = type;
            selectPersonViewHolder.mImage.setOnClickListener(v -> {
                // A click on an unselected person adds an entry built from its user id, short type
                // and group id; a click on a selected person removes it.
                if (AddPersonnelActivity.mAddUserSelectMap.get(key) == null) {
                    AddPersonnelActivity.mAddUserSelectMap.put(key, new AddPersonnelActivity.adduser(bean.getEnterprise_user_id(), finalType,bean.getId()));
                } else {
                    AddPersonnelActivity.mAddUserSelectMap.remove(key);
                }
                notifyDataSetChanged();
                mListener.onRefreshCount();
            });
        }
    }

    /**
     * Reports whether every user under obj is selected. With no "items", it tests obj's own
     * "users" under obj's own "id", and an empty users list counts as not selected. With "items",
     * every group must pass, and a group with no users passes. Example: items [{id:"7",
     * users:[{enterprise_user_id:"1"},{enterprise_user_id:"2"}]}] with only "71" in the map gives
     * false. A JSON error also gives false.
     */
    private boolean is_select_all(JSONObject obj) {
        JSONArray items = Utils_Json.getJSONArrayVal(obj, "items");
        if (items.length() == 0) {
            JSONArray users = Utils_Json.getJSONArrayVal(obj, "users");
            if (users.length() == 0) {
                return false;
            } else {
                return is_select_all_users(Utils_Json.getStrVal(obj, "id"), users);
            }
        }

        try {
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemsJSONObject = items.getJSONObject(i);
                String id = Utils_Json.getStrVal(itemsJSONObject, "id");
                String type = Utils_Json.getStrVal(itemsJSONObject, "type");
                JSONArray users = Utils_Json.getJSONArrayVal(itemsJSONObject, "users");
                if (!is_select_all_users(id, users)) {
                    return false;
                }

            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for an empty array and false at the first user whose id plus enterprise_user_id
     * key is missing from the map, or on a JSON error.
     */
    private boolean is_select_all_users(String id, JSONArray usersJSONArray) {
        try {
            for (int i = 0; i < usersJSONArray.length(); i++) {
                JSONObject usersJSONObject = usersJSONArray.getJSONObject(i);
                String enterprise_user_id = Utils_Json.getStrVal(usersJSONObject, "enterprise_user_id");

                String key = id + enterprise_user_id;
                if (AddPersonnelActivity.mAddUserSelectMap.get(key) == null) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Follows the same shape as is_select_all: a flat "users" list under obj's id and type, or
     * each group in "items" under its own id and type. b = true selects all of them and b = false
     * clears them. If a JSON error occurs partway, groups handled before it keep their change.
     */
    private void select_all(JSONObject obj, boolean b) {
        JSONArray items = Utils_Json.getJSONArrayVal(obj, "items");
        if (items.length() == 0) {
            JSONArray users = Utils_Json.getJSONArrayVal(obj, "users");
            select_all_users(Utils_Json.getStrVal(obj, "id"),Utils_Json.getStrVal(obj, "type"), users, b);
        } else {
            try {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemsJSONObject = items.getJSONObject(i);
                    String id = Utils_Json.getStrVal(itemsJSONObject, "id");
                    String type = Utils_Json.getStrVal(itemsJSONObject, "type");
                    JSONArray users = Utils_Json.getJSONArrayVal(itemsJSONObject, "users");
                    select_all_users(id, type,users, b);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Uses the same type-to-code mapping as person rows, so an entry looks the same whether it was
     * added one by one or in bulk; type must not be null.
     */
    private void select_all_users(String id, String type, JSONArray usersJSONArray, boolean b) {
        String t="";
        if (type.equals("enterprise")){
            t="ent";
        }
        else if (type.equals("contractor")){
            t="con";
        }
        else if (type.equals("supplier")){
            t="sup";
        }
        try {
            for (int i = 0; i < usersJSONArray.length(); i++) {
                JSONObject usersJSONObject = usersJSONArray.getJSONObject(i);
                String enterprise_user_id = Utils_Json.getStrVal(usersJSONObject, "enterprise_user_id");

                String key = id + enterprise_user_id;
                // Putting again replaces an entry with the same key, so selecting an already
                // selected user is harmless; removing an absent key does nothing.
                if (b) {
                    AddPersonnelActivity.mAddUserSelectMap.put(key, new AddPersonnelActivity.adduser(enterprise_user_id,t,id));
                } else {
                    AddPersonnelActivity.mAddUserSelectMap.remove(key);
                }
            }
        } catch (JSONException e) {
        }
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * onItemClickNext is raised by a group row's arrow. onRefreshCount is raised after every
     * change to the selection map.
     */
    public interface OnItemClickListener {
        void onItemClickNext(AddPersonnelBean bean);

        void onRefreshCount();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's tag is used directly as the view type, so it decides which holder
        // onCreateViewHolder builds.
        return items.get(position).getTag();
    }

    public class SelectAllViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mTvName;

        public SelectAllViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.adapter_add_personne_select_all_image);
            mTvName = itemView.findViewById(R.id.adapter_add_personne_select_all_name);
        }
    }

    public class SelectGroupViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        ImageView mImageNext;
        TextView mTvName;
        View mView;

        public SelectGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.adapter_add_personne_select_group_image);
            mImageNext = itemView.findViewById(R.id.adapter_add_personne_select_group_next);
            mTvName = itemView.findViewById(R.id.adapter_add_personne_select_group_name);
            mView = itemView.findViewById(R.id.adapter_add_personne_select_group_view);
        }
    }

    /**
     * Person rows look up the same view ids as the select-all row, so the person layout must
     * define views with those ids.
     */
    public class SelectPersonViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mTvName;

        public SelectPersonViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.adapter_add_personne_select_all_image);
            mTvName = itemView.findViewById(R.id.adapter_add_personne_select_all_name);
        }
    }


    /**
     * Select-all beans use the (tag, jsonObject) constructor and group beans use the
     * seven-argument one; both keep the JSON that the selection walkers read. Person beans use the
     * six-argument constructor and carry id, type, enterprise_user_id and nickname, which the
     * selection key and the short type code are built from.
     */
    public static class AddPersonnelBean {
        JSONObject jsonObject;
        int tag;
        String id;
        String type;
        String name;
        JSONArray users;
        String enterprise_user_id;
        String nickname;
        boolean showView;

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public boolean isShowView() {
            return showView;
        }

        public void setShowView(boolean showView) {
            this.showView = showView;
        }

        public AddPersonnelBean(int tag, JSONObject jsonObject) {
            this.tag = tag;
            this.jsonObject = jsonObject;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public JSONArray getUsers() {
            return users;
        }

        public void setUsers(JSONArray users) {
            this.users = users;
        }

        public String getEnterprise_user_id() {
            return enterprise_user_id;
        }

        public void setEnterprise_user_id(String enterprise_user_id) {
            this.enterprise_user_id = enterprise_user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public AddPersonnelBean(int tag, String id, String type, String name, String enterprise_user_id, String nickname) {
            this.tag = tag;
            this.id = id;
            this.type = type;
            this.name = name;
            this.enterprise_user_id = enterprise_user_id;
            this.nickname = nickname;
        }

        public AddPersonnelBean(int tag, String id, String type, String name, JSONArray users, boolean showView, JSONObject jsonObject) {
            this.tag = tag;
            this.id = id;
            this.type = type;
            this.name = name;
            this.users = users;
            this.showView = showView;
            this.jsonObject = jsonObject;
        }
    }
}
