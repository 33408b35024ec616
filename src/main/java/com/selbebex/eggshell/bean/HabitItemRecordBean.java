/*
 * Wraps a HashMap supplied by the caller as one check-in record. Every getter reads, and every
 * setter writes, a fixed string key in that same map, so changes are seen by any other holder of
 * it.
 */
package com.selbebex.eggshell.bean;

import java.util.Date;
import java.util.HashMap;

public class HabitItemRecordBean {

	private Date finishDate; //完成时间
	private String objectId;
	private String content;
	private int day;
	
	private HashMap mapData;
	
	public HabitItemRecordBean(HashMap hashMap) {
		mapData = hashMap;
	}

	public Date getFinishDate() {
		return (Date) mapData.get("finishDate");
	}
	public String getObjectId() {
		return (String) mapData.get("objectId");
	}
	public void setObjectId(String objectId) {

		mapData.put("objectId", objectId);
	}

	public void setFinishDate(Date finishDate) {
		
		mapData.put("finishDate", finishDate);
	}

	public String getContent() {
		return mapData.get("content") == null?"":(String) mapData.get("content");
	}

	public void setContent(String content) {

		mapData.put("content", content);
	}

	/**
	 * A missing day reads as 0, and a value that is not an Integer makes the cast throw.
	 */
	public int getDay() {
		return mapData.get("day") == null?0:(int) mapData.get("day");
	}

	public void setDay(int day) {

		mapData.put("day", day);
	}
}
