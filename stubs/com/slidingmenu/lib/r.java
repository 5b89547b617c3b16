// Stand-in for SlidingMenu's obfuscated drawer state (com.slidingmenu.lib.r); the library is not served.
package com.slidingmenu.lib;

public enum r {
  DRAWER_OPENED, DRAWER_CLOSED
}
