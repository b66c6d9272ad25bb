/*
 * Covers the profile setup screen, opened from main tab 3's setup row, with one of its rows
 * clicked. The nickname test checks the format warning, then the saved name both on screen and in
 * the cloud's user info. The password test first marks the stored user as login type 1. It expects
 * a wrong old password to be rejected, a right one to close the screen onto login, and the new
 * password to log in. The default mobile login instead starts a view intent for an account page.
 */
package com.obvetec.app.mainphase.me;

import static host.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.gateway.UserInfo;
import app.manager.UserManager;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScUserInfo;
import com.obvetec.app.loginphase.LoginActivity;
import com.obvetec.app.util.DbHelper;

import org.junit.Test;

public class ProfileTest extends FromStartTest {

    /**
     * The row's editor shows on the same ProfileSetupActivity, so the test keeps typing and
     * clicking on the returned instance.
     */
    private ProfileSetupActivity openProfile(int row) {
        tab(3);
        click(main, R.id.rlMineSetup);
        ProfileSetupActivity profile = next(ProfileSetupActivity.class);
        click(profile, row);
        return profile;
    }

    @Test
    public void nicknameIsChanged() {
        ProfileSetupActivity profile = openProfile(R.id.llNickname);
        type(profile, R.id.etInputNew, "Pa");
        click(profile, R.id.btSubmit);
        // "Pa" is too short a nickname and only brings the format warning.
        assertEquals(profile.getString(R.string.nicknameFormatError), warning(profile));
        type(profile, R.id.etInputNew, "Papa Bear");
        click(profile, R.id.btSubmit);
        // The test checks for null first so that the poll returns false instead of failing while
        // the label is absent.
        session.waitFor(() -> profile.findViewById(R.id.tvUserNickname) != null
                && "Papa Bear".equals(text(profile, R.id.tvUserNickname)));
        // The cloud's copy is read through UserManager's callback, which await turns into a
        // blocking result.
        UserInfo cloudSide = await(cb -> UserManager.getInstance(app).queryUserInfo(cb));
        assertEquals("Papa Bear", cloudSide.getNickname());
        assertEquals(mobile, cloudSide.getMobile());
    }

    /** The in-app change is offered to e-mail logins (type 1); a mobile login opens the account page. */
    @Test
    public void passwordIsChangedAndTheNewOneLogsIn() {
        // The stored user's login type must change before the screen opens, because opening the
        // row picks the path.
        ScUserInfo user = DbHelper.getUserByAccount(mobile);
        user.setLoginType(1);
        user.save();
        ProfileSetupActivity profile = openProfile(R.id.llChangePwd);
        type(profile, R.id.etInputOldPwd, "Wrong123");
        type(profile, R.id.etInputNewPassword, "New456Ab");
        click(profile, R.id.btSubmit);
        // The old password is checked remotely, so the warning appears only after a round trip and
        // is polled for.
        session.waitFor(() -> profile.getString(R.string.oldPasswordWrong).equals(warning(profile)));
        type(profile, R.id.etInputOldPwd, PASSWORD);
        click(profile, R.id.btSubmit);
        // A successful change closes the screen and leads to LoginActivity, and logging in with
        // "New456Ab" proves the cloud holds it.
        session.waitFor(profile::isFinishing);
        next(LoginActivity.class);
        logIn("New456Ab");
    }

    @Test
    public void aMobileLoginChangesItsPasswordOnTheAccountPage() {
        ProfileSetupActivity profile = openProfile(R.id.llChangePwd);
        // Without the type change, opening the row starts an activity whose data is the account
        // page address.
        assertEquals("http://user.accounts.example/ids/mobile/login.jsp", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.ivUserMobileEdit).getVisibility());
        assertEquals(1, shadowOf(profile).getResultCode());
    }
}
