/*
 * Drives a PullToRefreshScrollView inside a Robolectric activity with synthetic drags, and checks
 * which refresh callbacks fire, the header hint text and the scroll offset. drag() sends one touch
 * sequence through dispatchTouchEvent. settle() runs the main looper's pending work for a second,
 * so scroll animations finish before getScrollY is read. The view keeps its refreshing or loading
 * state from one step to the next, so the test depends on the order of its drags and completion
 * calls.
 */
package com.almelix.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.almelix.patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshScrollViewTest {

	@Test
	public void pullDownRefreshesAndPullUpLoadsMoreUntilTheirCompletionCalls() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		Activity activity = controller.get();
		final PullToRefreshScrollView view = new PullToRefreshScrollView(activity);
		final List<String> calls = new ArrayList<String>();
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				calls.add("up");
			}
		});
		view.setPullLoadEnabled(true);
		view.setScrollLoadEnabled(true);
		view.getRefreshableView().addView(new TextView(activity));
		activity.setContentView(view);
		// Running the lifecycle up to visible lays the view out; the footer height compared below
		// is only known after layout.
		controller.start().resume().visible();
		TextView header = (TextView) view.findViewById(R.id.pull_to_refresh_header_hint_textview);

		// nothing running: the completion calls change nothing
		view.onPullDownRefreshComplete();
		view.onPullUpRefreshComplete();
		settle();
		assertEquals(0, view.getScrollY());

		// From y=100 to y=400 the finger moves down, first to 130 and then to 400, which is a pull
		// down while the content sits at its top.
		drag(view, 100, 400);
		assertEquals(Arrays.asList("down"), calls);
		assertEquals("正在加载…", header.getText().toString());
		drag(view, 100, 400);
		assertEquals("a second pull while refreshing starts nothing", 1, calls.size());
		view.onPullDownRefreshComplete();
		settle();
		assertEquals(0, view.getScrollY());
		assertEquals("下拉可以刷新", header.getText().toString());

		// The reverse drag, from 400 to 100, is a push upward that is expected to ask for more.
		drag(view, 400, 100);
		assertEquals(Arrays.asList("down", "up"), calls);
		settle();
		View footer = (View) view.findViewById(R.id.pull_to_load_footer_hint_textview).getParent();
		assertEquals("the footer shows while loading", footer.getHeight(), view.getScrollY());
		view.onPullUpRefreshComplete();
		settle();
		assertEquals(0, view.getScrollY());

		// A fresh pull down fires again, which shows that each completion call cleared its state.
		drag(view, 100, 400);
		assertEquals(Arrays.asList("down", "up", "down"), calls);
	}

	/**
	 * idleFor advances the main looper's clock by one second and runs every message due by then,
	 * including delayed animation steps.
	 */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * All four events share downTime t and are 10 ms apart. The first move covers a tenth of the
	 * way (100 to 130 for a step of 30), and x stays at 50 throughout.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float step = (toY - fromY) / 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, fromY + step, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}
