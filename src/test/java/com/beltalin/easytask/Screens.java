/*
 * Shared helpers that let the tests act on screens as a user would: open an activity through its
 * full start, type into and click views, read texts, and take the intents a screen started. click
 * always idles the main looper afterwards, so work the app posted runs before the test asserts.
 * HttpUtils.PHPSESSID is static state shared with the app. That is why service() clears it, and
 * why ask() sends whatever session the last login left.
 */
package com.beltalin.easytask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.beltalin.easytask.activities.LoginActivity;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import stubs.service.WebService;

/** Test helpers: the service stand-in, the app's worker threads, and the views of a screen. */
public final class Screens {

	/** The service stand-in with its data as shipped, and no session on the app's side. */
	public static WebService service() {
		WebService service = WebService.start();
		// reset returns the data to its start. The session id is cleared because, being static, it
		// would otherwise carry a login over from an earlier test.
		service.reset();
		HttpUtils.PHPSESSID = null;
		return service;
	}

	/** Asks the service stand-in as the app does, in the app's session. */
	public static JSONObject ask(String action) throws Exception {
		// The action is put into the query unescaped, so callers may append further parameters
		// with &, as the login checks do.
		return new JSONObject(HttpUtils.getInstance().httpGet(
				"http://localhost/easytask/index.php?act=" + action));
	}

	public static <T extends Activity> T open(Class<T> screen) {
		// setup() takes the activity through create, start and resume, so its views are ready
		// before the test touches them.
		return Robolectric.buildActivity(screen).setup().get();
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for the app's worker threads; 10 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked after each idle and before the deadline test, so a condition
		// met on the last pass still succeeds. Polls are 50 ms apart.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen, as a user would. */
	public static void login(String name, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_edit_name, name);
		type(login, R.id.login_edit_password, password);
		click(login, R.id.login_btn_submit);
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static Intent started(Activity screen) {
		// The intent is taken off the queue, so each call returns the next one, and null once none
		// are left.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The intent of the screen that screen started next, checked to be of the given class. */
	public static Intent started(Activity screen, Class<?> next) {
		Intent intent = started(screen);
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The texts of the text views under root that are not gone, every row of a list included. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		// AdapterView is checked before ViewGroup so that rows come from the adapter rather than
		// from the children laid out on screen. GONE children are skipped, but INVISIBLE ones
		// still count.
		if (root instanceof TextView) {
			texts.add(((TextView) root).getText().toString());
		} else if (root instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) root;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				texts.addAll(texts(list.getAdapter().getView(i, null, list)));
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View child = ((ViewGroup) root).getChildAt(i);
				if (child.getVisibility() != View.GONE) {
					texts.addAll(texts(child));
				}
			}
		}
		return texts;
	}
}
