/*
 * Pages through picture URLs taken from the launching intent, one fitted image per page, and keeps
 * an "n/total" label in step with the current page. initData needs the list read in getBundleData
 * and the views found in initView to be in place before it attaches the adapter and selects the
 * start page.
 */
package com.welverex.majiabao.moments.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;

import java.util.List;

/**
 * Full-screen picture viewer: pages through the "photo_urls" pictures, starting at "positiond",
 * and shows the current place as "n/total".
 */
public class PhotoSquareActivity extends BaseActivity {

    private ViewPager vp_photo;
    private TextView tv_index;

    private List<String> photoUrls;
    private int position;

    @Override
    public int initContentView() {
        return R.layout.activity_photo_square;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        // The senders put a list of Strings with putParcelableArrayListExtra; it reads back as a
        // string list.
        photoUrls = getIntent().getStringArrayListExtra("photo_urls");
        // With no such extra the viewer opens on the first picture; the value is a zero-based page
        // index.
        position = getIntent().getIntExtra("positiond", 0);
    }

    @Override
    public void initView() {
        super.initView();
        vp_photo = findViewById(R.id.vp_photo);
        tv_index = findViewById(R.id.tv_index);
    }

    @Override
    public void initData() {
        super.initData();
        vp_photo.setAdapter(new PhotoPagerAdapter());
        vp_photo.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Selecting the page the pager is already on, such as index 0, may not fire
        // onPageSelected, so the label is set directly just after.
        vp_photo.setCurrentItem(position);
        showIndex(position);
    }

    private void showIndex(int position) {
        // Turns the zero-based index into a one-based count: position 2 of 5 pictures reads "3/5".
        tv_index.setText((position + 1) + "/" + photoUrls.size());
    }

    /**
     * Builds one ImageView per page on demand; the view itself is the page key, which is why
     * isViewFromObject compares by identity.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoSquareActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Glide loads asynchronously into a view already added to the container, so the page
            // shows before its picture arrives.
            Glide.with(PhotoSquareActivity.this).load(photoUrls.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view instantiateItem returned, so the container does not keep
            // growing as the user swipes.
            container.removeView((View) object);
        }
    }
}
