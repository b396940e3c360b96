/*
 * Keeps a constant id for the button that ButterKnife annotations reference.
 */
package com.pelrimex.sdk.etc;

/**
 * Compile-time constant copies of the R ids used in ButterKnife annotations.
 */
public final class R2 {

    public static final class id {
        public static final int btn_next = R.id.btn_next;
    }
}
