package com.beltalin.easytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.beltalin.easytask.activities.IndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	@Before
	public void setUp() {
		Screens.service();
	}

	@Test
	public void homeOpensWithThreePanesAndTogglesTheSidePanes() {
		IndexActivity home = Screens.open(IndexActivity.class);
		View left = home.findViewById(R.id.left_frame);
		View right = home.findViewById(R.id.right_frame);
		// left: the top tags; centre: the task list; right: the user pane
		assertEquals(10, ((ListView) left.findViewById(R.id.tag_listview_list)).getAdapter().getCount() - 1);
		assertTrue(((ListView) home.findViewById(R.id.center_frame).findViewById(R.id.pullListView)).getAdapter().getCount() > 2);
		assertEquals("未登录", Screens.text(home, R.id.user_text_nickname));
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.GONE, right.getVisibility());

		Screens.click(home, R.id.showLeft);
		assertEquals(View.VISIBLE, left.getVisibility());
		home.showRight();
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		home.showRight();
		assertEquals(View.GONE, right.getVisibility());
	}
}
