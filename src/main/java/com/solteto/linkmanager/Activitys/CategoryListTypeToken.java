package com.solteto.linkmanager.Activitys;

import c.b.b.x.a_2;

import java.util.ArrayList;

/**
 * Fixes the type argument to ArrayList<String> for serialising the category list.
 */
class CategoryListTypeToken extends a_2<ArrayList<String>> {
    CategoryListTypeToken(CategorySaveClickListener categorySaveClickListener) {
    }
}
