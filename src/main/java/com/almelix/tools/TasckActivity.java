package com.almelix.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.app.Activity;

/**
 * 所有页面共用的Activity列表(静态),用来一次关闭多个页面
 */
public class TasckActivity {

	private static List<Activity> activityList = new ArrayList<Activity>();

	public void addFirstActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 从列表移除(在onDestroy里调用,不再finish)
	 */
	public void exitFirstActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭列表里除cls之外的所有Activity。选项卡里的子页面不关:finish它会连同选项卡宿主一起关闭
	 */
	public void popAllActivityExceptOne(Class<?> cls) {
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (!activity.getClass().equals(cls) && activity.getParent() == null) {
				it.remove();
				activity.finish();
			}
		}
	}
}
