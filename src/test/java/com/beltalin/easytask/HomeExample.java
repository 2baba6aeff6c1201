/*
 * Starts the service, opens IndexActivity and prints every text each of the three frames shows,
 * frame by frame.
 */
package com.beltalin.easytask;

import android.view.View;

import com.beltalin.easytask.activities.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: Robolectric plays the device, the service stand-in the web service. Opens
 * the launcher screen and prints what its three panes show. Run it with mvn -q test -Dtest=HomeExample.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeExample {

	@Test
	public void start() {
		// Called before the screen opens, since IndexActivity.onCreate already fetches taglist.
		Screens.service();
		IndexActivity home = Screens.open(IndexActivity.class);
		print("Tags (left pane)", home.findViewById(R.id.left_frame));
		print("Tasks (centre)", home.findViewById(R.id.center_frame));
		print("User (right pane)", home.findViewById(R.id.right_frame));
	}

	private static void print(String title, View pane) {
		System.out.println("== " + title);
		for (String text : Screens.texts(pane)) {
			// Each multi-line text prints on one line, with every line break and the spaces around
			// it turned into " / ". Blank texts are skipped.
			text = text.trim().replaceAll("\\s*\n\\s*", " / ");
			if (text.length() > 0) {
				System.out.println("  " + text);
			}
		}
	}
}
