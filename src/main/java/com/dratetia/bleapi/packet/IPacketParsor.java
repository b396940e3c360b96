/*
 * Contract for feeding received frames to a parser, which reports each rebuilt payload through
 * IOnParsorCallback.
 */
package com.dratetia.bleapi.packet;

public interface IPacketParsor {
    void recv(byte[] data);

    interface IOnParsorCallback {
        void onParsor(byte[] data);
    }
}
