/*
 * Keeps one process-wide, ordered log of native callbacks. The shadow classes call record with a
 * callback name and its arguments. Tests read the entries back by name with of or last, and call
 * clear to start a fresh window.
 */
package com.branozo.cake;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's C++ library: the shadows below record every native callback here.
 */
public class NativeCalls {
    /**
     * Each entry holds the callback name at index 0 and the arguments after it. Every method is
     * synchronized on the class, so callbacks arriving on other threads append to the same list
     * the test reads.
     */
    private static final List<Object[]> calls = new ArrayList<>();

    static synchronized void record(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
    }

    public static synchronized void clear() {
        calls.clear();
    }

    /** The arguments of every call of that callback, in order. */
    public static synchronized List<Object[]> of(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found.add(Arrays.copyOfRange(call, 1, call.length));
            }
        }
        return found;
    }

    /** The arguments of the last call of that callback, or null. */
    public static synchronized Object[] last(String name) {
        List<Object[]> found = of(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
