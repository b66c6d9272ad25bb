/*
 * Drives DbHelper's Sugar store directly, with SugarApp as the application so the store starts
 * with it. The store is terminated after each test. Device lists are synced as HomeFragment does:
 * each device is merged, then the family's devices missing from the list are deleted. The test
 * then reads back by family, by id and with types excluded. Recipes are merged twice to show that
 * one row is kept, then looked up by trigger, by full match and by id.
 */
package com.obvetec.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.device.Device;
import app.device.DeviceFactory;
import app.device.DoorDevice;
import app.packet.Timer2;
import app.recipe.Recipe;

import com.obvetec.app.entity.ScDevice;
import com.orm.SugarApp;
import com.orm.SugarContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// Sugar's own SugarApp starts the store here, in place of util.SmartCareApplication (a SugarApp)
@Config(application = SugarApp.class)
public class StoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeStore() {
        // Each test's store is closed here, so the next test's application opens its own.
        SugarContext.terminate();
    }

    /**
     * DeviceFactory takes a byte type code, so codes such as -32 pass through the cast unchanged.
     */
    private static Device device(int typeCode, String id) {
        Device device = DeviceFactory.createDevice((byte) typeCode);
        device.setDeviceId(id);
        return device;
    }

    /** What HomeFragment does with the gateway's device list: merge each, drop the missing ones. */
    private static void syncDevices(String family, Device... devices) {
        for (Device device : devices) {
            DbHelper.mergeLocalDeviceWithServer(device, family);
        }
        // The just-merged list is passed as the survivors, so any other device stored under the
        // family is deleted.
        DbHelper.delDeviceFromLocalWhichAlreadyNotExist(new ArrayList<>(Arrays.asList(devices)), family);
    }

    @Test
    public void deviceListFromGatewayIsMergedAndReadBackByFamily() {
        Utils.saveFamilyUuid(context, "GW1");
        String family = Utils.getFamilyUuid(context);
        DoorDevice door = (DoorDevice) device(1, "D1");
        // The first sync stores GW1, D1 and S1 under the family, and the second sync leaves S1
        // out, so it is deleted.
        syncDevices(family, device(-32, "GW1"), door, device(3, "S1"));
        // The door's changed state reaches the store only through the second merge.
        door.setOpen(true);
        syncDevices(family, device(-32, "GW1"), door);
        // GW2 is synced into its own family, so it does not count toward this family's two
        // devices.
        syncDevices("GW2", device(-32, "GW2"));

        List<ScDevice> devices = DbHelper.getDevicesByFamily(family);
        assertEquals(2, devices.size());
        assertTrue(DbHelper.getDeviceById("D1").isDoorOpenStatus());
        assertEquals(3, DbHelper.getDeviceById("D1").getDeviceType());
        // Excluding type 1 leaves one of the family's two devices, D1.
        List<ScDevice> sensors = DbHelper.getDevicesExcludingTypes(new Integer[]{1}, family);
        assertEquals("D1", sensors.get(0).getDeviceId());
        assertEquals(1, sensors.size());
    }

    @Test
    public void recipeIsMergedOnceAndFoundByTrigger() {
        Recipe recipe = new Recipe(7, 1, "D1", "S1", 57345, 33, "", "1", 0, "", (byte) 1, new Timer2(0, 0, (byte) 0));
        DbHelper.mergeRecipeToLocalDB(recipe, "GW1");
        DbHelper.mergeRecipeToLocalDB(recipe, "GW1");
        // The second merge of the same recipe updates the existing row instead of adding one, so
        // GW1 counts 1.
        assertEquals(1, DbHelper.countRecipes("GW1"));

        // The probe shares 1, "D1", "S1" and 57345 with the stored recipe but has, for example, 34
        // instead of 33. So a trigger match succeeds and a full match fails.
        Recipe probe = new Recipe(0, 1, "D1", "S1", 57345, 34, "", "", 0, "", (byte) 0, new Timer2(0, 0, (byte) 0));
        assertTrue(DbHelper.hasRecipeByTrigger(probe));
        assertFalse(DbHelper.hasRecipe(probe));
        // findRecipe takes the id as the string "7", and converting the row back gives the stored
        // action type 33.
        assertEquals(33, DbHelper.toSdkRecipe(DbHelper.findRecipe("7", "GW1")).getActionType());
    }
}
