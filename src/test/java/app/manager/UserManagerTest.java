package app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.captcha.CaptchaResult;
import app.gateway.UserInfo;

import java.util.Base64;
import java.util.Map;

import org.junit.Test;

public class UserManagerTest extends SignedInTest {

    private UserManager users() {
        return UserManager.getInstance(app);
    }

    @Test
    public void smsCodeForATakenMobileAndAWrongCodeAreRefused() {
        assertEquals(Integer.valueOf(5), error(cb -> users().getSmsVerifyCode(mobile, "registration", null, null, cb)));
        String other = "13999999998"; // no account
        text(cb -> users().getSmsVerifyCode(other, "registration", null, null, cb));
        String wrong = cloud.world.smsCode(other).equals("000000") ? "111111" : "000000";
        assertEquals(Integer.valueOf(21), error(cb -> users().register(other, PASSWORD, wrong, null, null, cb)));
    }

    @Test
    public void captchaIsAskedAfterFailedLogins() {
        for (int i = 0; i < 3; i++) {
            assertEquals(Integer.valueOf(9), error(cb -> users().login(mobile, "Wrong123", null, null, cb)));
        }
        Map<?, ?> captcha = (Map<?, ?>) SignedInTest.<String>reply(cb -> users().login(mobile, PASSWORD, null, null, cb)).detail;
        byte[] png = Base64.getDecoder().decode((String) captcha.get("captchaImage"));
        assertEquals("PNG", new String(png, 1, 3));
        String token = (String) captcha.get("captchaToken");
        String answer = cloud.captchaAnswer(token);
        String wrong = answer.equals("00000") ? "11111" : "00000";
        assertEquals(Integer.valueOf(26), error(cb -> users().login(mobile, PASSWORD, token, wrong, cb)));
        Reply<String> again = reply(cb -> users().login(mobile, PASSWORD, null, null, cb));
        assertEquals(Integer.valueOf(27), again.error);
        String token2 = (String) ((Map<?, ?>) again.detail).get("captchaToken");
        assertNotNull(text(cb -> users().login(mobile, PASSWORD, token2, cloud.captchaAnswer(token2), cb)));
    }

    @Test
    public void captchaOnRequest() {
        CaptchaResult captcha = await(cb -> users().getCaptcha(cb));
        assertEquals(5, cloud.captchaAnswer(captcha.getCaptchaToken()).length());
        assertTrue(captcha.getCaptchaImage().length() > 100);
    }

    @Test
    public void profileIsKeptAndPasswordResetByMail() {
        assertEquals("updateUserInfoSuccess", text(cb -> users().updateUserInfo(mobile, "ann@home.example", "Ann", cb)));
        UserInfo info = await(cb -> users().queryUserInfo(cb));
        assertEquals(mobile, info.getMobile());
        assertEquals("ann@home.example", info.getEmail());
        assertEquals("Ann", info.getNickname());
        assertEquals("ResetSuccess", text(cb -> users().resetPassword("ann@home.example", cb)));
        assertEquals(Integer.valueOf(13), error(cb -> users().resetPassword("nobody@home.example", cb)));
        assertEquals(Integer.valueOf(9), error(cb -> users().login(mobile, PASSWORD, null, null, cb)));
    }

    @Test
    public void passwordIsChangedWhenTheOldOneIsRight() {
        assertEquals(Integer.valueOf(14), error(cb -> users().changePassword("Wrong123", "New456", cb)));
        assertEquals("changePasswordSuccess", text(cb -> users().changePassword(PASSWORD, "New456", cb)));
        assertNotNull(text(cb -> users().login(mobile, "New456", null, null, cb)));
    }

    @Test
    public void feedbackIsSent() {
        assertEquals("sentFeedBackSuccess", text(cb -> users().sendFeedback("ann@home.example", "Works well", cb)));
    }
}
