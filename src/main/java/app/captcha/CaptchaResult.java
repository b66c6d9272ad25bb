/*
 * Serializable holder for one captcha reply: a message, a token and an image string, each filled
 * by a setter. The message has no getter, so it can only be read through toString.
 */
package app.captcha;

import java.io.Serializable;

public class CaptchaResult implements Serializable {

    private String message;
    private String captchaToken;
    private String captchaImage;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCaptchaToken() {
        return captchaToken;
    }

    public void setCaptchaToken(String captchaToken) {
        this.captchaToken = captchaToken;
    }

    public String getCaptchaImage() {
        return captchaImage;
    }

    public void setCaptchaImage(String captchaImage) {
        this.captchaImage = captchaImage;
    }

    @Override
    public String toString() {
        // The printed label is GetCaptchaResult, not the class name.
        return "GetCaptchaResult{" +
                "Message='" + message + '\'' +
                ", CaptchaToken='" + captchaToken + '\'' +
                ", CaptchaImage='" + captchaImage + '\'' +
                '}';
    }
}
