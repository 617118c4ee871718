/*
 * Carries the ArrayList<String> type so Gson can serialize the category list.
 */
package com.solteto.linkmanager.Activitys;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class CategoryListTypeToken extends TypeToken<ArrayList<String>> {
}
