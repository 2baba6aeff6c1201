/*
 * Checks the home screen's left pane and the TagMore screen. Both list tags from the local table
 * that opening the home screen fills. Every tap or search must start TaskListActivity with the tag
 * id, search title and display name that assertList compares. setUp resets the service and opens
 * the home screen before each test, keeping pane as its left frame.
 */
package com.beltalin.easytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalin.easytask.activities.IndexActivity;
import com.beltalin.easytask.activities.TagMore;
import com.beltalin.easytask.activities.TaskListActivity;
import com.beltalin.easytask.base.TagTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {
	IndexActivity home;
	View pane;

	@Before
	public void setUp() {
		Screens.service();
		home = Screens.open(IndexActivity.class);
		pane = home.findViewById(R.id.left_frame);
	}

	@Test
	public void leftPaneListsTopTagsWithCountsAndOpensTheirTasks() {
		ListView list = (ListView) pane.findViewById(R.id.tag_listview_list);
		List<String> expected = new ArrayList<String>();
		// Top-level tags have parentid 0, and each adds its name and task count. The ten tags thus
		// give 20 texts, which the pane must show in that order followed by a single
		// more-categories row.
		for (TagTable tag : FinalDb.create(home, "easytask_db").findAllByWhere(TagTable.class, "parentid='0'")) {
			expected.add(tag.getTagname());
			expected.add(tag.getTasknum());
		}
		assertEquals(20, expected.size());
		assertEquals(Arrays.asList("设计", "7", "开发", "9"), expected.subList(0, 4));
		List<String> shown = Screens.texts(list);
		assertEquals(expected, shown.subList(0, 20));
		assertEquals(Arrays.asList("更多分类"), shown.subList(20, shown.size()));

		// Position 1 is the second top tag, opened by id 2 with an empty title. The view at
		// position 10, just after the ten tags, is the row that opens TagMore.
		list.performItemClick(null, 1, 1);
		assertList(Screens.started(home), "2", "", "开发");
		list.getAdapter().getView(10, null, list).performClick();
		Screens.started(home, TagMore.class);

		// the pane's view made again lists each tag once
		FragmentManager fm = home.getSupportFragmentManager();
		Fragment left = fm.findFragmentById(R.id.left_frame);
		fm.beginTransaction().detach(left).commit();
		// executePendingTransactions runs each change at once, so the check sees the view rebuilt
		// by the attach.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(left).commit();
		fm.executePendingTransactions();
		assertEquals(shown, Screens.texts(pane.findViewById(R.id.tag_listview_list)));
	}

	@Test
	public void leftPaneSearchNeedsAKeyword() {
		((TextView) pane.findViewById(R.id.task_edit_search)).setText("  ");
		pane.findViewById(R.id.task_btn_search).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.started(home));
		((TextView) pane.findViewById(R.id.task_edit_search)).setText("Android 记账");
		pane.findViewById(R.id.task_btn_search).performClick();
		assertList(Screens.started(home), "", "Android 记账", "Android 记账");
	}

	@Test
	public void tagMoreListsHotTagsAndCategoriesAndOpensTheirTasks() {
		TagMore more = Screens.open(TagMore.class);
		ListView list = (ListView) more.findViewById(R.id.listView1);
		assertEquals("更多分类", Screens.text(more, R.id.text_titletext));
		assertEquals(Arrays.asList("设计", "开发", "Logo设计", "网页设计", "APP开发", "网络推广", "文案策划", "视频制作"), Screens.texts(list));
		// Position 4 of the hot list is APP开发, opened by its id 16.
		list.performItemClick(null, 4, 4);
		assertList(Screens.started(more), "16", "", "APP开发");

		// The category row swaps the list to that category's tags, and layout_tag0 brings back the
		// eight hot entries.
		Screens.click(more, R.id.layout_tag1);
		assertEquals(Arrays.asList("Logo设计", "网页设计", "UI设计", "平面设计"), Screens.texts(list)); // not tag 10's
		list.performItemClick(null, 2, 2);
		assertList(Screens.started(more), "13", "", "UI设计");
		Screens.click(more, R.id.layout_tag0);
		assertEquals(8, list.getAdapter().getCount());

		Screens.type(more, R.id.task_edit_search, "Logo");
		Screens.click(more, R.id.task_btn_search);
		assertList(Screens.started(more), "", "Logo", "Logo");
	}

	/** A task list asked for by tag id or title, with the name for its title bar. */
	private static void assertList(Intent intent, String tagid, String title, String name) {
		assertEquals(name, intent.getStringExtra("tagname"));
		assertEquals(TaskListActivity.class.getName(), intent.getComponent().getClassName());
		// In these tests a tag opens with an empty title, and a search opens with an empty tag id.
		assertEquals(tagid, intent.getStringExtra("tagid"));
		assertEquals(title, intent.getStringExtra("task_like_title"));
	}
}
