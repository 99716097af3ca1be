/*
 * Checks OperateCenter.measureCutout, which reports a cutout width through an AlResult callback.
 * The ShadowCutoutRoot shadow makes every window return rootInsets while it is set, so a test can
 * inject any DisplayCutout. measure re-initialises OperateCenter in portrait or landscape, sets
 * the insets only after the activity is built, calls measureCutout and idles the main looper so
 * the callback has run before the answer is read.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.ViewRootImpl;
import android.view.WindowInsets;

import cn.m4399.operate.support.AlResult;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverlayHelperTest.ShadowCutoutRoot.class)
public class OverlayHelperTest {

    /** The root insets the windows report while set; the display here has no cutout. */
    static WindowInsets rootInsets;

    @Implements(ViewRootImpl.class)
    public static class ShadowCutoutRoot extends ShadowViewRootImpl {
        @RealObject
        ViewRootImpl realRoot;

        @Implementation
        protected WindowInsets getWindowInsets(boolean forceConstruct) {
            // Without injected insets the call goes to the real ViewRootImpl method through the
            // reflector, so windows behave as usual.
            return rootInsets != null ? rootInsets : reflector(RealRoot.class, realRoot).getWindowInsets(forceConstruct);
        }
    }

    @ForType(ViewRootImpl.class)
    interface RealRoot {
        @Direct
        WindowInsets getWindowInsets(boolean forceConstruct);
    }

    @After
    public void tearDown() {
        // rootInsets is static, so it is cleared after each test to keep it from reaching later
        // tests.
        rootInsets = null;
    }

    @Test
    public void cutoutWidthIsTheFirstRectAcrossTheScreenEdge() {
        // Safe inset 80 at the top and a bounding rect from x 400 to 680: portrait answers 680 -
        // 400 = 280, landscape answers 80, the rect's height.
        DisplayCutout notch = new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null);
        AlResult<Integer> portrait = measure(true, notch);
        assertTrue(portrait.success());
        assertEquals(280, (int) portrait.data());
        assertEquals(80, (int) measure(false, notch).data());
    }

    @Test
    public void noCutoutAnswersBad() {
        // With no cutout the result is not a success and carries AlResult.BAD.
        AlResult<Integer> result = measure(true, null);
        assertFalse(result.success());
        assertEquals(AlResult.BAD, result.code());
    }

    private static AlResult<Integer> measure(boolean portrait, DisplayCutout cutout) {
        // Cleared before building the activity so its setup sees the real insets.
        rootInsets = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OperateCenter.getInstance().init(activity, new OperateConfig().portrait(portrait));
        rootInsets = new WindowInsets.Builder().setDisplayCutout(cutout).build();
        AtomicReference<AlResult<Integer>> answer = new AtomicReference<>();
        OperateCenter.getInstance().measureCutout(activity, answer::set);
        shadowOf(Looper.getMainLooper()).idle();
        return answer.get();
    }
}
