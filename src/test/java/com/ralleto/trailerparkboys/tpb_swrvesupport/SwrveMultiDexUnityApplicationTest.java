/*
 * Checks under Robolectric that the app built from the manifest is SwrveMultiDexUnityApplication,
 * that its package identity and first declared permission match the generated constants, and that
 * startup logs SafeDK, then MultiDex, then SwrveUnityCommon.
 */
package com.ralleto.trailerparkboys.tpb_swrvesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralleto.trailerparkboys.BuildConfig;
import com.ralleto.trailerparkboys.Manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SwrveMultiDexUnityApplicationTest {

    @Test
    public void startsFromTheManifestInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SwrveMultiDexUnityApplication);

        // GET_PERMISSIONS is what fills permissions and requestedPermissions; without it the
        // indexing below has no arrays to read.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        assertEquals(BuildConfig.APPLICATION_ID, info.packageName);
        assertEquals(BuildConfig.VERSION_CODE, info.versionCode);
        assertEquals(BuildConfig.VERSION_NAME, info.versionName);
        assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
        // All three generated Manifest classes must name the same permission, the one declared
        // first.
        assertEquals(com.kochava.base.Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
        assertEquals(com.Company.ProductName.Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));

        List<String> tags = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            tags.add(item.tag);
        }
        // indexOf gives a tag's first position or -1, so the strict chain also proves all three
        // are present: tags [SafeDK, MultiDex, SwrveUnityCommon] give 0 < 1 < 2, while a missing
        // MultiDex gives -1 and fails.
        int safeDk = tags.indexOf("SafeDK");
        int multiDex = tags.indexOf("MultiDex");
        int swrve = tags.indexOf("SwrveUnityCommon");
        assertTrue(tags.toString(), 0 <= safeDk && safeDk < multiDex && multiDex < swrve);
    }
}
