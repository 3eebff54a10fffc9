/*
 * Robolectric tests of the login screen against the server field. They cover account and guest
 * login, empty-field checks, the saved-account drop-down, loading accounts from the external file,
 * the back key, and de-duplication in Seference. A successful login is checked through the
 * LoginMessageinfo sent to the game as message 1, the toast, and what was saved locally.
 */
package com.evvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvorix.activity.SYGLoginActivity;
import com.evvorix.config.AppConfig;
import com.evvorix.model.LoginMessageinfo;
import com.evvorix.utils.Seference;
import com.evvorix.utils.UserInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

	@Test
	public void accountLoginReportsSuccessSavesTheAccountAndCloses() throws Exception {
		// accounts maps a name to {password, uid}, as the later reads of [0] and [1] show.
		server.accounts.put("alice", new String[] {"pw1", "501"});
		SYGLoginActivity login = openLogin();
		type(login, "syg_edit_user", "alice");
		type(login, "syg_edit_pwd", "pw1");
		click(login, "syg_login");
		// The request runs in the background, so the test polls until the screen finishes instead
		// of asserting at once.
		waitFor(10, login::isFinishing);
		// 1 is the what code that EVVORIX.handler uses for login results.
		LoginMessageinfo info = (LoginMessageinfo) lastGameMessage(1);
		assertEquals("success", info.getResult());
		assertEquals("501", info.getUid());
		assertFalse(info.getGametoken().isEmpty());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Both stores are checked: preferences slot 1, and the first file line in name:pwd:uid
		// form.
		assertEquals("alice", new Seference(login).getPreferenceData("account_file_name", "account_1"));
		assertEquals("alice:pw1:501", new UserInfo().userMap().get("user0"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreToasted() throws Exception {
		server.accounts.put("alice", new String[] {"pw1", "501"});
		// A wrong password comes back as a fail result, not as an exception.
		assertEquals("fail", loginOnScreen("alice", "bad").getResult());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		// Empty-field checks are asserted right after each click, without waiting.
		SYGLoginActivity login = openLogin();
		click(login, "syg_login");
		assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, "syg_edit_user", "alice");
		click(login, "syg_login");
		// With the name filled in and the password empty, the password toast appears, so the name
		// is checked first.
		assertEquals("密码不为空！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestPlayLogsInWithANewAccountThatIsFilledInNextTime() throws Exception {
		SYGLoginActivity login = openLogin();
		// Guest login needs no typed fields.
		click(login, "syg_directly");
		waitFor(10, login::isFinishing);
		LoginMessageinfo info = (LoginMessageinfo) lastGameMessage(1);
		assertEquals("success", info.getResult());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Reopening the screen must fill in the guest's name and password. The server's record for
		// that name must hold the uid that was reported.
		String guest = text(openLogin(), "syg_edit_user");
		assertEquals(info.getUid(), server.accounts.get(guest)[1]);
		assertEquals(server.accounts.get(guest)[0], text(openLogin(), "syg_edit_pwd"));
	}

	@Test
	public void arrowListsSavedAccountsNewestFirstAndPicksOne() throws Exception {
		server.accounts.put("alice", new String[] {"pw1", "501"});
		server.accounts.put("bob", new String[] {"pw2", "502"});
		loginOnScreen("alice", "pw1");
		loginOnScreen("bob", "pw2");
		// The newer login takes user0 and pushes the older one down to user1.
		assertEquals("bob:pw2:502", new UserInfo().userMap().get("user0"));
		assertEquals("alice:pw1:501", new UserInfo().userMap().get("user1"));
		SYGLoginActivity login = openLogin();
		click(login, "userlist");
		// The drop-down is a PopupWindow, reached through the application shadow's latest popup.
		waitFor(5, () -> popup() != null && popup().isShowing());
		ListView list = popup().getContentView().findViewById(AppConfig.resourceId(login, "poplist", "id"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("bob", list.getAdapter().getItem(0));
		// Picking row 1 (alice) fills both fields and also sets AppConfig.uid.
		list.performItemClick(null, 1, 1);
		assertEquals("alice", text(login, "syg_edit_user"));
		assertEquals("pw1", text(login, "syg_edit_pwd"));
		assertEquals("501", AppConfig.uid);
	}

	@Test
	public void arrowWithoutSavedAccountsToasts() {
		click(openLogin(), "userlist");
		// With nothing saved, the arrow only shows a toast.
		assertEquals("亲,快点登陆吧!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountsInTheFileAreFilledInAndCopiedToPreferences() throws Exception {
		UserInfo.file().getParentFile().mkdirs();
		// Seeds the external file with two lines, newest first, before the screen opens.
		Files.write(UserInfo.file().toPath(), "carol:pw3:703\ndave:pw4:704\n".getBytes(StandardCharsets.UTF_8));
		SYGLoginActivity login = openLogin();
		assertEquals("carol", text(login, "syg_edit_user"));
		assertEquals("pw3", text(login, "syg_edit_pwd"));
		Seference seference = new Seference(login);
		// Opening the screen copies the file's accounts into Seference in the same order, uids
		// included.
		assertEquals(2, seference.getContentList().size());
		assertEquals("carol", seference.getContentList().get(0).get("account"));
		assertEquals("704", seference.getContentList().get(1).get("uid"));
	}

	@Test
	public void backKeyReportsFailAndCloses() {
		SYGLoginActivity login = openLogin();
		// A full down and up pair is sent so the activity sees a complete back press.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling the main looper delivers the message that was posted to the game.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		LoginMessageinfo info = (LoginMessageinfo) lastGameMessage(1);
		assertEquals("fail", info.getResult());
		assertEquals("back", info.getMsg());
		assertTrue(login.isFinishing());
	}

	@Test
	public void savingAnAccountAgainKeepsOneEntryForItsName() {
		Seference seference = new Seference(RuntimeEnvironment.getApplication());
		seference.saveAccount("alice", "pw1", "501");
		seference.saveAccount("bob", "pw2", "502");
		// Saving alice again must replace her slot, not add a third one.
		seference.saveAccount("alice", "new", "501");
		assertEquals(2, seference.getContentList().size());
		assertEquals("new", seference.getContentPW("password_1"));
		// bob moves to slot 2 because alice went back to slot 1.
		assertEquals("bob", seference.getPreferenceData("account_file_name", "account_2"));
	}

	private static PopupWindow popup() {
		// Latest PopupWindow shown in the application; null before any has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
