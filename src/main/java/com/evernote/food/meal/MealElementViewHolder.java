/*
 * Holds one meal row's child views, looked up once at inflation and reached through the row's tag;
 * rowId is the bound meal's row id, else -1.
 */
package com.evernote.food.meal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches findviewById results for meal elements.
 */
final class MealElementViewHolder {
  public TextView groupHeader;
  public View syncLayout;
  public View syncProgress;
  public View pendingSyncCircle;
  public TextView title;
  public TextView date;
  public TextView place;
  public View rect;
  public View photosContainer;
  public ImageView[] photos;
  public long rowId;
}
