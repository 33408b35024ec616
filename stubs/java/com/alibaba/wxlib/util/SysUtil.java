// Stand-in for Alibaba Baichuan's com.alibaba.wxlib.util.SysUtil (SDK not served).
package com.alibaba.wxlib.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Tells which of the app's processes the code runs in, by the current process name.
 */
public class SysUtil {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    /** True in the TCMS service process (name ending ":TcmsService"). */
    public static boolean isTCMSServiceProcess(Context context) {
        String name = processName(context);
        return name != null && name.endsWith(":TcmsService");
    }

    /** True in the main process (name equal to the package name). */
    public static boolean isMainProcess(Context context) {
        String name = processName(context);
        return name != null && name.equals(context.getPackageName());
    }

    private static String processName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return Application.getProcessName();
    }
}
