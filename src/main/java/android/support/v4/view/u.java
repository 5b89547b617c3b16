package android.support.v4.view;

/** After the keyboard hides, applies the last drag position again. */
final class u implements Runnable {
    final MealGalleryViewPager pager;

    u(MealGalleryViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void run() {
        pager.updateTransform(-1, pager.currentPage);
    }
}
