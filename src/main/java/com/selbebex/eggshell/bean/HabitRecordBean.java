/*
 * Holds one habit's summary, built either from a server JSON object or from a locally stored
 * HashMap. The JSON path goes through updateData, which can be called again to merge later
 * responses into the same instance. The HashMap path fills only the per-date check-in maps,
 * wrapping each inner map in a HabitItemRecordBean that shares it, so edits made through those
 * beans land in the caller's map. getSupervisorPlatformString turns the stored channel code into a
 * Chinese label.
 */
package com.selbebex.eggshell.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HabitRecordBean {

	private String name;     //习惯名
	private Date startDate;  //开始时间
	private int targetDay;   //目标时间
	private String problem;  //习惯问题
	private String obtain;   //习惯收获
	private String supervisorPlatform; //监督渠道

	private HashMap<String,HashMap> itemRecordMap; // 每次参加记录,以日期为键值存储
	/**
	 * Holds one bean for each non-null entry of itemRecordMap, under the same key; only the
	 * HashMap constructor fills it.
	 */
	private HashMap<String,HabitItemRecordBean> itemRecordBeanMap; // 每次参加记录,以日期为键值存储

	private int finishDay;             //已完成天数
	private int continuityCount;       //连续签到天数
	private int monthCount;            //本月签到天数
	private boolean isSignToday;       //今天是否签到

	public static final int  HABIT_RECORD_STATE_FINISH = 1; //活动完成状态
	public static final int  HABIT_RECORD_STATE_UNFINISH = 0; //活动未完成状态

	private String habitRecordId;
	private Date lastFinishDate;   //确定最新签到日期

	private String supervisorUrl; //监督连接

	public HabitRecordBean(JSONObject jsonObject) {

		updateData(jsonObject);
	}

	/**
	 * A field changes only when its key is present, so a response carrying a subset of keys leaves
	 * the other fields as they were. The three counts are also skipped when their value is an
	 * empty string.
	 */
	public void updateData(JSONObject jsonObject) {

		if (jsonObject.get("habit_id") != null) {

			habitRecordId = jsonObject.getString("habit_id");
		}

		if (jsonObject.get("name") != null) {

			name = jsonObject.getString("name");
		}

		if (jsonObject.get("start_at") != null) {

			startDate = jsonObject.getDate("start_at");
		}

		if (jsonObject.get("today_sign") != null) {

			isSignToday = jsonObject.getBoolean("today_sign");
		}
		if (jsonObject.get("target_day") != null) {

			targetDay = jsonObject.getIntValue("target_day");
		}

		if (jsonObject.getString("signed_count") != null && jsonObject.getString("signed_count").length() > 0) {

			finishDay = jsonObject.getIntValue("signed_count");
		}

		if (jsonObject.getString("month_signed_count") != null && jsonObject.getString("month_signed_count").length() > 0) {

			monthCount = jsonObject.getIntValue("month_signed_count");
		}
		if (jsonObject.getString("continuity_count") != null && jsonObject.getString("continuity_count").length() > 0) {

			continuityCount = jsonObject.getIntValue("continuity_count");
		}

		if (jsonObject.get("problem") != null) {

			problem = jsonObject.getString("problem");
		}

		if (jsonObject.get("obtain") != null) {

			obtain = jsonObject.getString("obtain");
		}

		if (jsonObject.get("supervisor_url") != null) {

			supervisorUrl = jsonObject.getString("supervisor_url");
		}
	}

	/**
	 * No JSON fields are set here, so name, dates and counts keep their defaults. When itemRecord
	 * is missing, a new empty map is stored back into the caller's map, so that map and
	 * itemRecordMap stay the same object.
	 */
	public HabitRecordBean(HashMap hashMap) {

		itemRecordMap = (HashMap<String, HashMap>) hashMap.get("itemRecord");

		itemRecordBeanMap = new HashMap<>();

		if (itemRecordMap == null) {

			itemRecordMap = new HashMap<>();

			hashMap.put("itemRecord", itemRecordMap);
		}
		for (Map.Entry<String, HashMap> entry : itemRecordMap.entrySet()) {

			HashMap itemHashMap = entry.getValue();
			if (itemHashMap != null) {
				HabitItemRecordBean habitItemRecordBean = new HabitItemRecordBean(itemHashMap);
				itemRecordBeanMap.put(entry.getKey(), habitItemRecordBean);
				// Putting a value under a key that already exists is not a structural change, so
				// the loop's iterator stays valid.
				itemRecordMap.put(entry.getKey(), itemHashMap);
			}
		}
	}

	public String getName() {
		return name;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getProblem() {
		return problem;
	}

	public String getObtain() {
		return obtain;
	}

	public int getTargetDay() {
		return targetDay;
	}

	public int getFinishDay() {
		return finishDay;
	}

	/**
	 * Any code not listed falls through to "未选择". That includes a null field and the "none" that
	 * setSupervisorPlatform stores for null.
	 */
	public String getSupervisorPlatformString() {
		if (supervisorPlatform != null) {
			if (supervisorPlatform.equals("wechat_moment")) {
				return "微信朋友圈";
			} else if (supervisorPlatform.equals("wechat_friend")) {
				return "微信好友";
			} else if (supervisorPlatform.equals("qq")) {
				return "QQ好友";
			} else if (supervisorPlatform.equals("qq_space")) {
				return "QQ空间";
			} else if (supervisorPlatform.equals("weibo")) {
				return "新浪微博";
			} else if (supervisorPlatform.equals("close")) {
				return "已关闭分享";
			}
		}
		return "未选择";
	}

	public void setSupervisorPlatform(String supervisorPlatform) {

		if (supervisorPlatform == null) {
			this.supervisorPlatform = "none";
		} else {
			this.supervisorPlatform = supervisorPlatform;
		}
	}

	public void setIsSignToday(boolean isSignToday) {

		this.isSignToday = isSignToday;
	}

	public boolean isSignToday() {
		return isSignToday;
	}

	public String getSupervisorUrl() {
		return supervisorUrl;
	}

	public String getHabitRecordId() {
		return habitRecordId;
	}

	public int getMonthCount() {
		return monthCount;
	}

	public int getContinuityCount() {
		return continuityCount;
	}

	public void setProblem(String problem) {

		this.problem = problem;
	}

	public void setObtain(String obtain) {

		this.obtain = obtain;
	}

	public void setTargetDay(int targetDay) {

		this.targetDay = targetDay;
	}
}
