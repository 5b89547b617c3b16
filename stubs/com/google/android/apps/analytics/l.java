// Stand-in for the old Google Analytics SDK's obfuscated Transaction (com.google.android.apps.analytics.l), not served.
package com.google.android.apps.analytics;

public final class l {
  final String orderId;
  final String storeName;
  final double totalCost;
  final double totalTax;
  final double shippingCost;

  l(m builder, byte unused) {
    orderId = builder.a;
    storeName = builder.b;
    totalCost = builder.c;
    shippingCost = builder.d;
    totalTax = builder.e;
  }
}
