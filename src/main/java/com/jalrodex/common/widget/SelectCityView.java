/*
 * Bottom popup with three linked lists for picking a province, city and district. They are filled
 * from the CITY_LIST reply, which is cached after the first successful load. Choosing a province
 * refills the cities, choosing a city refills the districts, and tapping a district closes the
 * popup and reports all three names. requestLocation instead reverse-geocodes the last known
 * location on a worker thread and reports back on the main thread. last holds the names last shown
 * or reported: show preselects them, and a failed lookup answers with them.
 */
package com.jalrodex.common.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jalrodex.common.R;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.NetworkRequest;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.util.XMToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Province / city / district picker shown at the bottom of a window, filled from CITY_LIST. Tapping a district
 * reports the three names; requestLocation() reports the device's last known place instead.
 */
public class SelectCityView extends LinearLayout {

    public interface OnCitySelectedListener {
        void onCitySelected(String province, String city, String area);
    }

    /**
     * The CITY_LIST reply as the callback receives it; show treats a null province list as empty.
     */
    public static class CityListBean {
        private List<Province> provinces;

        public List<Province> getProvinces() {
            return provinces;
        }
    }

    /**
     * One province with its cities; positions in lvCity follow this cities list, which selectCity
     * relies on.
     */
    public static class Province {
        private String name;
        private List<City> cities;

        public String getName() {
            return name;
        }

        public List<City> getCities() {
            return cities;
        }
    }

    /**
     * A city's district names, shown in lvDistrict in the same order.
     */
    public static class City {
        private String name;
        private List<String> districts;

        public String getName() {
            return name;
        }

        public List<String> getDistricts() {
            return districts;
        }
    }

    /**
     * Kept for the permission request and location service, which need the activity.
     */
    private final Activity activity;
    private final PopupWindow popup;
    private final ListView lvProvince, lvCity, lvDistrict;
    private final ArrayAdapter<String> provinceAdapter, cityAdapter, districtAdapter;
    private OnCitySelectedListener listener;
    private List<Province> provinces;
    /**
     * The province and city currently chosen, or null; selectCity reads province for any position
     * of 0 or more.
     */
    private Province province;
    private City city;
    /** The names last shown or reported: preselected in the lists, and the answer when no place is found. */
    private String[] last = {"", "", ""};

    public SelectCityView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        // attachToRoot true puts the layout's children inside this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(activity).inflate(R.layout.common_widget_select_city, this, true);
        lvProvince = (ListView) findViewById(R.id.lv_province);
        lvCity = (ListView) findViewById(R.id.lv_city);
        lvDistrict = (ListView) findViewById(R.id.lv_district);
        provinceAdapter = adapter(lvProvince);
        cityAdapter = adapter(lvCity);
        districtAdapter = adapter(lvDistrict);
        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectProvince(position);
            }
        });
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCity(position);
            }
        });
        lvDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // District rows exist only after both a province and a city were chosen, so both
                // are non-null here.
                popup.dismiss();
                report(province.getName(), city.getName(), districtAdapter.getItem(position));
            }
        });
        // The popup hosts this view at full width and half the screen height; focusable is true so
        // it takes input focus while shown.
        popup = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 2, true);
    }

    private ArrayAdapter<String> adapter(ListView listView) {
        // The activated row layout, with CHOICE_MODE_SINGLE, highlights the one checked row at
        // each level.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_activated_1, new ArrayList<String>());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        return adapter;
    }

    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    /** Opens the picker with the given names (each may be null) already chosen. */
    public void show(Window window, String province, String city, String area) {
        // Null names become empty strings, which match no row, so nothing is preselected at that
        // level.
        last = new String[]{province == null ? "" : province, city == null ? "" : city, area == null ? "" : area};
        popup.showAtLocation(window.getDecorView(), Gravity.BOTTOM, 0, 0);
        // Once loaded, the cached list is reused with no request; until a load succeeds, each show
        // sends a new one.
        if (provinces != null) {
            fill();
            return;
        }
        // On failure nothing changes and provinces stays null, so the next show requests again.
        new NetworkRequest().get(UrlName.CITY_LIST, null, true, new NetworkCallback<CityListBean>() {
            @Override
            public void onSuccess(CityListBean result) {
                // A reply with no province list is cached as empty, so later shows make no further
                // request.
                provinces = result.getProvinces() == null ? new ArrayList<Province>() : result.getProvinces();
                fill();
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    private void fill() {
        provinceAdapter.clear();
        for (Province p : provinces) {
            provinceAdapter.add(p.getName());
        }
        // Each level is found by name. For example, last = {P, C, ""} checks P and lists its
        // cities, checks C and lists its districts, and checks no district. A name not found gives
        // -1, which clears that level.
        selectProvince(provinceAdapter.getPosition(last[0]));
        // When no province matched, selectProvince has already emptied the city and district
        // lists.
        if (province != null) {
            selectCity(cityAdapter.getPosition(last[1]));
            check(lvDistrict, districtAdapter.getPosition(last[2]));
        }
    }

    private static void check(ListView listView, int position) {
        // Clearing first means a position of -1 leaves no row checked, rather than the previous
        // one.
        listView.clearChoices();
        if (position >= 0) {
            listView.setItemChecked(position, true);
        }
    }

    private void selectProvince(int position) {
        check(lvProvince, position);
        province = position < 0 ? null : provinces.get(position);
        cityAdapter.clear();
        if (province != null) {
            for (City c : province.getCities()) {
                cityAdapter.add(c.getName());
            }
        }
        // selectCity(-1) clears the city choice and empties the district list, so a new province
        // never shows old districts.
        selectCity(-1);
    }

    private void selectCity(int position) {
        check(lvCity, position);
        // Adapter positions follow province.getCities() order, since selectProvince filled the
        // adapter from that list.
        city = position < 0 ? null : province.getCities().get(position);
        // The district check is cleared before the adapter is emptied, so an old checked position
        // does not carry into the new list.
        check(lvDistrict, -1);
        districtAdapter.clear();
        if (city != null) {
            districtAdapter.addAll(city.getDistricts());
        }
    }

    /**
     * Looks up the device's last known place off the main thread; always answers the listener later, with the
     * names last chosen when no place is found.
     */
    public void requestLocation() {
        // Without permission, the system dialog is started and the fallback names are answered at
        // once. A grant does not start a lookup, so requestLocation must be called again.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            answer(null);
            return;
        }
        // Geocoder.getFromLocation blocks, so the lookup runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                answer(lastAddress());
            }
        }).start();
    }

    private Address lastAddress() {
        try {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Enabled providers are tried in the manager's order; the first fix that geocodes to
            // an address with a province wins.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    // Asks for at most one address, with names in the Locale.CHINA language.
                    List<Address> list = new Geocoder(activity, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty() && list.get(0).getAdminArea() != null) {
                        return list.get(0);
                    }
                }
            }
        } catch (Exception e) {
            // no place found: answered with the names last chosen
        }
        // Reached when no provider has a fix, none geocodes to a province, or any call throws,
        // such as an IOException from the geocoder.
        return null;
    }

    private void answer(final Address address) {
        // Posting to the main looper puts the toast and report on the UI thread whatever thread
        // called. Even the no-permission answer is deferred, so it always arrives after
        // requestLocation returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (address != null) {
                    // Admin area, locality and sub-locality fill province, city and district; only
                    // the admin area was checked for null.
                    report(address.getAdminArea(), address.getLocality(), address.getSubLocality());
                } else {
                    XMToast.makeText(getResources().getString(R.string.common_location_failed), Toast.LENGTH_SHORT).show();
                    // With nothing ever shown or chosen, the fallback reports three empty strings.
                    report(last[0], last[1], last[2]);
                }
            }
        });
    }

    private void report(String province, String city, String area) {
        // Remembered so the next show preselects these names and the next failed lookup reports
        // them again.
        last = new String[]{province, city, area};
        if (listener != null) {
            listener.onCitySelected(province, city, area);
        }
    }
}
