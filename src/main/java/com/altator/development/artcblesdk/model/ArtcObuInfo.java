/*
 * Holds six OBU information strings, set once by the constructor and read back through getters;
 * there are no setters.
 */
package com.altator.development.artcblesdk.model;

public class ArtcObuInfo {
    private String ver = null;
    private String batlev = null;
    private String obuid = null;
    private String obusn = null;
    private String obunumb = null;
    private String newactstate = null;

    /**
     * Stores the arguments as given, with no checks and no null replacement; all six are Strings,
     * so swapped arguments still compile.
     */
    public ArtcObuInfo(String ver, String batlev, String obuid, String obusn, String obunumb, String newactstate) {
        this.ver = ver;
        this.batlev = batlev;
        this.obuid = obuid;
        this.obusn = obusn;
        this.obunumb = obunumb;
        this.newactstate = newactstate;
    }

    public String getVer() {
        return this.ver;
    }
    public String getBatlev() {
        return this.batlev;
    }
    public String getObuid() {
        return this.obuid;
    }
    public String getObusn() {
        return this.obusn;
    }
    public String getObunumb() { return this.obunumb; }
    public String getNewactstate() { return this.newactstate; }
}
