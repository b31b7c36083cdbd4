/*
 * Shows a list of consignee addresses in a BaseAdapter whose rows carry three actions. A tap on a
 * row or on its edit button goes to the Listener; set-default and delete send a request with the
 * row's consigneeId and change datas and redraw only on success. A failed request leaves the list
 * as it was. The adapter owns datas, but clear and addAll don't notify, so callers must call
 * notifyDataSetChanged after refilling.
 */
package com.jalrodex.mall.consignee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.NetworkRequest;
import com.jalrodex.common.network.UrlName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Consignee rows: a tap selects, the row's buttons edit, delete (MALL_CONSIGNEE_DELETE) or make it
 * the default (MALL_CONSIGNEE_SET_DEFAULT).
 */
public class ConsigneeAdapter extends BaseAdapter {

    public interface Listener {
        void onEdit(String consigneeId);

        void onSelectItem(ConsigneeListBean.ConsigneesBean.Consignee item);
    }

    private Context context;
    private NetworkRequest networkRequest;
    private Listener listener;
    /**
     * The rows are held by reference; request() finds its row again by identity.
     */
    private List<ConsigneeListBean.ConsigneesBean.Consignee> datas = new ArrayList<>();

    public ConsigneeAdapter(Context context, NetworkRequest networkRequest, Listener listener) {
        this.context = context;
        this.networkRequest = networkRequest;
        this.listener = listener;
    }

    public void clear() {
        // Doesn't notify the view; call notifyDataSetChanged after refilling.
        datas.clear();
    }

    public void addAll(List<ConsigneeListBean.ConsigneesBean.Consignee> list) {
        datas.addAll(list);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, and every listener below is set again on each bind, so
        // a recycled row never acts on the item it showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_consignee, parent, false);
        }
        final ConsigneeListBean.ConsigneesBean.Consignee item = datas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName() + "  " + item.getPhone());
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(
                item.getProvince() + item.getCity() + item.getDistrict() + item.getAddress());
        TextView tvDefault = (TextView) convertView.findViewById(R.id.tv_default);
        // The default row shows its label disabled, so it can't be made the default again; each
        // other row offers the action.
        tvDefault.setText(item.isDefault() ? "默认地址" : "设为默认");
        tvDefault.setEnabled(!item.isDefault());
        tvDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request(UrlName.MALL_CONSIGNEE_SET_DEFAULT, item);
            }
        });
        convertView.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is used without a null check, so the constructor needs a non-null
                // Listener.
                listener.onEdit(item.getConsigneeId());
            }
        });
        convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request(UrlName.MALL_CONSIGNEE_DELETE, item);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectItem(item);
            }
        });
        return convertView;
    }

    /** Deletes the row or makes it the only default, once the server agrees. */
    private void request(final UrlName name, final ConsigneeListBean.ConsigneesBean.Consignee item) {
        // Sent for both actions; only the UrlName tells them apart.
        Map<String, String> params = new HashMap<>();
        params.put("consigneeId", item.getConsigneeId());
        networkRequest.get(name, params, true, new NetworkCallback<Object>() {
            @Override
            protected void onSuccess(Object response) {
                // The constant is compared by identity, which works for enum constants and static
                // constants alike.
                if (name == UrlName.MALL_CONSIGNEE_DELETE) {
                    // Consignee doesn't override equals, so this removes this exact object; if the
                    // list was refilled before the reply came, nothing is removed.
                    datas.remove(item);
                } else {
                    // Leaves exactly one default: the tapped row becomes true and every other row
                    // false, even if several were marked before. If the list was refilled
                    // meanwhile, the item isn't in it and every row ends up false.
                    for (ConsigneeListBean.ConsigneesBean.Consignee c : datas) {
                        c.setDefault(c == item);
                    }
                }
                // Redraws after either change.
                notifyDataSetChanged();
            }

            @Override
            protected void onFail(int code, String error) {
            }
        });
    }
}
