package com.renritro.common;

/**
 * dummy class
 */
public final class R {
    private R() {}
}
