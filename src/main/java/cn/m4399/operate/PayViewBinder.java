/*
 * Fills pay-screen views with coupon and VIP data, finding each view by resource name through
 * ResUtils on the parent passed in. bindCoupon and bindVipLevels use only their arguments plus the
 * current order. bindVipCard reads the current VIP card from OperateContext, saves a level/score
 * JSON onto the current user, then hands off to bindVipCardStyle, which also serves non-current
 * cards. No state is kept between calls, so each call only changes what it sets and leaves other
 * view properties as they were.
 */
package cn.m4399.operate;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import cn.m4399.operate.provider.ProviderManager;
import cn.m4399.operate.recharge.status.vip.VipCard;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Every lookup assumes the parent layout contains the named ids; a missing id gives a null view
 * and fails on first use.
 */
public class PayViewBinder {
    /**
     * Bind a coupon info to the UI.
     *
     * @param parent The parent view.
     * @param coupon The coupon in recharge.
     */
    public void bindCoupon(ViewGroup parent, CouponInfo coupon) {
        // With a null coupon nothing is touched, so the views keep whatever they showed before.
        if (coupon == null) {
            return;
        }

        final TextView vipActivityIcon = parent.findViewById(
                ResUtils.id("m4399_ope_pay_retain_coupon_tv_icon"));
        final TextView couponPrice = parent.findViewById(
                ResUtils.id("m4399_ope_pay_retain_coupon_tv_money"));
        final TextView couponCondition = parent.findViewById(
                ResUtils.id("m4399_ope_pay_retain_coupon_tv_min_recharge"));
        final TextView couponName =
                parent.findViewById(ResUtils.id("m4399_ope_pay_retain_coupon_tv_name"));
        final TextView couponPeriod = parent.findViewById(
                ResUtils.id("m4399_ope_pay_retain_coupon_tv_period"));

        // Coupon type is VIP or Exclusive
        final int couponType = coupon.type;

        // Type 0 hides the icon, type 1 gets the exclusive background and any other value the VIP
        // one; the background is applied even when the icon is hidden.
        vipActivityIcon.setVisibility(couponType == 0 ? View.GONE : View.VISIBLE);
        vipActivityIcon.setText(coupon.typeText);
        final int couponBgRID = couponType == 1 ?
                ResUtils.drawable("m4399_ope_coupon_shape_icon_available_exclusive")
                : ResUtils.drawable("m4399_ope_coupon_shape_icon_available_vip");
        vipActivityIcon.setBackgroundResource(couponBgRID);
        couponPrice.setText(String.valueOf(coupon.money));
        // A zero minimum shows the fixed no-threshold text; any other amount is formatted into the
        // condition string, e.g. 100 fills its placeholder with 100.
        if (coupon.minRecharge == 0) {
            couponCondition.setText(
                    ResUtils.getString(ResUtils.string("m4399_ope_pay_retain_coupon_no_threshold")));
        } else {
            couponCondition.setText(ResUtils.formatString(
                    ResUtils.string("m4399_ope_message_pay_success_condition"),
                    new Object[]{coupon.minRecharge}));
        }
        // The name is parsed as HTML, so markup in it is rendered rather than shown literally.
        couponName.setText(Html.fromHtml(coupon.name));
        couponPeriod.setText(ResUtils.formatString(
                ResUtils.string("m4399_ope_message_coupon_period"), new Object[]{coupon.period}));
    }

    /**
     * Bind VIP offers to the UI.
     *
     * @param parent The parent view.
     * @param vip    The VIP level info.
     */
    public void bindVipLevels(ViewGroup parent, PayVipConfig.Offer vip) {
        // Returning here leaves the offer container's visibility unchanged, unlike the null-offer
        // path below, which hides it.
        if (vip == null || !vip.enabled) {
            return;
        }

        String vipOffers = null;
        // An empty level or the literal text "null" leaves vipOffers null, which hides the
        // container at the visibility step.
        if (TextUtils.isEmpty(vip.level) || vip.level.equals("null")) {
            vipOffers = null;
        } else {
            // A non-numeric level makes parseInt throw NumberFormatException, which is not caught
            // here.
            final int vipLevel = Integer.parseInt(vip.level);
            // Level 0 and a level equal to the number of levelScores entries use fixed texts; only
            // levels in between compute an offer.
            if (vipLevel == 0) {
                // Not VIP
                vipOffers = vip.notVipOffer;
            } else if (vipLevel == vip.levelScores.length()) {
                // Max level
                vipOffers = vip.maxLevelOffer;
            } else {
                // Calculate score by order.
                int finalScore = OperateContext.getInstance().currentOrder().getMoney() * vip.scoreRate + vip.score;
                // Walks levels above the current one while the order-derived score reaches each
                // level's "score". Example: money 50, scoreRate 10, score 200 gives 700; if level
                // "2" needs 600 and "3" needs 900, the offer comes from level 2 only. Each reached
                // level overwrites the text, so the highest reached wins; if none is reached,
                // vipOffers stays null.
                for (int i = vipLevel + 1; i <= vip.levelScores.length(); i++) {
                    final JSONObject score = vip.levelScores.optJSONObject(String.valueOf(i));
                    if (score == null || finalScore < score.optInt("score")) {
                        break;
                    }

                    // With two or more offer keys the first two values fill the format, otherwise
                    // only the first; offerFormat needs a matching number of %d-style
                    // placeholders.
                    if (vip.offerKeys.length() > 1) {
                        vipOffers = String.format(vip.offerFormat,
                                score.optInt(vip.offerKeys.optString(0)),
                                score.optInt(vip.offerKeys.optString(1)));
                    } else {
                        vipOffers = String.format(vip.offerFormat,
                                score.optInt(vip.offerKeys.optString(0)));
                    }
                }
            }
        }

        final LinearLayout recommendLayout = parent.findViewById(
                ResUtils.id("m4399_ope_pay_vip_container_ll"));
        // The container is visible only when some offer text was chosen.
        recommendLayout.setVisibility(vipOffers == null ? View.GONE : View.VISIBLE);

        if (vipOffers != null) {
            final TextView vipLevelNumber = parent.findViewById(
                    ResUtils.id("m4399_ope_pay_vip_level"));
            final TextView vipLevelDesc = parent.findViewById(
                    ResUtils.id("m4399_ope_pay_vip_desc"));

            final String brand = Build.BRAND;
            // On devices whose Build.BRAND is exactly "vivo" a trailing space is appended to the
            // level name.
            vipLevelNumber.setText("vivo".equals(brand) ? String.format("%s ", vip.levelName) : vip.levelName);
            vipLevelDesc.setText(vipOffers);

            recommendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page opened depends only on isMember: 141 for members, 140 otherwise.
                    PageRouter.open(vip.isMember ? 141 : 140);
                }
            });
        }
    }

    /**
     * Bind the current VIP card to the UI.
     *
     * @param parent The parent view.
     */
    public void bindVipCard(ViewGroup parent) {
        final VipCard vip = OperateContext.getInstance().payStatus().vipStatus().current;
        // Without a current card or a level name, the whole VIP block is hidden and nothing is
        // saved.
        if (vip == null || TextUtils.isEmpty(vip.levelName)) {
            parent.findViewById(ResUtils.id("m4399_ope_pay_vip_rl")).setVisibility(View.GONE);
            return;
        }

        // Stores {"level": user's vip level, "score": card score} on the current user; a
        // JSONException is rethrown unchecked.
        saveVipInfo(vip);

        final TextView vipLevelName = parent.findViewById(
                ResUtils.id("m4399_ope_pay_vip_level"));
        // Only state 2 shows the upgrade icon and a larger bold name; other states leave those
        // views as they were.
        if (vip.state == 2) {
            final View vipUpgradeIcon = parent.findViewById(
                    ResUtils.id("m4399_ope_pay_vip_upgrade_icon_iv"));
            vipUpgradeIcon.setVisibility(View.VISIBLE);

            vipLevelName.setTextSize(15);
            vipLevelName.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Passing true selects the current-card branch: currentDesc text and a click handler.
        bindVipCardStyle(parent, vip, true);
    }

    private void saveVipInfo(VipCard vip) {
        try {
            ProviderManager.instance().currentUser().vipInfo = new JSONStringer().object()
                    .key("level").value(OperateContext.getInstance().userInfo().vip().level)
                    .key("score").value(vip.score)
                    .endObject().toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Bind VIP level to the UI.
     *
     * @param parent    The parent view.
     * @param vip       The VIP information to display.
     * @param isCurrent Whether the VIP is current VIP.
     */
    void bindVipCardStyle(ViewGroup parent, final VipCard vip, boolean isCurrent) {
        final TextView vipLevel = parent.findViewById(ResUtils.id("m4399_ope_pay_vip_level"));
        // This overwrites any level text set earlier, always with a trailing space.
        vipLevel.setText(String.format("%s ", vip.levelName));

        final TextView vipInfo = parent.findViewById(
                ResUtils.id("m4399_ope_pay_vip_level_integral"));
        final TextView vipCurrentIntegral = parent.findViewById(
                ResUtils.id("m4399_ope_pay_vip_level_integral_score"));
        vipCurrentIntegral.setText(String.valueOf(vip.score));

        final TextView needIntegral = parent.findViewById(
                ResUtils.id("m4399_ope_pay_vip_level_integral_need_score"));
        needIntegral.setText(
                ResUtils.formatString(ResUtils.string("m4399_ope_pay_vip_info_score_prop"),
                        new Object[]{vip.nextScore}));

        // The current card gets currentDesc and a click target (143 for state 2, else 142); other
        // cards get desc, smaller text and tighter margins and padding, with no click handler.
        if (isCurrent) {
            vipInfo.setText(vip.currentDesc);
            parent.findViewById(ResUtils.id("m4399_ope_pay_vip_rl")).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PageRouter.open(vip.state == 2 ? 143 : 142);
                        }
                    });
        } else {
            vipInfo.setText(vip.desc);
            vipLevel.setTextSize(24);
            vipInfo.setTextSize(10);
            vipCurrentIntegral.setTextSize(10);
            needIntegral.setTextSize(10);

            final LinearLayout scoreLayout = parent.findViewById(
                    ResUtils.id("m4399_ope_pay_vip_card_integral_ll"));
            final LinearLayout.LayoutParams scoreLayoutParams =
                    (LinearLayout.LayoutParams) scoreLayout.getLayoutParams();
            scoreLayoutParams.topMargin = ResUtils.dpToPx(10.0f);
            scoreLayoutParams.bottomMargin = ResUtils.dpToPx(6.0f);
            scoreLayout.setLayoutParams(scoreLayoutParams);

            final LinearLayout container = parent.findViewById(
                    ResUtils.id("m4399_ope_pay_vip_container_inner"));
            container.setPadding(container.getPaddingLeft(),
                    ResUtils.dpToPx(6.0f),
                    container.getPaddingRight(),
                    ResUtils.dpToPx(10.0f));
        }

        final ProgressBar scoreRatioProgress =
                parent.findViewById(ResUtils.id("m4399_ope_upd_progress"));
        // Progress is the truncated percentage of score over nextScore, e.g. 350 of 1000 gives 35.
        final int progress = (int) ((vip.score * 1.0 / vip.nextScore * 100));
        scoreRatioProgress.setProgress(progress);

        final boolean isPortrait =
                OperateCenter.getInstance().getConfig().isPortrait();
        // Only a current card in landscape uses the landscape background; every other case uses
        // the portrait one.
        final RoundedBitmapDrawable drawable =
                RoundedBitmapDrawableFactory.create(ResUtils.getResources(),
                        BitmapFactory.decodeResource(ResUtils.getResources(),
                        ResUtils.drawable((isCurrent && !isPortrait)
                                ? "m4399_ope_pay_vip_card_bg"
                                : "m4399_ope_pay_vip_card_bg_port")));
        // The decoded bitmap is wrapped with 8dp rounded corners before being set as the card
        // background.
        drawable.setCornerRadius(ResUtils.dpToPx(8.0f));
        final ImageView background = parent.findViewById(ResUtils.id("m4399_ope_pay_vip_iv_card"));
        background.setBackground(drawable);
    }
}
