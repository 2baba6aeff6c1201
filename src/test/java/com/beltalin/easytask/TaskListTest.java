/*
 * Compares the task lists of IndexActivity's centre pane and of TaskListActivity with the tasklist
 * answers the service gives. Each row is drawn through the adapter, and its "title pay" text is
 * checked against the same pair built from Screens.ask. expected builds the wanted rows for a
 * query and rows reads the shown ones, while loadMore, refresh and pick drive the footer, the
 * pull-down header and the filter popups. Filter picks add up into one query string that later
 * expectations extend, so the order of picks and checks in filtersAgree matters. Pages load away
 * from the main thread, so loadMore and refresh poll with Screens.waitFor rather than assert at
 * once.
 */
package com.beltalin.easytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltalin.easytask.activities.IndexActivity;
import com.beltalin.easytask.activities.RTPullListView;
import com.beltalin.easytask.activities.TaskDetailsActivity;
import com.beltalin.easytask.activities.TaskListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

	@Before
	public void setUp() {
		Screens.service();
	}

	@Test
	public void homeListShowsFirstPageLoadsMoreRefreshesAndOpensATask() throws Exception {
		IndexActivity home = Screens.open(IndexActivity.class);
		final RTPullListView list = (RTPullListView) home.findViewById(R.id.center_frame).findViewById(R.id.pullListView);
		// The first page asks for 20 tasks, and the home list shows all 20.
		List<String> first = expected("");
		assertEquals(20, first.size());
		assertEquals(first, rows(list));

		List<String> both = new ArrayList<String>(first);
		both.addAll(expected("&page=2"));
		// Loading more appends page 2 after page 1.
		assertEquals(both, loadMore(list));

		// Adapter position 0 is the pull header. A header adapter returns the header view itself,
		// so changes to these TextViews are the ones the list shows.
		View head = list.getAdapter().getView(0, null, list);
		TextView updated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		TextView tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		// The time is empty until the first refresh; after it, the time has the form yyyy-MM-dd
		// HH:mm.
		assertEquals("", updated.getText().toString());
		// A refresh drops the loaded second page and shows page 1 again.
		assertEquals(first, refresh(list));
		assertTrue(updated.getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		assertEquals(home.getString(R.string.pull_to_refresh), tips.getText().toString());
		assertEquals(both, loadMore(list));

		// Position 1 is the first task, because the header takes position 0.
		list.performItemClick(null, 1, 0);
		Intent details = Screens.started(home, TaskDetailsActivity.class);
		assertEquals(Screens.ask("tasklist&page=1&perpage=20").getJSONArray("list").getJSONObject(0).getString("taskid"),
				details.getStringExtra("taskid"));
	}

	@Test
	public void filterPicksKeepTheOtherFiltersAndLoadMoreAndRefreshUseThem() throws Exception {
		View pane = Screens.open(IndexActivity.class).findViewById(R.id.center_frame);
		filtersAgree(pane, "");
		// TaskListActivity opened with an empty tag and an empty title still sends
		// "&tag=&searchword=", so its expectations carry that prefix.
		filtersAgree(open("", "").findViewById(R.id.task_layout), "&tag=&searchword=");
	}

	/** Each pick asks with the filters in force, 全部 drops its own, and more pages and a refresh ask the same. */
	private static void filtersAgree(View pane, String query) throws Exception {
		RTPullListView list = (RTPullListView) pane.findViewById(R.id.pullListView);
		// Position 1 in the language popup is sent as lang=cn, and each later pick keeps that
		// filter.
		assertEquals(Arrays.asList("全部语言", "中文", "英文"), pick(pane, R.id.text_yuyan, 1));
		assertEquals(expected(query + "&lang=cn"), rows(list));
		// The second sort entry is sent as order=3.
		assertEquals(Arrays.asList("最新发布", "赏金最高", "即将截止", "最多赞"), pick(pane, R.id.text_paixu, 1));
		assertEquals(expected(query + "&lang=cn&order=3"), rows(list));
		assertEquals(Arrays.asList("全部来源", "猪八戒", "一品威客", "淘宝威客", "freelancer"), pick(pane, R.id.text_laiyuan, 1));
		assertEquals(expected(query + "&lang=cn&order=3&source=zbj"), rows(list));
		// Source zbj with Chinese tasks gives 11, fewer than a page.
		assertEquals(11, rows(list).size());
		// Position 0, the "all" entry, removes only its own parameter and keeps the others.
		pick(pane, R.id.text_laiyuan, 0);
		assertEquals(expected(query + "&lang=cn&order=3"), rows(list));
		pick(pane, R.id.text_yuyan, 0);
		List<String> first = expected(query + "&order=3");
		assertEquals(first, rows(list));
		List<String> both = new ArrayList<String>(first);
		both.addAll(expected(query + "&order=3&page=2"));
		// 32 rows are 20 on page 1 plus 12 on page 2. Page 2 and the refresh must keep order=3.
		assertEquals(32, both.size());
		assertEquals(both, loadMore(list));
		assertEquals(first, refresh(list));
	}

	@Test
	public void taskListScreenShowsTasksOfATagOrATitle() throws Exception {
		TaskListActivity byTag = open("2", "");
		assertEquals(expected("&tag=2&searchword="), rows(byTag.findViewById(R.id.pullListView)));
		// Tag 2 has 8 tasks.
		assertEquals(8, rows(byTag.findViewById(R.id.pullListView)).size());

		TaskListActivity byTitle = open("", "Android 记账");
		// The title search must match this one task; "C#" checks that the '#' survives in the
		// request.
		assertEquals(Arrays.asList("Android 记账应用开发 ￥6000"), rows(byTitle.findViewById(R.id.pullListView)));
		assertEquals(Arrays.asList("C# booking tool for a small hotel ￥1100"), rows(open("", "C#").findViewById(R.id.pullListView)));
		assertEquals(View.VISIBLE, byTitle.findViewById(R.id.task_layout_title).getVisibility());

		((ListView) byTitle.findViewById(R.id.pullListView)).performItemClick(null, 1, 0);
		// Position 1 is the first task row, and it opens task 6.
		assertEquals("6", Screens.started(byTitle).getStringExtra("taskid"));
	}

	private static TaskListActivity open(String tagid, String title) {
		Intent intent = new Intent().putExtra("tagid", tagid).putExtra("task_like_title", title);
		return Screens.open(TaskListActivity.class, intent);
	}

	/** Taps "load more", lays the list out again while the page is on its way, and returns the rows once its spinner is gone. */
	private static List<String> loadMore(ListView list) throws Exception {
		// The last adapter position is the footer, and getView returns the list's own footer view,
		// so the click and the visibility check act on it.
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.list_footview).performClick();
		assertEquals(View.VISIBLE, footer.findViewById(R.id.footer_progress).getVisibility());
		// the worker's message is due once the main looper is no longer idle; rows that changed
		// behind the list's back make its layout throw
		Screens.idle();
		// Waits for pending main-looper work, polling every 50 ms for at most 10 s, so that the
		// layout below runs while the page is still arriving.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		// Bounds one pixel wider count as a change, so the list really lays out its rows here.
		list.layout(0, 0, list.getWidth() + 1, list.getHeight());
		// The spinner hiding marks the end of the load.
		Screens.waitFor(() -> footer.findViewById(R.id.footer_progress).getVisibility() == View.GONE);
		return rows(list);
	}

	/** Scrolls to the top, pulls the list down, lets go, and returns the rows once the refresh is complete. */
	private static List<String> refresh(ListView list) throws Exception {
		// back to the top, as a user scrolls: the first selectable row, a layout pass, then the header above it
		list.setSelection(0);
		// Letting 100 ms pass runs the layout that setSelection asked for; scrolling up by 1000
		// then brings the header itself into view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.scrollListBy(-1000);
		final TextView tips = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.head_tipsTextView);
		long t = SystemClock.uptimeMillis();
		// One gesture with x fixed at 10: down at y 0, move to y 3000, up at y 3000, a pull far
		// longer than the header.
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 3000 }, { MotionEvent.ACTION_UP, 3000 } }) {
			list.onTouchEvent(MotionEvent.obtain(t, t, move[0], 10, move[1], 0));
		}
		final String refreshing = list.getContext().getString(R.string.refreshing);
		// Letting go starts the refresh at once, before any waiting.
		assertEquals(refreshing, tips.getText().toString());
		// The refresh is done once the tips leave the refreshing text.
		Screens.waitFor(() -> !refreshing.equals(tips.getText().toString()));
		return rows(list);
	}

	/** Opens the popup of a filter tab, picks its item at position, and returns the items it offered. */
	private static List<String> pick(View pane, int tab, int position) {
		pane.findViewById(tab).performClick();
		// The popup is the latest PopupWindow the application shadow recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView items = (ListView) popup.getContentView().findViewById(R.id.listView1);
		List<String> names = Screens.texts(items);
		// The position is passed as the id too; the popup must close once an item is picked.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		assertFalse(popup.isShowing());
		return names;
	}

	/** "title ￥pay" of each task the stand-in lists for the query. */
	private static List<String> expected(String query) throws Exception {
		// The list asks for page 1 explicitly, so page=1 is added unless the query names a page.
		// For example, "&lang=cn" asks "tasklist&perpage=20&lang=cn&page=1".
		if (!query.contains("&page=")) {
			query += "&page=1";
		}
		JSONArray tasks = Screens.ask("tasklist&perpage=20" + query).getJSONArray("list");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < tasks.length(); i++) {
			// rows joins title and pay with a space, so this matches only when the shown pay text
			// begins with ￥.
			rows.add(tasks.getJSONObject(i).getString("tasktitle") + " ￥" + tasks.getJSONObject(i).getString("realcash"));
		}
		return rows;
	}

	/** "title pay" of each task row the list shows, header and footer left out. */
	private static List<String> rows(View view) {
		ListView list = (ListView) view;
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Header and footer positions are skipped, so only task rows are counted.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(Screens.texts(row.findViewById(R.id.task_listtitems_tasktitle)).get(0) + " "
					+ Screens.texts(row.findViewById(R.id.task_listitems_taskpay)).get(0));
		}
		return rows;
	}
}
