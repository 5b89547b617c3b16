/*
 * Builds the tutorial screen: a swipeable gallery of four pages plus a dot page indicator, a close
 * button and left and right arrows. Each page shows an image with a title and a message taken from
 * parallel resource arrays. The close button and arrows share a TutorialButtonClickListener, and
 * taps on the background close the host. Swipe events go to TutorialPageListener, which shows or
 * hides the arrows and closes the host 4000 ms after the last page is reached. The right arrow
 * fades in one second after the view is built.
 */
package com.evernote.food;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.ui.BaseFoodFragment;
import com.evernote.ui.PageControl;
import com.evernote.ui.SwipeCallback;
import com.evernote.ui.SwipeView;

public final class TutorialFragment extends BaseFoodFragment {
    /**
     * Bound to the thread that constructs the fragment; it runs the delayed arrow fade-in and the
     * auto-close runnables.
     */
    Handler handler = new Handler();
    private com.evernote.ui.PageControl pageControl;
    /**
     * The gallery and arrows are package-visible because the listener and runnable classes use
     * them directly.
     */
    SwipeView gallery;
    ImageView arrowLeft;
    ImageView arrowRight;
    private ImageButton closeButton;
    private ViewGroup rootView;
    /**
     * These three arrays are parallel: index i gives page i's image, title and message. They must
     * stay the same length, since populateGallery loops over galleryImages.length.
     */
    private int galleryImages[] = {R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3, R.drawable.tutorial_4};
    private int titles[] = {R.string.tutorial_title_1, R.string.tutorial_title_2, R.string.tutorial_title_3, R.string.tutorial_title_4};
    private int messages[] = {R.string.tutorial_msg_1, R.string.tutorial_msg_2, R.string.tutorial_msg_3, R.string.tutorial_msg_4};

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    /**
     * Both listeners are created once with the fragment and reused each time the view is built.
     */
    private SwipeCallback pageListener = new TutorialPageListener(this);
    private View.OnClickListener clickListener = new TutorialButtonClickListener(this);

    @Override
    public final int getFragmentType() {
        return 8;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {

        rootView = (ViewGroup) inflater.inflate(R.layout.tutorial_fragment, container, false);
        // The popup has its own listener with an empty onClick, so taps inside it are consumed
        // there and do not reach the background's close listener.
        rootView.findViewById(R.id.base_layout).setOnClickListener(new TutorialCloseClickListener(this));
        rootView.findViewById(R.id.popup_window).setOnClickListener(new TutorialPopupClickListener(this));

        closeButton = (ImageButton) rootView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(clickListener);

        arrowRight = (ImageView) rootView.findViewById(R.id.arrow_right);
        arrowRight.setOnClickListener(clickListener);

        arrowLeft = (ImageView) rootView.findViewById(R.id.arrow_left);
        arrowLeft.setOnClickListener(clickListener);

        gallery = (SwipeView) rootView.findViewById(R.id.gallery);
        SwipeView swipeView = gallery;

        populateGallery(inflater);

        pageControl = (PageControl) rootView.findViewById(R.id.page_control);
        gallery.setPageControl(pageControl);
        gallery.setSwipeCallback(pageListener);

        Resources resources = hostActivity.getResources();
        pageControl.setSelectedDrawable(resources.getDrawable(R.drawable.tutorial_dot_big));
        pageControl.setUnselectedDrawable(resources.getDrawable(R.drawable.tutorial_dot_small));
        // Dot size is 6 dp and spacing 12 dp, converted to pixels; at a density of 2.0 they become
        // 12 px and 24 px.
        pageControl.setDotSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, resources.getDisplayMetrics()));
        pageControl.setDotSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, resources.getDisplayMetrics()));

        Animation fadeIn = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_in);
        // The fade-in lasts 1000 ms and is posted 1000 ms after creation, so the arrow starts
        // appearing at 1 s and is fully shown at 2 s.
        fadeIn.setDuration(1000);
        Runnable runnable = new ArrowAnimationRunnable(this, fadeIn);
        handler.postDelayed(runnable, 1000);

        return rootView;
    }

    private void populateGallery(LayoutInflater inflater) {

        for (int i = 0; i < galleryImages.length; i++) {

            // Inflating with a null parent means the root layout params in the element's XML are
            // not applied here.
            View view = inflater.inflate(R.layout.tutorial_gallery_element, null);

            ImageView image = (ImageView) view.findViewById(R.id.image);
            image.setImageResource(galleryImages[i]);

            TextView title = (TextView) view.findViewById(R.id.caption_title);
            title.setText(titles[i]);

            TextView message = (TextView) view.findViewById(R.id.caption_message);
            message.setText(messages[i]);

            // Adds one page per image, so the pages appear in array order.
            gallery.addView(view);
        }
    }
}
