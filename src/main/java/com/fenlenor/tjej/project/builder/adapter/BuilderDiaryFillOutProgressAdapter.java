/*
 * Binds ProgressItemBean rows, each with a label showing the name and a grey "应完成…%" target, a
 * seek bar with plus and minus buttons limited by the row's min and max, a delete action behind a
 * confirmation dialog, and a draggable grid of attached files. Progress is stored as text in the
 * bean: the buttons parse it, step it by one and write it back, and the seek bar writes its
 * clamped value when released. The list given to upDataList is kept by reference, so it holds the
 * edited values. A tap on a file cell is passed to the registered OnItemClickListener with the row
 * position and that row's file list, and a drag reorders that list in place.
 */
package com.fenlenor.tjej.project.builder.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.project.adapter.EditorImageFileGridAdapter;
import com.fenlenor.tjej.project.base.BaseSeekBar;
import com.fenlenor.tjej.project.base.DragGridView;
import com.fenlenor.tjej.utils.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;

/*
 * 项目-施工日志-填报列表-进度页面adapter
 * */
public class BuilderDiaryFillOutProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;  //普通Item View
    /**
     * Null until upDataList runs. It is the caller's list itself, so progress edits, deletions and
     * file reorders all change it directly.
     */
    private ArrayList<ProgressItemBean> items;
    /**
     * Has to be set before a file cell is tapped, because the tap handler calls it directly.
     */
    private OnItemClickListener mListener;
    /**
     * Used as the context for the delete confirmation dialog and for each row's file grid adapter.
     */
    private Activity act;

    public BuilderDiaryFillOutProgressAdapter(Activity act) {
        this.act = act;
    }

    //更新数据
    public void upDataList(ArrayList<ProgressItemBean> list) {
        items = list == null ? new ArrayList<ProgressItemBean>() : list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View contactsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_builder_diary_fill_out_progress, parent, false);
            return new BuilderDiaryFillOutProgressAdapter.ItemViewHolder(contactsView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            //根据名字截取部分文字 添加应完成标识
            ProgressItemBean mItemBean = items.get(position);
            String name = mItemBean.getName();
            // For example, planProgress "60" gives "(应完成60%)", which setTextName draws in grey
            // after the name.
            String shouldName = "(应完成" + mItemBean.getPlanProgress() + "%)";
            ItemViewHolder mItemHolder = (ItemViewHolder) holder;
            setTextName(name, shouldName, mItemHolder.mTvName);
            //isShow
            if (mItemBean.getDelete_allow().equals("false")) {
                mItemHolder.mTvDelete.setVisibility(View.GONE);
            } else {
                mItemHolder.mTvDelete.setVisibility(View.VISIBLE);
            }
            // Unlike max and min, progress is parsed with no fallback, so the bean must hold
            // integer text.
            int mProgress = Integer.parseInt(mItemBean.getProgress());
            mItemHolder.mSeekBar.setProgress(mProgress);
            // Max falls back to 100 and min to 0 when the text is not an integer; parseInt throws
            // NumberFormatException for null too, so null also falls back.
            int mMax = 100;
            try {
                mMax = Integer.parseInt(mItemBean.getMax());
            } catch (NumberFormatException e) {
            }
            int mMin = 0;
            try {
                mMin = Integer.parseInt(mItemBean.getMin());
            } catch (NumberFormatException e) {
            }
            // Copied into effectively final locals so the anonymous listeners below can capture
            // them.
            int finalMax = mMax;
            mItemHolder.mImage_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps from the value stored in the bean, not from the bar. For example, with
                    // max 80 and stored 79, one tap gives 80; the next tap finds 80 not below 80
                    // and shows the toast instead.
                    int progress = Integer.parseInt(mItemBean.getProgress());

                    if (finalMax > progress) {
                        ++progress;
                        ((ItemViewHolder) holder).mSeekBar.setProgress(progress);
                        mItemBean.setProgress(String.valueOf(progress));
                    } else {
                        // No toast is shown when the stored progress is already 100.
                        if (progress != 100) {
                            ToastUtils.show("不可以大于之后日期填报值");
                        }
                    }

                }
            });
            int finalMin = mMin;
            mItemHolder.mImage_subtract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int progress = Integer.parseInt(mItemBean.getProgress());

                    // Mirrors the add button. For example, with min 20 and stored 21, one tap
                    // gives 20; a further tap leaves 20 and shows the toast unless progress is 0.
                    if (progress > finalMin) {
                        --progress;
                        ((ItemViewHolder) holder).mSeekBar.setProgress(progress);
                        mItemBean.setProgress(String.valueOf(progress));
                    } else {
                        if (progress != 0) {
                            ToastUtils.show("不可以小于之前日期填报值");
                        }
                    }

                }
            });
            //进度条
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mItemHolder.mSeekBar_tv.getLayoutParams();
            // The label's layout params are read once per bind and shared with this listener,
            // which reuses the same object on every change.
            mItemHolder.mSeekBar.setOnSeekBarChangeListener(new BaseSeekBar.OnIndicatorSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, float progressFloat) {
                    String daohang = progress + "%";
                    ((ItemViewHolder) holder).mSeekBar_tv.setText(daohang);
                    // The label follows the thumb by taking progressFloat, truncated to an int, as
                    // its left margin.
                    params.leftMargin = (int) progressFloat;
                    ((ItemViewHolder) holder).mSeekBar_tv.setLayoutParams(params);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Clamping happens only on release. For example, with min 30 and max 70,
                    // releasing at 85 sets both the bar and the bean to 70, and releasing at 10
                    // sets them to 30. The min-side toast is skipped when min is 0.
                    int progress = seekBar.getProgress();
                    String leiji = String.valueOf(progress);
                    if (progress < finalMin) {
                        if (finalMin != 0) {
                            ToastUtils.show("不可以小于之前日期填报值");
                        }
                        ((ItemViewHolder) holder).mSeekBar.setProgress(finalMin);
                        leiji = String.valueOf(finalMin);
                    } else if (progress > finalMax) {
                        if (finalMin != 100) {
                            ToastUtils.show("不可以大于之后日期填报值");
                        }
                        ((ItemViewHolder) holder).mSeekBar.setProgress(finalMax);
                        leiji = String.valueOf(finalMax);
                    }
                    // Only release writes to the bean; intermediate drag positions only move and
                    // relabel the percentage text.
                    mItemBean.setProgress(leiji);
                }
            });
            mItemHolder.mTvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is wired to the negative button, labelled 确定, and uses the position
                    // captured at bind time before refreshing all rows. The positive 取消 button has
                    // no listener.
                    new DialogUtil(act).builder()
                            .setGone()
                            .setTitle("是否删除？删除后将不记忆已编辑内容")
                            .setCancelable(false)
                            .setNegativeButton("确定", R.color.blue_3171F2, false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    items.remove(position);
                                    notifyDataSetChanged();
                                }
                            })
                            .setPositiveButton("取消", R.color.blue_3171F2, false, null).show();

                }
            });

            //施工日志--图片编辑
            ArrayList<FileBean> mFile_arr = mItemBean.getFile();
            // A new grid adapter is built on every bind over the bean's own file list, so taps and
            // drags work on that row's list.
            EditorImageFileGridAdapter mAdapter = new EditorImageFileGridAdapter(act);
            mAdapter.upDataList(mFile_arr);
            mItemHolder.dragGridView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new EditorImageFileGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(String Url) {
                    // The tapped Url is not forwarded; the listener gets the row position and the
                    // row's whole file list.
                    mListener.onItemSelectFile(position, mFile_arr);
                }
            });
            //监听图片移动
            mItemHolder.dragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
                @Override
                public void onChange(int from, int to) {
                    // An index equal to the list size lies past the last file, so such a drag
                    // leaves the list unchanged.
                    if (to == mFile_arr.size() || from == mFile_arr.size()) {
                        return;
                    }
                    // Moves one file by a chain of adjacent swaps. For example, [A,B,C,D] from 1
                    // to 3 swaps to [A,C,B,D] and then [A,C,D,B], and set(3, B) keeps B at the
                    // target. Moving backward works the same way in reverse.
                    FileBean temp = mFile_arr.get(from);
                    //逐个交换item
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(mFile_arr, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(mFile_arr, i, i - 1);
                        }
                    }
                    mFile_arr.set(to, temp);
                    // Reloads the same, now reordered, list into the grid.
                    mAdapter.upDataList(mFile_arr);
                }
            });
        }
    }

    /**
     * shouldText is the name and mSetText the suffix. If the laid-out text is cut off, the name is
     * shortened and "..." is placed before the grey suffix, so the suffix stays visible.
     */
    private void setTextName(String shouldText, String mSetText, TextView mTextView) {
        String nameShould = shouldText + mSetText;
        String shouldColor = "<font color='#A0A0A0'>" + mSetText + "</font>";
        String htmlString = shouldText + shouldColor;
        mTextView.setText(Html.fromHtml(htmlString));
        // Deferred with post because getLayout is needed for the ellipsis count, and layout
        // happens only after setText.
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                // Only the last line's ellipsis count is checked.
                int ellipsisCount = mTextView.getLayout().getEllipsisCount(mTextView.getLineCount() - 1);
                if (ellipsisCount > 0) {
                    // Drops the ellipsized characters and the suffix length, then 3 more for "...".
                    // e.g. a 20-character name, 8-character suffix and 5 ellipsized characters
                    // keeps 12 characters of the name before "..." and the suffix. The end index
                    // must not go below 0.
                    String mName = nameShould.substring(0, Math.max(0, nameShould.length() - ellipsisCount - mSetText.length() - 3));
                    // shouldColor adds the grey suffix back, so it always ends the shortened text.
                    mName = mName + "..." + shouldColor;
                    mTextView.setText(Html.fromHtml(mName));
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mTvName, mTvDelete, mSeekBar_tv;
        ImageView mImage_subtract, mImage_add;
        BaseSeekBar mSeekBar;
        DragGridView dragGridView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_builder_diary_fill_out_progress_name);
            mTvDelete = itemView.findViewById(R.id.adapter_builder_diary_fill_out_progress_delete);
            mImage_subtract = itemView.findViewById(R.id.adapter_builder_diary_fill_out_progress_subtract);
            mSeekBar_tv = itemView.findViewById(R.id.adapter_builder_diary_fill_out_progress_tv);
            mSeekBar = itemView.findViewById(R.id.adapter_builder_diary_fill_out_progress_seekbar);
            mImage_add = itemView.findViewById(R.id.adapter_builder_diary_fill_out_progress_add);
            dragGridView = itemView.findViewById(R.id.adapter_builder_diary_fill_out_progress_gridview);
            // A ColorDrawable with color 0 is fully transparent, so pressing a cell shows no
            // selector highlight.
            dragGridView.setSelector(new ColorDrawable(0));

        }
    }

    public interface OnItemClickListener {
        void onItemClick(String Url);

        /**
         * Called when a file cell in row postion is tapped, with that row's file list, which drags
         * may also reorder.
         */
        void onItemSelectFile(int postion, ArrayList<FileBean> mFile_arr);

    }

}
