/*
 * Keeps a list of device brands and, for each, a method that opens that maker's own settings
 * activity by explicit package and class name. getAutoStartPermission tells callers whether the
 * current brand is in the list. Every per-brand method goes through start, which launches only
 * when the package manager resolves the component, so on other devices a call does nothing.
 */
package com.welvibex.smsforwarder.Utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * Opens a maker's own auto-start settings screen, on the brands MainDashBoard.showpermission
 * names. Each screen is opened only when the device has it.
 */
public class AutoStartHelper {

    /**
     * Lowercase names compared with Build.BRAND; each one has a matching method below.
     */
    private static final List<String> BRANDS = Arrays.asList("xiaomi", "oppo", "vivo", "letv",
            "honor", "samsung", "oneplus", "huawei", "nokia", "asus");

    public static boolean getAutoStartPermission(Context context) {
        // The context is unused and the answer depends only on the brand, which is lowercased so
        // its case does not matter.
        return BRANDS.contains(Build.BRAND.toLowerCase());
    }

    public static void autoStartXiaomi(Context context) {
        start(context, "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
    }

    public static void autoStartOppo(Context context) {
        start(context, "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
    }

    public static void autoStartVivo(Context context) {
        start(context, "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
    }

    public static void autoStartLetv(Context context) {
        start(context, "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
    }

    public static void autoStartHonor(Context context) {
        // Shares its package with another method here but opens a different activity.
        start(context, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
    }

    public static void autoStartSamsung(Context context) {
        start(context, "com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity");
    }

    public static void autoStartOnePlus(Context context) {
        start(context, "com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
    }

    public static void autoStartHuawei(Context context) {
        start(context, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
    }

    public static void autoStartNokia(Context context) {
        start(context, "com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity");
    }

    public static void autoStartAsus(Context context) {
        start(context, "com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity");
    }

    private static void start(Context context, String packageName, String className) {
        Intent intent = new Intent().setComponent(new ComponentName(packageName, className));
        // Launching only when a matching activity resolves avoids ActivityNotFoundException on
        // devices without that screen; in that case nothing happens and the caller is not told.
        if (!context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            context.startActivity(intent);
        }
    }
}
