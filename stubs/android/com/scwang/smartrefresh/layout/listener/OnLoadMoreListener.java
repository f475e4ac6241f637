// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): the load-more listener,
// under the library's public name.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 加载更多监听器
 */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
