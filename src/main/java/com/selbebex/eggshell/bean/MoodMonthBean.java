/*
 * Groups a month's mood entries in a list kept newest first. It also carries a fold flag that
 * makes the reported count 0 while folded.
 */
package com.selbebex.eggshell.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MoodMonthBean {

	private Date monthDate;
	public List<HabitMoodBean> habitMoodBeanList;
	public boolean isFolded = true;

	public MoodMonthBean(Date date) {

		monthDate = date;
		habitMoodBeanList = new ArrayList<>();
	}

	public Date getMonthDate() {
		return monthDate;
	}
	public void addHabitMoodBean(HabitMoodBean habitMoodBean) {

		boolean flag = false;
		for (int i = 0; i < habitMoodBeanList.size(); i ++) {
			HabitMoodBean habitMoodBeanItem = habitMoodBeanList.get(i);
			// The new entry goes in before the first entry that is not newer, so equal times go
			// first; for example, [10, 5] plus 7 gives [10, 7, 5]. A null finish date throws.
			if (habitMoodBean.getFinishDate().getTime() >= habitMoodBeanItem.getFinishDate().getTime()) {
				habitMoodBeanList.add(i,habitMoodBean);
				flag = true;
				break;
			}
		}
		if (!flag) {
			habitMoodBeanList.add(habitMoodBean);
		}
	}

	public int getMoodCount() {
		return isFolded ? 0 : habitMoodBeanList.size();
	}

	public List<HabitMoodBean> getHabitMoodBeanList() {
		return habitMoodBeanList;
	}
}
