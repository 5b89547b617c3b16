/*
 * Ties each drawer frame view to its icon and title resources and to the main-section id that
 * SectionClickListener sends; MY_MEALS's 12 matches MyMealsFragment.getFragmentType, while
 * SETUP_ACCOUNT's -1 matches no fragment type in this code.
 */
package com.evernote.food;

/** The menu drawer's sections: frame, icon, title, and the main section each one switches to (ActionChangeFragment's id). */
enum MenuSection {
    SETUP_ACCOUNT(R.id.setup_account_frame, R.drawable.signinicon_bad, R.string.setup_account, -1),
    EXPLORE_RECIPES(R.id.explore_recipes_frame, R.drawable.icon_search, R.string.explore_recipes, 13),
    MY_RECIPES(R.id.my_recipes_frame, R.drawable.ic_editor_bar_file, R.string.my_recipes, 14),
    RESTAURANTS(R.id.restaurants_frame, R.drawable.marker, R.string.restaurants, 11),
    MY_MEALS(R.id.my_meals_frame, R.drawable.photo_placeholder, R.string.my_meals, 12);

    private final int frameId;
    private final int iconId;
    private final int titleId;
    /**
     * Package-visible so SectionClickListener reads it directly; it is the only field here without
     * a getter.
     */
    final int fragmentId;

    MenuSection(int frameId, int iconId, int titleId, int fragmentId) {
        this.frameId = frameId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.fragmentId = fragmentId;
    }

    int getFrameId() {
        return frameId;
    }

    int getIconId() {
        return iconId;
    }

    int getTitleId() {
        return titleId;
    }
}
