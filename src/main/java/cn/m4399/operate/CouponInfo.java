/*
 * Plain data holder for a coupon, filled field by field by its users.
 */
package cn.m4399.operate;

/**
 * A coupon offered in a recharge. Type 0 is a plain coupon, 1 an exclusive one, others VIP ones.
 */
public class CouponInfo {

    public int type;
    public String typeText;
    public int money;
    /** The least recharge the coupon applies to; 0 means no threshold. */
    public int minRecharge;
    /** May carry HTML markup. */
    public String name;
    public String period;
}
