/*
 * Event payload whose single flag tells receivers whether to finish.
 */
package com.pelrimex.sdk.etc.data.event;

public class ActivityFinishEvent {
    /**
     *  是否 finish
     */
    public boolean isFinish;
}
