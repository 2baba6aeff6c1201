/*
 * Drives LoginActivity through password sign-in and the four platform sign-ins. Each test checks
 * the toast or notification, the User and UserBinding rows saved locally, and whether
 * IndexActivity starts. Platform results are scripted through sharesdk.<platform> system
 * properties, which clearAccounts removes after each test so one test's account cannot leak into
 * the next. The helpers login, db and assertHomeStarted hold the steps the tests share.
 */
package com.beltalin.easytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.beltalin.easytask.activities.IndexActivity;
import com.beltalin.easytask.activities.LoginActivity;
import com.beltalin.easytask.base.User;
import com.beltalin.easytask.base.UserBinding;

import java.time.Duration;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.service.WebService;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private WebService service;

	@Before
	public void setUp() {
		service = Screens.service();
	}

	@After
	public void clearAccounts() {
		// System properties outlive the test, unlike the screens and the database, so they must be
		// cleared by hand.
		for (String platform : new String[] { "SinaWeibo", "TencentWeibo", "Renren", "Douban" }) {
			System.clearProperty("sharesdk." + platform);
		}
	}

	@Test
	public void demoLogsInIsSavedWithItsBindingsAndGoesHome() {
		LoginActivity login = login("demo@example.com", "123456");
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		List<User> users = db(login).findAll(User.class);
		assertEquals(1, users.size());
		assertEquals("1", users.get(0).getUid());
		assertEquals("13800000001", users.get(0).getPhone());
		List<UserBinding> bindings = db(login).findAll(UserBinding.class);
		// The demo account has two bindings, expected in the order phone, then email.
		assertEquals(2, bindings.size());
		assertEquals("phone 13800000001", bindings.get(0).getB_type() + " " + bindings.get(0).getAccount());
		assertEquals("email demo@example.com", bindings.get(1).getB_type() + " " + bindings.get(1).getAccount());
		assertHomeStarted(login);
		// No request address may contain the password, so it must travel in a form body rather
		// than in the URL.
		assertTrue(service.accessLog().stream().noneMatch(address -> address.contains("123456")));
	}

	@Test
	public void unknownUserWrongPasswordAndLockedAccountAreRefused() {
		// Each case gives the user name, the password and the expected toast. None may leave a
		// user or binding saved, and none may leave the screen.
		String[][] cases = { { "nobody", "123456", "用户名不存在" }, { "demo", "654321", "密码错误" },
				{ "locked", "123456", "帐号已被锁定" } };
		for (String[] c : cases) {
			LoginActivity login = login(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(Screens.started(login));
			assertFalse(login.isFinishing());
			assertTrue(db(login).findAll(User.class).isEmpty());
			assertTrue(db(login).findAll(UserBinding.class).isEmpty());
		}
	}

	@Test
	public void platformSignInRegistersTheAccountAndMapsEachPlatformToItsType() {
		// The value reads account, nickname, token; the token's "|" is expected to be stored as
		// "_".
		System.setProperty("sharesdk.SinaWeibo", "5550001,微博用户,ab|cd");
		LoginActivity login = Screens.open(LoginActivity.class);
		Screens.click(login, R.id.imgbtn_sina);
		Screens.idle();
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		User user = db(login).findAll(User.class).get(0);
		assertEquals("微博用户", user.getNickname());
		assertEquals("sina", user.getLogintype());
		assertEquals("ab_cd", user.getLogintoken());
		UserBinding binding = db(login).findAll(UserBinding.class).get(0);
		assertEquals("sina 5550001", binding.getB_type() + " " + binding.getAccount());
		assertHomeStarted(login);

		Object[][] platforms = { { "TencentWeibo", R.id.imgbtn_tencent, "qq" },
				{ "Renren", R.id.imgbtn_renren, "renren" }, { "Douban", R.id.imgbtn_douban, "douban" } };
		for (Object[] p : platforms) {
			// Accounts such as 77qq make each platform's binding findable by account, because rows
			// from earlier sign-ins in this test stay in the database.
			System.setProperty("sharesdk." + p[0], "77" + p[2] + ",name,t");
			login = Screens.open(LoginActivity.class);
			Screens.click(login, (Integer) p[1]);
			Screens.idle();
			assertHomeStarted(login);
			List<UserBinding> bindings = db(login).findAllByWhere(UserBinding.class, "account='77" + p[2] + "'");
			assertEquals(p[0].toString(), 1, bindings.size());
			assertEquals(p[2], bindings.get(0).getB_type());
		}
	}

	@Test
	public void failedOrCancelledSignInPostsANoticeAndLogsNobodyIn() {
		// Only Renren is scripted, as a cancel. Sina has no property, which the test expects to
		// end as a failed authorisation.
		System.setProperty("sharesdk.Renren", "cancel");
		LoginActivity login = Screens.open(LoginActivity.class);
		NotificationManager nm = (NotificationManager) login.getSystemService(Context.NOTIFICATION_SERVICE);
		Object[][] cases = { { R.id.imgbtn_sina, "授权失败" }, { R.id.imgbtn_renren, "取消授权" } };
		for (Object[] c : cases) {
			Screens.click(login, (Integer) c[0]);
			Screens.idle();
			assertEquals(1, shadowOf(nm).size());
			assertEquals(c[1], shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
			// The notice must clear itself within two seconds of main-looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(0, shadowOf(nm).size());
		}
		assertNull(Screens.started(login));
		assertTrue(db(login).findAll(User.class).isEmpty());
	}

	private static LoginActivity login(String name, String password) {
		// Resetting the toasts lets each call's assertion read only the toast of this attempt.
		ShadowToast.reset();
		LoginActivity login = Screens.open(LoginActivity.class);
		Screens.type(login, R.id.login_edit_name, name);
		Screens.type(login, R.id.login_edit_password, password);
		Screens.click(login, R.id.login_btn_submit);
		return login;
	}

	private static FinalDb db(Activity screen) {
		// Uses the same database name as the app, so the test reads what the screens saved.
		return FinalDb.create(screen, "easytask_db");
	}

	/**
	 * Checks through Screens.started that the screen started IndexActivity, and that the screen
	 * itself is finishing.
	 */
	private static void assertHomeStarted(Activity screen) {
		Intent next = Screens.started(screen, IndexActivity.class);
		assertTrue(screen.isFinishing());
	}
}
