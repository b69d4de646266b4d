/*
 * Packs an address into a long by shifting in each byte, most significant first.
 */
package ident;

import java.net.InetAddress;

class AddressUtils {
    /** The address's bytes read as one unsigned big-endian number. */
    static long toLong(InetAddress address) {
        long id = 0;
        for (byte b : address.getAddress())
            id = (id << 8) | (b & 0xff);
        return id;
    }
}
