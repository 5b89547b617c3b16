package android.support.v4.view;

/** The pager's own page listener: records the scroll offset and passes events to the app's listener. */
final class aj implements ViewPager.OnPageChangeListener {
    final ParallaxViewPager pager;

    aj(ParallaxViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        pager.leftOffset = offsetPixels;
        if (pager.pageListener != null) {
            pager.pageListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public final void onPageSelected(int position) {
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
