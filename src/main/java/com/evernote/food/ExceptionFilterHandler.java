/*
 * Handles uncaught exceptions. It logs the throwable and every stack frame, then passes the
 * exception on to the wrapped default handler. Exceptions with any frame whose class name contains
 * the analytics package are swallowed, so the default handler never sees them.
 */
package com.evernote.food;

/**
 * Class to handle any uncaught exceptions in the app, ignoring those raised from the analytics library
 *
 */
final class ExceptionFilterHandler implements java.lang.Thread.UncaughtExceptionHandler {
    final Food app;
    final java.lang.Thread.UncaughtExceptionHandler defaultHandler;

    ExceptionFilterHandler(Food food, java.lang.Thread.UncaughtExceptionHandler defaultHandler) {
        this.app = food;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Food.logger.logException("Uncaught Exception!", throwable);

        // Once ignore is set it stays true, and the loop keeps going so that every frame is still
        // logged.
        boolean ignore = false;
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        if (stackTrace != null) {
            StackTraceElement[] elements = stackTrace;
            int elementCount = elements.length;
            for (int i = 0; i < elementCount; i++) {
                StackTraceElement element = elements[i];
                Food.logger.log(element.toString());
                if (element.getClassName().contains("com.google.android.apps.analytics")) {
                    ignore = true;
                    Food.logger.log("Ignore exception since it contains GoogleHttpClient class");
                }
            }
        }

        // With a null default handler nothing more happens, even for exceptions that are not
        // ignored.
        if (!ignore && defaultHandler != null) {
            Food.logger.log("Notifying real exception handler");
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
