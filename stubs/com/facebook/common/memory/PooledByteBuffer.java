// Stand-in for Fresco's PooledByteBuffer (Fresco is served only as AARs): a readable run of bytes.
package com.facebook.common.memory;

public interface PooledByteBuffer {
    int size();

    int read(int offset, byte[] buffer, int bufferOffset, int length);
}
