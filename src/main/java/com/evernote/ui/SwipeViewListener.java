/*
 * Moves the SwipeView one page forward or back from currentPage through scrollToPage, with no
 * range check of its own.
 */
package com.evernote.ui;

final class SwipeViewListener
    implements PageControlListener
{
  final SwipeView drawscrawl;

  SwipeViewListener(SwipeView swipeview)
  {
    this.drawscrawl = swipeview;
  }

  @Override
  public final void onNext()
  {
    drawscrawl.scrollToPage(drawscrawl.currentPage + 1);
  }

  @Override
  public final void onPrevious()
  {
    drawscrawl.scrollToPage(drawscrawl.currentPage - 1);
  }
}
