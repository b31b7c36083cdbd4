/*
 * Supplies the IM page's two fragments and tab titles by position: 0 is the recent chats and 1 is
 * the contacts.
 */
package com.jalrodex.im.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalrodex.im.fragment.ContactsFragment;
import com.jalrodex.im.fragment.RecentFragment;

/**
 * The IM page's two tabs: recent chats and contacts.
 */
public class ImPagerAdapter extends FragmentPagerAdapter {

    public ImPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment for that position is already in
        // the FragmentManager, so new instances are made just on first creation.
        return position == 0 ? new RecentFragment() : new ContactsFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles read "messages" and "contacts".
        return position == 0 ? "消息" : "通讯录";
    }
}
