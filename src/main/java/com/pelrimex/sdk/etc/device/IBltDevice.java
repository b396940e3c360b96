/*
 * Declares an empty public interface that requires no methods of any implementing type.
 */
package com.pelrimex.sdk.etc.device;

public interface IBltDevice {
}
