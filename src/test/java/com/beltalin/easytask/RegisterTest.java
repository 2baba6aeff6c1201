/*
 * Drives registration and the first subscription steps through their screens under Robolectric,
 * against the WebService that Screens.service() resets before each test. Each step is typed into
 * and clicked through Screens. The test moves on only by taking the intent the screen started and
 * opening that same intent as the next screen, so extras arrive as the app set them. Results are
 * checked in three places: toasts, the local FinalDb tables, and the service's answers read with
 * Screens.ask in the app's own session.
 */
package com.beltalin.easytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.beltalin.easytask.activities.IndexActivity;
import com.beltalin.easytask.activities.LoginActivity;
import com.beltalin.easytask.activities.Register;
import com.beltalin.easytask.activities.Register1;
import com.beltalin.easytask.activities.Register2;
import com.beltalin.easytask.activities.RegisterAddress;
import com.beltalin.easytask.activities.RegisterBigTag;
import com.beltalin.easytask.activities.RegisterLanguage;
import com.beltalin.easytask.activities.RegisterSmallTag;
import com.beltalin.easytask.activities.RegisterTaskMoney;
import com.beltalin.easytask.activities.RegisterTaskType;
import com.beltalin.easytask.base.User;
import com.beltalin.easytask.base.UserBinding;
import com.beltalin.easytask.db.UserDB;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.service.WebService;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * The first test registers this number successfully, while 13800000001 is already taken. The
	 * code typed for it is read back with service.smsCode.
	 */
	private static final String PHONE = "13900001111";
	private WebService service;

	@Before
	public void setUp() {
		service = Screens.service();
	}

	/**
	 * System properties are JVM-wide, so the located place set by the address test must be removed
	 * here or it would reach every later test.
	 */
	@After
	public void clearLocation() {
		System.clearProperty("baidu.location.province");
		System.clearProperty("baidu.location.city");
	}

	@Test
	public void newPhoneRegistersSubscribesAndLogsInAgainWithItsPassword() throws Exception {
		// The home screen is opened first so the local tag table is filled before the small-tag
		// step lists from it.
		Screens.open(IndexActivity.class);
		Register register = Screens.open(Register.class);
		Screens.type(register, R.id.register_edit_phone, PHONE);
		Screens.click(register, R.id.register_btn_next);
		Register1 code = next(register, Register1.class);
		Screens.type(code, R.id.register_edit_captcha, service.smsCode(PHONE));
		Screens.click(code, R.id.register_btn_next);
		// The user row and a binding of type phone already exist once the code is accepted, before
		// any password is set.
		FinalDb db = FinalDb.create(code, "easytask_db");
		assertEquals(PHONE, db.findAll(User.class).get(0).getPhone());
		assertEquals("phone", db.findAll(UserBinding.class).get(0).getB_type());
		Register2 password = next(code, Register2.class);
		Screens.type(password, R.id.register_btn_pwd, "secret1");
		Screens.type(password, R.id.register_btn_pwd2, "secret1");
		Screens.click(password, R.id.register_btn_next);
		RegisterBigTag bigTag = next(password, RegisterBigTag.class);
		Screens.click(bigTag, R.id.layout3);
		Screens.click(bigTag, R.id.register_title_next);
		RegisterSmallTag smallTag = next(bigTag, RegisterSmallTag.class);
		// Choosing layout3 hands the small-tag step industry id 3 as an int extra, whereas the
		// subscription screens pass it as a string.
		assertEquals(3, smallTag.getIntent().getIntExtra("tagid", 0));
		tap(smallTag, R.id.gridView1, "tagname", "网络推广");
		tap(smallTag, R.id.gridView1, "tagname", "SEO优化");
		Screens.click(smallTag, R.id.register_title_next);
		RegisterTaskType type = next(smallTag, RegisterTaskType.class);
		Screens.click(type, R.id.radio_1);
		Screens.click(type, R.id.register_title_next);
		RegisterTaskMoney money = next(type, RegisterTaskMoney.class);
		Screens.click(money, R.id.radio_2);
		Screens.click(money, R.id.register_title_next);
		RegisterAddress address = next(money, RegisterAddress.class);
		tap(address, R.id.list_city, "cityname", "闵行");
		Screens.click(address, R.id.register_title_next);
		RegisterLanguage lang = next(address, RegisterLanguage.class);
		Screens.click(lang, R.id.radio_1);
		Screens.click(lang, R.id.register_title_next);
		next(lang, IndexActivity.class);

		// The six stored fields are joined into one string so a mismatch shows all of them at
		// once. 3 comes from layout3, 19,20 from the two tags tapped, 1 and 2 from radio_1 and
		// radio_2, the place from the district tapped, and the last 1 from the language's radio_1.
		JSONObject info = Screens.ask("getsubscribeconfig").getJSONObject("info");
		assertEquals("3 19,20 1 2 上海-闵行 1", info.getString("indus") + " " + info.getString("tag") + " "
				+ info.getString("tasktype") + " " + info.getString("price") + " " + info.getString("location")
				+ " " + info.getString("lang"));

		// Logging out clears the local user, and dropping the session id makes the next login open
		// a new session. A successful login therefore proves the service kept the password typed
		// above.
		UserDB.LoginOut(lang);
		HttpUtils.PHPSESSID = null;
		LoginActivity login = Screens.open(LoginActivity.class);
		Screens.type(login, R.id.login_edit_name, PHONE);
		Screens.type(login, R.id.login_edit_password, "secret1");
		Screens.click(login, R.id.login_btn_submit);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		next(login, IndexActivity.class);
	}

	@Test
	public void badPhoneCodeOrPasswordsStayOnTheirStep() {
		// Each row pairs a phone entry with the toast it must cause: an empty entry, and a number
		// that is already registered.
		Object[][] phones = { { "", "请填入正确的手机号" }, { "13800000001", "手机号已被注册，请重试" } };
		for (Object[] c : phones) {
			Register register = Screens.open(Register.class);
			Screens.type(register, R.id.register_edit_phone, (String) c[0]);
			Screens.click(register, R.id.register_btn_next);
			assertStays(register, (String) c[1]);
		}
		Register register = Screens.open(Register.class);
		Screens.type(register, R.id.register_edit_phone, PHONE);
		Screens.click(register, R.id.register_btn_next);
		Register1 code = next(register, Register1.class);
		Screens.type(code, R.id.register_edit_captcha, "");
		Screens.click(code, R.id.register_btn_next);
		assertStays(code, "请填入正确的验证码");
		Screens.type(code, R.id.register_edit_captcha, "wrong");
		Screens.click(code, R.id.register_btn_next);
		assertStays(code, "验证码错误");

		String[][] passwords = { { "", "", "请输入密码或确认密码" }, { "secret1", "secret2", "两次密码不一致" },
				{ "secret1", "secret1", "密码设置失败，请重试" } }; // not logged in: the service stores nothing
		for (String[] c : passwords) {
			// Each password case opens a fresh Register2 directly, so no field text carries over
			// from the case before.
			Register2 password = Screens.open(Register2.class);
			Screens.type(password, R.id.register_btn_pwd, c[0]);
			Screens.type(password, R.id.register_btn_pwd2, c[1]);
			Screens.click(password, R.id.register_btn_next);
			assertStays(password, c[2]);
		}
	}

	@Test
	public void addressStepListsProvincesAndStoresTheLocatedPlaceWhenNothingIsPicked() throws Exception {
		Screens.login("demo", "123456");
		System.setProperty("baidu.location.province", "浙江");
		System.setProperty("baidu.location.city", "杭州");
		RegisterAddress address = Screens.open(RegisterAddress.class);
		// Idling lets the screen apply the located place before its label is read.
		Screens.idle();
		assertEquals("浙江-杭州", Screens.text(address, R.id.textview));
		List<String> provinces = Screens.texts(address.findViewById(R.id.list_province));
		assertEquals(34, provinces.size());
		assertTrue(provinces.containsAll(Arrays.asList("北京", "上海", "广东", "新疆", "西藏", "台湾", "香港", "澳门")));
		// Before any tap, the city list holds the 上海 entries with the province name first.
		assertEquals(Arrays.asList("上海", "闵行", "宝山", "嘉定"), Screens.texts(address.findViewById(R.id.list_city)));
		// Confirming with nothing tapped stores the located place as province-city.
		Screens.click(address, R.id.register_title_next);
		next(address, RegisterLanguage.class);
		assertEquals("浙江-杭州", Screens.ask("getsubscribeconfig").getJSONObject("info").getString("location"));

		// every province lists its cities, and a new province drops the city picked before it
		address = Screens.open(RegisterAddress.class);
		for (String province : provinces) {
			tap(address, R.id.list_province, "proname", province);
			assertFalse(province, Screens.texts(address.findViewById(R.id.list_city)).isEmpty());
		}
		// Tapping 海淀 under 北京 and then switching province leaves only the new province stored,
		// with no city.
		tap(address, R.id.list_province, "proname", "北京");
		tap(address, R.id.list_city, "cityname", "海淀");
		tap(address, R.id.list_province, "proname", "广东");
		assertEquals(Arrays.asList("广州", "深圳", "珠海", "佛山", "东莞"), Screens.texts(address.findViewById(R.id.list_city)));
		Screens.click(address, R.id.register_title_next);
		assertEquals("广东", Screens.ask("getsubscribeconfig").getJSONObject("info").getString("location"));
	}

	@Test
	public void smallTagStepListsOnlyTheIndustrysOwnTags() {
		Screens.open(IndexActivity.class); // the start fills the local tags
		// With industry id 1 as an int extra, only that industry's child tags may appear.
		RegisterSmallTag smallTag = Screens.open(RegisterSmallTag.class, new Intent().putExtra("tagid", 1));
		assertEquals(Arrays.asList("Logo设计", "网页设计", "UI设计", "平面设计"), Screens.texts(smallTag.findViewById(R.id.gridView1)));
	}

	/**
	 * Checks the class of the screen that from started, then opens it with that very intent so its
	 * extras arrive.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		return Screens.open(screen, Screens.started(from, screen));
	}

	/**
	 * Resets toasts after checking, so a later case that shows no toast cannot pass on this one.
	 */
	private static void assertStays(Activity screen, String toast) {
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(Screens.started(screen));
		ShadowToast.reset();
	}

	/**
	 * Clicks the row whose adapter item, a Map, holds value under key, so tests don't depend on
	 * row order. The clicked view is built by the adapter, and both position and id are the index.
	 */
	private static void tap(Activity screen, int listId, String key, String value) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (value.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get(key))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// A value with no matching row fails the test instead of clicking nothing.
		throw new AssertionError(value + " not listed");
	}
}
