/*
 * Lazily created single instance holding three String-keyed caches of habit records, habit item
 * records and supervisors. Values are weak references, so an entry's get() returns null once
 * nothing else holds the bean, and readers must check for that.
 */
package com.selbebex.eggshell.utils;

import com.selbebex.eggshell.bean.HabitItemRecordBean;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.bean.SupervisorBean;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GlobalDataUtils {

    private static GlobalDataUtils globalDataUtils;

    //全局存储habitRecordMap、habitItemRecordMap和supervisorMap
    public HashMap<String, WeakReference<HabitRecordBean>> habitRecordMap = new HashMap<>();
    public HashMap<String, WeakReference<HabitItemRecordBean>> habitItemRecordMap = new HashMap<>();
    public HashMap<String, WeakReference<SupervisorBean>> supervisorMap = new HashMap<>();

    public static GlobalDataUtils getInstance() {
        if (globalDataUtils == null)
            globalDataUtils = new GlobalDataUtils();
        return globalDataUtils;
    }

}
