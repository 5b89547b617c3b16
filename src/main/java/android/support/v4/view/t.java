package android.support.v4.view;

/** After an orientation change, lays the images out again with the caption panel fully down. */
final class t implements Runnable {
    final MealGalleryViewPager pager;

    t(MealGalleryViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void run() {
        pager.scrollToPosition(pager.getHeight());
    }
}
