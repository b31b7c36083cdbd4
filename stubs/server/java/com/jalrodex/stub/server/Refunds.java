// Stand-in for the app's backend (refunds area): one refund per order, applied for by its customer, cancelled, and
// agreed for the seller when still unhandled at its expiry time. MALL_REFUND_APPLY, MALL_REFUND_SUBMIT,
// MALL_REFUND_HISTORY, MALL_REFUND_CANCEL, MALL_REFUND_DETAIL.
package com.jalrodex.stub.server;

import static com.jalrodex.stub.server.Mall.yuan;
import static com.jalrodex.stub.server.Mall.map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Paid orders (states 2-5) may be refunded up to what was paid for them; their SKUs carry a label linking to the
 * apply form, or to the history once a refund exists. A refund is 1 applied, 2 cancelled, 3 agreed or 6 refused;
 * it may be applied for again when cancelled or refused. The seller side is not in the app: an application still
 * unhandled {@link #EXPIRY} seconds after it was made is agreed.
 * <p>
 * Seed of 10001: order 1001 refunded (agreed at its expiry), order 1002's application refused by the seller.
 */
public class Refunds {
    /** Seconds the seller has to handle an application. */
    public static final long EXPIRY = 3 * 24 * 3600;
    static final String[] TYPES = {"仅退款", "退货退款"};
    static final String[] CAUSES = {"不想要了", "商品与描述不符", "质量问题", "未按约定时间发货"};
    static final String[] WAYS = {"原路退回"};

    public static class Refund {
        /** 1 applied, 2 cancelled, 3 agreed, 6 refused. */
        public int status;
        /** Epoch seconds at which an application still in status 1 is agreed. */
        public long expireTime;
        String orderId, type, cause, way, doneTime;
        double price;
        List<Map<String, Object>> records = new ArrayList<>();
    }

    private final StubServer s;
    private final Map<String, Refund> refunds = new HashMap<>();

    public Refunds(final StubServer s) {
        this.s = s;
        for (Orders.Order o : s.orders.orders) paid(o);
        long now = System.currentTimeMillis() / 1000;
        Orders.Order agreed = s.orders.order("1001");
        expire(apply(agreed, TYPES[0], CAUSES[0], WAYS[0], agreed.userPay(), "", null, now - EXPIRY - 3600));
        Orders.Order refused = s.orders.order("1002");
        Refund r = apply(refused, TYPES[1], CAUSES[2], WAYS[0], refused.userPay(), "外壳有裂痕", null, now - 3600);
        r.status = 6;
        record(r, 2, "商家拒绝退款", now, "未收到退回的商品，请寄回后再申请", null);
        label(refused, "退款失败", "mallRefundHistory");

        s.on("MALL_REFUND_APPLY", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Orders.Order o = refundable(r);
                return map("types", choices(TYPES), "causes", choices(CAUSES), "ways", choices(WAYS),
                        "maxRefundAmount", String.format(Locale.US, "%.2f", o.userPay()));
            }
        });
        s.on("MALL_REFUND_SUBMIT", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Orders.Order o = refundable(r);
                double price;
                try {
                    price = Double.parseDouble(r.param("price"));
                } catch (RuntimeException e) {
                    price = 0;
                }
                if (!(price > 0 && price <= o.userPay() + 1e-9)) {
                    throw new StubServer.Refusal(1002, "退款金额必须大于0小于" + String.format(Locale.US, "%.2f", o.userPay()) + "元");
                }
                String[] images;
                try {
                    images = new Gson().fromJson(r.param("images"), String[].class);
                } catch (JsonParseException e) {
                    throw new StubServer.Refusal(1002, "请求数据有误");
                }
                apply(o, pick(TYPES, r.param("refundTypeId")), pick(CAUSES, r.param("reasonId")), pick(WAYS, r.param("refundModeId")),
                        price, r.param("desc"), images == null ? null : Arrays.asList(images), System.currentTimeMillis() / 1000);
                return null;
            }
        });
        s.on("MALL_REFUND_HISTORY", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Refund f = refund(r);
                return map("status", f.status, "expireTime", f.expireTime, "refundInfos", f.records);
            }
        });
        s.on("MALL_REFUND_CANCEL", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Refund f = refund(r);
                if (f.status != 1) throw new StubServer.Refusal(1002, "退款状态已变化，请刷新");
                f.status = 2;
                record(f, 1, "买家撤销了退款申请", System.currentTimeMillis() / 1000, "", null);
                paid(s.orders.order(f.orderId));
                return null;
            }
        });
        s.on("MALL_REFUND_DETAIL", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Refund f = refund(r);
                if (f.status != 3) throw new StubServer.Refusal(1002, "退款尚未完成");
                return map("desc", f.type + "，" + f.cause, "orderId", f.orderId, "price", yuan(f.price),
                        "refundTime", f.doneTime, "refundPriceByOldWay", yuan(WAYS[0].equals(f.way) ? f.price : 0));
            }
        });
    }

    /** The order's refund, or null. */
    public Refund refund(String orderId) {
        return refunds.get(orderId);
    }

    /** A paid order without a refund gets the apply label on its SKUs. */
    void paid(Orders.Order o) {
        if (o.status >= 2 && o.status <= 5) label(o, "申请退款", "mallRefundApply");
    }

    /** Applies (again) for a refund at the given time: status 1, a customer record, the order joins the after-sale list. */
    private Refund apply(Orders.Order o, String type, String cause, String way, double price, String desc, List<String> images, long at) {
        Refund f = refunds.get(o.orderId);
        if (f == null) {
            f = new Refund();
            f.orderId = o.orderId;
            refunds.put(o.orderId, f);
        }
        f.status = 1;
        f.expireTime = at + EXPIRY;
        f.type = type;
        f.cause = cause;
        f.way = way;
        f.price = price;
        record(f, 1, "买家申请退款", at, type + "，" + cause + "，" + yuan(price) + (desc == null || desc.isEmpty() ? "" : "，" + desc), images);
        label(o, "退款中", "mallRefundHistory");
        o.afterSale = true;
        return f;
    }

    /** An application still unhandled at its expiry time is agreed then, with the seller's record. */
    private void expire(Refund f) {
        if (f.status != 1 || System.currentTimeMillis() / 1000 < f.expireTime) return;
        f.status = 3;
        f.doneTime = time(f.expireTime);
        record(f, 2, "商家同意退款", f.expireTime, yuan(f.price) + "将" + f.way, null);
        label(s.orders.order(f.orderId), "退款成功", "mallRefundHistory");
    }

    /** The user's own paid order of the request, refused while its refund is applied for or agreed. */
    private Orders.Order refundable(StubServer.Req r) throws StubServer.Refusal {
        Orders.Order o = own(r);
        Refund f = refunds.get(o.orderId);
        if (f != null) expire(f);
        if (o.status < 2 || o.status > 5) throw new StubServer.Refusal(1002, "该订单不能退款");
        if (f != null && (f.status == 1 || f.status == 3)) throw new StubServer.Refusal(1002, "该订单已申请退款");
        return o;
    }

    /** The refund of the user's own order of the request, with its expiry applied. */
    private Refund refund(StubServer.Req r) throws StubServer.Refusal {
        Refund f = refunds.get(own(r).orderId);
        if (f == null) throw new StubServer.Refusal(1002, "该订单没有退款");
        expire(f);
        return f;
    }

    private Orders.Order own(StubServer.Req r) throws StubServer.Refusal {
        Orders.Order o = s.orders.order(String.valueOf(r.param("orderId")));
        if (o == null || !o.userId.equals(r.user())) throw new StubServer.Refusal(1002, "订单不存在");
        return o;
    }

    private static void label(Orders.Order o, String show, String host) {
        for (Orders.Line l : o.lines) {
            l.refundStatusShow = show;
            l.refundLink = "jalrodex://" + host + "?orderId=" + o.orderId;
        }
    }

    private static void record(Refund f, int type, String title, long at, String desc, List<String> images) {
        f.records.add(map("type", type, "title", title, "time", time(at), "desc", desc, "images", images));
    }

    private static List<Object> choices(String[] names) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) list.add(map("typeId", i + 1, "typeName", names[i]));
        return list;
    }

    /** The name of choice id (1-based), refused when there is none. */
    private static String pick(String[] names, String id) throws StubServer.Refusal {
        try {
            return names[Integer.parseInt(id) - 1];
        } catch (RuntimeException e) {
            throw new StubServer.Refusal(1002, "请先完善信息再提交");
        }
    }

    private static String time(long at) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(at * 1000));
    }
}
