// Stand-in for SlidingMenu (com.slidingmenu.lib.SlidingMenu, obfuscated build); the library is not served.
// Keeps mode, settings, the menu view and which drawer shows; no sliding animation.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
  public interface OnOpenListener {
    void onOpen();
  }

  public interface OnCloseListener {
    void onClose();
  }

  public interface OnStateChangeListener {
    void onStateChanged(r state);
  }

  private static final int CONTENT = 0;
  private static final int MENU = 1;
  private static final int SECONDARY = 2;

  private int mode;
  private int touchModeAbove;
  private int shadowDrawable;
  private float fadeDegree;
  private boolean slidingEnabled = true;
  private int touchMargin;
  private boolean fixedBehindWidth;
  private View menu;
  private int showing = CONTENT;
  private OnOpenListener openListener;
  private OnCloseListener closeListener;
  private OnStateChangeListener stateListener;

  public SlidingMenu(Context context) {
    super(context);
  }

  /** setMode: 0 left, 1 right, 2 both. */
  public void b(int mode) {
    this.mode = mode;
  }

  /** setTouchModeAbove. */
  public void c(int touchMode) {
    // The touch mode, margin and enabled flag are only stored; nothing in this class reacts to
    // touches, so no swipe opens a drawer as the library's does.
    touchModeAbove = touchMode;
  }

  /** setShadowDrawable. */
  public void d(int resId) {
    shadowDrawable = resId;
  }

  /** setFadeDegree. */
  public void a(float degree) {
    fadeDegree = degree;
  }

  /** attachToActivity: the menu sits behind the activity's content. */
  public void a(Activity activity) {
    if (getParent() == null) {
      activity.addContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
  }

  /** Re-attaches after the activity's views were rebuilt. */
  public void b(Activity activity) {
    a(activity);
  }

  /** setMenu. */
  public void a(int layoutResId) {
    removeAllViews();
    menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
    addView(menu);
    menu.setVisibility(showing == CONTENT ? View.GONE : View.VISIBLE);
  }

  /** getMenu. */
  public View c() {
    return menu;
  }

  /** setTouchModeMarginThreshold: the drawer opens only from this edge margin. */
  public void e(int margin) {
    touchMargin = margin;
  }

  /** Touch mode back to the default margin. */
  public void p() {
    touchMargin = 0;
  }

  /** setSlidingEnabled. */
  public void a(boolean enabled) {
    slidingEnabled = enabled;
  }

  public void a(OnOpenListener l) {
    openListener = l;
  }

  public void a(OnCloseListener l) {
    closeListener = l;
  }

  public void a(OnStateChangeListener l) {
    stateListener = l;
  }

  /** Behind width from its dimension. */
  public void l() {
    fixedBehindWidth = true;
  }

  /** Behind offset from its dimension. */
  public void k() {
    fixedBehindWidth = false;
  }

  /** Shadow width from its dimension. */
  public void o() {
  }

  /** Behind offset from its dimension. */
  public void n() {
  }

  /** Behind scroll scale. */
  public void m() {
  }

  /** Secondary menu shadow. */
  public void d() {
  }

  /** toggle: the menu opens, or whichever drawer is open closes. */
  public void g() {
    show(showing == CONTENT ? MENU : CONTENT);
  }

  /** showContent. */
  public void h() {
    show(CONTENT);
  }

  /** showMenu(animate). */
  public void e(boolean animate) {
    // The animate flag is ignored and the menu shows at once; in the library, passing true slides
    // it in.
    show(MENU);
  }

  /** showSecondaryMenu(animate). */
  public void f(boolean animate) {
    show(SECONDARY);
  }

  /** isMenuShowing. */
  public boolean i() {
    // True only for the primary menu here, whereas the library's isMenuShowing is also true while
    // the secondary menu shows.
    return showing == MENU;
  }

  /** isSecondaryMenuShowing. */
  public boolean j() {
    return showing == SECONDARY;
  }

  private void show(int which) {
    if (showing == which) {
      return;
    }
    showing = which;
    if (menu != null) {
      menu.setVisibility(which == CONTENT ? View.GONE : View.VISIBLE);
    }
    if (which == CONTENT) {
      if (closeListener != null) closeListener.onClose();
    } else if (openListener != null) {
      openListener.onOpen();
    }
    if (stateListener != null) {
      stateListener.onStateChanged(which == CONTENT ? r.DRAWER_CLOSED : r.DRAWER_OPENED);
    }
  }
}
