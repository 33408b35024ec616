/*
 * Loads the list of habit record maps from habit_record.dat when the single instance is first
 * created, and wraps each map in a HabitRecordBean. saveData writes back only the raw map list.
 * clearData empties both lists in memory and leaves the file alone until the next saveData.
 */
package com.selbebex.eggshell.utils;

import com.selbebex.eggshell.bean.HabitRecordBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HabitDataUtils {

    private static HabitDataUtils habitDataUtils;

    private List<HashMap> habitRecordList;
    private List<HabitRecordBean> habitRecordBeanList;

    public HabitDataUtils() {
        // getObjectFromSD returns null for a missing, empty or unreadable file, or for one holding
        // classes outside its allowed list.
        habitRecordList = (List<HashMap>) FileUtils.getObjectFromSD("habit_record.dat");
        if (habitRecordList == null) {
            habitRecordList = new ArrayList<>();
            // Only a new, empty file gets the empty list; a file that could not be read is kept.
            if (new File(FileUtils.dir, "habit_record.dat").length() == 0)
                FileUtils.saveObjectToSD(habitRecordList,"habit_record.dat");
        }
        // The bean list follows the map list's order, one bean per map.
        habitRecordBeanList = new ArrayList<>();
        for (HashMap map:habitRecordList){
            HabitRecordBean planRecordBean = new HabitRecordBean(map);
            habitRecordBeanList.add(planRecordBean);
        }
    }

    public static HabitDataUtils getInstance() {
        if (habitDataUtils == null)
            habitDataUtils = new HabitDataUtils();
        return habitDataUtils;
    }

    public void clearData() {
        habitRecordList.clear();
        habitRecordBeanList.clear();
    }

    public void saveData() {
        FileUtils.saveObjectToSD(habitRecordList,"habit_record.dat");
    }

    public List<HabitRecordBean> getHabitRecordBeanList() {
        return habitRecordBeanList;
    }

}
