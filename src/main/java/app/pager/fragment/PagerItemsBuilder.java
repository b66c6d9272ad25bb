package app.pager.fragment;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import app.pager.model.PagerItems;

/**
 * The item list itself; Creator fills it in the order items are added.
 */
public class PagerItemsBuilder extends PagerItems<PagerArgumentsReader>
{

    public PagerItemsBuilder(Context context)
    {

        super(context);
    }

    /**
     * Returns creator of pager items associated with given context.
     *
     * @param context context
     * @return pager item creator
     */
    public static Creator with(Context context)
    {

        // Each call starts a new, empty list.
        return new Creator(context);
    }

    /**
     * Creator for {@link PagerItemsBuilder}.
     */
    public static class Creator
    {

        private final PagerItemsBuilder items;

        public Creator(Context context)
        {

            // Every item added through this creator goes into this one list.
            this.items = new PagerItemsBuilder(context);
        }

        /**
         * Adds an item to pager items.
         *
         * @param titleResId string resource whose string is used as the title of the fragment
         *         within tabs
         * @param clazz class of the fragment which is instantiated for the item
         * @return this creator
         */
        public Creator addTitled(@StringRes int titleResId, Class<? extends Fragment> clazz)
        {

            // The title is resolved once, here, with the list's context, and kept as a plain
            // string.
            return add(PagerArgumentsReader.create(items.getContext().getString(titleResId), clazz));
        }

        /**
         * Adds an item to pager items.
         *
         * @param item item which is added to pager items
         * @return this creator
         */
        public Creator add(PagerArgumentsReader item)
        {

            // Call order is page order; the same item may be added more than once.
            items.add(item);
            return this;
        }

        /**
         * Returns pager item built from the class.
         *
         * @return pager items based on the creator's settings
         */
        public PagerItemsBuilder build()
        {

            // Returns the live list, so items added through this creator afterwards also appear in
            // it.
            return items;
        }

    }
}
