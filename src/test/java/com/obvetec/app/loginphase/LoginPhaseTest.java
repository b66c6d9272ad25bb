/*
 * Drives the launcher, login, registration and password-reset screens through host.Session against
 * the cloud that Session starts. It checks the warnings shown, the activities started and the
 * login data stored. Session.start takes a filter of class names that actually run, here the
 * loginphase and ui packages, and screens outside it are only recorded as started intents. Tests
 * read started and lastStarted to see where a flow led. Each test takes its own mobile number from
 * the accounts counter, so the cloud never sees an account twice.
 */
package com.obvetec.app.loginphase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.manager.UserManager;

import com.obvetec.app.R;
import com.obvetec.app.mainphase.MainActivity;
import com.obvetec.app.suitesetupphase.GatewayPreSetupActivity;
import com.obvetec.app.ui.WebViewActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.UrlConfig;
import com.obvetec.app.util.Utils;

import host.AppHost;
import host.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start and the login phase against the stand-in cloud, from the launcher; the screens after
 * login are only started (MainActivityTest and AddingDevicesTest show them).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPhaseTest {
    private static final String PASSWORD = "Abc123";
    private static int accounts;
    private Session session;
    private String mobile;

    @Before
    public void start() throws Exception {
        // Screens such as GatewayPreSetupActivity and MainActivity fall outside this filter, so
        // they remain started intents that are never run.
        session = Session.start(name -> name.startsWith("com.obvetec.app.loginphase.")
                || name.startsWith("com.obvetec.app.ui."), null);
        // Each number is 135 followed by eight digits of the counter, so the second test gets
        // 13500000002.
        mobile = String.format("135%08d", ++accounts);
    }

    @After
    public void close() {
        session.close();
    }

    private String text(String id) {
        // Looks a view up by its resource entry name and reads its text.
        return ((TextView) session.find(id)).getText().toString();
    }

    private String string(int id) {
        return session.app.getString(id);
    }

    @Test
    public void newUserRegistersLogsInAndReachesGatewaySetup() {
        session.register(mobile, PASSWORD);
        // register leaves LoginActivity showing, with the new number filled in.
        assertTrue(session.current() instanceof LoginActivity);
        assertEquals(mobile, text("etUserName"));
        session.tap("btLogin");
        // An account without a family goes on to gateway setup after login, and its number is
        // saved as the last account.
        assertEquals(GatewayPreSetupActivity.class.getName(), session.lastStarted());
        assertEquals(mobile, Utils.getLastAccount(session.app));
    }

    @Test
    public void wrongPasswordShowsItsErrorAndThenTheServerAsksForACaptchaThatAWrongAnswerKeeps() {
        session.register(mobile, PASSWORD);
        session.run("login " + mobile + " Wrong123");
        assertEquals(string(R.string.warning_username_password_not_match), text("tv_warning_text"));
        session.run("login " + mobile + " Wrong234");
        // Together with the first, these make three failed logins in a row, after which the cloud
        // asks for a captcha even when the password is right.
        session.run("login " + mobile + " Wrong345");
        session.run("login " + mobile + " " + PASSWORD);
        assertEquals(string(R.string.warning_captcha_required), text("tv_warning_text"));
        assertNotNull(((ImageView) session.find("login_captcha_image")).getDrawable());
        // Tapping login with the captcha field still empty shows the format warning.
        session.tap("btLogin");
        assertEquals(string(R.string.warning_captcha_format_wrong), text("tv_warning_text"));
        // The token is read from LoginActivity's private captchaToken field, and the cloud is
        // asked for that token's answer.
        String answer = session.cloud.captchaAnswer(ReflectionHelpers.getField(session.current(), "captchaToken"));
        // Any value other than the answer will do: 11111 if the answer is 00000, and 00000
        // otherwise.
        session.type("login_captcha", answer.equals("00000") ? "11111" : "00000").tap("btLogin");
        assertEquals(string(R.string.warning_captcha_is_wrong), text("tv_warning_text"));
        session.type("login_captcha", answer).tap("btLogin");
        assertEquals(GatewayPreSetupActivity.class.getName(), session.lastStarted());
    }

    @Test
    public void loginAsksNothingForAnInputThatIsNoMobileNumber() {
        // An email address fails the mobile-number format check, and the screen stays on
        // LoginActivity.
        session.run("login ann@home.example " + PASSWORD);
        assertEquals(string(R.string.warning_mobile_format_error), text("tv_warning_text"));
        assertTrue(session.current() instanceof LoginActivity);
    }

    @Test
    public void theAppStartedAgainLogsInByItself() {
        session.register(mobile, PASSWORD).run("login " + mobile + " " + PASSWORD);
        // Counting the intents before the restart lets the test check the first one started after
        // it: the launcher opens LoginActivity, which logs in with the saved account and moves on.
        int starts = session.started.size();
        session.restart();
        assertEquals(LoginActivity.class.getName(), session.started.get(starts).getComponent().getClassName());
        assertEquals(GatewayPreSetupActivity.class.getName(), session.lastStarted());
    }

    @Test
    public void anAccountWithAFamilyReachesTheMainScreen() {
        session.register(mobile, PASSWORD);
        // With a gateway on the account, login finds a family, stores its uuid and keeps a local
        // gateway row for this user.
        session.cloud.world.addGateway(mobile, "gw" + mobile, "Home");
        session.run("login " + mobile + " " + PASSWORD);
        assertEquals(MainActivity.class.getName(), session.lastStarted());
        assertEquals("gw" + mobile, Utils.getFamilyUuid(session.app));
        assertNotNull(DbHelper.getGatewayByUserAndUuid(DbHelper.getUserByAccount(mobile).getId(), "gw" + mobile));
    }

    @Test
    public void withTheSessionRunningTheLauncherGoesStraightToTheMainScreen() {
        session.register(mobile, PASSWORD);
        session.cloud.world.addGateway(mobile, "gw" + mobile, "Home");
        session.run("login " + mobile + " " + PASSWORD);
        int starts = session.started.size();
        session.restart();
        // Exactly one start after the restart means the launcher went straight to MainActivity
        // without opening LoginActivity.
        assertEquals(1, session.started.size() - starts);
        assertEquals(MainActivity.class.getName(), session.lastStarted());
        // The local gateway row reaches version name 1.0.0 only after a while, so the test polls
        // for it.
        session.waitFor(() -> "1.0.0".equals(DbHelper.getGatewayFromUuid("gw" + mobile).getGatewayVersionName()));
    }

    @Test
    public void aTooOldProtocolOpensTheInstallPage() {
        session.register(mobile, PASSWORD);
        // The finally block puts the minimum back to 1, even if run throws.
        session.cloud.world.setMinProtocol(2);
        try {
            session.run("login " + mobile + " " + PASSWORD);
        } finally {
            session.cloud.world.setMinProtocol(1);
        }
        // The last intent must be an ACTION_VIEW of the install page, while the login screen stays
        // current.
        Intent install = session.started.get(session.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("http://www.vendor.example/app/install", install.getDataString());
        assertTrue(session.current() instanceof LoginActivity);
    }

    @Test
    public void registerNeedsThePrivacyBoxACodeAndShowsTheAgreements() {
        session.tap("btRegister");
        // The first tap switches to the register form, where both buttons stay disabled while no
        // number has been typed.
        assertFalse(session.find("btRegister").isEnabled());
        assertFalse(session.find("btn_uvc_send").isEnabled());
        session.type("etUserName", mobile).tap("btn_uvc_send");
        // %d is replaced by \d+, so the label matches whatever number of seconds the countdown
        // shows.
        assertTrue(text("btn_uvc_send").matches(string(R.string.btn_uvc_resend_countdown).replace("%d", "\\d+")));
        assertFalse(session.find("btn_uvc_send").isEnabled());
        session.type("etPassword", PASSWORD).tap("register_check");
        // Register becomes enabled once a number, a password and the privacy box are set, before
        // any code is typed.
        assertTrue(session.find("btRegister").isEnabled());
        // The SMS code appears in the cloud's world only after some time, so the test polls for it
        // before reading it.
        String code = session.waitFor(() -> session.cloud.world.smsCode(mobile) != null).cloud.world.smsCode(mobile);
        session.type("register_uvc", code.equals("000000") ? "111111" : "000000").tap("btRegister");
        assertEquals(string(R.string.warning_uvc_is_wrong), text("tv_warning_text"));

        session.tap("user_protocol_tv");
        assertTrue(session.current() instanceof WebViewActivity);
        assertEquals(UrlConfig.userProtocolUrl, shadowOf((android.webkit.WebView) session.find("dw_web")).getLastLoadedUrl());
    }

    @Test
    public void forgottenPasswordIsResetByMail() {
        session.register(mobile, PASSWORD).run("login " + mobile + " " + PASSWORD);
        // A mail address is set through UserManager so the reset flow has one to find.
        AppHost.<String>await(cb -> UserManager.getInstance(session.app).updateUserInfo(mobile, mobile + "@home.example", "Ann", cb));
        // Clearing the stored login info keeps restart from logging in by itself, so the login
        // screen and its reset link show.
        Utils.setLoginInfo(session.app, "");
        session.restart().tap("tvForgetPassword");
        assertTrue(session.current() instanceof ForgetPasswordActivity);
        session.type("etEmail", "nobody@home.example").tap("btForgetPwNext");
        assertEquals(string(R.string.email_not_exist), text("tv_warning_text"));
        session.type("etEmail", mobile + "@home.example").tap("btForgetPwNext");
        // A known address brings up the panel saying the mail was sent.
        assertEquals(View.VISIBLE, session.find("llEmailSend").getVisibility());
    }
}
