/*
 * Adds family members through the Add tab's form and checks the warnings for a malformed account,
 * the user's own number and an unregistered number. It then checks the member list under tab 3,
 * deleting a row, and the cloud's sub-account list. submit() opens a fresh add screen on each call
 * and returns it, so each attempt's warning is read from its own screen. The second test removes
 * the member through SDKManager first, so the screen's own delete is refused and its row stays.
 */
package com.obvetec.app.mainphase.me;

import static host.AppHost.await;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.gateway.DeviceIdentity;
import app.manager.SDKManager;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.obvetec.app.R;
import com.obvetec.app.mainphase.add.AddFamilyMemberActivity;
import com.obvetec.app.util.DbHelper;

import host.AppHost;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FamilyMemberTest extends FromStartTest {

    /** Fills in the add-member screen opened from the Add tab, and submits it. */
    private AddFamilyMemberActivity submit(String account, String nickname) {
        tab(1);
        click(main, R.id.llAddFamily);
        // next() returns the screen the Add tab's click started, typed as AddFamilyMemberActivity.
        AddFamilyMemberActivity add = next(AddFamilyMemberActivity.class);
        type(add, R.id.etFamiliesEmail, account);
        type(add, R.id.etFamiliesNickname, nickname);
        click(add, R.id.btAddFamilies);
        return add;
    }

    @Test
    public void twoMembersAreAddedAndListedOneIsDeletedABadOrUnknownAccountIsRefused() {
        AddFamilyMemberActivity refused = submit("grandma", "Grandma");
        // The malformed and the own-number warnings are asserted at once, while the unregistered
        // number's warning is waited for.
        assertEquals(refused.getString(R.string.warning_mobile_format_error), warning(refused));
        AddFamilyMemberActivity itself = submit(mobile, "Me");
        assertEquals(itself.getString(R.string.warning_family_member_is_itself), warning(itself));
        AddFamilyMemberActivity unknown = submit("13999999999", "Nobody");
        session.waitFor(() -> unknown.getString(R.string.email_not_exist).equals(warning(unknown)));
        // Two freshly registered accounts; the nickname is chosen by comparing each with grandma.
        String grandma = register(), grandpa = register();
        for (String member : new String[]{grandma, grandpa}) {
            AddFamilyMemberActivity add = submit(member, member.equals(grandma) ? "Grandma" : "Grandpa");
            session.waitFor(() -> add.findViewById(R.id.rlAddFamilySuccess).getVisibility() == View.VISIBLE);
        }
        // The stored user for mobile must come to count two members.
        session.waitFor(() -> DbHelper.getUserByAccount(mobile).getFamilyNumber() == 2);

        tab(3);
        click(main, R.id.rlMineFamilyList);
        FamilyMemberListActivity list = next(FamilyMemberListActivity.class);
        RecyclerView rows = ((SuperRecyclerView) list.findViewById(R.id.srvFamilyMemberList)).getRecyclerView();
        session.waitFor(() -> rows.getChildCount() == 2);
        // Row 0 carries Grandma's name and row 1 carries grandpa's account, in the order they were
        // added.
        assertEquals("Grandma", text(rows.getChildAt(0), R.id.tvFamilyMemberName));
        assertEquals(grandpa, text(rows.getChildAt(1), R.id.tvFamilyMemberDetail));
        click(rows.getChildAt(0), R.id.delete);
        session.waitFor(() -> rows.getChildCount() == 1);
        // The main screen's member count also drops to 1.
        session.waitFor(() -> text(main, R.id.tvFamilyNum).equals("1"));
        // await turns the callback call into a return value, the cloud's remaining sub-accounts.
        ArrayList<DeviceIdentity> left = await(cb -> SDKManager.getInstance(app).getAllSubAccount(cb));
        assertEquals(1, left.size());
        assertEquals("Grandpa", left.get(0).getName());
    }

    @Test
    public void aDeleteTheCloudRefusesBringsTheRowBack() {
        String grandma = register();
        AddFamilyMemberActivity add = submit(grandma, "Grandma");
        session.waitFor(() -> add.findViewById(R.id.rlAddFamilySuccess).getVisibility() == View.VISIBLE);
        tab(3);
        click(main, R.id.rlMineFamilyList);
        RecyclerView rows = ((SuperRecyclerView) next(FamilyMemberListActivity.class)
                .findViewById(R.id.srvFamilyMemberList)).getRecyclerView();
        session.waitFor(() -> rows.getChildCount() == 1);
        AppHost.<String>await(cb -> SDKManager.getInstance(app).delSubAccount(grandma, "Grandma", cb)); // another phone
        click(rows.getChildAt(0), R.id.delete);
        session.waitFor(() -> app.getString(R.string.warning_unknown_error).equals(ShadowToast.getTextOfLatestToast()));
        // The refused delete shows the unknown-error toast, and the adapter still holds one item.
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
