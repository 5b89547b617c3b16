package android.support.v4.view;

/** Listener for the parallax scroll; ParallaxViewPager holds one but never sets it. */
interface ak {
}
