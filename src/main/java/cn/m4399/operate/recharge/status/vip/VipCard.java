/*
 * Plain data holder: every field is public and mutable, and nothing checks score against
 * nextScore.
 */
package cn.m4399.operate.recharge.status.vip;

/**
 * A VIP level card: its name, descriptions, the user's score and the score of the next level.
 * State 2 means the user can upgrade.
 */
public class VipCard {

    public String levelName;
    public int state;
    public int score;
    public int nextScore;
    public String desc;
    public String currentDesc;
}
