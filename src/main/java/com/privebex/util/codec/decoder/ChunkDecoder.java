/*
 * Every call throws UnsupportedOperationException whatever the chunk, so a caller must catch it or
 * read the plain form instead.
 */
package com.privebex.util.codec.decoder;

/**
 * Decoder of the encrypted form of cm_mp.txt. That form hides the SDK's own resource, so this
 * build has no decoder: it refuses, and MpConfigReader reads the plain-JSON form instead.
 */
public class ChunkDecoder {
    public byte[] decode(String chunk) {
        throw new UnsupportedOperationException("encrypted cm_mp.txt is not read by this build; ship it as plain JSON");
    }
}
