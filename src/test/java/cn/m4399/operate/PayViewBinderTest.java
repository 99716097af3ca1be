/*
 * Binds the pay-screen views with PayViewBinder and reads back their text, visibility, colours and
 * the activities they start. setUp inflates the pay views layout in portrait mode, and every bind
 * call in a test writes into that same view tree, so later assertions see the latest binding.
 * Tests put the order money, the current VIP card and the user's VIP level on the OperateContext
 * singleton, and tearDown resets those and Env.user().vipInfo so nothing carries into the next
 * test. The helpers look up ids, strings and colours by name through ResUtils.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import cn.m4399.operate.recharge.status.vip.VipCard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayViewBinderTest {

    private Activity activity;
    private ViewGroup views;
    private final PayViewBinder binder = new PayViewBinder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OperateCenter.getInstance().init(activity, new OperateConfig().portrait(true));
        views = (ViewGroup) LayoutInflater.from(activity).inflate(ResUtils.layout("m4399_ope_pay_views"), null);
    }

    @After
    public void tearDown() {
        // These singletons outlive a test, so each value a test sets is reset here.
        OperateContext.getInstance().currentOrder().money = 0;
        OperateContext.getInstance().payStatus().vipStatus().current = null;
        OperateContext.getInstance().userInfo().vip().level = null;
        Env.user().vipInfo = null;
    }

    @Test
    public void couponShowsItsTypeIconAndThreshold() {
        // Type 0 with min recharge 0 hides the type icon and shows the no-threshold text; the
        // name's bold tags are rendered, so the text is plain "Welcome".
        binder.bindCoupon(views, coupon(0, 0));
        assertEquals(View.GONE, view("m4399_ope_pay_retain_coupon_tv_icon").getVisibility());
        assertEquals("5", text("m4399_ope_pay_retain_coupon_tv_money"));
        assertEquals(string("m4399_ope_pay_retain_coupon_no_threshold"), text("m4399_ope_pay_retain_coupon_tv_min_recharge"));
        assertEquals("Welcome", text("m4399_ope_pay_retain_coupon_tv_name"));
        assertEquals(string("m4399_ope_message_coupon_period", "2026-12-31"), text("m4399_ope_pay_retain_coupon_tv_period"));

        // Type 1 with threshold 30 shows the icon, the condition text with 30 and the exclusive
        // colour; type 2 below uses the VIP colour.
        binder.bindCoupon(views, coupon(1, 30));
        assertEquals(View.VISIBLE, view("m4399_ope_pay_retain_coupon_tv_icon").getVisibility());
        assertEquals(string("m4399_ope_message_pay_success_condition", 30), text("m4399_ope_pay_retain_coupon_tv_min_recharge"));
        assertEquals(color("m4399_ope_coupon_exclusive"), iconColor());

        binder.bindCoupon(views, coupon(2, 30));
        assertEquals(color("m4399_ope_coupon_vip"), iconColor());
    }

    @Test
    public void vipOfferIsThatOfTheHighestLevelTheOrderReaches() throws Exception {
        // Money 10 scores 10 * 2 + 5 = 25, which from level 2 reaches level 3 (needs 20) but not
        // level 4 (needs 30), so the offer shows level 3's discount of 7.
        OperateContext.getInstance().currentOrder().money = 10;
        binder.bindVipLevels(views, offer("2", "discount"));
        assertEquals(View.VISIBLE, view("m4399_ope_pay_vip_container_ll").getVisibility());
        assertEquals("offer 7", text("m4399_ope_pay_vip_desc"));
        assertEquals("VIP2", text("m4399_ope_pay_vip_level"));
        // The container click starts a page with id 140.
        view("m4399_ope_pay_vip_container_ll").performClick();
        assertEquals(140, shadowOf(activity).getNextStartedActivity().getIntExtra(PageRouter.EXTRA_PAGE_ID, 0));

        // With two keys the format takes level 3's discount and score: "offer 7/20".
        binder.bindVipLevels(views, offer("2", "discount", "score"));
        assertEquals("offer 7/20", text("m4399_ope_pay_vip_desc"));
        // Level "0" shows notVipOffer, and level "4", the highest configured, shows maxLevelOffer.
        binder.bindVipLevels(views, offer("0", "discount"));
        assertEquals("join", text("m4399_ope_pay_vip_desc"));
        binder.bindVipLevels(views, offer("4", "discount"));
        assertEquals("top", text("m4399_ope_pay_vip_desc"));

        // From level 3 the score of 25 does not reach level 4, so the section is hidden.
        binder.bindVipLevels(views, offer("3", "discount"));
        assertEquals(View.GONE, view("m4399_ope_pay_vip_container_ll").getVisibility());
        // Binding level 2 first shows the section again, so the following GONE comes from the
        // "null" level itself.
        binder.bindVipLevels(views, offer("2", "discount"));
        binder.bindVipLevels(views, offer("null", "discount"));
        assertEquals(View.GONE, view("m4399_ope_pay_vip_container_ll").getVisibility());
    }

    @Test
    public void vipCardInState2ShowsUpgradeAndSavesTheVipInfo() {
        binder.bindVipCard(views);
        // Without a current VIP card the card area stays hidden.
        assertEquals(View.GONE, view("m4399_ope_pay_vip_rl").getVisibility());

        VipCard card = new VipCard();
        card.levelName = "VIP3";
        card.state = 2;
        card.score = 150;
        card.nextScore = 400;
        card.currentDesc = "Current";
        OperateContext.getInstance().payStatus().vipStatus().current = card;
        OperateContext.getInstance().userInfo().vip().level = "3";
        binder.bindVipCard(views);

        assertEquals(View.VISIBLE, view("m4399_ope_pay_vip_upgrade_icon_iv").getVisibility());
        TextView level = (TextView) view("m4399_ope_pay_vip_level");
        // The level name is shown with a trailing space, in 15 sp bold.
        assertEquals("VIP3 ", level.getText().toString());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, activity.getResources().getDisplayMetrics()),
                level.getTextSize(), 0.01f);
        assertEquals(Typeface.DEFAULT_BOLD, level.getTypeface());
        assertEquals("Current", text("m4399_ope_pay_vip_level_integral"));
        assertEquals(string("m4399_ope_pay_vip_info_score_prop", 400), text("m4399_ope_pay_vip_level_integral_need_score"));
        // Progress is the score share of the next level: 150 / 400 = 0.375, shown as 37.
        assertEquals(37, ((ProgressBar) view("m4399_ope_upd_progress")).getProgress());
        assertTrue(view("m4399_ope_pay_vip_iv_card").getBackground() instanceof RoundedBitmapDrawable);
        // Binding saves a JSON with the level from userInfo and the score from the card.
        assertEquals("{\"level\":\"3\",\"score\":150}", Env.user().vipInfo);
        view("m4399_ope_pay_vip_rl").performClick();
        // Clicking the card area starts a page with id 143.
        assertEquals(143, shadowOf(activity).getNextStartedActivity().getIntExtra(PageRouter.EXTRA_PAGE_ID, 0));
    }

    private static CouponInfo coupon(int type, int minRecharge) {
        CouponInfo coupon = new CouponInfo();
        coupon.type = type;
        coupon.typeText = "Exclusive";
        coupon.money = 5;
        coupon.minRecharge = minRecharge;
        // Bold tags let the test check that the name is rendered rather than shown raw.
        coupon.name = "<b>Welcome</b>";
        coupon.period = "2026-12-31";
        return coupon;
    }

    /** Level n needs score 10 * (n - 1); the order gives 10 * 2 + 5 = 25, so from level 2 it reaches level 3. */
    private static PayVipConfig.Offer offer(String level, String... offerKeys) throws Exception {
        PayVipConfig.Offer offer = new PayVipConfig.Offer();
        offer.enabled = true;
        offer.level = level;
        offer.levelName = "VIP" + level;
        offer.score = 5;
        offer.scoreRate = 2;
        offer.levelScores = new JSONObject();
        for (int i = 1; i <= 4; i++) {
            // Level i needs score 10 * (i - 1) and has discount 10 - i: level 3 needs 20 with
            // discount 7, level 4 needs 30 with discount 6.
            offer.levelScores.put(String.valueOf(i), new JSONObject().put("score", 10 * (i - 1)).put("discount", 10 - i));
        }
        offer.offerKeys = new JSONArray(offerKeys);
        // One placeholder per offer key, so the format matches what bindVipLevels fills in.
        offer.offerFormat = offerKeys.length > 1 ? "offer %d/%d" : "offer %d";
        offer.notVipOffer = "join";
        offer.maxLevelOffer = "top";
        return offer;
    }

    private View view(String id) {
        return views.findViewById(ResUtils.id(id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String string(String name, Object... args) {
        return activity.getString(ResUtils.string(name), args);
    }

    private int color(String name) {
        return activity.getColor(ResUtils.color(name));
    }

    private int iconColor() {
        // The icon's colour is the default colour of its GradientDrawable background.
        return ((GradientDrawable) view("m4399_ope_pay_retain_coupon_tv_icon").getBackground()).getColor().getDefaultColor();
    }
}
