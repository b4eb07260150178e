package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the class that Android's desugar tool adds to an app: prints a throwable's stack trace.
 */
public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
