/*
 * Adapter wrapper that forwards count, items, ids and views to the wrapped adapter; on any change
 * to that adapter it rebuilds the layout's child views from scratch and then notifies its own
 * observers.
 */
package com.mobeta.android.dslv;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/** Wraps the layout's adapter; a data change rebuilds the layout's rows while it is the current adapter. */
final class k extends BaseAdapter {
  final DragVerticalLinearLayout layout;
  private final ListAdapter adapter;

  k(DragVerticalLinearLayout layout, ListAdapter adapter) {
    this.layout = layout;
    this.adapter = adapter;
    adapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        rebuild();
      }

      @Override
      public void onInvalidated() {
        rebuild();
      }
    });
  }

  private void rebuild() {
    // A wrapper the layout no longer uses keeps its observer registered, so this check stops it
    // from rebuilding rows it does not own.
    if (layout.dragAdapter != this) {
      return;
    }
    layout.removeAllViews();
    for (int i = 0; i < getCount(); i++) {
      // A null convertView makes the wrapped adapter create every row afresh.
      layout.addView(getView(i, null, layout));
    }
    notifyDataSetChanged();
  }

  @Override
  public final int getCount() {
    return adapter.getCount();
  }

  @Override
  public final Object getItem(int position) {
    return adapter.getItem(position);
  }

  @Override
  public final long getItemId(int position) {
    return adapter.getItemId(position);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    return adapter.getView(position, convertView, parent);
  }
}
