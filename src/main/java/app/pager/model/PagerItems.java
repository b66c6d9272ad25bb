package app.pager.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * List of pager items bound to a context.
 */
public abstract class PagerItems<T extends PagerItem> extends ArrayList<T>
{


    /**
     * Kept for the list's lifetime so titles and fragments can be resolved from it later.
     */
    private final Context context;

    protected PagerItems(Context context)
    {

        this.context = context;
    }

    /**
     * Returns context from which this object was created.
     *
     * @return context of this object
     */
    public Context getContext()
    {

        return context;
    }
}
