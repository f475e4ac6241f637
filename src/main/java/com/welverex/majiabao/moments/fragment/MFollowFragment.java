/*
 * Shows a tabbed screen of channel pages. A fixed list of six channel titles drives both a tab
 * strip and a ViewPager that holds one XlFollowFragment per channel, and each page is given its
 * 1-based channel number through its arguments. The tab strip and the pager are bound together, so
 * swiping moves the tab underline and tapping a title moves the pager. A release button opens the
 * editor with the current page's 1-based channel number, so the pager position, each page's "type"
 * argument and the editor's "data_type" extra all use the same numbering. When the fragment is
 * shown again and AppConfig.state equals 1, a stored preference flag is cleared.
 */
package com.welverex.majiabao.moments.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.common.sns.config.AppConfig;
import com.common.sns.utils.SpHelper;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.home.activity.MainActivity;
import com.welverex.majiabao.moments.activity.EditActivity;
import com.welverex.majiabao.moments.adapter.ExamplePagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;

public class MFollowFragment extends BaseFragment {

    MagicIndicator magicIndicator;
    ViewPager viewPager;
    ImageButton img_release;
    private View view;
    private MainActivity activity;

    /**
     * Channel titles in tab order. The title at position i belongs to channel number i + 1, both
     * in the page arguments and in the editor extra.
     */
    private static final String[] CHANNELS = new String[]{"旅行", "美食", "宠物", "美妆", "游戏", "影视"};
    /**
     * Fixed-size list view over CHANNELS. It supplies the tab titles and is passed to the pager
     * adapter, so its order must match baseFragments.
     */
    private List<String> mDataList = Arrays.asList(CHANNELS);

    /**
     * Pages in CHANNELS order, filled by bindView. Index i holds the page for channel i + 1.
     */
    private List<BaseFragment> baseFragments = new ArrayList<>();

    public MFollowFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host activity is a MainActivity and throws ClassCastException
        // otherwise.
        activity = (MainActivity) getActivity();
    }

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.xinglian_follow_fragment, null);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        viewPager = view.findViewById(R.id.view_pager);
        img_release = view.findViewById(R.id.img_release);

        return view;
    }

    @Override
    public void bindView() {
        super.bindView();
        bindViews();

        // one list page per channel, "type" is the 1-based channel index
        for (int i = 0; i < CHANNELS.length; i++) {
            XlFollowFragment xlFollowFragment = new XlFollowFragment();
            Bundle bundle = new Bundle();
            // For example, index 0 gets type "1" and index 5 gets type "6".
            bundle.putString("type", String.valueOf(i + 1));
            xlFollowFragment.setArguments(bundle);
            baseFragments.add(xlFollowFragment);
        }


        // Titles and pages go to the adapter as parallel lists. The child fragment manager keeps
        // the pages tied to this fragment.
        ExamplePagerAdapter mExamplePagerAdapter = new ExamplePagerAdapter(mDataList, baseFragments, getChildFragmentManager());
        viewPager.setAdapter(mExamplePagerAdapter);
        viewPager.setCurrentItem(0);
    }

    private void bindViews() {
    }

    @Override
    protected void initData() {
        // Builds the tab strip and binds it to viewPager, so it needs the views looked up in
        // initView.
        initMagicIndicator();
        img_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), EditActivity.class);
                // For example, with the third tab showing, getCurrentItem() is 2 and the editor
                // receives "3", which matches that page's "type" argument.
                intent.putExtra("data_type", String.valueOf(viewPager.getCurrentItem() + 1));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initMagicIndicator() {
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode makes the titles share the strip's width instead of scrolling.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list yields zero tabs.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#999999"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moving the pager is enough here, because the bound indicator follows the
                        // pager's selection.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY makes the underline use the fixed width set below, not the title's
                // width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // Converts 3 dp to pixels for the device's density.
                indicator.setYOffset(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(100);
                indicator.setColors(Color.parseColor("#333333"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator, so the underline
        // tracks swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible, not when it is hidden, and resets the flag
        // only while AppConfig.state is 1.
        if (!hidden && AppConfig.state == 1) {
            SpHelper.getInstance().put("is_time_grab_chat", false);
        }
    }


}
