/*
 * Checks PackageChecks and OperateCenter.checkManifest against packages in Robolectric's package
 * manager. install registers a package with one launcher activity and a matching launcher intent
 * and returns that ActivityInfo; tests change its fields between calls and the answers follow
 * those changes. The ProcessProviders shadow supplies queryContentProviders, which Robolectric
 * otherwise leaves empty, so the file-provider check can find the declared provider.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import cn.m4399.operate.component.OperateActivity;

import com.cocos.game.AppActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PackageChecksTest.ProcessProviders.class)
public class PackageChecksTest {

    private static final String PACKAGE = "com.example.checked";
    /**
     * The seven config-change flags the launcher checks look at.
     */
    private static final int WANTED_CONFIG_CHANGES = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE
            | ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_SCREEN_LAYOUT | ActivityInfo.CONFIG_NAVIGATION
            | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE | ActivityInfo.CONFIG_FONT_SCALE;

    /**
     * Built anew for every test, since JUnit creates a new instance per test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void checkManifestOfTheAppListsJustWhatIsMissing() {
        OperateCenter.getInstance().init(activity, new OperateConfig());
        String[] activities = {AppActivity.class.getName(), OperateActivity.class.getName()};
        String[] permissions = {"android.permission.INTERNET", "android.permission.CAMERA"};
        // With every activity and permission present and no files asked for, the answer is an
        // empty list.
        assertEquals(List.of(), OperateCenter.getInstance().checkManifest(activities, new String[0], permissions, new String[0]));

        // Only the missing names come back, in the order activities, permissions, then files.
        assertEquals(List.of("a.MissingActivity", "a.MISSING_PERMISSION", "missing.dat"), OperateCenter.getInstance().checkManifest(
                new String[]{AppActivity.class.getName(), "a.MissingActivity"}, new String[0],
                new String[]{"android.permission.INTERNET", "a.MISSING_PERMISSION"}, new String[]{"missing.dat"}));
    }

    @Test
    public void resizeableLauncherMustHandleEveryWantedConfigChange() {
        PackageManager pm = activity.getPackageManager();
        ActivityInfo launcher = install(pm);

        // With all seven flags the check answers true; dropping CONFIG_FONT_SCALE alone makes it
        // false.
        launcher.configChanges = WANTED_CONFIG_CHANGES;
        assertTrue(PackageChecks.hasNonResizeableActivity(pm, PACKAGE));
        launcher.configChanges = WANTED_CONFIG_CHANGES & ~ActivityInfo.CONFIG_FONT_SCALE;
        assertFalse(PackageChecks.hasNonResizeableActivity(pm, PACKAGE));

        // Setting resizeMode to PackageChecks.resizeMode makes the answer true.
        launcher.resizeMode = PackageChecks.resizeMode;
        assertTrue(PackageChecks.hasNonResizeableActivity(pm, PACKAGE));
        // With resizeMode back at 2, PackageChecks.PRIVATE_FLAG on the application also makes the
        // answer true.
        launcher.resizeMode = 2;
        launcher.applicationInfo.privateFlags = PackageChecks.PRIVATE_FLAG;
        assertTrue(PackageChecks.hasNonResizeableActivity(pm, PACKAGE));
        // The answer stays true after the launcher intent's resolve info is removed and the
        // private flags are cleared.
        shadowOf(pm).removeResolveInfosForIntent(new Intent(Intent.ACTION_MAIN, null)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE), PACKAGE);
        launcher.applicationInfo.privateFlags = 0;
        assertTrue(PackageChecks.hasNonResizeableActivity(pm, PACKAGE));

        // PACKAGE + ".Main" is declared and so not listed; the bare "Main" and "a.B" are reported
        // as missing.
        assertEquals(List.of("Main", "a.B"), PackageChecks.getMissingActivities(pm, PACKAGE, new String[]{PACKAGE + ".Main", "Main", "a.B"}));
        // The installed package has no services array, and getMissingServices answers an empty
        // list for a.Service.
        assertTrue(PackageChecks.getMissingServices(pm, PACKAGE, new String[]{"a.Service"}).isEmpty());
    }

    @Test
    public void fileProviderMustUseTheOperateAuthority() {
        PackageManager pm = activity.getPackageManager();
        ProviderInfo provider = new ProviderInfo();
        provider.name = OpeFileProvider.class.getName();
        provider.processName = PACKAGE;
        provider.authority = PACKAGE + ".upgrade";
        provider.applicationInfo = install(pm).applicationInfo;
        // Providers go into the internal package info so that getInstalledPackages with
        // GET_PROVIDERS, and so ProcessProviders, returns them.
        shadowOf(pm).getInternalMutablePackageInfo(PACKAGE).providers = new ProviderInfo[]{provider};
        // An authority ending in ".upgrade" is rejected; PACKAGE + ".operate.FileProvider" is
        // accepted.
        assertFalse(PackageChecks.isFileProviderAuthorityValid(pm, PACKAGE));
        provider.authority = PACKAGE + ".operate.FileProvider";
        assertTrue(PackageChecks.isFileProviderAuthorityValid(pm, PACKAGE));
    }

    /** Robolectric answers no content providers: this answers those of the installed packages that run in the process. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ProcessProviders extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
            // Collects, from every installed package, the providers whose processName equals the
            // asked one; uid and flags are ignored.
            List<ProviderInfo> providers = new ArrayList<>();
            for (PackageInfo info : getInstalledPackages(PackageManager.GET_PROVIDERS)) {
                // A package without providers has a null array, which is treated as empty.
                for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                    if (processName.equals(provider.processName)) {
                        providers.add(provider);
                    }
                }
            }
            return providers;
        }
    }

    /** A package whose one launcher activity is resizeable and handles no config changes. */
    private static ActivityInfo install(PackageManager pm) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = PACKAGE;
        launcher.name = PACKAGE + ".Main";
        launcher.applicationInfo = info.applicationInfo;
        // resizeMode 2 is the resizeable starting value the config-change checks begin from.
        launcher.resizeMode = 2;
        info.activities = new ActivityInfo[]{launcher};
        shadowOf(pm).installPackage(info);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = launcher;
        // The launcher intent needs ACTION_MAIN, CATEGORY_LAUNCHER and the package set so that
        // lookups for this package resolve to the launcher.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN, null)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE), resolveInfo);
        return launcher;
    }
}
