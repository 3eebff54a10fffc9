/*
 * Robolectric tests of the registration and forgotten-password screens. They cover switching
 * between the account and phone forms, password visibility, duplicate names, the SMS-code
 * countdown, wrong and correct codes, and empty-field toasts. A code is taken from the server's
 * sms map by stripping the non-digits from the stored text for that phone.
 */
package com.evvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvorix.activity.SYGForgetpasswordActivity;
import com.evvorix.activity.SYGLoginActivity;
import com.evvorix.activity.SYGRegisterActivity;
import com.evvorix.model.LoginMessageinfo;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends SdkTestBase {

	private static void waitForToast(String text) throws InterruptedException {
		// Polls because this toast follows a network reply, not the click itself.
		waitFor(10, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** After a registration closes its screen, the login screen logs the new account in when it comes back. */
	private LoginMessageinfo resumedLogin(ActivityController<SYGLoginActivity> login) throws InterruptedException {
		// Pausing and resuming the kept login controller runs its resume step, which is expected
		// to log in the account just registered.
		login.pause().resume();
		// Waits until a login result appears under message 1.
		waitFor(10, () -> lastGameMessage(1) != null);
		return (LoginMessageinfo) lastGameMessage(1);
	}

	@Test
	public void accountRegistrationLogsInOnTheLoginScreen() throws Exception {
		// The controller is kept so the login screen can be paused and resumed later.
		ActivityController<SYGLoginActivity> login = Robolectric.buildActivity(SYGLoginActivity.class).setup();
		click(login.get(), "syg_register");
		Intent next = shadowOf(login.get()).getNextStartedActivity();
		assertEquals(SYGRegisterActivity.class.getName(), next.getComponent().getClassName());
		SYGRegisterActivity register = Robolectric.buildActivity(SYGRegisterActivity.class, next).setup().get();

		// Each tab click shows one form layout and hides the other.
		click(register, "syg_userregistertv");
		assertEquals(View.GONE, view(register, "syg_phoneregisterl").getVisibility());
		assertEquals(View.VISIBLE, view(register, "syg_userregisterl").getVisibility());
		click(register, "syg_iphoneregister");
		assertEquals(View.VISIBLE, view(register, "syg_phoneregisterl").getVisibility());
		assertEquals(View.GONE, view(register, "syg_userregisterl").getVisibility());

		EditText password = view(register, "syg_edit_password");
		// The checkbox is clicked twice so that both states are covered: first the password is
		// shown, then masked again.
		click(register, "register_checkbox");
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(register, "register_checkbox");
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		type(register, "syg_edit_user", "newbie");
		type(register, "syg_edit_password", "pw9");
		click(register, "syg_userregisterbt");
		waitFor(10, register::isFinishing);
		LoginMessageinfo info = resumedLogin(login);
		assertEquals("success", info.getResult());
		// The uid reported must be the one the server assigned to newbie.
		assertEquals(server.accounts.get("newbie")[1], info.getUid());

		// A second screen, built without an intent, tries the same name. It must toast the
		// duplicate error and stay open.
		SYGRegisterActivity again = Robolectric.buildActivity(SYGRegisterActivity.class).setup().get();
		type(again, "syg_edit_user", "newbie");
		type(again, "syg_edit_password", "other");
		click(again, "syg_userregisterbt");
		waitForToast("账号已存在");
		assertFalse(again.isFinishing());
	}

	@Test
	public void phoneRegistrationCountsDownAndRegistersWithTheSmsCode() throws Exception {
		ActivityController<SYGLoginActivity> login = Robolectric.buildActivity(SYGLoginActivity.class).setup();
		SYGRegisterActivity register = Robolectric.buildActivity(SYGRegisterActivity.class).setup().get();
		type(register, "syg_edit_iphone", "13800000001");
		Button code = view(register, "syg_codebt");
		Set<String> seen = new TreeSet<>();
		click(register, "syg_codebt");
		// Samples the button label while waiting for it to return to its idle text. The seen set
		// must include the 60, 59 and 1 second labels, and the button must be clickable again
		// afterwards.
		waitFor(70, () -> {
			seen.add(code.getText().toString());
			return code.getText().toString().equals("获取验证码");
		});
		assertTrue(seen.containsAll(List.of("发送60秒", "发送59秒", "发送1秒")));
		assertTrue(code.isClickable());

		type(register, "syg_edit_password2", "pw8");
		// A wrong code is tried first and must be refused with a toast.
		type(register, "syg_edit_cord", "1");
		click(register, "syg_phoneregister");
		waitForToast("验证码错误");
		// The correct code is the digits of the text the server recorded for this number.
		type(register, "syg_edit_cord", server.sms.get("13800000001").replaceAll("\\D", ""));
		click(register, "syg_phoneregister");
		waitFor(10, register::isFinishing);
		assertEquals("success", resumedLogin(login).getResult());
		// The phone number becomes the account name, holding the chosen password.
		assertEquals("pw8", server.accounts.get("13800000001")[0]);
	}

	@Test
	public void emptyRegistrationFieldsAreToasted() {
		SYGRegisterActivity register = Robolectric.buildActivity(SYGRegisterActivity.class).setup().get();
		// Phone-form checks run in order, phone then code then password, and each toast is
		// asserted without waiting.
		click(register, "syg_codebt");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(register, "syg_edit_iphone", "13800000001");
		click(register, "syg_phoneregister");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(register, "syg_edit_cord", "123456");
		click(register, "syg_phoneregister");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// The account form checks the name before the password, whatever the phone-form fields
		// hold.
		click(register, "syg_userregisterbt");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(register, "syg_edit_user", "newbie");
		click(register, "syg_userregisterbt");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		String phone = "13900000000";
		server.accounts.put(phone, new String[] {"old", "601"});
		SYGLoginActivity login = openLogin();
		click(login, "syg_forgetpassword");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SYGForgetpasswordActivity.class.getName(), next.getComponent().getClassName());
		SYGForgetpasswordActivity forget = Robolectric.buildActivity(SYGForgetpasswordActivity.class, next).setup().get();

		type(forget, "syg_edit_changeiphone", phone);
		click(forget, "syg_changecodebt");
		// The code request is confirmed once the server has recorded an SMS for this phone.
		waitFor(10, () -> server.sms.containsKey(phone));
		type(forget, "syg_edit_changecord", "1");
		click(forget, "syg_changepassword");
		waitForToast("验证码错误");
		assertFalse(forget.isFinishing());

		type(forget, "syg_edit_changecord", server.sms.get(phone).replaceAll("\\D", ""));
		click(forget, "syg_changepassword");
		waitFor(10, forget::isFinishing);
		assertEquals("新密码已通过短信发送", ShadowToast.getTextOfLatestToast());
		// After the reset, the server's latest text for the phone carries the new password, and
		// its digits are used to log in.
		String newPassword = server.sms.get(phone).replaceAll("\\D", "");
		// The old password must now fail and the new one succeed.
		assertEquals("fail", loginOnScreen(phone, "old").getResult());
		assertEquals("success", loginOnScreen(phone, newPassword).getResult());
	}

	@Test
	public void emptyPhoneOrCodeIsToastedOnTheForgottenPasswordScreen() {
		SYGForgetpasswordActivity forget = Robolectric.buildActivity(SYGForgetpasswordActivity.class).setup().get();
		// The phone is checked before the code.
		click(forget, "syg_changecodebt");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(forget, "syg_edit_changeiphone", "13900000000");
		click(forget, "syg_changepassword");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
	}
}
