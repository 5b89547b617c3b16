package android.support.v4.view;

/**
 * The pager's own page listener: keeps the image transform on the pages that scroll into view and
 * passes each event on to the listener the app set.
 */
final class s implements ViewPager.OnPageChangeListener {
    final MealGalleryViewPager pager;

    s(MealGalleryViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        pager.applyToChildren(pager.currentPage, true, pager.scrollOffset + pager.getWidth() / 2);
        if (pager.pageListener != null) {
            pager.pageListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        pager.currentPage = position;
        if (pager.pageListener != null) {
            pager.pageListener.onPageSelected(position);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (pager.pageListener != null) {
            pager.pageListener.onPageScrollStateChanged(state);
        }
    }
}
