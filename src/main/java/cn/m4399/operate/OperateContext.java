/*
 * One shared holder of the pay page's state. Each part is a final object made once, so every
 * caller gets the same instance and changes its fields in place. Nothing is copied or
 * synchronised, and values hold until they are set again.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.status.vip.VipCard;

/**
 * The pay page's state: the order being paid, the VIP status and the user's info.
 */
public class OperateContext {

    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final OperateContext INSTANCE = new OperateContext();

    private final Order order = new Order();
    private final PayStatus payStatus = new PayStatus();
    private final UserInfo userInfo = new UserInfo();

    public static OperateContext getInstance() {
        return INSTANCE;
    }

    public Order currentOrder() {
        return order;
    }

    public PayStatus payStatus() {
        return payStatus;
    }

    public UserInfo userInfo() {
        return userInfo;
    }

    public static class Order {
        /** In yuan. */
        public int money;

        public int getMoney() {
            return money;
        }
    }

    public static class PayStatus {
        private final VipStatus vipStatus = new VipStatus();

        public VipStatus vipStatus() {
            return vipStatus;
        }
    }

    public static class VipStatus {
        /** The user's current card; null when there is none. */
        public VipCard current;
    }

    public static class UserInfo {
        private final Vip vip = new Vip();

        public Vip vip() {
            return vip;
        }
    }

    public static class Vip {
        /**
         * Null until it is filled in.
         */
        public String level;
    }
}
