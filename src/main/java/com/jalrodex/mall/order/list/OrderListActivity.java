package com.jalrodex.mall.order.list;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.jalrodex.common.activity.BaseActivity;

import java.util.List;

public class OrderListActivity extends BaseActivity {
    private TabLayout indicator;
    private ViewPager viewPager;
    private OrderListPagerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("订单列表");
        indicator = (TabLayout) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new OrderListPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Runs after setAdapter so the tabs are built from the pager's pages.
        indicator.setupWithViewPager(viewPager);

        // The first path segment of the launching uri selects the initial tab
        List<String> pathSegments = getIntent().getData().getPathSegments();
        // With no segment, the pager stays on its first tab.
        if (pathSegments == null || pathSegments.isEmpty()) {
            return;
        }
        // The segment is a decimal tab index; for example, "1" opens the second tab. Any other
        // segment leaves the pager on its first tab. ViewPager clamps values outside its page
        // range.
        int tabIndex;
        try {
            tabIndex = Integer.parseInt(pathSegments.get(0));
        } catch (NumberFormatException e) {
            return;
        }
        viewPager.setCurrentItem(tabIndex);
    }
}
