/*
 * Contract for turning one payload into an ordered list of byte frames that are then transmitted
 * in list order.
 */
package com.dratetia.bleapi.packet;

import java.util.List;

public interface IPacketCreator {
    List<byte[]> slipt(byte[] data);
}
