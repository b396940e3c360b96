package com.dratetia.blesdk.bean;

/**
 * Result of UpNewPipe. resCode starts at -1, so a result nobody filled in does not read as an
 * answer from the OBU.
 */
public class UpNewPipeResult extends ObuCmdResponse<Void> {

    public UpNewPipeResult() {
        setResCode(-1);
    }
}
