package a.b;

/** Hands out the logger for a class. */
public final class c {
  private c() {}

  public static b_2 a(Class<?> owner) {
    return new b_2(owner);
  }
}
