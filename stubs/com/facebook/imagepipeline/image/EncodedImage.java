// Stand-in for Fresco's EncodedImage (Fresco is served only as AARs): encoded bytes, as a pooled buffer or a stream.
package com.facebook.imagepipeline.image;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;

import java.io.InputStream;
import java.util.function.Supplier;

public class EncodedImage {
    private final CloseableReference<PooledByteBuffer> bufferRef;
    private final Supplier<InputStream> streamSupplier;

    public EncodedImage(CloseableReference<PooledByteBuffer> bufferRef) {
        this.bufferRef = bufferRef;
        this.streamSupplier = null;
    }

    public EncodedImage(Supplier<InputStream> streamSupplier) {
        this.bufferRef = null;
        this.streamSupplier = streamSupplier;
    }

    public CloseableReference<PooledByteBuffer> getByteBufferRef() {
        return bufferRef == null ? null : bufferRef.clone();
    }

    public int getSize() {
        return bufferRef == null ? -1 : bufferRef.get().size();
    }

    public InputStream getInputStream() {
        return streamSupplier == null ? null : streamSupplier.get();
    }
}
