// Stand-in for the app's backend (orders area): consignees, order confirm and creation, the cashier and the
// billing providers' payment notice, order lists and detail, cancel/delete/receive, reviews. MALL_CONSIGNEE_*,
// MALL_ORDER_CONFIRM, MALL_ORDER_GENERATE, CASHIER, CASHIER_ALIPAYSIGN, CASHIER_WXPAYSIGN, MALL_ORDER_LIST/_MORE,
// MALL_ORDER_AFTER_SALE_LIST/_MORE, MALL_ORDER, MALL_ORDER_CANCEL/_DELETE/_RECEIVE, MALL_COMMENT_READY/_PUSH.
package com.jalrodex.stub.server;

import static com.jalrodex.stub.server.Mall.page;
import static com.jalrodex.stub.server.Mall.yuan;
import static com.jalrodex.stub.server.Mall.map;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import java.lang.reflect.Type;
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
 * Orders are made per shop. States: 1 待付款, 2 待发货, 3 待收货, 4 待评价, 5 已完成, 6 已取消; the list tabs
 * "1".."4" show those states, "0" all. Points: 1 point pays ￥0.01, at most a tenth of an amount; points given at
 * MALL_ORDER_GENERATE are taken at once (and given back on cancel), points given to a pay sign when it is paid.
 * <p>
 * Payment: the app never tells its server that a payment went through (the cashier only follows
 * {@code successLink}), so this server plays the provider's payment notice. The billing stand-ins answer paid
 * exactly when a test has switched them to paid ({@link PayTask#paid}, {@link WXApiStandIn#paid}) and the
 * signed order is complete, which this server's signs always are; so a pay sign settles its payment (orders
 * to state 2) when the stand-in of its method is switched to paid, and otherwise leaves the orders 待付款.
 * <p>
 * A consignee added through MALL_CONSIGNEE_ADD comes first in the list. Seed of 10001: 500 points, consignees
 * "1" (default) to "4", orders 1001 (state 4, SKUs 401 and 102), 1002 (state 3), 1003 (state 2) and 1004
 * (state 1). Lists come in pages of {@link Mall#PAGE}; {@code wp} is the offset of the next page.
 */
public class Orders {
    static final String[] STATES = {"全部", "待付款", "待发货", "待收货", "待评价", "已完成", "已取消"};
    static final String WX_APPID = "YOUR_WX_APP_ID";

    /** One SKU of an order, as it was when ordered. */
    public static class Line {
        public String skuId, itemId, title, skuDesc, image;
        public double price;
        public int amount;
        /** Shown on the line in lists and detail when set (null: nothing shown); the refunds area sets them. */
        public String refundStatusShow, refundLink;
    }

    /** One shop's order. */
    public static class Order {
        public String orderId, userId, shopId, time;
        /** 1 待付款, 2 待发货, 3 待收货, 4 待评价, 5 已完成, 6 已取消. */
        public int status;
        public List<Line> lines = new ArrayList<>();
        /** The consignee as it was when ordered. */
        public String name, phone, address;
        /** Points paid (1 point = ￥0.01). */
        public int point;
        /** True puts the order in MALL_ORDER_AFTER_SALE_LIST; the refunds area sets it when a refund is applied for. */
        public boolean afterSale;

        /** Goods total in yuan. */
        public double total() {
            double sum = 0;
            for (Line l : lines) sum += l.price * l.amount;
            return sum;
        }

        /** What the user pays in yuan: the total less the points. */
        public double userPay() {
            return total() - point / 100.0;
        }
    }

    static class Consignee {
        String consigneeId, name, phone, province, city, district, address;
        boolean isDefault;
    }

    /** An order's part of MALL_ORDER_GENERATE's orderInfos. */
    static class ShopPost {
        String shopId;
        List<Mall.CartLine> skus;
    }

    /** One review of MALL_COMMENT_PUSH's comments: description, service and delivery stars. */
    static class CommentPost {
        String skuId, comment;
        int d, s, r;
        List<String> imageUrl;
    }

    static class Payment {
        String payId, userId;
        List<Order> orders = new ArrayList<>();
    }

    private final StubServer s;
    final List<Order> orders = new ArrayList<>();
    private final Map<String, List<Consignee>> consignees = new HashMap<>();
    private final Map<String, Integer> points = new HashMap<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private int ids = 1000;

    public Orders(final StubServer s) {
        this.s = s;
        seed();
        StubServer.Handler consigneeList = new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                List<Object> rows = new ArrayList<>();
                for (Consignee c : consignees(r.user())) rows.add(consigneeRow(c));
                return map("consignees", page(rows, r.param("wp")));
            }
        };
        s.on("MALL_CONSIGNEE_LIST", consigneeList);
        s.on("MALL_CONSIGNEE_LIST_MORE", consigneeList);
        s.on("MALL_CONSIGNEE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return consigneeRow(consignee(r));
            }
        });
        s.on("MALL_CONSIGNEE_ADD", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Consignee c = new Consignee();
                c.consigneeId = String.valueOf(++ids);
                fill(c, r);
                List<Consignee> list = consignees(r.user());
                c.isDefault = list.isEmpty();
                list.add(0, c);
                return map("consigneeId", c.consigneeId);
            }
        });
        s.on("MALL_CONSIGNEE_EDIT", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                fill(consignee(r), r);
                return null;
            }
        });
        s.on("MALL_CONSIGNEE_DELETE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Consignee c = consignee(r);
                List<Consignee> list = consignees(r.user());
                list.remove(c);
                if (c.isDefault && !list.isEmpty()) list.get(0).isDefault = true;
                return null;
            }
        });
        s.on("MALL_CONSIGNEE_SET_DEFAULT", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Consignee chosen = consignee(r);
                for (Consignee c : consignees(r.user())) c.isDefault = c == chosen;
                return null;
            }
        });
        s.on("MALL_ORDER_CONFIRM", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return confirm(r.user(), r.param("skus"));
            }
        });
        s.on("MALL_ORDER_GENERATE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return generate(r);
            }
        });
        s.on("CASHIER", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String user = r.user();
                Payment p = new Payment();
                p.payId = "P" + (++ids);
                p.userId = user;
                for (String id : String.valueOf(r.param("orders")).split(",")) {
                    Order o = order(id);
                    if (o == null || !o.userId.equals(user)) throw new StubServer.Refusal(1002, "订单不存在");
                    p.orders.add(o);
                }
                double amount = payable(p);
                payments.put(p.payId, p);
                int max = pointMax(user, amount);
                return map("payId", p.payId, "totalPrice", yuan(amount), "canUsePoint", max > 0,
                        "pointAmountBalance", balance(user), "pointAmountMax", max,
                        "successLink", "jalrodex://mallOrderList/2", "failLink", "jalrodex://mallOrderList/1");
            }
        });
        s.on("CASHIER_ALIPAYSIGN", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Payment p = payment(r);
                int point = point(r, p.userId, payable(p));
                String info = "out_trade_no=\"" + p.payId + "\"&subject=\"订单\"&total_fee=\""
                        + String.format(Locale.US, "%.2f", payable(p) - point / 100.0) + "\"";
                if (PayTask.paid) settle(p, point);
                return map("sign", info + "&sign=\"" + digest(info) + "\"");
            }
        });
        s.on("CASHIER_WXPAYSIGN", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Payment p = payment(r);
                int point = point(r, p.userId, payable(p));
                String prepayId = "wx" + p.payId + Math.round((payable(p) - point / 100.0) * 100);
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                if (WXApiStandIn.paid) settle(p, point);
                return map("sign", map("appid", WX_APPID, "partnerid", "1900000109", "prepayid", prepayId,
                        "package", "Sign=WXPay", "noncestr", p.payId + time, "timestamp", time,
                        "sign", digest(prepayId + time)));
            }
        });
        StubServer.Handler orderList = new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String user = r.user();
                String tab = r.param("status");
                List<Object> rows = new ArrayList<>();
                for (Order o : orders) {
                    if (o.userId.equals(user) && ("0".equals(tab) || String.valueOf(o.status).equals(tab))) {
                        rows.add(orderRow(o));
                    }
                }
                return map("orders", page(rows, r.param("wp")));
            }
        };
        s.on("MALL_ORDER_LIST", orderList);
        s.on("MALL_ORDER_LIST_MORE", orderList);
        StubServer.Handler afterSale = new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String user = r.user();
                List<Object> rows = new ArrayList<>();
                for (Order o : orders) if (o.userId.equals(user) && o.afterSale) rows.add(orderRow(o));
                return map("orders", page(rows, r.param("wp")));
            }
        };
        s.on("MALL_ORDER_AFTER_SALE_LIST", afterSale);
        s.on("MALL_ORDER_AFTER_SALE_LIST_MORE", afterSale);
        s.on("MALL_ORDER", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return detail(own(r, 0));
            }
        });
        s.on("MALL_ORDER_CANCEL", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Order o = own(r, 1);
                points.put(o.userId, balance(o.userId) + o.point);
                o.point = 0;
                o.status = 6;
                return null;
            }
        });
        s.on("MALL_ORDER_DELETE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Order o = own(r, 0);
                if (o.status < 5) throw new StubServer.Refusal(1002, "订单未完成，不能删除");
                orders.remove(o);
                return null;
            }
        });
        s.on("MALL_ORDER_RECEIVE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                own(r, 3).status = 4;
                return null;
            }
        });
        s.on("MALL_COMMENT_READY", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Order o = own(r, 4);
                Mall.Shop shop = s.mall.shop(o.shopId);
                List<Object> rows = new ArrayList<>();
                for (Line l : o.lines) {
                    rows.add(map("skuId", l.skuId, "image", l.image, "title", l.title, "oPrice", "",
                            "price", yuan(l.price), "amount", "x" + l.amount, "skuDesc", l.skuDesc));
                }
                return map("shopLogo", shop.logo, "shopName", shop.name, "skuInfos", rows);
            }
        });
        s.on("MALL_COMMENT_PUSH", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Order o = own(r, 4);
                List<CommentPost> posts = parse(r.param("comments"), new TypeToken<List<CommentPost>>() {}.getType());
                List<CommentPost> done = new ArrayList<>();
                for (Line l : o.lines) {
                    CommentPost c = null;
                    for (CommentPost p : posts) if (l.skuId.equals(p.skuId)) c = p;
                    if (c == null || !stars(c.d) || !stars(c.s) || !stars(c.r)) {
                        throw new StubServer.Refusal(1002, "必须为所有商品评分");
                    }
                    done.add(c);
                }
                for (int i = 0; i < done.size(); i++) {
                    CommentPost c = done.get(i);
                    s.mall.addComment(o.lines.get(i).itemId, o.userId, c.comment == null ? "" : c.comment, Math.round((c.d + c.s + c.r) / 3f), c.imageUrl);
                }
                o.status = 5;
                return null;
            }
        });
    }

    /** The order with this id, or null. */
    public Order order(String orderId) {
        for (Order o : orders) if (o.orderId.equals(orderId)) return o;
        return null;
    }

    private void seed() {
        points.put("10001", 500);
        addConsignee("10001", "小明", "13800138000", "广东省", "深圳市", "南山区", "科技园路1号");
        addConsignee("10001", "小明", "13800138000", "北京市", "北京市", "海淀区", "中关村大街2号");
        addConsignee("10001", "小明妈妈", "13900139000", "浙江省", "杭州市", "西湖区", "文三路3号");
        addConsignee("10001", "小明公司", "13800138000", "上海市", "上海市", "浦东新区", "世纪大道4号");
        Consignee home = consignees("10001").get(0);
        String[][] seed = {{"4", "401:1", "102:2"}, {"3", "301:1"}, {"2", "501:2"}, {"1", "201:1"}};
        for (int i = 0; i < seed.length; i++) {
            List<Mall.CartLine> lines = new ArrayList<>();
            for (int j = 1; j < seed[i].length; j++) {
                Mall.CartLine l = new Mall.CartLine();
                l.skuId = seed[i][j].split(":")[0];
                l.amount = Integer.parseInt(seed[i][j].split(":")[1]);
                lines.add(l);
            }
            Order o = newOrder("10001", s.mall.item(s.mall.sku(lines.get(0).skuId).itemId).shopId, lines, home);
            o.status = Integer.parseInt(seed[i][0]);
            o.time = "2024-05-0" + (i + 1) + " 10:00:00";
        }
    }

    private void addConsignee(String user, String... f) {
        Consignee c = new Consignee();
        c.consigneeId = String.valueOf(consignees(user).size() + 1);
        set(c, f);
        c.isDefault = consignees(user).isEmpty();
        consignees(user).add(c);
    }

    private List<Consignee> consignees(String user) {
        List<Consignee> list = consignees.get(user);
        if (list == null) {
            list = new ArrayList<>();
            consignees.put(user, list);
        }
        return list;
    }

    private Consignee consignee(StubServer.Req r) throws StubServer.Refusal {
        for (Consignee c : consignees(r.user())) if (c.consigneeId.equals(r.param("consigneeId"))) return c;
        throw new StubServer.Refusal(1002, "联系人不存在");
    }

    private static void fill(Consignee c, StubServer.Req r) throws StubServer.Refusal {
        String[] f = new String[6];
        String[] keys = {"name", "phone", "province", "city", "district", "address"};
        for (int i = 0; i < keys.length; i++) {
            f[i] = r.param(keys[i]) == null ? "" : r.param(keys[i]).trim();
            if (f[i].isEmpty()) throw new StubServer.Refusal(1002, "信息不完整");
        }
        set(c, f);
    }

    /** name, phone, province, city, district, address in that order. */
    private static void set(Consignee c, String... f) {
        c.name = f[0];
        c.phone = f[1];
        c.province = f[2];
        c.city = f[3];
        c.district = f[4];
        c.address = f[5];
    }

    private static Map<String, Object> consigneeRow(Consignee c) {
        return map("consigneeId", c.consigneeId, "name", c.name, "phone", c.phone, "province", c.province,
                "city", c.city, "district", c.district, "address", c.address, "isDefault", c.isDefault);
    }

    /** The SKUs sent (lines of amount 0, the cart's expired ones, are left out) priced per shop. */
    private Object confirm(String user, String skus) throws StubServer.Refusal {
        List<Mall.CartLine> lines = parse(skus, new TypeToken<List<Mall.CartLine>>() {}.getType());
        Map<String, List<Object>> byShop = new LinkedHashMap<>();
        Map<String, Double> shopTotals = new HashMap<>();
        double total = 0;
        for (Mall.CartLine l : lines) {
            if (l.amount < 1) continue;
            Mall.Sku sku = knownSku(l);
            Mall.Item item = s.mall.item(sku.itemId);
            if (!byShop.containsKey(item.shopId)) {
                byShop.put(item.shopId, new ArrayList<>());
                shopTotals.put(item.shopId, 0.0);
            }
            byShop.get(item.shopId).add(map("skuId", sku.skuId, "amount", l.amount, "cartId", l.cartId,
                    "isRenting", false, "image", sku.image, "title", item.title, "skuDesc", sku.props,
                    "price", yuan(sku.price)));
            shopTotals.put(item.shopId, shopTotals.get(item.shopId) + sku.price * l.amount);
            total += sku.price * l.amount;
        }
        if (byShop.isEmpty()) throw new StubServer.Refusal(1002, "请选择商品");
        List<Object> orderInfo = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byShop.entrySet()) {
            Mall.Shop shop = s.mall.shop(e.getKey());
            orderInfo.add(map("shopInfo", map("shopId", shop.shopId, "logo", shop.logo, "shopName", shop.name),
                    "skuInfo", e.getValue(), "shippingFee", "运费: " + yuan(0), "totalPrice", yuan(shopTotals.get(e.getKey()))));
        }
        Consignee home = null;
        for (Consignee c : consignees(user)) if (c.isDefault) home = c;
        int max = pointMax(user, total);
        Object show = map("showPoint", true, "pointAmountIsInt", true, "showTimelessPoint", false, "timelessPointIsInt", true,
                "pointAmountBalanceName", "可用积分", "pointAmountMaxName", "本单最多可用",
                "pointAmountMaxInputName", "使用积分", "pointAmountMaxInputTipsName", "100积分抵1元");
        return map("pointShow", show, "canUsePoint", max > 0, "canUseTimelessPoint", false,
                "pointAmountBalance", balance(user), "pointAmountMax", max, "timelessPoint", 0, "timelessPointAmountMax", 0,
                "consigneeInfo", home == null ? null : consigneeRow(home), "totalPrice", yuan(total),
                "orderInfo", orderInfo, "platformPromotionId", "", "platformCoupons", new ArrayList<>());
    }

    /** One order per shop sent, in state 1; their cart lines go; the answer links to the cashier for them. */
    private Object generate(StubServer.Req r) throws StubServer.Refusal {
        String user = r.user();
        Consignee c = consignee(r);
        List<ShopPost> posts = parse(r.param("orderInfos"), new TypeToken<List<ShopPost>>() {}.getType());
        double total = 0;
        for (ShopPost p : posts) {
            if (p.skus == null || p.skus.isEmpty()) throw new StubServer.Refusal(1002, "订单信息有误");
            for (Mall.CartLine l : p.skus) {
                Mall.Sku sku = knownSku(l);
                if (!s.mall.item(sku.itemId).shopId.equals(p.shopId) || l.amount < 1) {
                    throw new StubServer.Refusal(1002, "订单信息有误");
                }
                total += sku.price * l.amount;
            }
        }
        if (total == 0) throw new StubServer.Refusal(1002, "请选择商品");
        int point = point(r, user, total);
        List<Order> made = new ArrayList<>();
        for (ShopPost p : posts) made.add(newOrder(user, p.shopId, p.skus, c));
        StringBuilder link = new StringBuilder("jalrodex://cashier?orders=");
        for (Order o : made) link.append(o == made.get(0) ? "" : ",").append(o.orderId);
        for (ShopPost p : posts) for (Mall.CartLine l : p.skus) if (l.cartId != null) s.mall.removeCartLine(user, l.cartId);
        payPoints(user, made, point);
        return map("payLink", link.toString());
    }

    private Order newOrder(String user, String shopId, List<Mall.CartLine> lines, Consignee c) {
        Order o = new Order();
        o.orderId = String.valueOf(++ids);
        o.userId = user;
        o.shopId = shopId;
        o.status = 1;
        o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        o.name = c.name;
        o.phone = c.phone;
        o.address = c.province + c.city + c.district + c.address;
        for (Mall.CartLine cl : lines) {
            Mall.Sku sku = s.mall.sku(cl.skuId);
            Line l = new Line();
            l.skuId = sku.skuId;
            l.itemId = sku.itemId;
            l.title = s.mall.item(sku.itemId).title;
            l.skuDesc = sku.props;
            l.image = sku.image;
            l.price = sku.price;
            l.amount = cl.amount;
            o.lines.add(l);
        }
        orders.add(0, o);
        return o;
    }

    private Mall.Sku knownSku(Mall.CartLine l) throws StubServer.Refusal {
        Mall.Sku sku = s.mall.sku(l.skuId);
        if (sku == null) throw new StubServer.Refusal(1002, "商品不存在");
        if (l.amount > sku.stock) throw new StubServer.Refusal(1002, "库存不足");
        return sku;
    }

    private Payment payment(StubServer.Req r) throws StubServer.Refusal {
        Payment p = payments.get(r.param("payId"));
        if (p == null || !p.userId.equals(r.user())) throw new StubServer.Refusal(1002, "支付单不存在");
        payable(p);
        return p;
    }

    /** What the payment's orders still cost; refused (code 1002 closes the cashier) once one is no longer 待付款. */
    private static double payable(Payment p) throws StubServer.Refusal {
        double sum = 0;
        for (Order o : p.orders) {
            if (o.status != 1) throw new StubServer.Refusal(1002, "订单已支付或已取消");
            sum += o.userPay();
        }
        return sum;
    }

    /** The request's points (none: 0), refused unless within what may be used on the amount. */
    private int point(StubServer.Req r, String user, double amount) throws StubServer.Refusal {
        try {
            String v = r.param("point");
            int point = v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
            if (point >= 0 && point <= pointMax(user, amount)) return point;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new StubServer.Refusal(1002, "积分数量不对");
    }

    /** The provider's payment notice: the orders are paid (state 2) and the points taken. */
    private void settle(Payment p, int point) {
        payPoints(p.userId, p.orders, point);
        for (Order o : p.orders) o.status = 2;
        for (Order o : p.orders) s.refunds.paid(o);
        payments.remove(p.payId);
    }

    /** Takes the points from the balance and puts them on the orders, each up to its price. */
    private void payPoints(String user, List<Order> list, int point) {
        points.put(user, balance(user) - point);
        for (Order o : list) {
            int part = Math.min(point, (int) Math.round(o.userPay() * 100));
            o.point += part;
            point -= part;
        }
    }

    private int balance(String user) {
        Integer b = points.get(user);
        return b == null ? 0 : b;
    }

    private int pointMax(String user, double amount) {
        return Math.min(balance(user), (int) Math.round(amount * 100) / 10);
    }

    /** The user's own order of the request; with a state, refused unless it is in it. */
    private Order own(StubServer.Req r, int state) throws StubServer.Refusal {
        Order o = order(String.valueOf(r.param("orderId")));
        if (o == null || !o.userId.equals(r.user())) throw new StubServer.Refusal(1002, "订单不存在");
        if (state != 0 && o.status != state) throw new StubServer.Refusal(1002, "订单状态已变化，请刷新");
        return o;
    }

    private static Map<String, String> buttons(Order o) {
        Map<String, String> b = new LinkedHashMap<>();
        if (o.status == 1) {
            b.put("showPaying", "jalrodex://cashier?orders=" + o.orderId);
            b.put("showCanceling", "");
        } else if (o.status == 3) {
            b.put("showReceiving", "");
        } else if (o.status == 4) {
            b.put("showEvaluating", "jalrodex://mallPushComment?orderId=" + o.orderId);
        } else if (o.status > 4) {
            b.put("showDeleting", "");
        }
        return b;
    }

    private Object orderRow(Order o) {
        List<Object> skus = new ArrayList<>();
        for (Line l : o.lines) {
            skus.add(map("image", l.image, "title", l.title, "skuDesc", l.skuDesc, "oPrice", "", "price", yuan(l.price),
                    "amount", "x" + l.amount, "refundStatusShow", l.refundStatusShow));
        }
        return map("orderId", o.orderId, "status", String.valueOf(o.status), "statusForShow", STATES[o.status],
                "link", "jalrodex://mallOrder?orderId=" + o.orderId, "shippingFee", "运费: " + yuan(0),
                "totalPrice", yuan(o.userPay()), "buttons", buttons(o),
                "orderInfos", Arrays.asList(map("shopName", s.mall.shop(o.shopId).name, "skuInfo", skus)));
    }

    private Object detail(Order o) {
        Mall.Shop shop = s.mall.shop(o.shopId);
        List<Object> skus = new ArrayList<>();
        for (Line l : o.lines) {
            skus.add(map("image", l.image, "title", l.title, "skuDesc", l.skuDesc, "price", yuan(l.price),
                    "amount", "x" + l.amount, "refundLink", l.refundLink, "refundStatusShow", l.refundStatusShow));
        }
        Object info = map("shopInfo", map("logo", shop.logo, "shopName", shop.name), "skuInfo", skus,
                "shippingFee", "运费: " + yuan(0), "totalPrice", "商品总价: " + yuan(o.total()),
                "timelessPoint", "积分抵扣: " + yuan(o.point / 100.0), "userPay", "实付款: " + yuan(o.userPay()),
                "orderTime", o.time);
        return map("consigneeInfo", map("name", o.name, "phone", o.phone, "address", o.address),
                "itemInfos", Arrays.asList(info), "totalPrice", yuan(o.userPay()), "buttons", buttons(o));
    }

    private static boolean stars(int n) {
        return n >= 1 && n <= 5;
    }

    private static String digest(String text) {
        return Integer.toHexString((text + WX_APPID).hashCode());
    }

    private static <T> T parse(String json, Type type) throws StubServer.Refusal {
        try {
            T t = new Gson().fromJson(json, type);
            if (t != null) return t;
        } catch (JsonParseException e) {
            // refused below
        }
        throw new StubServer.Refusal(1002, "请求数据有误");
    }
}
