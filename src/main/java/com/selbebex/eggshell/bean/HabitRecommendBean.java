/*
 * Holds only the name field of one recommended-habit JSON object; a missing key leaves it null.
 */
package com.selbebex.eggshell.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * One entry of the habit/recommend reply.
 */
public class HabitRecommendBean {

    private String name;

    public HabitRecommendBean(JSONObject jsonObject) {
        name = jsonObject.getString("name");
    }

    public String getName() {
        return name;
    }
}
