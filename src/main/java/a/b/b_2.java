package a.b;

import android.util.Log;

/** The app's one logger, over android.util.Log; a..d are the short names of debug, info, warn, error. */
public class b_2 {
  private final String tag;

  public b_2(Class<?> owner) {
    String name = owner.getSimpleName();
    tag = name.length() > 23 ? name.substring(0, 23) : name;
  }

  public void a(String msg) { Log.d(tag, msg); }
  public void b(String msg) { Log.i(tag, msg); }
  public void c(String msg) { Log.w(tag, msg); }
  public void c(String msg, Throwable t) { Log.e(tag, msg, t); }
  public void d(String msg) { Log.e(tag, msg); }

  public void log(String msg) { Log.d(tag, msg); }
  public void logException(String msg, Throwable t) { Log.e(tag, msg, t); }

  public boolean isDebugEnabled() { return Log.isLoggable(tag, Log.DEBUG); }
  public boolean isInfoEnabled() { return Log.isLoggable(tag, Log.INFO); }

  public void debug(String fmt, Object... args) { Log.d(tag, format(fmt, args)); }
  public void debug(Throwable t, String fmt, Object... args) { Log.d(tag, format(fmt, args), t); }
  public void info(String fmt, Object... args) { Log.i(tag, format(fmt, args)); }
  public void info(Throwable t, String fmt, Object... args) { Log.i(tag, format(fmt, args), t); }
  public void warn(String fmt, Object... args) { Log.w(tag, format(fmt, args)); }
  public void warn(Throwable t, String fmt, Object... args) { Log.w(tag, format(fmt, args), t); }
  public void error(String fmt, Object... args) { Log.e(tag, format(fmt, args)); }
  public void error(String msg, Throwable t) { Log.e(tag, msg, t); }
  public void error(Throwable t, String fmt, Object... args) { Log.e(tag, format(fmt, args), t); }

  private static String format(String fmt, Object[] args) {
    return args == null || args.length == 0 ? fmt : String.format(fmt, args);
  }
}
