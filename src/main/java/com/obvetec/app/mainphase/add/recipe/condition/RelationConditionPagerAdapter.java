/*
 * Feeds a ViewPager with condition pages and gives each page a title and an icon. The constructor
 * walks the fragment list once and matches each fragment's concrete class. It asks that fragment
 * for its target name with a device type code, then appends the name and a drawable to two lists.
 * getPageTitle and getIcon read those lists by position, while getItem and getCount use the
 * fragment list itself.
 */
package com.obvetec.app.mainphase.add.recipe.condition;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obvetec.app.R;

import java.util.ArrayList;
import java.util.List;

class RelationConditionPagerAdapter extends FragmentPagerAdapter implements IconProvider {
    /**
     * Parallel to fragments: entry i belongs to fragment i only while every fragment matches a
     * branch. An unmatched fragment adds neither a title nor an icon and shifts every later entry.
     */
    protected final ArrayList<String> titles = new ArrayList<>();
    protected final ArrayList<Integer> icons = new ArrayList<>();
    /**
     * Holds the caller's list by reference, so changing it after construction puts the counts and
     * titles out of step.
     */
    List<Fragment> fragments = null;

    /**
     * Titles are computed once, here. A later change to a page's fields does not update its title.
     */
    public RelationConditionPagerAdapter(FragmentManager fm, List<Fragment> fragments, int triggerOrAction, Context context) {
        super(fm);
        this.fragments = fragments;
        String deviceName = null;
        // The class checks run in order and the first match wins. None of the codes passed is 6,
        // the value the base getTargetName maps to Mobile.
        for (Fragment fragment : fragments) {
            if (fragment instanceof SocketConditionFragment) {
                deviceName = ((SocketConditionFragment) fragment).getTargetName(context, (byte) 5);
                this.titles.add(deviceName);
                this.icons.add(Integer.valueOf(R.drawable.recipe_socket));
            } else if (fragment instanceof DoorConditionFragment) {
                deviceName = ((DoorConditionFragment) fragment).getTargetName(context, (byte) 3);
                this.titles.add(deviceName);
                this.icons.add(Integer.valueOf(R.drawable.recipe_door));
            } else if (fragment instanceof GatewayConditionFragment) {
                deviceName = ((GatewayConditionFragment) fragment).getTargetName(context, (byte) 1);
                this.titles.add(deviceName);
                this.icons.add(Integer.valueOf(R.drawable.recipe_gateway));
            } else if (fragment instanceof MultiSensorConditionFragment) {
                deviceName = ((MultiSensorConditionFragment) fragment).getTargetName(context, (byte) 2);
                this.titles.add(deviceName);
                this.icons.add(Integer.valueOf(R.drawable.recipe_multisensor));
            } else if (fragment instanceof WaterConditionFragment) {
                deviceName = ((WaterConditionFragment) fragment).getTargetName(context, (byte) 4);
                this.titles.add(deviceName);
                this.icons.add(Integer.valueOf(R.drawable.recipe_water));
            } else if (fragment instanceof CameraConditionFragment) {
                // Camera type 12 passes 12 and uses recipe_ptz_camera. Any other value, including
                // the default 7, passes 7 and uses recipe_camera.
                if (((CameraConditionFragment) fragment).getCameraType() == 12) {
                    deviceName = ((CameraConditionFragment) fragment).getTargetName(context, (byte) 12);
                    this.titles.add(deviceName);
                    this.icons.add(Integer.valueOf(R.drawable.recipe_ptz_camera));
                } else {
                    deviceName = ((CameraConditionFragment) fragment).getTargetName(context, (byte) 7);
                    this.titles.add(deviceName);
                    this.icons.add(Integer.valueOf(R.drawable.recipe_camera));
                }
            } else if (fragment instanceof SmokeConditionFragment) {
                deviceName = ((SmokeConditionFragment) fragment).getTargetName(context, (byte) 8);
                this.titles.add(deviceName);
                this.icons.add(Integer.valueOf(R.drawable.recipe_smoke));
            } else if (fragment instanceof GasConditionFragment) {
                deviceName = ((GasConditionFragment) fragment).getTargetName(context, (byte) 9);
                this.titles.add(deviceName);
                this.icons.add(Integer.valueOf(R.drawable.recipe_gas));
            } else if (fragment instanceof LightConditionFragment) {
                deviceName = ((LightConditionFragment) fragment).getTargetName(context, (byte) 10);
                this.titles.add(deviceName);
                this.icons.add(Integer.valueOf(R.drawable.recipe_light));
            }
        }
    }

    @Override // android.support.v4.app.FragmentPagerAdapter
    public Fragment getItem(int position) {
        // Returns the caller's own instance. FragmentPagerAdapter calls this only when it holds no
        // fragment for the position.
        return this.fragments.get(position);
    }

    @Override // android.support.v4.view.PagerAdapter
    public int getCount() {
        return this.fragments.size();
    }

    @Override // android.support.v4.view.PagerAdapter
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException when fewer titles than fragments were added.
        return this.titles.get(position);
    }

    @Override // com.obvetec.app.mainphase.add.recipe.condition.IconProvider
    public int getIcon(int position) {
        // Unboxes the drawable id stored for the position; it fails the same way as getPageTitle
        // when entries are missing.
        return this.icons.get(position).intValue();
    }
}
