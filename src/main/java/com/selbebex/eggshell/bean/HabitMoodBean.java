/*
 * Copies one diary entry out of a fastjson object at construction: its day number, creation date,
 * text, image flag and the URLs of its images, which afterwards only the getters expose.
 */
package com.selbebex.eggshell.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HabitMoodBean implements Serializable{

	private int day;
	private boolean hasImage;

	private Date finishDate; //完成时间
	private String content;
	private List<String> imageList;

	public HabitMoodBean(JSONObject jsonObject) {

		// num must be present, since the Integer from getInteger is unboxed into an int and a null
		// would throw.
		day = jsonObject.getInteger("num");
		finishDate = jsonObject.getDate("created_at");
		content = jsonObject.getString("content");

		if (jsonObject.getIntValue("has_img") == 1) {

			hasImage = true;
		} else {

			hasImage = false;
		}

		hasImage = jsonObject.getBooleanValue("has_img");

		imageList = new ArrayList<>();

		// A missing imgs array leaves imageList empty rather than null.
		JSONArray jsonArray = jsonObject.getJSONArray("imgs");
		if (jsonArray != null) {
			for (int i = 0; i  < jsonArray.size(); i++) {
				JSONObject imageObject = jsonArray.getJSONObject(i);

				imageList.add(imageObject.getString("img"));
			}
		}
	}

	public int getDay() {
		return day;
	}

	public boolean isHasImage() {
		return hasImage;
	}

	public Date getFinishDate() {
		return finishDate;
	}

	public String getContent() {
		return content;
	}

	public List<String> getImageList() {
		return imageList;
	}
}
