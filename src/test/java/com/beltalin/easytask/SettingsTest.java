/*
 * Checks the account settings screens of a logged-in user: the settings page with its bindings and
 * links, binding a platform account or a phone, and changing nickname and password or sending
 * feedback. setUp logs in as demo through the login screen and then empties the queue of started
 * intents, so each test's first started() sees only its own navigation. Outcomes are read from
 * toasts, from the local easytask_db tables through db(), and from the service, whose login answer
 * carries the current bindings and nickname.
 */
package com.beltalin.easytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beltalin.easytask.activities.AgreementActivity;
import com.beltalin.easytask.activities.ChangePassword;
import com.beltalin.easytask.activities.EmailBinding;
import com.beltalin.easytask.activities.Feedback;
import com.beltalin.easytask.activities.IndexActivity;
import com.beltalin.easytask.activities.LoginActivity;
import com.beltalin.easytask.activities.PhoneBinding;
import com.beltalin.easytask.activities.PhoneBinding2;
import com.beltalin.easytask.activities.ToUsActivity;
import com.beltalin.easytask.activities.UserCareActivity;
import com.beltalin.easytask.activities.UserNickName;
import com.beltalin.easytask.activities.UserSubscribe;
import com.beltalin.easytask.base.User;
import com.beltalin.easytask.base.UserBinding;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.service.WebService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private WebService service;

	@Before
	public void setUp() {
		service = Screens.service();
		Screens.login("demo", "123456");
		// The login queues its own navigation intent, and clearing it keeps that intent from being
		// taken as the first screen a test starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		System.clearProperty("sharesdk.SinaWeibo");
		System.clearProperty("sharesdk.TencentWeibo");
	}

	private static FinalDb db() {
		// Uses the same database name as the app, so the test reads the rows the screens wrote.
		return FinalDb.create(RuntimeEnvironment.getApplication(), "easytask_db");
	}

	/** Opens the screen as the settings screens do, for uid 1 and its nickname. */
	private static <T extends Activity> T open(Class<T> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("uid", "1").putExtra("nickname", "演示用户");
		return Screens.open(screen, intent);
	}

	private static JSONObject serverBindings() throws Exception {
		// Logging in again with the same credentials returns the user's current bindings under
		// bidlist, keyed by service type.
		return Screens.ask("login&username=demo&password=123456").getJSONObject("info").getJSONObject("bidlist");
	}

	@Test
	public void settingsShowBindingsOpenEachRowAndLogOut() {
		UserCareActivity care = open(UserCareActivity.class);
		// The phone and email come from the demo user's stored bindings, and an unbound platform
		// shows 未绑定.
		assertEquals("13800000001", Screens.text(care, R.id.phone_binding));
		assertEquals("demo@example.com", Screens.text(care, R.id.email_binding));
		assertEquals("未绑定", Screens.text(care, R.id.sina_binding));
		assertEquals("演示用户", Screens.text(care, R.id.user_text_nickname));

		Screens.click(care, R.id.layout_nicknamechange);
		Intent next = Screens.started(care, UserNickName.class);
		assertEquals("1", next.getStringExtra("uid"));
		assertEquals("演示用户", next.getStringExtra("nickname"));
		Screens.click(care, R.id.layout_password);
		next = Screens.started(care, ChangePassword.class);
		assertEquals("1", next.getStringExtra("uid"));
		// Rows and screens pair by index. Because started() takes one intent at a time, each click
		// must have started exactly its own screen.
		int[] rows = { R.id.layout_dingyue, R.id.layout_opinion, R.id.layout_about, R.id.layout_phone };
		Class<?>[] screens = { UserSubscribe.class, Feedback.class, ToUsActivity.class, PhoneBinding.class };
		for (int i = 0; i < rows.length; i++) {
			Screens.click(care, rows[i]);
			Screens.started(care, screens[i]);
		}

		// Logging out must empty both local tables, drop the session, and return to the home
		// screen with CLEAR_TOP while finishing itself.
		Screens.click(care, R.id.user_imgbtn_out);
		assertTrue(db().findAll(User.class).isEmpty());
		assertTrue(db().findAll(UserBinding.class).isEmpty());
		assertNull(HttpUtils.PHPSESSID);
		next = Screens.started(care, IndexActivity.class);
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(care.isFinishing());
	}

	@Test
	public void platformBindingsAreSentAndStoredUnderTheServiceTypes() throws Exception {
		// xiaowang's Sina account is refused
		System.setProperty("sharesdk.SinaWeibo", "1876543210,小王,tok0");
		UserCareActivity care = open(UserCareActivity.class);
		Screens.click(care, R.id.layout_sina);
		Screens.idle();
		// The refusal reaches the user only as a toast, and the label keeps its unbound text.
		assertEquals("该帐号已被其它用户绑定", ShadowToast.getTextOfLatestToast());
		assertEquals("未绑定", Screens.text(care, R.id.sina_binding));

		// Two accounts the service accepts; the token of the first holds a | character.
		System.setProperty("sharesdk.SinaWeibo", "sina-77,微博用户,tok|1");
		System.setProperty("sharesdk.TencentWeibo", "qq-88,腾讯用户,tok2");
		care = open(UserCareActivity.class);
		Screens.click(care, R.id.layout_sina);
		Screens.idle();
		Screens.click(care, R.id.layout_tencent);
		Screens.idle();

		// The service keys the Tencent binding as qq, and the local rows use the same sina and qq
		// types, exactly one row each.
		JSONObject bidlist = serverBindings();
		assertEquals("sina-77", bidlist.getJSONObject("sina").getString("account"));
		assertEquals("qq-88", bidlist.getJSONObject("qq").getString("account"));
		List<UserBinding> sina = db().findAllByWhere(UserBinding.class, "uid='1' and b_type='sina'");
		List<UserBinding> qq = db().findAllByWhere(UserBinding.class, "uid='1' and b_type='qq'");
		assertEquals(1, sina.size());
		assertEquals(1, qq.size());
		// The labels show the bound accounts without the screen being reopened.
		assertEquals("sina-77", Screens.text(care, R.id.sina_binding));
		assertEquals("qq-88", Screens.text(care, R.id.tencent_binding));
	}

	@Test
	public void phoneBindingSendsACodeAndBindsThePhoneWithIt() throws Exception {
		PhoneBinding phone = Screens.open(PhoneBinding.class);
		// 13912345678 is bound to another user, so this attempt only toasts and starts nothing.
		Screens.type(phone, R.id.register_edit_phone, "13912345678");
		Screens.click(phone, R.id.register_btn_next);
		assertEquals("该手机号已被其它用户绑定", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.started(phone));
		Screens.type(phone, R.id.register_edit_phone, "13900000009");
		Screens.click(phone, R.id.register_btn_next);
		// A free number moves on to the code screen, opened with the intent the first screen
		// built.
		PhoneBinding2 code = Screens.open(PhoneBinding2.class, Screens.started(phone, PhoneBinding2.class));

		Screens.type(code, R.id.register_edit_captcha, "wrong");
		Screens.click(code, R.id.register_btn_next);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.started(code));
		// The code the service sent to that number passes. The settings screen started next must
		// still show the nickname and email next to the new phone.
		Screens.type(code, R.id.register_edit_captcha, service.smsCode("13900000009"));
		Screens.click(code, R.id.register_btn_next);
		Intent settings = Screens.started(code, UserCareActivity.class);
		assertEquals("13900000009", serverBindings().getJSONObject("phone").getString("account"));
		UserCareActivity care = Screens.open(UserCareActivity.class, settings);
		assertEquals("演示用户", Screens.text(care, R.id.user_text_nickname));
		assertEquals("13900000009", Screens.text(care, R.id.phone_binding));
		assertEquals("demo@example.com", Screens.text(care, R.id.email_binding));

		// The first phone screen stays usable after the flow, and its back button finishes it.
		Screens.click(phone, R.id.button_back);
		assertTrue(phone.isFinishing());
	}

	@Test
	public void nicknameChangeRejectsBlankAndStoresANewName() throws Exception {
		UserNickName blank = open(UserNickName.class);
		// Input of spaces only counts as blank, and the service's nickname must stay as it was.
		Screens.type(blank, R.id.edit_nickname, "  ");
		Screens.click(blank, R.id.btn_ok);
		assertEquals("请填写正确的数据", ShadowToast.getTextOfLatestToast());
		assertFalse(blank.isFinishing());
		assertEquals("演示用户", Screens.ask("login&username=demo&password=123456").getJSONObject("info").getString("nickname"));

		UserNickName nick = open(UserNickName.class);
		// A new name is stored locally for uid 1 and handed to the settings screen as its nickname
		// extra.
		Screens.type(nick, R.id.edit_nickname, "新名字");
		Screens.click(nick, R.id.btn_ok);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新名字", db().findAllByWhere(User.class, "uid='1'").get(0).getNickname());
		Intent next = Screens.started(nick, UserCareActivity.class);
		assertEquals("1", next.getStringExtra("uid"));
		assertEquals("新名字", next.getStringExtra("nickname"));
	}

	@Test
	public void passwordChangeChecksItsFieldsThenLogsOut() {
		ChangePassword pwd = open(ChangePassword.class);
		// The fields are checked in order, each with its own toast: the current password, then
		// both new entries, then that the two match.
		Screens.click(pwd, R.id.changepwd_btn_ok);
		assertEquals("请输入当前密码", ShadowToast.getTextOfLatestToast());
		Screens.type(pwd, R.id.changepwd_edit_oldpwd, "123456");
		Screens.type(pwd, R.id.changepwd_edit_newpwd, "abcdef");
		Screens.click(pwd, R.id.changepwd_btn_ok);
		assertEquals("请输入密码或确认密码", ShadowToast.getTextOfLatestToast());
		Screens.type(pwd, R.id.changepwd_edit_newpwd2, "abcdeg");
		Screens.click(pwd, R.id.changepwd_btn_ok);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		// A wrong current password shows no new toast, starts nothing and keeps the local user.
		// That is why the toast count is compared rather than the latest text.
		Screens.type(pwd, R.id.changepwd_edit_oldpwd, "wrong1");
		Screens.type(pwd, R.id.changepwd_edit_newpwd2, "abcdef");
		int toasts = ShadowToast.shownToastCount();
		Screens.click(pwd, R.id.changepwd_btn_ok);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(Screens.started(pwd));
		assertFalse(db().findAll(User.class).isEmpty());

		// With the right password the change succeeds, the local user is removed and the login
		// screen starts. Logging in with the new password then stores exactly one user again.
		Screens.type(pwd, R.id.changepwd_edit_oldpwd, "123456");
		Screens.click(pwd, R.id.changepwd_btn_ok);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(db().findAll(User.class).isEmpty());
		Screens.started(pwd, LoginActivity.class);

		Screens.login("demo", "abcdef");
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db().findAll(User.class).size());
	}

	@Test
	public void feedbackRejectsBlankAndThanksForText() {
		Feedback feedback = Screens.open(Feedback.class);
		// A single space is rejected like empty input, and the screen stays open.
		Screens.type(feedback, R.id.editText_content, " ");
		Screens.click(feedback, R.id.btn_submit);
		assertEquals("请填写正确的数据", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		Screens.type(feedback, R.id.editText_content, "准确率能到100%就好了");
		Screens.click(feedback, R.id.btn_submit);
		assertEquals("感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void agreementEmailAndAboutScreensOpen() {
		AgreementActivity agreement = Screens.open(AgreementActivity.class);
		// The agreement title is searched for among the whole window's texts. EmailBinding is only
		// opened, which must not throw.
		assertTrue(Screens.texts(agreement.getWindow().getDecorView()).contains("用户协议"));
		Screens.open(EmailBinding.class);
		ToUsActivity about = Screens.open(ToUsActivity.class);
		assertEquals("关于我们", Screens.text(about, R.id.text_titletext));
		Screens.click(about, R.id.button_back);
		assertTrue(about.isFinishing());
	}
}
