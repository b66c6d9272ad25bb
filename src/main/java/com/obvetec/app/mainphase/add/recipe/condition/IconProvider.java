/*
 * Lets a pager report a drawable resource id for each page position.
 */
package com.obvetec.app.mainphase.add.recipe.condition;

public interface IconProvider {
    int getIcon(int i);
}
