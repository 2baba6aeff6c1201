/*
 * Drives TaskDetailsActivity under Robolectric against the service that Screens.service() prepares
 * before each test, and checks both what the screen shows and where its buttons lead. Every test
 * opens a task through open, and setUp opens IndexActivity before any details screen. Likes,
 * comments, collections and the recent list are then read back either from IndexActivity's
 * setup_listview or from the service with Screens.ask, so a test sees what the screen stored and
 * not only what it drew. collect, find and nonEmpty are view helpers shared by the tests.
 */
package com.beltalin.easytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltalin.easytask.activities.IndexActivity;
import com.beltalin.easytask.activities.TaskDetailsActivity;
import com.beltalin.easytask.activities.TaskListActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsTest {

	@Before
	public void setUp() {
		Screens.service();
		Screens.open(IndexActivity.class);
	}

	/**
	 * Starts the details screen with only the "taskid" extra; ids are strings, and "999" names a
	 * task the service has no record for.
	 */
	private static TaskDetailsActivity open(String taskid) {
		return Screens.open(TaskDetailsActivity.class, new Intent().putExtra("taskid", taskid));
	}

	@Test
	public void showsTheTaskWithTabsTagsLinksAndAddsItToRecent() {
		TaskDetailsActivity task = open("3");
		assertEquals("手机APP界面UI设计（iOS+Android）", Screens.text(task, R.id.taskdetails_text_title));
		assertEquals("2014-05-04", Screens.text(task, R.id.taskdetails_text_addtime));
		assertEquals("2014-05-30", Screens.text(task, R.id.taskdetails_text_endtime));
		assertEquals("猪八戒", Screens.text(task, R.id.taskdetails_text_source));
		assertEquals("￥：3000", Screens.text(task, R.id.taskdetails_text_money));
		assertEquals("附件", Screens.text(task, R.id.text_fujian));
		assertEquals("10", Screens.text(task, R.id.task_text_good));
		ViewGroup tags = (ViewGroup) task.findViewById(R.id.task_layout_tag);
		assertEquals(Arrays.asList("UI设计", "APP开发"), Screens.texts(tags));

		// The three tabs swap what this pane holds: analysis fills it with pay figures, the
		// comment tab leaves a single child holding btn_taskpoint, and the details tab also leaves
		// one child.
		ViewGroup change = (ViewGroup) task.findViewById(R.id.taskdetails_layout_change);
		Screens.click(task, R.id.text_fenxi);
		// Blank labels are dropped, so the order checked is this task's pay, then each tag's name
		// followed by its average, in tag order.
		assertEquals(Arrays.asList("本任务金额：", "￥：3000", "同类任务平均金额", "UI设计", "￥：6000", "APP开发", "￥：5750"), nonEmpty(change));
		// pay chips: white on the main blue; tag chips: the normal text colour
		TextView chip = (TextView) ((ViewGroup) ((ViewGroup) change.findViewById(R.id.task_layout_two_pay)).getChildAt(0)).getChildAt(1);
		// The chip is the second child of the first row in task_layout_two_pay, which is the
		// average pay of the first tag.
		assertEquals("￥：6000", chip.getText().toString());
		assertEquals(Color.WHITE, chip.getCurrentTextColor());
		assertEquals(task.getResources().getColor(R.color.main_blue), ((ColorDrawable) chip.getBackground()).getColor());
		assertEquals(task.getResources().getColor(R.color.txt_normal_color),
				((TextView) ((ViewGroup) tags.getChildAt(0)).getChildAt(0)).getCurrentTextColor());
		Screens.click(task, R.id.text_guandian);
		assertTrue(change.findViewById(R.id.btn_taskpoint) != null && change.getChildCount() == 1);
		Screens.click(task, R.id.text_details);
		assertEquals("1111111111", Screens.text(task, R.id.text_hadattach));
		assertEquals(1, change.getChildCount());

		// The second tag opens TaskListActivity filtered by its tag id, with an empty title
		// search.
		tags.getChildAt(1).performClick();
		Intent list = Screens.started(task, TaskListActivity.class);
		assertEquals("16", list.getStringExtra("tagid"));
		assertEquals("", list.getStringExtra("task_like_title"));
		Screens.click(task, R.id.btn_tougao);
		Intent web = Screens.started(task);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://example.com/task/3", web.getDataString());
		// Going back starts IndexActivity and finishes the details screen, rather than only
		// finishing it.
		Screens.click(task, R.id.taskdetails_imgbtn_back);
		Screens.started(task, IndexActivity.class);
		assertTrue(task.isFinishing());

		// The home pane's recent list now holds the task that was just viewed, and nothing else.
		IndexActivity home = Screens.open(IndexActivity.class);
		assertEquals(Arrays.asList("手机APP界面UI设计（iOS+Android）"), Screens.texts(home.findViewById(R.id.setup_listview)));
	}

	@Test
	public void taskWithoutAttachmentShowsNoMarkAndSecondVisitIsListedOnce() {
		TaskDetailsActivity task = open("1");
		// Task 1 has no attachment, so both the attachment mark and the attachment text are empty.
		assertEquals("", Screens.text(task, R.id.text_fujian));
		assertEquals("", Screens.text(task, R.id.text_hadattach));
		assertEquals("淘宝威客", Screens.text(task, R.id.taskdetails_text_source));
		// A second visit to the same task must not add a second recent entry, so the list below
		// has one row.
		open("1");
		IndexActivity home = Screens.open(IndexActivity.class);
		assertEquals(Arrays.asList("公司Logo设计，要求简洁大气"), Screens.texts(home.findViewById(R.id.setup_listview)));
	}

	@Test
	public void taskTheServiceNoLongerHasOpensNoLink() {
		TaskDetailsActivity task = open("999");
		Screens.click(task, R.id.btn_tougao);
		// With no task record there is no page to open, and nothing is started.
		assertNull(Screens.started(task));
	}

	@Test
	public void likeRaisesTheCountOnceOnly() throws Exception {
		TaskDetailsActivity task = open("3");
		Screens.click(task, R.id.task_imgbtn_good);
		assertEquals("11", Screens.text(task, R.id.task_text_good));
		// The like also reaches the service: reading taskinfo back gives laudnum 11, up from the
		// 10 shown before.
		assertEquals("11", Screens.ask("taskinfo&taskid=3").getJSONObject("info").getString("laudnum"));
		// The second tap is refused with a toast, and the count stays at 11.
		Screens.click(task, R.id.task_imgbtn_good);
		assertEquals("您刚刚已经赞过啦", ShadowToast.getTextOfLatestToast());
		assertEquals("11", Screens.text(task, R.id.task_text_good));
	}

	@Test
	public void loggedInCommentIsPostedAndShown() throws Exception {
		Screens.login("demo", "123456");
		TaskDetailsActivity task = open("3");
		Screens.click(task, R.id.text_guandian);
		Screens.type(task, R.id.edit_pinglun, "预算可以谈 吗");
		Screens.click(task, R.id.btn_taskpoint);
		assertEquals(Arrays.asList("预算可以谈 吗"), Screens.texts(task.findViewById(R.id.gridView1)));
		// Posting clears the edit box, and the service stores the text with its inner space kept.
		assertEquals("", Screens.text(task, R.id.edit_pinglun));
		assertEquals("预算可以谈 吗", Screens.ask("taskpoint&taskid=3").getJSONArray("list").getJSONObject(0).getString("content"));
	}

	@Test
	public void commentIsRefusedWhenBlankOrNotLoggedIn() throws Exception {
		TaskDetailsActivity task = open("3");
		Screens.click(task, R.id.text_guandian);
		// Text that is only spaces is refused before the login check; only a real comment reaches
		// the not-logged-in toast.
		Screens.type(task, R.id.edit_pinglun, "   ");
		Screens.click(task, R.id.btn_taskpoint);
		assertEquals("请输入正确的评论内容", ShadowToast.getTextOfLatestToast());
		Screens.type(task, R.id.edit_pinglun, "好");
		Screens.click(task, R.id.btn_taskpoint);
		assertEquals("您还未登录，不能评论", ShadowToast.getTextOfLatestToast());
		// A refused comment stays in the box, and nothing is shown or stored.
		assertEquals("好", Screens.text(task, R.id.edit_pinglun));
		assertEquals(0, Screens.texts(task.findViewById(R.id.gridView1)).size());
		assertEquals(0, Screens.ask("taskpoint&taskid=3").getJSONArray("list").length());
	}

	@Test
	public void collectFromTheSharePanelNeedsLoginAndHappensOnce() throws Exception {
		TaskDetailsActivity task = open("3");
		// Three taps: the one before login is refused, the first one after login stores task 3 as
		// a favourite, and a repeat adds nothing, so the list length stays 1.
		collect(task);
		assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
		Screens.login("demo", "123456");
		collect(task);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", Screens.ask("tasklist&userFave=1").getJSONArray("list").getJSONObject(0).getString("taskid"));
		collect(task);
		assertEquals("您已收藏该任务", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Screens.ask("tasklist&userFave=1").getJSONArray("list").length());
	}

	/** Opens the share panel and taps its 收藏 button, which closes the panel. */
	private static void collect(TaskDetailsActivity task) {
		// The share panel has no id to look up, so it is taken as the latest dialog ShadowDialog
		// recorded, and its button is searched for by label.
		Screens.click(task, R.id.task_imgbtn_share);
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		View button = find(panel.getWindow().getDecorView(), "收藏");
		button.performClick();
		Screens.idle();
		assertFalse(panel.isShowing());
	}

	/**
	 * Depth-first and pre-order: a matching TextView is returned before its children are searched,
	 * and Button counts because it extends TextView. If no view matches, the result is null and
	 * the caller's performClick throws.
	 */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * removeIf edits the list in place, so this relies on Screens.texts returning a list that can
	 * be changed.
	 */
	private static List<String> nonEmpty(View root) {
		List<String> texts = Screens.texts(root);
		texts.removeIf(String::isEmpty);
		return texts;
	}
}
