package com.dratetia.blesdk.bean;

/**
 * Result of UpNewPipe.
 */
public class UpNewPipeResult extends ObuCmdResponse<Void> {
}
