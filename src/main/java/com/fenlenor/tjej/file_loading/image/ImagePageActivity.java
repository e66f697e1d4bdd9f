/*
 * Full-screen image viewer. initData parses the image list from the intent, installs a pager
 * adapter that builds one ImageView per image on demand, and jumps to the requested page; the page
 * listener then keeps the position counter in step. onCreate calls initView, initData and
 * initViewOperate in that order, since the later steps use the views found by initView.
 */
package com.fenlenor.tjej.file_loading.image;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.imagepicker.FileBean;

import java.util.ArrayList;

/**
 * 图片浏览
 * Pages through the images given as JSON under "image_urls", starting at "image_index", and
 * shows "position/count".
 */
public class ImagePageActivity extends BaseActivity implements BaseInterface {
    private ViewPager mViewPager;
    private TextView mTvNumber;
    /**
     * Starts empty rather than null so the adapter and counter work when the intent carries no
     * list.
     */
    private ArrayList<FileBean> mImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_page);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_image_page_finish));
        mViewPager = findViewById(R.id.activity_image_page_viewpager);
        mTvNumber = findViewById(R.id.activity_image_page_number);
    }

    @Override
    public void initData() {
        String json = getIntent().getStringExtra("image_urls");
        int index = getIntent().getIntExtra("image_index", 0);
        ArrayList<FileBean> images = new Gson().fromJson(json, new TypeToken<ArrayList<FileBean>>() {
        }.getType());
        // Gson yields null for a missing or empty extra; the empty list then stays and the pager
        // shows no pages.
        if (images != null) mImages = images;
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.setCurrentItem(index);
        // The counter reads the position back from the pager rather than using index, because the
        // pager clamps an out-of-range index: image_index 7 with 3 images shows 3/3. It is set
        // here because the page listener is only added afterwards.
        showNumber(mViewPager.getCurrentItem());
    }

    @Override
    public void initViewOperate() {
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNumber(position);
            }
        });
    }

    private void showNumber(int position) {
        // Positions are zero-based, so the first page reads 1/n; with no images the counter is
        // blank.
        mTvNumber.setText(mImages.isEmpty() ? "" : (position + 1) + "/" + mImages.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page's view itself as its key, so identity is the whole
            // test.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(act);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A tap on the image closes the viewer.
            imageView.setOnClickListener(v -> finish());
            Glide.with(act).load(mImages.get(position).getUrl()).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
