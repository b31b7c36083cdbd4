package com.jalrodex.common.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalrodex.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the screen of a jalrodex://host?... link; the link travels as the intent's data.
 */
public class UriDispatcher {
    /**
     * Only links with exactly this scheme are routed; the comparison is case-sensitive.
     */
    private static final String SCHEME = "jalrodex";
    private static final String MAIN = "com.jalrodex.app.MainActivity";
    private static final String MALL = "com.jalrodex.mall.";
    private static final String REFUND = "com.jalrodex.mall.order.refund.activity.";
    private static final String IM = "com.jalrodex.im.activity.";

    private static UriDispatcher instance;

    /**
     * Maps a host name to an activity class name. Several hosts may share a class, as index and
     * mine both open the main screen, which can tell them apart by the data's host.
     */
    private final Map<String, String> hosts = new HashMap<>();

    private UriDispatcher() {
        hosts.put("index", MAIN);
        hosts.put("mine", MAIN);
        hosts.put("login", "com.jalrodex.login.LoginActivity");
        hosts.put("setting", "com.jalrodex.setting.SettingActivity");
        hosts.put("modifyName", "com.jalrodex.setting.ModifyNameActivity");
        hosts.put("modifyGender", "com.jalrodex.setting.ModifyGenderActivity");
        hosts.put("mallCategory", MALL + "wall.CategoryActivity");
        hosts.put("mallItem", MALL + "item.ItemDetailActivity");
        hosts.put("mallCommentList", MALL + "comment.CommentListActivity");
        hosts.put("mallShop", MALL + "shop.ShopActivity");
        hosts.put("mallCart", MALL + "cart.CartActivity");
        hosts.put("orderConfirm", "com.jalrodex.rent.order.confirm.RentOrderConfirmActivity");
        hosts.put("consigneeList", MALL + "consignee.ConsigneeListActivity");
        hosts.put("cashier", "com.jalrodex.bmall.cashier.CashierActivity");
        hosts.put("mallOrderList", MALL + "order.list.OrderListActivity");
        hosts.put("mallAfterSale", MALL + "order.list.AfterSaleActivity");
        hosts.put("mallOrder", MALL + "order.detail.OrderDetailActivity");
        hosts.put("mallPushComment", MALL + "comment.PushCommentActivity");
        hosts.put("mallRefundApply", REFUND + "RefundActivity");
        hosts.put("mallRefundHistory", REFUND + "RefundHistoryActivity");
        hosts.put("mallDeliveryDetail", REFUND + "DeliveryDetailActivity");
        hosts.put("mallRefundMessage", REFUND + "RefundMessageActivity");
        hosts.put("webShare", "com.jalrodex.share2.WebShareViewActivity");
        hosts.put("session", IM + "ChatActivity");
        hosts.put("userInfo", IM + "FriendInfoActivity");
        hosts.put("groupInfo", IM + "GroupInfoActivity");
        hosts.put("addNewFriend", IM + "AddNewFriendsActivity");
        hosts.put("newFriends", IM + "NewFriendsActivity");
    }

    /**
     * Built lazily under the class lock. The table is filled once in the constructor and not
     * changed after.
     */
    public static synchronized UriDispatcher getInstance() {
        if (instance == null) {
            instance = new UriDispatcher();
        }
        return instance;
    }

    /**
     * Starts the link's screen; a null, empty or unknown link does nothing.
     */
    public void dispatch(Context context, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return;
        }
        // Uri.parse does not validate, so a malformed string still parses and is rejected by
        // activityOf below.
        Uri u = Uri.parse(uri);
        // Checking here keeps getUriIntent's main-screen fallback from opening for unknown links
        // in dispatch.
        if (activityOf(u) == null) {
            Logger.e("UriDispatcher", "unknown uri: " + uri);
            return;
        }
        // startActivity throws, for example ActivityNotFoundException, when the named class is not
        // in the app; the error is logged instead.
        try {
            context.startActivity(getUriIntent(context, u));
        } catch (Exception e) {
            Logger.p(e);
        }
    }

    /**
     * The intent of the link's screen; for an unknown link the main screen's, without data.
     */
    public Intent getUriIntent(Context context, Uri uri) {
        String cls = activityOf(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (cls == null) {
            // The fallback uses ACTION_MAIN with no data, so the main screen opens as from the
            // launcher rather than reading a link.
            intent.setAction(Intent.ACTION_MAIN);
            cls = MAIN;
        } else {
            intent.setData(uri);
        }
        intent.setClassName(context, cls);
        // Starting an activity from a non-activity context, such as the application, needs a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private String activityOf(Uri uri) {
        if (uri == null || !SCHEME.equals(uri.getScheme()) || uri.getHost() == null) {
            return null;
        }
        return hosts.get(uri.getHost());
    }
}
