/*
 * Checks IndexActivity's user pane for a logged-in and a logged-out user: the nickname, the
 * settings and login buttons, and the collected, notices and recent lists, which all share
 * setup_listview. The logged-in test first collects task 5 through the service and views task 3.
 * This gives the collected and recent lists exactly one known entry each. Toasts and recorded
 * starts are cleared or drained, so each check sees only what the last tap caused.
 */
package com.beltalin.easytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.beltalin.easytask.activities.IndexActivity;
import com.beltalin.easytask.activities.LoginActivity;
import com.beltalin.easytask.activities.TaskDetailsActivity;
import com.beltalin.easytask.activities.UserCareActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserPaneTest {

	@Before
	public void setUp() {
		Screens.service();
	}

	@Test
	public void loggedInPaneShowsNicknameSettingsCollectedNoticesAndRecent() throws Exception {
		Screens.open(IndexActivity.class);
		Screens.login("demo", "123456");
		// Collects task 5 through the service directly, so the collected list should hold only
		// that task.
		Screens.ask("taskcollect&taskid=5");
		// Viewing task 3 makes it the one recent entry.
		Screens.open(TaskDetailsActivity.class, new Intent().putExtra("taskid", "3"));
		IndexActivity home = Screens.open(IndexActivity.class);
		// Empties every recorded start, so the checks below see only what the pane itself starts.
		while (Screens.started(home) != null) {
			// drops the home that the login screen started
		}
		View list = home.findViewById(R.id.setup_listview);
		assertEquals("演示用户", Screens.text(home, R.id.user_text_nickname));

		Screens.click(home, R.id.setup_imgbtn_setup);
		Intent care = Screens.started(home, UserCareActivity.class);
		// The settings screen receives the logged-in user's uid and nickname as extras.
		assertEquals("1", care.getStringExtra("uid"));
		assertEquals("演示用户", care.getStringExtra("nickname"));
		// When logged in, the login button starts nothing and stays hidden.
		Screens.click(home, R.id.setup_imgbtn_login);
		assertNull(Screens.started(home));
		assertEquals(View.GONE, home.findViewById(R.id.setup_imgbtn_login).getVisibility());

		Screens.click(home, R.id.setup_text_collection);
		assertEquals(Arrays.asList("电商网站开发（PHP+MySQL）"), Screens.texts(list));
		((ListView) list).performItemClick(null, 0, 0);
		// The list has no header, so position 0 is the first collected task.
		assertEquals("5", Screens.started(home).getStringExtra("taskid"));

		Screens.click(home, R.id.setup_text_notice);
		List<String> notices = new ArrayList<String>();
		// The notices are shown in the service's order, four titles.
		JSONArray stand = Screens.ask("noticelist").getJSONArray("list");
		for (int i = 0; i < stand.length(); i++) {
			notices.add(stand.getJSONObject(i).getString("title"));
		}
		assertEquals(4, notices.size());
		assertEquals(notices, Screens.texts(list));

		Screens.click(home, R.id.setup_text_lastview);
		assertEquals(Arrays.asList("手机APP界面UI设计（iOS+Android）"), Screens.texts(list));
	}

	@Test
	public void notLoggedInPaneOffersLoginAndRefusesSettingsAndCollected() {
		IndexActivity home = Screens.open(IndexActivity.class);
		assertEquals("未登录", Screens.text(home, R.id.user_text_nickname));
		// When logged out, login opens LoginActivity, while settings and collected only show a
		// toast.
		Screens.click(home, R.id.setup_imgbtn_login);
		Screens.started(home, LoginActivity.class);
		Screens.click(home, R.id.setup_imgbtn_setup);
		assertEquals("您还未登陆", ShadowToast.getTextOfLatestToast());
		// The reset makes sure the next toast comes from the collected tap and not from the
		// settings tap.
		ShadowToast.reset();
		Screens.click(home, R.id.setup_text_collection);
		assertEquals("您还未登陆", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.started(home));
		assertEquals(0, Screens.texts(home.findViewById(R.id.setup_listview)).size());
	}
}
