// Stand-in for the app's backend (mall area): catalogue (categories, shops, items with SKUs), follows,
// comments and each user's cart. MALL_WALL/_MORE, MALL_ITEM, MALL_ITEM_FOLLOW/UNFOLLOW, MALL_SHOP/_MORE,
// MALL_SHOP_FOLLOW/UNFOLLOW, MALL_COMMENT_LIST, MALL_CART, MALL_CART_ADD, MALL_CART_CHANGE, MALL_CART_TOTAL_PRICE.
package com.jalrodex.stub.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The seed catalogue: top category "0" (全部商品) with "1" 服饰 and "2" 水果; shop "1" 简衣服饰 (online) sells
 * items 1-4, shop "2" 山野果园 (offline) items 5-6; item 6 is off sale. Every item's SKUs are the cross product
 * of its property values, ids itemId + "0" + n ("101", "102", ...), stock 10·n. Lists come in pages of
 * {@link #PAGE}; {@code wp} is the offset of the next page. The seed account 10001 starts with a cart of
 * SKUs 101 (1), 201 (2), 501 (1) and the off-sale 601 (1).
 */
public class Mall {
    public static final int PAGE = 3;

    public static class Shop {
        public String shopId, name, logo;
        String type, discount;
        int favCount;
    }

    public static class Item {
        public String itemId, shopId, title, image;
        public double price;
        String cateId, desc;
        double oPrice;
        int sales, status;
        String[] propNames;
        String[][] propValues;
        /** The detail blocks shown under the item, e.g. {type: "text", text} and {type: "image", image, ar}. */
        public final List<Map<String, Object>> detail = new ArrayList<>();
    }

    public static class Sku {
        public String skuId, itemId, props /* e.g. "颜色:红 尺码:M" */, image;
        public double price;
        public int stock;
        String key;
    }

    public static class CartLine {
        public String cartId, skuId;
        public int amount;
    }

    static class Category {
        String cateId, parentId, title, image;
    }

    static class Comment {
        String userId, content, time, skuDesc;
        int score;
        List<String> images;
    }

    private final StubServer s;
    private final Map<String, Category> categories = new LinkedHashMap<>();
    private final Map<String, Shop> shops = new LinkedHashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Sku> skus = new LinkedHashMap<>();
    private final Map<String, List<Comment>> comments = new HashMap<>();
    private final Map<String, List<CartLine>> carts = new HashMap<>();
    private final Map<String, Set<String>> favItems = new HashMap<>();
    private final Map<String, Set<String>> favShops = new HashMap<>();
    private int cartIds;

    public Mall(final StubServer s) {
        this.s = s;
        seed();
        s.on("MALL_WALL", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return wall(r);
            }
        });
        s.on("MALL_WALL_MORE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return wall(r);
            }
        });
        s.on("MALL_ITEM", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return itemDetail(knownItem(r), r.userId());
            }
        });
        s.on("MALL_ITEM_FOLLOW", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return follow(favItems, r.user(), knownItem(r).itemId, true);
            }
        });
        s.on("MALL_ITEM_UNFOLLOW", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return follow(favItems, r.user(), knownItem(r).itemId, false);
            }
        });
        s.on("MALL_SHOP", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return shopPage(knownShop(r), r);
            }
        });
        s.on("MALL_SHOP_MORE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return shopPage(knownShop(r), r);
            }
        });
        s.on("MALL_SHOP_FOLLOW", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Shop shop = knownShop(r);
                if (favs(favShops, r.user()).add(shop.shopId)) shop.favCount++;
                return new HashMap<>();
            }
        });
        s.on("MALL_SHOP_UNFOLLOW", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Shop shop = knownShop(r);
                if (favs(favShops, r.user()).remove(shop.shopId)) shop.favCount--;
                return new HashMap<>();
            }
        });
        s.on("MALL_COMMENT_LIST", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Item item = knownItem(r);
                List<Comment> list = comments(item.itemId);
                Map<String, Object> dsr = new LinkedHashMap<>();
                String v = String.format(Locale.US, "%.1f", score(list));
                String[][] titles = {{"qb", "综合评分"}, {"ms", "描述相符"}, {"jg", "价格合理"}, {"zl", "质量满意"}};
                for (String[] t : titles) dsr.put(t[0], map("title", t[1], "v", v));
                List<Object> rows = new ArrayList<>();
                for (Comment c : list) rows.add(commentRow(c));
                return map("dsr", dsr, "comments", page(rows, r.param("wp")));
            }
        });
        s.on("MALL_CART", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return cartGroups(r.user());
            }
        });
        s.on("MALL_CART_ADD", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String user = r.user();
                Sku sku = sku(r.param("skuId"));
                if (sku == null) throw new StubServer.Refusal(1002, "商品不存在");
                if (item(sku.itemId).status != 0) throw new StubServer.Refusal(1002, "商品已下架");
                int amount = amount(r);
                if (amount < 1) throw new StubServer.Refusal(1002, "数量不对");
                CartLine line = null;
                for (CartLine l : cart(user)) if (l.skuId.equals(sku.skuId)) line = l;
                int total = amount + (line == null ? 0 : line.amount);
                if (total > sku.stock) throw new StubServer.Refusal(1002, "库存不足");
                if (line == null) line = addLine(user, sku.skuId, 0);
                line.amount = total;
                return map("cartId", line.cartId);
            }
        });
        s.on("MALL_CART_CHANGE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String user = r.user();
                CartLine line = null;
                for (CartLine l : cart(user)) if (l.cartId.equals(r.param("cartId"))) line = l;
                if (line == null) throw new StubServer.Refusal(1002, "购物车中没有这件商品");
                int amount = amount(r);
                if (amount < 0) throw new StubServer.Refusal(1002, "数量不对");
                if (amount == 0) {
                    removeCartLine(user, line.cartId);
                } else if (amount > sku(line.skuId).stock) {
                    throw new StubServer.Refusal(1002, "库存不足");
                } else {
                    line.amount = amount;
                }
                return new HashMap<>();
            }
        });
        s.on("MALL_CART_TOTAL_PRICE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                List<CartLine> lines = r.param("skus") == null ? null
                        : new Gson().<List<CartLine>>fromJson(r.param("skus"), new TypeToken<List<CartLine>>() {}.getType());
                if (lines == null) throw new StubServer.Refusal(1002, "请选择商品");
                double total = 0, saved = 0;
                for (CartLine l : lines) {
                    Sku sku = sku(l.skuId);
                    if (sku == null || item(sku.itemId).status != 0) continue;
                    total += sku.price * l.amount;
                    saved += (item(sku.itemId).oPrice - sku.price) * l.amount;
                }
                return map("totalPrice", yuan(total), "saved", yuan(saved));
            }
        });
    }

    public Shop shop(String shopId) {
        return shopId == null ? null : shops.get(shopId);
    }

    public Item item(String itemId) {
        return itemId == null ? null : items.get(itemId);
    }

    public Sku sku(String skuId) {
        return skuId == null ? null : skus.get(skuId);
    }

    /** The user's cart lines (the live list). */
    public List<CartLine> cart(String userId) {
        List<CartLine> list = carts.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            carts.put(userId, list);
        }
        return list;
    }

    public void removeCartLine(String userId, String cartId) {
        for (CartLine l : new ArrayList<>(cart(userId))) {
            if (l.cartId.equals(cartId)) cart(userId).remove(l);
        }
    }

    /** Takes the SKU out of the catalogue, as a seller who stops selling one combination does. */
    public void removeSku(String skuId) {
        skus.remove(skuId);
    }

    /** Stores a comment on the item, newest first; MALL_COMMENT_LIST and MALL_ITEM then show it. */
    public void addComment(String itemId, String userId, String content, int score, List<String> images) {
        Comment c = new Comment();
        c.userId = userId;
        c.content = content;
        c.score = score;
        c.images = images == null ? new ArrayList<String>() : new ArrayList<>(images);
        c.time = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        c.skuDesc = "";
        comments(itemId).add(0, c);
    }

    private void seed() {
        category("0", null, "全部商品", "9E9E9E");
        category("1", "0", "服饰", "5B8DEF");
        category("2", "0", "水果", "F0A030");
        shop("1", "简衣服饰", "D9534F", "1", "满199减20", 36);
        shop("2", "山野果园", "5CB85C", "2", "全场包邮", 12);
        item("1", "1", "1", "纯棉短袖T恤", "透气纯棉，四季百搭", 59, 79, 128, 0, "E57373", "颜色:白,黑", "尺码:M,L");
        item("2", "1", "1", "牛仔长裤", "修身直筒，弹力舒适", 129, 159, 64, 0, "5C6BC0", "尺码:30,32,34");
        item("3", "1", "1", "连帽卫衣", "加绒加厚，宽松版型", 99, 139, 40, 0, "8D6E63", "颜色:灰,蓝", "尺码:M,L");
        item("4", "1", "1", "帆布鞋", "经典低帮，百搭耐穿", 69, 89, 210, 0, "26A69A", "尺码:39,40,41,42");
        item("5", "2", "2", "红富士苹果", "脆甜多汁，产地直发", 39.9, 49.9, 300, 0, "EF5350", "规格:2.5kg,5kg");
        item("6", "2", "2", "赣南脐橙", "当季鲜果，果肉细嫩", 49.9, 59.9, 150, 1, "FFA726", "规格:2.5kg,5kg");
        comment("1", "10001", "性价比高，会回购", 4, "颜色:白 尺码:L", "2024-05-06");
        comment("1", "10002", "物流很快，包装完好", 5, "颜色:黑 尺码:M", "2024-05-05", "90CAF9");
        comment("1", "10001", "颜色正，洗了不掉色", 4, "颜色:黑 尺码:L", "2024-05-03");
        comment("1", "10002", "面料很舒服，尺码标准", 5, "颜色:白 尺码:M", "2024-05-02", "F48FB1", "A5D6A7");
        comment("5", "10002", "很甜，个头均匀", 5, "规格:5kg", "2024-05-04");
        addLine("10001", "101", 1);
        addLine("10001", "201", 2);
        addLine("10001", "501", 1);
        addLine("10001", "601", 1);
    }

    private void category(String id, String parentId, String title, String color) {
        Category c = new Category();
        c.cateId = id;
        c.parentId = parentId;
        c.title = title;
        c.image = s.placeholderImage(color);
        categories.put(id, c);
    }

    private void shop(String id, String name, String color, String type, String discount, int favCount) {
        Shop shop = new Shop();
        shop.shopId = id;
        shop.name = name;
        shop.logo = s.placeholderImage(color);
        shop.type = type;
        shop.discount = discount;
        shop.favCount = favCount;
        shops.put(id, shop);
    }

    /** props: "name:value,value"; the SKUs are the cross product of the values. */
    private void item(String id, String shopId, String cateId, String title, String desc, double price,
                      double oPrice, int sales, int status, String color, String... props) {
        Item item = new Item();
        item.itemId = id;
        item.shopId = shopId;
        item.cateId = cateId;
        item.title = title;
        item.desc = desc;
        item.price = price;
        item.oPrice = oPrice;
        item.sales = sales;
        item.status = status;
        item.image = s.placeholderImage(color);
        item.detail.add(map("type", "text", "text", desc));
        item.detail.add(map("type", "image", "image", item.image, "ar", 1.5));
        item.propNames = new String[props.length];
        item.propValues = new String[props.length][];
        for (int i = 0; i < props.length; i++) {
            item.propNames[i] = props[i].split(":")[0];
            item.propValues[i] = props[i].split(":")[1].split(",");
        }
        items.put(id, item);
        List<String[]> combos = new ArrayList<>();
        combos.add(new String[0]);
        for (String[] values : item.propValues) {
            List<String[]> next = new ArrayList<>();
            for (String[] c : combos) {
                for (String v : values) {
                    String[] n = Arrays.copyOf(c, c.length + 1);
                    n[c.length] = v;
                    next.add(n);
                }
            }
            combos = next;
        }
        for (int n = 1; n <= combos.size(); n++) {
            String[] c = combos.get(n - 1);
            Sku sku = new Sku();
            sku.skuId = id + "0" + n;
            sku.itemId = id;
            sku.image = item.image;
            sku.price = price;
            sku.stock = 10 * n;
            sku.key = String.join("-", c);
            StringBuilder desc2 = new StringBuilder();
            for (int i = 0; i < c.length; i++) desc2.append(i == 0 ? "" : " ").append(item.propNames[i]).append(':').append(c[i]);
            sku.props = desc2.toString();
            skus.put(sku.skuId, sku);
        }
    }

    private void comment(String itemId, String userId, String content, int score, String skuDesc, String time, String... imageColors) {
        Comment c = new Comment();
        c.userId = userId;
        c.content = content;
        c.score = score;
        c.skuDesc = skuDesc;
        c.time = time;
        c.images = new ArrayList<>();
        for (String color : imageColors) c.images.add(s.placeholderImage(color));
        comments(itemId).add(c);
    }

    private CartLine addLine(String userId, String skuId, int amount) {
        CartLine line = new CartLine();
        line.cartId = String.valueOf(++cartIds);
        line.skuId = skuId;
        line.amount = amount;
        cart(userId).add(line);
        return line;
    }

    private Item knownItem(StubServer.Req r) throws StubServer.Refusal {
        Item item = item(r.param("itemId"));
        if (item == null) throw new StubServer.Refusal(1002, "商品不存在");
        return item;
    }

    private Shop knownShop(StubServer.Req r) throws StubServer.Refusal {
        Shop shop = shop(r.param("shopId"));
        if (shop == null) throw new StubServer.Refusal(1002, "店铺不存在");
        return shop;
    }

    private static int amount(StubServer.Req r) throws StubServer.Refusal {
        try {
            return Integer.parseInt(r.param("amount"));
        } catch (NumberFormatException e) {
            throw new StubServer.Refusal(1002, "数量不对");
        }
    }

    private List<Comment> comments(String itemId) {
        List<Comment> list = comments.get(itemId);
        if (list == null) {
            list = new ArrayList<>();
            comments.put(itemId, list);
        }
        return list;
    }

    private static Set<String> favs(Map<String, Set<String>> favs, String userId) {
        Set<String> set = favs.get(userId);
        if (set == null) {
            set = new HashSet<>();
            favs.put(userId, set);
        }
        return set;
    }

    private static Object follow(Map<String, Set<String>> favs, String userId, String id, boolean on) {
        if (on) favs(favs, userId).add(id);
        else favs(favs, userId).remove(id);
        return new HashMap<>();
    }

    /** Average score of the comments, 5 when there are none. */
    private static double score(List<Comment> list) {
        double sum = 0;
        for (Comment c : list) sum += c.score;
        return list.isEmpty() ? 5 : sum / list.size();
    }

    /** One page of the list from offset wp, with isEnd and the next page's wp ("" at the end). */
    static Map<String, Object> page(List<?> all, String wp) {
        int from = wp == null || wp.isEmpty() ? 0 : Math.min(Integer.parseInt(wp), all.size());
        int to = Math.min(from + PAGE, all.size());
        boolean end = to >= all.size();
        return map("list", new ArrayList<>(all.subList(from, to)), "isEnd", end, "wp", end ? "" : String.valueOf(to));
    }

    private Object wall(StubServer.Req r) throws StubServer.Refusal {
        Category cate = categories.get(r.param("cateId"));
        if (cate == null) throw new StubServer.Refusal(1002, "类目不存在");
        List<Object> subs = new ArrayList<>();
        for (Category c : categories.values()) {
            if (cate.cateId.equals(c.parentId)) {
                subs.add(map("title", c.title, "image", c.image, "link", "jalrodex://mallCategory?cateId=" + c.cateId));
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.cateId.equals(cate.cateId) || cate.cateId.equals(categories.get(item.cateId).parentId)) {
                int h = Integer.parseInt(item.itemId) % 2 == 0 ? 400 : 300;
                rows.add(map("image", map("src", item.image, "w", 300, "h", h), "title", item.title,
                        "price", yuan(item.price), "shopType", shop(item.shopId).type, "link", itemLink(item)));
            }
        }
        return map("title", cate.title, "categories", subs, "items", page(rows, r.param("wp")));
    }

    private Object itemDetail(Item item, String userId) {
        Map<String, Object> props = new LinkedHashMap<>();
        List<Object> properties = new ArrayList<>();
        for (int i = 0; i < item.propNames.length; i++) {
            List<Object> values = new ArrayList<>();
            for (String v : item.propValues[i]) values.add(map("k", v, "v", v));
            properties.add(map("propertyName", item.propNames[i], "propertyValueList", values));
        }
        Map<String, Object> stock = new LinkedHashMap<>();
        for (Sku sku : skus.values()) {
            if (sku.itemId.equals(item.itemId)) {
                stock.put(sku.key, map("skuId", sku.skuId, "image", sku.image, "price", yuan(sku.price), "quantity", sku.stock));
            }
        }
        props.put("properties", properties);
        props.put("stockInfo", stock);
        Shop shop = shop(item.shopId);
        Map<String, Object> info = map("title", item.title, "desc", item.desc, "price", yuan(item.price),
                "discountInfo", shop.discount, "sales", "已售" + item.sales + "件", "status", item.status,
                "isFav", userId != null && favs(favItems, userId).contains(item.itemId),
                "coverImage", map("ar", 1.0, "src", Arrays.asList(item.image)),
                "detailContent", item.detail, "skuInfo", props);
        List<Comment> list = comments(item.itemId);
        List<Object> firstComments = new ArrayList<>();
        for (Comment c : list.subList(0, Math.min(2, list.size()))) firstComments.add(commentRow(c));
        Object commentInfo = map("cmtCount", String.valueOf(list.size()),
                "link", "jalrodex://mallCommentList?itemId=" + item.itemId, "comments", firstComments);
        List<Comment> shopComments = new ArrayList<>();
        for (Item i : items.values()) if (i.shopId.equals(shop.shopId)) shopComments.addAll(comments(i.itemId));
        double score = score(shopComments);
        Object sc = map("v", String.format(Locale.US, "%.1f", score), "d", score >= 4.5 ? "高" : score >= 4 ? "中" : "低");
        Object shopInfo = map("link", "jalrodex://mallShop?shopId=" + shop.shopId, "logo", shop.logo,
                "shopName", shop.name, "sales", String.valueOf(shopSales(shop)), "favCount", String.valueOf(shop.favCount),
                "dsr", map("ms", sc, "jg", sc, "zl", sc));
        return map("itemInfo", info, "commentInfo", commentInfo, "shopInfo", shopInfo);
    }

    private Object shopPage(Shop shop, StubServer.Req r) {
        String userId = r.userId();
        List<Object> goods = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.shopId.equals(shop.shopId)) {
                goods.add(map("image", item.image, "title", item.title, "price", yuan(item.price), "link", itemLink(item)));
            }
        }
        Object info = map("shopId", shop.shopId, "logo", shop.logo, "shopName", shop.name,
                "sales", String.valueOf(shopSales(shop)), "favCount", String.valueOf(shop.favCount),
                "isFav", userId != null && favs(favShops, userId).contains(shop.shopId));
        return map("shopInfo", info, "items", page(goods, r.param("wp")));
    }

    /** The user's cart lines grouped by shop; a line of an off-sale item has status 1, of a sold-out SKU 2. */
    private Object cartGroups(String userId) {
        Map<String, List<Object>> byShop = new LinkedHashMap<>();
        for (CartLine line : cart(userId)) {
            Sku sku = sku(line.skuId);
            Item item = item(sku.itemId);
            List<Object> rows = byShop.get(item.shopId);
            if (rows == null) {
                rows = new ArrayList<>();
                byShop.put(item.shopId, rows);
            }
            int status = item.status != 0 ? 1 : sku.stock == 0 ? 2 : 0;
            rows.add(map("cartId", line.cartId, "skuId", sku.skuId, "amount", line.amount, "status", status,
                    "image", sku.image, "title", item.title, "price", yuan(sku.price), "skuDesc", sku.props));
        }
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byShop.entrySet()) {
            Shop shop = shop(e.getKey());
            groups.add(map("shopInfo", map("shopName", shop.name, "discountInfo", map("show", shop.discount)),
                    "skuInfo", e.getValue()));
        }
        return map("cartInfo", groups);
    }

    private Object commentRow(Comment c) {
        Accounts.User u = s.accounts.userById(c.userId);
        return map("avatar", u.avatar, "name", u.nickName, "content", c.content, "time", c.time,
                "skuDesc", c.skuDesc, "images", c.images);
    }

    private int shopSales(Shop shop) {
        int sales = 0;
        for (Item item : items.values()) if (item.shopId.equals(shop.shopId)) sales += item.sales;
        return sales;
    }

    private static String itemLink(Item item) {
        return "jalrodex://mallItem?itemId=" + item.itemId;
    }

    static String yuan(double v) {
        return String.format(Locale.US, "￥%.2f", v);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
