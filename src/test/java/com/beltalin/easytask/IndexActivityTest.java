/*
 * Opens IndexActivity against the service and checks what the three panes first show. It then
 * clicks the title bar's two buttons to check that the side panes open below the bar, replace each
 * other and close on a second click.
 */
package com.beltalin.easytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beltalin.easytask.activities.IndexActivity;

import java.util.ArrayList;
import java.util.List;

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

		// one title bar shows, and the side panes open below it, so its buttons close them again
		List<View> showLeft = shown(home.getWindow().getDecorView(), R.id.showLeft);
		List<View> showRight = shown(home.getWindow().getDecorView(), R.id.showRight);
		assertEquals(1, showLeft.size());
		assertEquals(1, showRight.size());
		showLeft.get(0).performClick();
		Screens.idle();
		assertEquals(View.VISIBLE, left.getVisibility());
		// The opened pane must start at or below the button's bottom edge, so the button stays
		// clickable above it.
		assertTrue(top(left) >= top(showLeft.get(0)) + showLeft.get(0).getHeight());
		showRight.get(0).performClick();
		Screens.idle();
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		assertTrue(top(right) >= top(showRight.get(0)) + showRight.get(0).getHeight());
		// These asserts follow the clicks without idling, so the panes must change within the
		// click itself.
		showRight.get(0).performClick();
		assertEquals(View.GONE, right.getVisibility());
		showLeft.get(0).performClick();
		showLeft.get(0).performClick();
		assertEquals(View.GONE, left.getVisibility());
	}

	private static int top(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at[1];
	}

	/** The views with that id under root that are shown. */
	private static List<View> shown(View root, int id) {
		List<View> views = new ArrayList<View>();
		if (root.getId() == id && root.isShown()) {
			views.add(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			views.addAll(shown(((ViewGroup) root).getChildAt(i), id));
		}
		return views;
	}
}
