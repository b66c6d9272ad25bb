/*
 * Marker annotation with no members, retained at run time for reflection.
 */
package app.pager.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PagerItemMarker
{
}
