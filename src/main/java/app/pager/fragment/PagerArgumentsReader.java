package app.pager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.pager.model.PagerItem;

/**
 * Implementation of {@link app.pager.model.PagerItem} which instantiates items as fragments.
 */
public class PagerArgumentsReader extends PagerItem
{

    /**
     * Key under which the adapter position is written into the fragment's arguments bundle.
     */
    static final String KEY_POSITION = "FragmentPagerItem:Position";

    /**
     * Only the class name is kept; Fragment.instantiate resolves it by reflection, so the class
     * needs a public no-argument constructor.
     */
    private final String fragmentClassName;

    private final Bundle arguments;

    protected PagerArgumentsReader(CharSequence title, float width,
            String fragmentClassName, Bundle arguments)
    {

        super(title, width);

        this.fragmentClassName = fragmentClassName;
        this.arguments = arguments;
    }

    /**
     * Returns pager object with full width and arguments bundle.
     *
     * @param title title of the pager (obtained using {@link PagerAdapter#getPageTitle(int)})
     * @param clazz fragment class
     * @return pager item
     */
    public static PagerArgumentsReader create(CharSequence title, Class<? extends Fragment> clazz)
    {

        // Width 1 means the item fills a whole page.
        return create(title, 1, clazz);
    }

    /**
     * Returns pager object with given width and arguments bundle.
     *
     * @param title title of the pager (obtained using {@link PagerAdapter#getPageTitle(int)})
     * @param width width of the pager (obtained using {@link
     *         PagerAdapter#getPageWidth(int)})
     * @param clazz fragment class
     * @return pager item
     */
    public static PagerArgumentsReader create(CharSequence title, float width,
            Class<? extends Fragment> clazz)
    {

        // Each call gets its own new, empty bundle.
        return create(title, width, clazz, new Bundle());
    }

    /**
     * Returns pager object with given width and arguments bundle.
     *
     * @param title title of the pager (obtained using {@link PagerAdapter#getPageTitle(int)})
     * @param width width of the pager (obtained using {@link
     *         PagerAdapter#getPageWidth(int)})
     * @param clazz fragment class
     * @param args arguments bundle
     * @return pager item
     */
    public static PagerArgumentsReader create(CharSequence title, float width,
            Class<? extends Fragment> clazz, Bundle args)
    {

        // The bundle is stored as given, not copied, so later changes by the caller reach
        // fragments made afterwards.
        return new PagerArgumentsReader(title, width, clazz.getName(), args);
    }

    public static boolean hasPosition(Bundle args)
    {

        // A null bundle counts as having no position.
        return args != null && args.containsKey(KEY_POSITION);
    }

    public static int getPosition(Bundle args)
    {

        // A missing position reads as 0, the same as a real position 0; use hasPosition to tell
        // them apart.
        return hasPosition(args) ? args.getInt(KEY_POSITION) : 0;
    }

    static void setPosition(Bundle args, int position)
    {

        // Package-private, so only classes in this package can write a position.
        args.putInt(KEY_POSITION, position);
    }

    /**
     * Returns instantiated fragment for given position within the adapter.
     *
     * @param context context
     * @param position position of the fragment
     * @return instantiated fragment
     */
    public Fragment instantiateFragment(Context context, int position)
    {

        // The stored bundle is written before instantiating, so the new fragment can read its
        // position with getPosition(getArguments()).
        setPosition(arguments, position);
        return Fragment.instantiate(context, fragmentClassName, arguments);
    }
}
