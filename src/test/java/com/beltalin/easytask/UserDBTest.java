/*
 * Calls UserDB's register and login directly with LoginActivity as the context, then follows each
 * outcome through its toast, the FinalDb database "easytask_db", the screen it starts and the
 * service's access log. setUp keeps the WebService so the access log can be read afterwards.
 */
package com.beltalin.easytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltalin.easytask.activities.IndexActivity;
import com.beltalin.easytask.activities.LoginActivity;
import com.beltalin.easytask.base.User;
import com.beltalin.easytask.base.UserBinding;
import com.beltalin.easytask.db.UserDB;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.service.WebService;

@RunWith(RobolectricTestRunner.class)
public class UserDBTest {
	private LoginActivity screen;

	private WebService service;

	@Before
	public void setUp() {
		service = Screens.service();
		screen = Screens.open(LoginActivity.class);
	}

	@Test
	public void registeredUserLogsInIsSavedAndGoesHome() throws Exception {
		new UserDB().userRegister("newbie", "secret1", "newbie@example.com", "13700000000", screen);
		toast("注册完成");
		// Login after registration stores one User and a phone UserBinding, then moves on to the
		// home screen.
		UserDB.getUserInfo(screen, "newbie", "secret1");
		toast("登陆成功");
		FinalDb db = FinalDb.create(screen, "easytask_db");
		List<User> users = db.findAll(User.class);
		assertEquals(1, users.size());
		assertEquals("newbie@example.com 13700000000", users.get(0).getEmail() + " " + users.get(0).getPhone());
		UserBinding binding = db.findAll(UserBinding.class).get(0);
		assertEquals("phone 13700000000", binding.getB_type() + " " + binding.getAccount());
		Screens.started(screen, IndexActivity.class);
		assertTrue(screen.isFinishing());
		// No address the service received may carry the password.
		assertTrue(service.accessLog().stream().noneMatch(address -> address.contains("secret1")));
	}

	@Test
	public void takenNameShortPasswordAndWrongPasswordAreRefused() throws Exception {
		// The name is taken, the password has only 5 characters, and the password is wrong. None
		// of these save a user or start a screen.
		new UserDB().userRegister("demo", "secret1", "x@example.com", "13700000000", screen);
		toast("用户名存在");
		new UserDB().userRegister("newbie", "12345", "x@example.com", "13700000000", screen);
		toast("密码不合法");
		UserDB.getUserInfo(screen, "demo", "654321");
		toast("密码错误");
		assertTrue(FinalDb.create(screen, "easytask_db").findAll(User.class).isEmpty());
		assertNull(Screens.started(screen));
		assertFalse(screen.isFinishing());
	}

	private static void toast(String text) throws Exception {
		// The toast record is cleared first, so an earlier toast with the same text cannot satisfy
		// the wait; waiting lets the toast appear after the call has returned.
		ShadowToast.reset();
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
