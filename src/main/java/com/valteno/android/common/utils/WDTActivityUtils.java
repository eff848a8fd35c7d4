package com.valteno.android.common.utils;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

/**
 *
 * Utility methods for accessing activity/task/process related information.
 */
public final class WDTActivityUtils {

    /**
     * Retrieves the first foreground application process that is not running a service.
     * @param inContext The context object
     * @return  ActivityManager.RunningAppProcessInfo object for that process; null otherwise.
     */
    public static ActivityManager.RunningAppProcessInfo getForegroundApp(Context inContext) {

        ActivityManager.RunningAppProcessInfo thisProcessInfo = null;

        ActivityManager activityManager = (ActivityManager) inContext.getSystemService( Service.ACTIVITY_SERVICE );

        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> processIter = processList.iterator();
        ActivityManager.RunningAppProcessInfo procInfo;

        while (processIter.hasNext()) {
            procInfo = processIter.next();
            if ((procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) && !isRunningService(inContext, procInfo.processName)) {
                thisProcessInfo = procInfo;
                break;
            }
        }

        return thisProcessInfo;
    }

    /**
     * Retrieves ActivityManager.RunningAppProcessInfo for the current process
     * @param inContext The context object
     * @return          ActivityManager.RunningAppProcessInfo object for the current process.
     */
    public static ActivityManager.RunningAppProcessInfo getProcessInfo(Context inContext) {

        ActivityManager activityManager = (ActivityManager) inContext.getSystemService( Service.ACTIVITY_SERVICE );

        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> processIter = processList.iterator();

        ActivityManager.RunningAppProcessInfo procInfo = processList.get(0);  // Initialize in case we don't find it

        while (processIter.hasNext() ) {
            ActivityManager.RunningAppProcessInfo candidate = processIter.next();
            if (candidate.uid == inContext.getApplicationInfo().uid && (candidate.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                procInfo = candidate;
                break;
            }
        }
        return procInfo;
    }

    /**
     * Retrieves top activity (ComponentName) for current process
     * @param inContext The context object
     * @return          ComponentName object for top activity of current process.
     */
    public static ComponentName getTopActivity(Context inContext) {
        ComponentName topActivity = null;

        ActivityManager.RunningAppProcessInfo thisProcessInfo = getProcessInfo(inContext);
        ActivityManager activityManager = (ActivityManager) inContext.getSystemService( Service.ACTIVITY_SERVICE );

        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(9999);
        Iterator<ActivityManager.RunningTaskInfo> taskIter = taskList.iterator();

        while ( taskIter.hasNext() ) {
            ActivityManager.RunningTaskInfo taskInfo = taskIter.next();
            if (taskInfo.baseActivity.getPackageName().equals(thisProcessInfo.processName)) {
                topActivity = taskInfo.topActivity;
                break;
            }
        }

        return topActivity;
    }

    /**
     * Determines if a process with the current application's uid is in the foreground.
     *
     * @param inContext     The context object
     * @param inPackageName The name of the package (not used by the check).
     * @return              true if a process of the current application is in the foreground; false otherwise.
     */
    public static boolean isForegroundProcess(Context inContext, String inPackageName) {

        ActivityManager activityManager = (ActivityManager)inContext.getSystemService( Service.ACTIVITY_SERVICE );
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> processIter = processList.iterator();

        boolean isForeground = false;
        ActivityManager.RunningAppProcessInfo procInfo;
        while (processIter.hasNext()) {
            procInfo = processIter.next();
            if (procInfo.uid == inContext.getApplicationInfo().uid && (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                isForeground = true;
                break;
            }
        }

        return isForeground;

    }

    /**
     * Determines if process with specified name is currently running a service
     * @param inContext     The context object
     * @param inProcessName The name of the process (from getRunningAppProcesses)
     * @return              true if the process is running a service; false otherwise
     */
    public static boolean isRunningService(Context inContext, String inProcessName) {

        boolean isRunningService = false;

        if ((inProcessName != null) && (inProcessName.length() != 0)) {

            ActivityManager activityManager = (ActivityManager) inContext.getSystemService( Service.ACTIVITY_SERVICE );

            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(9999);
            Iterator<ActivityManager.RunningServiceInfo> serviceIter = serviceList.iterator();

            while (serviceIter.hasNext()) {
                ActivityManager.RunningServiceInfo servInfo = serviceIter.next();
                if (servInfo.process.equals(inProcessName)) {
                    isRunningService = true;
                    break;
                }
            }
        }

        return isRunningService;
    }

}
