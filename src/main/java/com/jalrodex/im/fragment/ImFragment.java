/*
 * Builds the IM home screen. It shows a title taken from IMManager and a tabbed ViewPager whose
 * pages come from ImPagerAdapter. It also has a "more" button. When groups are disabled, the
 * button opens the add-friend screen directly. Otherwise it drops down a popup offering to start a
 * group chat or to add a friend. The popup is built once in initView and reused for every tap. On
 * each resume, the screen attempts auto-login if not logged in and resets the push count.
 */
package com.jalrodex.im.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrodex.common.fragment.BaseFragment;
import com.jalrodex.common.util.ScreenUtils;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.R;
import com.jalrodex.im.activity.AddNewFriendsActivity;
import com.jalrodex.im.activity.RaiseGroupChatActivity;
import com.jalrodex.im.adapter.ImPagerAdapter;
import com.jalrodex.im.utils.PushUtil;

public class ImFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout indicator;
    private ImPagerAdapter adapter;
    private PopupWindow lpw;
    private ImageView ivMore;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_im;
    }

    @Override
    protected void initView(View rootView) {
        ((TextView) rootView.findViewById(R.id.title)).setText(IMManager.getTitle());
        indicator = (TabLayout) rootView.findViewById(R.id.indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        adapter = new ImPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Called after the adapter is set, so the tabs are created from the adapter's pages.
        indicator.setupWithViewPager(viewPager);
        ivMore = (ImageView) rootView.findViewById(R.id.iv_more);
        ivMore.setOnClickListener(this);
        // The popup is created here once; onClick relies on lpw already existing.
        createListPopupWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes without a login, auto-login is retried.
        if (!IMManager.isLogin()) {
            IMManager.autoLogin();
        }
        // The push count is reset every time this screen becomes visible.
        PushUtil.resetPushNum();
    }

    private void createListPopupWindow() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_im_add, null);
        // The popup is 135 dp by 95 dp and focusable; the transparent background below, combined
        // with outside touchability, lets a touch outside dismiss it.
        lpw = new PopupWindow(view, ScreenUtils.dp2px(135), ScreenUtils.dp2px(95), true);
        lpw.setOutsideTouchable(true);
        lpw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        view.findViewById(R.id.tv_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, so it is not still showing when the user comes
                // back.
                lpw.dismiss();
                startActivity(new Intent(getContext(), RaiseGroupChatActivity.class));
            }
        });
        view.findViewById(R.id.tv_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lpw.dismiss();
                startActivity(new Intent(getContext(), AddNewFriendsActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only ivMore uses this fragment as its click listener, so the other ids fall through
        // without action.
        int i = v.getId();
        if (i == R.id.iv_more) {
            if (IMManager.isDisableGroup()) {
                startActivity(new Intent(getContext(), AddNewFriendsActivity.class));
            } else {
                // The offset puts the popup's right edge 23 dp to the right of the icon's center.
                // For example, with a 270 px popup, a 48 px icon and 46 px for 23 dp, xoff = -(270
                // - 24 - 46) = -200.
                int xoff = -(ScreenUtils.dp2px(135) - ivMore.getWidth() / 2 - ScreenUtils.dp2px(23));
                PopupWindowCompat.showAsDropDown(lpw, ivMore, xoff, 0, Gravity.NO_GRAVITY);
            }
        }
    }

}
