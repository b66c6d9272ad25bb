package app.pager.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Fragment pager adapter that keeps weak references to the instantiated fragments.
 */
public class ScenePagerAdapter extends FragmentPagerAdapter
{

    private final PagerItemsBuilder pagerItems;

    /**
     * Weak references keep the cache from holding fragments alive after the FragmentManager lets
     * them go.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> fragmentCache;

    public ScenePagerAdapter(FragmentManager fragmentManager, PagerItemsBuilder pagerItems)
    {

        super(fragmentManager);

        this.pagerItems = pagerItems;
        // Capacity hint only; entries are keyed by position.
        this.fragmentCache = new SparseArrayCompat<>(pagerItems.size());
    }


    @Override
    public int getCount()
    {

        return pagerItems.size();
    }

    @Override
    public Fragment getItem(int position)
    {

        // FragmentPagerAdapter calls this only when no fragment for the position is attached yet.
        return getPagerItem(position).instantiateFragment(pagerItems.getContext(), position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        // Super returns either the fragment the manager already holds or a new one from getItem;
        // both are cached.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            fragmentCache.put(position, new WeakReference<>((Fragment) obj));
        }
        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {

        // Dropped from the cache before super tears the fragment down, so getExistingFragment
        // never returns it afterwards.
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {

        return getPagerItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position)
    {

        return getPagerItem(position).getWidth();
    }


    /**
     * Returns existing instance of the fragment or {@code null} if such doesn't exist.
     *
     * @param position position of the fragment.
     * @return a fragment or {@code null}
     */
    public Fragment getExistingFragment(int position)
    {

        // Null both when the position was never instantiated and when its fragment has been
        // collected.
        WeakReference<Fragment> ref = fragmentCache.get(position);
        if (ref == null) return null;
        else return ref.get();
    }

    /**
     * Returns pager item for given position.
     *
     * @param position position whose pager item has to be returned.
     * @return a pager item for given position
     */
    protected PagerArgumentsReader getPagerItem(int position)
    {

        return pagerItems.get(position);
    }
}
