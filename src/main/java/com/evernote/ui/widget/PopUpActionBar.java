/*
 * A FrameLayout bar that inflates a layout holding a title, a subtitle, an icon and three image
 * buttons. setMenu mirrors the visible items of an ActionBarSherlock menu onto those buttons. It
 * first hides all three, then fills them in menu order with the icons of visible items, recording
 * each item in visibleItems so that button n shows visibleItems.get(n). All three buttons share
 * one ButtonClickListener built with this view, and setActionListener stores the
 * MenuActionListener kept alongside them.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.food.R;

import java.util.ArrayList;

public class PopUpActionBar extends FrameLayout {

  MenuActionListener actionListener;
  /**
   * The items currently shown, in button order; it is cleared at the start of each setMenu.
   */
  ArrayList visibleItems = new ArrayList(3);

  private ViewGroup container;

  private TextView titleView;
  private TextView subtitleView;
  
  private ImageView iconView;
  
  private ImageView firstButton;
  private ImageView secondButton;
  private ImageView thirdButton;

  public PopUpActionBar(Context context) {
    super(context);
    initViews(context);
  }

  public PopUpActionBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  public PopUpActionBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public final void setActionListener(MenuActionListener actionListener) {
    this.actionListener = actionListener;
  }

  /**
   * Looks up any child of the inflated layout, not only buttons.
   */
  private View findButtonById(int id) {
    return container.findViewById(id);
  }

  private void initViews(Context context) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // inflate with attachToRoot true returns the root it was given, so container is this
    // FrameLayout with the layout's children added.
    container = (ViewGroup) inflater.inflate(R.layout.pop_up_action_bar, this, true);

    titleView = (TextView) findButtonById(R.id.title);
    subtitleView = (TextView) findButtonById(R.id.subtitle);
    iconView = (ImageView) findButtonById(R.id.icon);
    
    firstButton = (ImageView) findButtonById(R.id.button_0);
    secondButton = (ImageView) findButtonById(R.id.button_1);
    thirdButton = (ImageView) findButtonById(R.id.button_2);

    ButtonClickListener listener = new ButtonClickListener(this);

    firstButton.setOnClickListener(listener);
    secondButton.setOnClickListener(listener);
    thirdButton.setOnClickListener(listener);
  }

  public final void setTitle(int resId) {
    titleView.setText(resId);
  }

  public final void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  public final void setSubtitle(String subtitle) {
    subtitleView.setText(subtitle);
  }
  
  /**
   * Setting an icon also makes it visible; nothing in this view hides it again.
   */
  public final void setIcon(Drawable icon) {
    iconView.setImageDrawable(icon);
    iconView.setVisibility(View.VISIBLE);
  }

  public final void setMenu(Menu menu) {
    visibleItems.clear();

    firstButton.setVisibility(View.GONE);
    secondButton.setVisibility(View.GONE);
    thirdButton.setVisibility(View.GONE);

    // Counts only visible items, so it selects the next free button.
    int buttonIntex = 0;
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (item != null && item.isVisible()) {
        visibleItems.add(item);

        ImageView button = null;
        // Only three buttons exist, so the menu is expected to hold at most three visible items; a
        // fourth matches no case and leaves button null.
        switch (buttonIntex) {
          case 0: button = firstButton; break;
          case 1: button = secondButton; break;
          case 2: button = thirdButton; break;
        }

        // Null and hidden items are skipped without using a button. For example, items [visible,
        // hidden, visible] fill button_0 and button_1 and leave button_2 gone.
        button.setImageDrawable(item.getIcon());
        button.setVisibility(View.VISIBLE);

        buttonIntex++;
      }
    }
  }

}
