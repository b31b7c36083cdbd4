/*
 * Hosts a tabbed pager whose tab count and titles come from a string array. Position 0 is always
 * ImFragment and every other position is MineFragment. Both onCreate and onNewIntent first look
 * for a stored sign; without one the screen dispatches to login and finishes. Otherwise the
 * intent's host picks the page, so a link that reaches the running screen switches its tab.
 */
package com.jalrodex.app;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.PermissionUtil;
import com.jalrodex.im.fragment.ImFragment;
import com.jalrodex.login.UserConfig;

/**
 * Launcher and the screen of jalrodex://index (page 0, IM) and jalrodex://mine (page 1). With no
 * user logged in it hands over to the login screen. It asks for the storage permission, without
 * which the chat screen closes.
 */
public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves viewPager null, and no later call in this class reaches it without
        // passing the same sign check.
        if (toLogin()) {
            return;
        }
        setContentView(R.layout.app_activity_main);
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        final String[] titles = getResources().getStringArray(R.array.app_main_tabs);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gets a new MineFragment, so extra titles in the array
                // would repeat the mine page.
                return position == 0 ? new ImFragment() : new MineFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_main)).setupWithViewPager(viewPager);
        // Selects the tab from the launching link; a launcher intent with no data stays on page 0.
        showPage(getIntent());
        if (!PermissionUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest link.
        setIntent(intent);
        if (!toLogin()) {
            showPage(intent);
        }
    }

    private boolean toLogin() {
        if (!TextUtils.isEmpty(UserConfig.getSign())) {
            return false;
        }
        UriDispatcher.getInstance().dispatch(this, "jalrodex://login");
        finish();
        return true;
    }

    private void showPage(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            // The host "mine" selects page 1; any other host, such as index, selects page 0.
            viewPager.setCurrentItem("mine".equals(data.getHost()) ? 1 : 0);
        }
    }
}
