/*
 * Base fragment whose onCreateView passes the arguments to getBundleData, builds the view through
 * initView, then calls bindView and initData. initData therefore runs while the view exists but
 * before the container attaches it.
 */
package com.welverex.majiabao.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：创建视图时依次调用 getBundleData、initView、bindView、initData。
 */
public abstract class BaseFragment extends Fragment {

    protected abstract View initView();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBundleData(getArguments());
        View view = initView();
        bindView();
        initData();
        return view;
    }

    public void getBundleData(Bundle bundle) {
    }

    public void bindView() {
    }
}
