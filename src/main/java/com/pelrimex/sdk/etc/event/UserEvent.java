/*
 * Declares an empty event type that carries no data.
 */
package com.pelrimex.sdk.etc.event;

public class UserEvent {
}
