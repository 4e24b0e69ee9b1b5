/*
 * Runs the Console test class through JUnit, prints each failure's stack trace to stderr, and
 * exits with 0 when all pass, otherwise 1.
 */
package com.talvetro.runningman;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The console start: Robolectric hosts the app (Console), this reads the game's calls from stdin. */
public class ConsoleMain {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Console.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
