/*
 * A list page whose rows come from a string array; tapping a row dispatches the route at the same
 * index in ROUTES, with the hosting activity as context.
 */
package com.jalrodex.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrodex.common.fragment.BaseFragment;
import com.jalrodex.common.route.UriDispatcher;

/**
 * The "mine" page: entries into the screens no other screen links to.
 */
public class MineFragment extends BaseFragment {
    /**
     * Kept in the same order as R.array.app_mine_entries; a row beyond the end of this array would
     * throw ArrayIndexOutOfBoundsException when tapped.
     */
    private static final String[] ROUTES = {"jalrodex://setting", "jalrodex://mallCategory?cateId=0",
            "jalrodex://mallCart", "jalrodex://mallOrderList/0", "jalrodex://mallAfterSale", "jalrodex://consigneeList"};

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_mine;
    }

    @Override
    protected void initView(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.lv_mine);
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.app_item_mine, getResources().getStringArray(R.array.app_mine_entries)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getActivity() is the context, so the route opens from the activity that hosts
                // this page.
                UriDispatcher.getInstance().dispatch(getActivity(), ROUTES[position]);
            }
        });
    }
}
