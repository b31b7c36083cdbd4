package com.jalrodex.common.network;

/**
 * Keys naming the server endpoints, grouped by feature between start and end markers. Inserting or
 * reordering constants shifts the ordinal() of every later constant. The names stay unchanged. A
 * new constant after RENT_MALL_DETAIL needs a comma added after it.
 */
public enum UrlName {
    //上传图片
    UPLOAD_IMAGE,

    //城市列表
    CITY_LIST,

    //登录
    LOGIN,
    //退出
    LOGOUT,
    //短信验证码
    SMS_GET_CODE,
    //短信验证
    SMS_CHECK,
    //忘记密码
    FORGET_PASSWORD,
    //注册
    REGISTER,

    //个人中心
    ME,
    //更换头像
    ME_CHANGE_AVATAR,
    //修改用户名
    ME_CHANGE_NAME,
    //性别修改
    ME_CHANGE_GENDER,

    //个人信息
    USER_INFO,

    //收银台
    CASHIER,
    //余额支付
    CASHIER_BALANCEPAY,
    //支付宝支付
    CASHIER_ALIPAYSIGN,
    //微信支付
    CASHIER_WXPAYSIGN,

    //搜索
    SEARCH,
    //搜索更多
    SEARCH_MORE,
    //搜索用户
    SEARCH_USER,
    //好友聊天信息列表
    IM_FRIEND_INFO_LIST,
    //好友聊天信息
    IM_FRIEND_INFO,
    //好友/群当前聊天信息
    IM_FRIEND_MIXED_INFO,
    //好友申请
    IM_USER_APPLY,
    //接受好友申请
    IM_USER_APPLY_ACCEPT,
    //好友（群主）申请列表
    IM_USER_APPLY_LIST,
    //好友列表
    IM_USER_FRIEND_LIST,
    //删除好友
    IM_USER_FRIEND_DELETE,
    //黑名单列表
    IM_USER_BLACK_LIST,
    //加入黑名单
    IM_USER_BLACK_LIST_ADD,
    //从黑名单中删除
    IM_USER_BLACK_LIST_DELETE,
    //加群申请
    IM_GROUP_APPLY,
    //同意加群申请
    IM_GROUP_APPLY_ACCEPT,
    //拒绝加群申请
    IM_GROUP_APPLY_REFUSE,
    //群成员列表
    IM_GROUP_MEMBER_LIST,
    //删除群成员
    IM_GROUP_MEMBER_DELETE,
    //变更群主
    IM_GROUP_CHANGE_OWNER,
    //获取会话信息
    IM_SESSION_INFO,

    //==========商城相关start==========

    //商城首页
    MALL,

    //用户私人壁橱
    MALL_WALL,
    //用户私人壁橱更多
    MALL_WALL_MORE,

    //收货地址
    MALL_CONSIGNEE,
    //添加新地址
    MALL_CONSIGNEE_ADD,
    //删除收货地址
    MALL_CONSIGNEE_DELETE,
    //修改地址
    MALL_CONSIGNEE_EDIT,
    //设置默认收货地址
    MALL_CONSIGNEE_SET_DEFAULT,
    //收货地址列表
    MALL_CONSIGNEE_LIST,
    //收货地址列表更多
    MALL_CONSIGNEE_LIST_MORE,

    //购物车
    MALL_CART,
    //添加商品到购物车
    MALL_CART_ADD,
    //修改购物车商品
    MALL_CART_CHANGE,
    //购物车总价
    MALL_CART_TOTAL_PRICE,

    //商品详情
    MALL_ITEM,
    //添加商品关注
    MALL_ITEM_FOLLOW,
    //取消商品关注
    MALL_ITEM_UNFOLLOW,

    //订单评论页-即将晒单
    MALL_COMMENT_READY,
    //订单评论页-提交评论
    MALL_COMMENT_PUSH,
    //商品评论列表
    MALL_COMMENT_LIST,

    //确认订单
    MALL_ORDER_CONFIRM,
    //生成订单
    MALL_ORDER_GENERATE,
    //订单详情
    MALL_ORDER,
    //订单取消
    MALL_ORDER_CANCEL,
    //订单删除
    MALL_ORDER_DELETE,
    //全部订单
    MALL_ORDER_LIST,
    //全部订单列表更多
    MALL_ORDER_LIST_MORE,
    //订单确认收货
    MALL_ORDER_RECEIVE,
    //售后列表
    MALL_ORDER_AFTER_SALE_LIST,
    //售后列表更多
    MALL_ORDER_AFTER_SALE_LIST_MORE,


    //申请退款
    MALL_REFUND_APPLY,
    //申请退款提交
    MALL_REFUND_SUBMIT,
    //取消退款
    MALL_REFUND_CANCEL,
    //退款申请历史
    MALL_REFUND_HISTORY,
    //退货物流
    MALL_REFUND_DETAIL,

    //我的店铺
    MALL_SHOP,
    //我的店铺更多
    MALL_SHOP_MORE,
    //关注店铺
    MALL_SHOP_FOLLOW,
    //取消关注店铺
    MALL_SHOP_UNFOLLOW,

    //筛选壁橱里的搭配
    MALL_WALL_SIFT_WALL,
    //筛选壁橱里的搭配更多
    MALL_WALL_SIFT_WALL_MORE,

    //==========商城相关end==========

    //==========B商城相关start==========

    //商品详情
    BMALL_ITEM,
    //购物车
    BMALL_CART,
    //加入购物车
    BMALL_CART_ADD,
    //生成订单，预览订单
    BMALL_ORDER_CONFIRM,
    //==========B商城相关end==========

    //==========共享单车相关start==========
    //获取共享单车详情
    RENT_MALL_DETAIL
}
