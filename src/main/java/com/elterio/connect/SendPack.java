/*
 * Lazily creates one shared instance holding the last RSCTL sent; getInstance is synchronized, so
 * only one instance is ever made.
 */
package com.elterio.connect;

/**
 * The send side of the link: remembers the RSCTL of the last package sent.
 */
public class SendPack {
    private static SendPack instance;
    private String lastRsctl = "";

    private SendPack() {
    }

    public static synchronized SendPack getInstance() {
        if (instance == null) {
            instance = new SendPack();
        }
        return instance;
    }

    public void setLastRsctl(String lastRsctl) {
        this.lastRsctl = lastRsctl;
    }
}
