/*
 * Keeps one static list of live activities that every instance shares, so screens register
 * themselves through any instance and any instance can finish them all except the chosen class.
 */
package com.almelix.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.app.Activity;
import android.app.TabActivity;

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
	 * 关闭列表里除cls之外的所有Activity,即主界面之上打开的页面。主界面(选项卡宿主)和选项卡里的子页面不关
	 */
	public void popAllActivityExceptOne(Class<?> cls) {
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (!activity.getClass().equals(cls) && !activity.isChild() && !(activity instanceof TabActivity)) {
				// Removing through the iterator keeps the loop valid; calling activityList.remove
				// here would make the next it.next() throw ConcurrentModificationException.
				it.remove();
				activity.finish();
			}
		}
	}
}
