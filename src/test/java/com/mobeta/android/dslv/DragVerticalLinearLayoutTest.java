/*
 * Builds a vertical DragVerticalLinearLayout holding four 100 px rows, "a" to "d", inside a
 * 400x400 activity. It then drives a drag of the first row by hand: a down event, a long click on
 * the row, a series of moves with a relayout after each, and an up. The drop listener shown here
 * reorders the backing list, and the test checks both the list and the text of the children the
 * layout shows afterwards.
 */
package com.mobeta.android.dslv;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragVerticalLinearLayoutTest {

  @Test
  public void dropMovesTheDraggedRowToTheDropSlot() {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d"));
    DragVerticalLinearLayout list = new DragVerticalLinearLayout(activity, null);
    list.setOrientation(LinearLayout.VERTICAL);
    activity.setContentView(list);
    list.setDropListener(new g() {
      @Override
      public void a(int from, int to) {
        // The remove comes before the add. For a(0, 1) on [a,b,c,d], removing index 0 gives
        // [b,c,d], and adding "a" at 1 gives [b,a,c,d], which is what the assertion expects.
        items.add(to, items.remove(from));
      }
    });
    list.setAdapter(new BaseAdapter() {
      public int getCount() { return items.size(); }
      public Object getItem(int i) { return items.get(i); }
      public long getItemId(int i) { return i; }
      public View getView(int i, View convert, ViewGroup parent) {
        RelativeLayout row = new RelativeLayout(activity);
        TextView text = new TextView(activity);
        text.setText(items.get(i));
        // Each row's text is 100 px high, so the four rows fill the 400 px height at y 0-100,
        // 100-200, 200-300 and 300-400.
        row.addView(text, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100));
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
      }
    });
    // The list is measured and laid out before any touch, so its children have positions that the
    // event coordinates can hit.
    list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 400, 400);

    long t = SystemClock.uptimeMillis();
    // The down at y 50 falls inside the first row and is intercepted first, so the layout has a
    // touch position when the long click on child 0 starts the drag.
    list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
    list.onLongClick(list.getChildAt(0));
    // Moves go to y 80, 110, 140, 170, 200 and 230; the next step, 260, is past the 250 limit. The
    // relayout after each move gives the rearranged children positions before the next event
    // arrives.
    for (int y = 80; y <= 250; y += 30) {
      list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
      list.layout(0, 0, 400, 400);
    }
    list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 250, 0));

    assertEquals(Arrays.asList("b", "a", "c", "d"), items);
    List<String> shown = new ArrayList<String>();
    for (int i = 0; i < list.getChildCount(); i++) {
      // Reads the first child of each row, its TextView, to check that the rows are shown in the
      // new list order, not just that the list changed.
      shown.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
    }
    assertEquals(items, shown);
  }
}
