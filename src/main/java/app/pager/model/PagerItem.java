package app.pager.model;

/**
 * Item for pager adapters.
 */
public abstract class PagerItem
{


    private final CharSequence title;

    /**
     * Width relative to one full page; the create overloads without a width pass 1.
     */
    private final float width;

    protected PagerItem( final CharSequence title, float width )
    {

        this.title = title;
        this.width = width;
    }

    /**
     * Returns title of the item.
     *
     * @return title of the item
     */
    public CharSequence getTitle()
    {

        return title;
    }

    /**
     * Returns width of the item relative to one full page.
     *
     * @return width of the item
     */
    public float getWidth()
    {

        return width;
    }

}
