package com.dratetia.blesdk.bean;

/**
 * Result of ObuSetSleepTime.
 */
public class ObuSleepSetResult extends ObuCmdResponse<Void> {
}
