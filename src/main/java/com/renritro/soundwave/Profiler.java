/*
 * Times nested spans of code: push stores a tag with the current wall-clock time on a stack, and
 * pop removes the newest entry and logs its elapsed milliseconds. Calls must therefore pair in
 * last-in-first-out order, and both do nothing unless enabling was set.
 */
package com.renritro.soundwave;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class Profiler {
    public Profiler() {
        this(false);
    }

    public Profiler(boolean fEnable) {
        mEnable = fEnable;
    }

    public synchronized void push(String tag) {
        if (!mEnable) {
            return;
        }
        _Stack.add(new Pair<>(tag, System.currentTimeMillis()));
    }

    public synchronized void pop() {
        if (!mEnable) {
            return;
        }
        // A pop with no matching push is ignored rather than failing.
        if (_Stack.size() > 0) {
            Pair<String, Long> pair = _Stack.remove(_Stack.size() - 1);
            Log.e("Profiler", String.format("%s - %d(ms)", pair.first, System.currentTimeMillis() - pair.second));
        }
    }

    public boolean mEnable = false;
    private List<Pair<String, Long>> _Stack = new ArrayList<Pair<String, Long>>();
}
