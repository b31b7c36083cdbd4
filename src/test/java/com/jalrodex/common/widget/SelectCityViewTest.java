/*
 * Drives SelectCityView's popup through its province, city and district lists, which are filled
 * from the TestSupport server. It then reopens the popup with the chosen names and checks that
 * each list has them checked. The server is started before and stopped after each test.
 */
package com.jalrodex.common.widget;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectCityViewTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static void tap(ListView list, String name) {
        // Each list is filled after an HTTP call, so this waits before searching it.
        TestSupport.waitHttp();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are read as TextViews and matched by their visible text. Only laid-out children
            // are searched, so a name scrolled out of view counts as not listed.
            if (name.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void chooseProvinceCityAndDistrictFromCityList() {
        // A plain Activity is enough here, since it only hosts the popup's window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectCityView cityView = new SelectCityView(activity);
        final String[] chosen = new String[3];
        cityView.setOnCitySelectedListener(new SelectCityView.OnCitySelectedListener() {
            @Override
            public void onCitySelected(String province, String city, String area) {
                chosen[0] = province;
                chosen[1] = city;
                chosen[2] = area;
            }
        });

        // Null names open the popup with nothing preselected.
        cityView.show(activity.getWindow(), null, null, null);
        // The popup is reached through the application shadow's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView provinces = (ListView) popup.getContentView().findViewById(R.id.lv_province);
        ListView cities = (ListView) popup.getContentView().findViewById(R.id.lv_city);
        ListView districts = (ListView) popup.getContentView().findViewById(R.id.lv_district);
        tap(provinces, "广东省");
        tap(cities, "深圳市");
        tap(districts, "南山区");
        // The listener gets all three names once the district is tapped.
        assertArrayEquals(new String[]{"广东省", "深圳市", "南山区"}, chosen);
        // Choosing a district also closes the popup.
        assertFalse(popup.isShowing());

        // The lists found at the first show are read again, so this expects the same popup content
        // to be reused on the second show.
        cityView.show(activity.getWindow(), chosen[0], chosen[1], chosen[2]);
        TestSupport.waitHttp();
        // getCheckedItemPosition gives the row that the given names preselected.
        assertEquals("广东省", provinces.getItemAtPosition(provinces.getCheckedItemPosition()));
        assertEquals("深圳市", cities.getItemAtPosition(cities.getCheckedItemPosition()));
        assertEquals("南山区", districts.getItemAtPosition(districts.getCheckedItemPosition()));
    }
}
