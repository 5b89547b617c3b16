package com.google.android.apps.analytics;

/**
 * Collects the values of a transaction and creates it.
 */
public final class m {

  /**
   * Transaction ID. Must not be null or empty.
   */
  final String a;

  final double c;

  String b = null;

  /**
   * Zero if it is not set explicitly.
   */
  double d = 0.0;

  /**
   * Zero if it is not set explicitly.
   */
  double e = 0.0;

  /**
   * @param orderId Transaction ID. Must not be null or empty.
   * @param totalCost Total cost.
   */
  public m(String orderId, double totalCost) {
    // An ID of only whitespace is rejected as well, because the check trims first; an accepted ID
    // is stored untrimmed.
    if (orderId == null || orderId.trim().length() == 0) {
      throw new IllegalArgumentException("orderId must not be empty or null");
    }
    this.a = orderId;
    // Stored as given with no range check, so zero or negative totals are accepted.
    this.c = totalCost;
  }

  /**
   * @param productName the value to store; null by default.
   * @return self, to facilitate chaining setters.
   */
  public final m a(String productName) {
    // Setters may be called in any order and more than once; the last value set is the one kept.
    this.b = productName;
    return this;
  }

  /**
   * @param shippingCost the value to store; 0.0 by default.
   * @return self, to facilitate chaining setters.
   */
  public final m a(double shippingCost) {
    this.d = shippingCost;
    return this;
  }

  /**
   * @param taxCost the value to store; 0.0 by default.
   * @return self, to facilitate chaining setters.
   */
  public final m b(double taxCost) {
    this.e = taxCost;
    return this;
  }

  /**
   * Creates the transaction from the collected values.
   */
  public final l a() {
    return new l(this, (byte) 0);
  }
}
