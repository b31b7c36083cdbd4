/*
 * Supplies the five tabs of the order list pager, one per order status. Each page fragment is
 * built once in the constructor with its status code in its arguments. getItem returns those
 * prebuilt instances, and getPageTitle reads titles from the same table, so tab order and status
 * always line up.
 */
package com.jalrodex.mall.order.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * @Description 订单列表的ViewPager和FragmentAdapter
 */
public class OrderListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Table of tabs, where the array position is the tab position. For example, index 2 is titled
     * "待发货" and passes status "2", which the fragment sends as the "status" request parameter.
     */
    private TabBean[] beans = {
            new TabBean("全部", "0"),
            new TabBean("待付款", "1"),
            new TabBean("待发货", "2"),
            new TabBean("待收货", "3"),
            new TabBean("待评价", "4")
    };

    /**
     * Sized from beans so both arrays always have the same length as getCount.
     */
    private OrderListPagerFragment[] fragments = new OrderListPagerFragment[beans.length];

    public OrderListPagerAdapter(FragmentManager fm) {
        super(fm);
        for (int i = 0; i < fragments.length; i++) {
            Bundle bundle = new Bundle();
            // The status is stored with putSerializable, and the fragment reads it back with
            // getString. This works because the value is a String.
            bundle.putSerializable(OrderListPagerFragment.EXTRA_ORDER_STATUS, beans[i].status);
            OrderListPagerFragment fragment = new OrderListPagerFragment();
            fragment.setArguments(bundle);
            fragments[i] = fragment;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return beans.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return beans[position].title;
    }

    private static class TabBean {
        private String title;
        private String status;

        TabBean(String title, String status) {
            this.title = title;
            this.status = status;
        }

    }
}
