package app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.captcha.CaptchaResult;

import org.junit.Test;

public class UserManagerTest extends SignedInTest {

    private UserManager users() {
        return UserManager.getInstance(app);
    }

    /** A registered mobile gets no SMS code to register again (status 6 becomes error 5). */
    @Test
    public void smsCodeForATakenMobileIsRefused() {
        assertEquals(Integer.valueOf(5), error(cb -> users().getSmsVerifyCode(mobile, "registration", null, null, cb)));
    }

    /** After three failed logins, a captcha (the login screen's image tap): a wrong answer is error 26, a new one's answer logs in. */
    @Test
    public void aWrongCaptchaIsRefusedAndANewOnesAnswerLogsIn() {
        for (int i = 0; i < 3; i++) {
            // The errors are ignored; only the three failures matter.
            error(cb -> users().login(mobile, "Wrong123", null, null, cb));
        }
        String token = SignedInTest.<CaptchaResult>await(cb -> users().getCaptcha(cb)).getCaptchaToken();
        // Picks an answer that differs from the real one, whatever the real one is.
        String wrong = cloud.captchaAnswer(token).equals("00000") ? "11111" : "00000";
        assertEquals(Integer.valueOf(26), error(cb -> users().login(mobile, PASSWORD, token, wrong, cb)));
        // A fresh captcha; the first token is not used again after its wrong answer.
        String token2 = SignedInTest.<CaptchaResult>await(cb -> users().getCaptcha(cb)).getCaptchaToken();
        assertNotNull(text(cb -> users().login(mobile, PASSWORD, token2, cloud.captchaAnswer(token2), cb)));
    }
}
