/*
 * Binds an editable list of PersonBean rows to name and count fields, and writes each edit
 * straight back into the bean, so the list given to upDataList ends up holding what the user
 * typed. On every bind, the TextWatcher stored in each EditText's tag is removed before the field
 * is filled, and a new one bound to the current bean is attached. This stops a recycled row from
 * writing into the bean it showed before. The delete button removes the row from that same list
 * and refreshes every row.
 */
package com.fenlenor.tjej.project.builder.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;

/*
 * 项目-施工日志-填报列表-人员页面adapter
 * */
public class BuilderDiaryFillOutPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the only view type, because getItemViewType returns it for every position, so
     * onCreateViewHolder never reaches its null return.
     */
    private static final int TYPE_ITEM = 0;  //普通Item View
    /**
     * Null until upDataList runs, and getItemCount treats null as zero rows. It is the caller's
     * own list, not a copy, so edits and deletions made here show up in the caller's list.
     */
    private ArrayList<PersonBean> items;
    private OnItemClickListener mListener;
    private Activity act;

    public BuilderDiaryFillOutPersonAdapter(Activity act) {
        this.act = act;
    }

    //更新数据
    public void upDataList(ArrayList<PersonBean> list) {
        // A null argument becomes an empty list, so items.get and size never see null after this
        // call. The full refresh then rebinds every visible row.
        items = list == null ? new ArrayList<PersonBean>() : list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View contactsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_builder_diary_fill_out_person, parent, false);
            return new BuilderDiaryFillOutPersonAdapter.ItemViewHolder(contactsView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder mItemHolder = (ItemViewHolder) holder;
            // The tag holds the watcher from this holder's previous bind. It has to be removed
            // before setText, or setText would fire it and copy this row's name into the old row's
            // bean.
            if (mItemHolder.mEditName.getTag() != null && mItemHolder.mEditName.getTag()
                    instanceof TextWatcher) {
                mItemHolder.mEditName.removeTextChangedListener(
                        (TextWatcher) mItemHolder.mEditName.getTag());
            }
            PersonBean mPersonBean = items.get(position);
            // No watcher is attached at this point, so filling the field does not write back to
            // the bean.
            mItemHolder.mEditName.setText(mPersonBean.getName());
            // 增加输入的文本检测
            TextWatcher mTextChangeWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each change replaces the name with the field's full text, in the bean
                    // captured by this bind.
                    mPersonBean.setName(s.toString());
                }

            };

            mItemHolder.mEditName.addTextChangedListener(mTextChangeWatcher);
            // Kept in the tag so the next bind of this holder can find and detach it.
            mItemHolder.mEditName.setTag(mTextChangeWatcher);


            //人数
            if (mItemHolder.mEditNumber.getTag() != null && mItemHolder.mEditNumber.getTag()
                    instanceof TextWatcher) {
                // Same detach, fill, attach order as the name field, applied to the count.
                mItemHolder.mEditNumber.removeTextChangedListener(
                        (TextWatcher) mItemHolder.mEditNumber.getTag());
            }
            mItemHolder.mEditNumber.setText(mPersonBean.getCount());
            // 增加输入的文本检测
            TextWatcher mNumberTextChangeWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The count is stored as the raw text of the field and is never parsed or
                    // checked here.
                    mPersonBean.setCount(s.toString());
                }

            };

            mItemHolder.mEditNumber.addTextChangedListener(mNumberTextChangeWatcher);
            mItemHolder.mEditNumber.setTag(mNumberTextChangeWatcher);
            mItemHolder.mButDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the position captured when this row was bound, then
                    // refreshes all rows so each is rebound with its current index.
                    items.remove(position);
                    notifyDataSetChanged();
                }
            });

        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Zero before the first upDataList call, because items is still null then.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        EditText mEditName, mEditNumber;
        Button mButDelete;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mEditName = itemView.findViewById(R.id.adapter_builder_diary_fill_out_person_name);
            mEditNumber = itemView.findViewById(R.id.adapter_builder_diary_fill_out_person_number);
            mButDelete = itemView.findViewById(R.id.adapter_builder_diary_fill_out_person_delete);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String Url);

    }

    //人员数据
    public static class PersonBean {
        /**
         * Both values are kept as the strings entered, with no validation in the setters or the
         * constructor.
         */
        String name;
        String count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public PersonBean(String name, String count) {
            this.name = name;
            this.count = count;
        }
    }
}
