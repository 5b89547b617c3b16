/*
 * Filters a list of meals by free text. The text is lowercased and split into tokens. A meal
 * matches when every token occurs as a substring of at least one of its text fields (title,
 * description, place details, tag names, category, photo captions and notes), or when the sync
 * state's search index returns its id. Both checks add to one set, and the result keeps the order
 * of the input list.
 */
package com.evernote.ui.food;

import android.util.Log;

import com.evernote.client.dao2.LocalTag;
import com.evernote.client.dao2.TagDao;
import com.evernote.food.dao.CustomPlace;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDatabase;
import com.evernote.food.dao.MealPhoto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** support for parsing search terms and searching meals */
public final class SearchHelper
{
    public static List search(MealDatabase database, List meals, String searchText)
    {
        Log.d("SearchHelper", "Searching meals for:" + searchText);
        // searchText must not be null, because tokenize lowercases it directly.
        List searchTerms = tokenize(searchText);

        Set matches = new HashSet();
        addMatchingMeals(database, meals, searchTerms, matches);
        addMatchesFromIndex(database, meals, searchTerms, matches);

        List result = new ArrayList();
        // Walking the input list rather than the set keeps the original order; a meal listed twice
        // appears twice.
        for (Iterator i = meals.iterator(); i.hasNext();) {
            Meal m = (Meal) i.next();
            if (matches.contains(m)) {
                result.add(m);
            }
        }

        return result;
    }

    static private List tokenize(String line)
    {
        // A token is either a run of word characters or a double-quoted run of word characters and
        // whitespace, kept whole with its quotes. For example, Fish "taco bar" gives fish and
        // "taco bar".
        final Pattern MEAL_TOKEN_PATTERN = Pattern.compile("\\w+|\"[\\w\\s]*\"");

        final Matcher matcher = MEAL_TOKEN_PATTERN.matcher(line.toLowerCase());

        List tokens = new ArrayList();
        while (matcher.find()) {
            String token = matcher.group();
            Log.d("SearchHelper", "Adding '" + token + "' to search terms");
            tokens.add(token);
        }

        return tokens;
    }

    static private void addMatchingMeals(MealDatabase database, List meals, List searchTerms, Set matches)
    {
        for (Iterator i = meals.iterator(); i.hasNext();) {
            Meal m = (Meal) i.next();
            if (matchesMeal(database, m, searchTerms)) {
                matches.add(m);
            }
        }
    }

    static private void addMatchesFromIndex(MealDatabase database, List meals, List searchTerms, Set matches)
    {
        Set searchTermIds = database.getMealSyncState().searchMealIds(searchTerms);

        for (Iterator i = meals.iterator(); i.hasNext();) {
            Meal m = (Meal) i.next();
            // The index lookup runs once for all terms, and its hits are added even when the text
            // check failed for that meal.
            if (searchTermIds.contains(m.getId())) {
                matches.add(m);
            }
        }
    }

    static private boolean matchesMeal(MealDatabase database, Meal meal, List searchTerms)
    {
        List mealTextItems = new ArrayList();
        addSearchText(mealTextItems, meal.getTitle());
        addSearchText(mealTextItems, meal.getDescription());
        CustomPlace place = meal.getPlace();
        // getPlace must return a non-null place, because its name is read directly.
        addSearchText(mealTextItems, place.getName());

        TagDao userDao = database.getUserDao();
        for (Iterator i = meal.getTagIds().iterator(); i.hasNext();) {
            long tagId = ((Long) i.next()).longValue();
            try {
                LocalTag tag = userDao.findById(tagId);
                // A tag that is not found adds nothing, and a failed lookup is logged and skipped,
                // so one bad tag does not abort the search.
                addSearchText(mealTextItems, tag == null ? null : tag.getName());
            }
            catch (Exception ex) {
                Log.e("SearchHelper", "Error getting tag " + tagId, ex);
            }
        }

        addSearchText(mealTextItems, meal.getCategory());

        for (Iterator i = (new ArrayList(meal.getPhotos())).iterator(); i.hasNext();) {
            addSearchText(mealTextItems, ((MealPhoto) i.next()).getCaption());
        }

        if (place.hasAddress()) {
            addSearchText(mealTextItems, place.getAddress());
        }
        addSearchText(mealTextItems, place.getCity());

        addSearchText(mealTextItems, meal.getNotes());

        return containsAllTerms(searchTerms, mealTextItems);
    }

    static private boolean containsAllTerms(List searchTerms, List textItems)
    {
        // Each term needs only one item containing it, and different terms may match different
        // items. Terms fish and lunch match the items "fish tacos" and "quick lunch", while fish
        // and dinner fail at dinner. With no terms the loop is skipped and the result is true, so
        // blank search text matches every meal.
        for (Iterator i = searchTerms.iterator(); i.hasNext();) {
            String searchTerm = (String) i.next();
            boolean foundSearchTerm = false;
            for (Iterator j = textItems.iterator(); j.hasNext();) {
                String textToCheck = (String) j.next();
                if (textToCheck.contains(searchTerm)) {
                    Log.d("SearchHelper", "Found '" + searchTerm + "' in '" + textToCheck + "'");
                    foundSearchTerm = true;
                    break;
                }
            }

            if (!foundSearchTerm) {
                return false;
            }
        }

        return true;
    }

    static private void addSearchText(List textItems, String text)
    {
        // Null fields are skipped, and each text is lowercased so it can match the lowercased
        // terms.
        if (text != null) {
            String s = text.toLowerCase();
            Log.d("SearchHelper", "Adding search text:" + s);
            textItems.add(s.toLowerCase());
        }
    }
}
