/*
 * Declares an empty class with no members or behavior.
 */
package com.pelrimex.sdk.etc.consts;

public class Consts {
}
