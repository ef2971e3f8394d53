/*
 * Declares a single no-argument callback method that implementers supply.
 */
package com.renritro.soundwave;

public interface ProgressMicDataListener {
    public void AsyncTaskOnGetMicData();
}
