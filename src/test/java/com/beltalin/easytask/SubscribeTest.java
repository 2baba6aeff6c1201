/*
 * Walks the subscription settings as a logged-in demo user. Each choice screen is opened alone and
 * a choice is made; confirming must return to UserSubscribe with CLEAR_TOP. What the screens
 * stored is read back from the service with settings(), and a fresh UserSubscribe must show each
 * stored value by its name rather than its code.
 */
package com.beltalin.easytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.beltalin.easytask.activities.IndexActivity;
import com.beltalin.easytask.activities.SubscribeAddress;
import com.beltalin.easytask.activities.SubscribeBigTag;
import com.beltalin.easytask.activities.SubscribeLanguage;
import com.beltalin.easytask.activities.SubscribePeriod;
import com.beltalin.easytask.activities.SubscribeSmallTag;
import com.beltalin.easytask.activities.SubscribeTaskMoney;
import com.beltalin.easytask.activities.SubscribeTaskType;
import com.beltalin.easytask.activities.SubscribeTime;
import com.beltalin.easytask.activities.UserSubscribe;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

	@Before
	public void setUp() {
		Screens.service();
	}

	private static void login() {
		// The home screen is opened first so local tags exist for the tag screens. The intents the
		// login queued are then cleared.
		Screens.open(IndexActivity.class);
		Screens.login("demo", "123456");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private static JSONObject settings() throws Exception {
		return Screens.ask("getsubscribeconfig").getJSONObject("info");
	}

	private static void pick(Activity screen, int list, int position) {
		// Clicks by position, so the row comments in the tests rely on the order in which the
		// screens build their lists.
		AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** Confirms the screen and checks that it goes back to UserSubscribe, clearing the screens above. */
	private static void confirm(Activity screen) {
		Screens.click(screen, R.id.register_title_next);
		Intent next = Screens.started(screen, UserSubscribe.class);
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	private static void choose(Class<? extends Activity> screen, int radio) {
		Activity a = Screens.open(screen);
		Screens.click(a, radio);
		confirm(a);
	}

	@Test
	public void eachSubscriptionScreenStoresItsChoiceShownByName() throws Exception {
		login();
		UserSubscribe subscribe = Screens.open(UserSubscribe.class);
		int[] rows = { R.id.text_time, R.id.text_rate, R.id.text_indus, R.id.text_tag, R.id.text_tasktype,
				R.id.text_price, R.id.text_location, R.id.text_lang };
		// Before anything is stored, every row shows the unset label.
		for (int row : rows) {
			assertEquals("未设置", Screens.text(subscribe, row));
		}
		assertFalse(subscribe.findViewById(R.id.text_time).isEnabled());
		assertFalse(subscribe.findViewById(R.id.text_tag).isEnabled()); // no industry yet
		// Each click of the checkbox stores open as 1 or 0 on the service at once, and enables or
		// disables the time and rate rows with it.
		Screens.click(subscribe, R.id.check_yes_no);
		assertTrue(((CheckBox) subscribe.findViewById(R.id.check_yes_no)).isChecked());
		assertTrue(subscribe.findViewById(R.id.text_time).isEnabled());
		assertTrue(subscribe.findViewById(R.id.text_rate).isEnabled());
		assertEquals("1", settings().getString("open"));
		Screens.click(subscribe, R.id.check_yes_no);
		assertFalse(subscribe.findViewById(R.id.text_time).isEnabled());
		assertFalse(subscribe.findViewById(R.id.text_rate).isEnabled());
		assertEquals("0", settings().getString("open"));

		choose(SubscribeTime.class, R.id.radio_2);
		choose(SubscribePeriod.class, R.id.radio_3);
		choose(SubscribeTaskType.class, R.id.radio_2);
		choose(SubscribeTaskMoney.class, R.id.radio_3);
		choose(SubscribeLanguage.class, R.id.radio_2);

		SubscribeBigTag big = Screens.open(SubscribeBigTag.class);
		Screens.click(big, R.id.layout2);
		Screens.click(big, R.id.register_title_next);
		// The industry travels to the small-tag step as a string extra, unlike the int the
		// registration flow uses.
		Intent next = Screens.started(big, SubscribeSmallTag.class);
		assertEquals("2", next.getStringExtra("tagid"));
		// A screen opened for industry 1 lists only its own tags. This is checked before the real
		// pick under industry 2.
		SubscribeSmallTag design = Screens.open(SubscribeSmallTag.class, new Intent().putExtra("tagid", "1"));
		assertEquals(Arrays.asList("Logo设计", "网页设计", "UI设计", "平面设计"), Screens.texts(design.findViewById(R.id.gridView1)));
		SubscribeSmallTag small = Screens.open(SubscribeSmallTag.class, next);
		pick(small, R.id.gridView1, 1); // APP开发
		confirm(small);

		SubscribeAddress address = Screens.open(SubscribeAddress.class);
		pick(address, R.id.list_province, 0); // 北京
		pick(address, R.id.list_city, 1); // 海淀
		pick(address, R.id.list_province, 7); // 浙江 drops 海淀
		confirm(address);
		// Switching province after picking a city stores the province alone.
		assertEquals("浙江", settings().getString("location"));
		address = Screens.open(SubscribeAddress.class);
		pick(address, R.id.list_city, 1); // 闵行, listed at start with its province 上海
		confirm(address);

		UserSubscribe again = Screens.open(UserSubscribe.class);
		// Each value comes back as its name: radio_2 of the time screen gives 中午, radio_3 of the
		// period screen gives 每周, and the district picked under 上海 gives 上海-闵行.
		assertEquals("中午", Screens.text(again, R.id.text_time));
		assertEquals("每周", Screens.text(again, R.id.text_rate));
		assertEquals("开发", Screens.text(again, R.id.text_indus));
		assertEquals("APP开发", Screens.text(again, R.id.text_tag));
		assertEquals("招标任务", Screens.text(again, R.id.text_tasktype));
		assertEquals("1000-3000元", Screens.text(again, R.id.text_price));
		assertEquals("上海-闵行", Screens.text(again, R.id.text_location));
		assertEquals("英文", Screens.text(again, R.id.text_lang));
	}

	@Test
	public void backButtonsLeaveWithoutStoring() throws Exception {
		login();
		for (Class<? extends Activity> screen : Arrays.asList(SubscribeTime.class, SubscribePeriod.class)) {
			Activity a = Screens.open(screen);
			// A choice is made and then abandoned through the back button, which must finish the
			// screen without starting UserSubscribe.
			Screens.click(a, R.id.radio_3);
			assertEquals("返回", Screens.text(a, R.id.register_title_out));
			Screens.click(a, R.id.register_title_out);
			assertTrue(a.isFinishing());
			assertNull(Screens.started(a));
		}
		// Nothing was stored, so both fields are still null on the service.
		assertTrue(settings().isNull("gettime"));
		assertTrue(settings().isNull("getperiod"));
	}

	@Test
	public void withoutLoginTheScreenKeepsItsDefaults() {
		// Without a session the screen keeps its layout defaults: unset labels, an unchecked box,
		// and the time row left enabled, unlike the logged-in start where it is disabled.
		UserSubscribe subscribe = Screens.open(UserSubscribe.class);
		assertEquals("未设置", Screens.text(subscribe, R.id.text_time));
		assertEquals("未设置", Screens.text(subscribe, R.id.text_lang));
		assertFalse(((CheckBox) subscribe.findViewById(R.id.check_yes_no)).isChecked());
		assertTrue(subscribe.findViewById(R.id.text_time).isEnabled());
	}
}
