// Stand-in for Fresco's CloseableReference (Fresco is served only as AARs): a counted reference that closes its value when the last clone closes.
package com.facebook.common.references;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableReference<T> implements Cloneable, Closeable {
    private static final class Shared {
        final Object value;
        int count = 1;

        Shared(Object value) {
            this.value = value;
        }
    }

    private final Shared shared;
    private boolean closed;

    private CloseableReference(Shared shared) {
        this.shared = shared;
    }

    public static <T> CloseableReference<T> of(T value) {
        return value == null ? null : new CloseableReference<>(new Shared(value));
    }

    @SuppressWarnings("unchecked")
    public synchronized T get() {
        if (closed) throw new IllegalStateException("reference closed");
        return (T) shared.value;
    }

    @Override
    public synchronized CloseableReference<T> clone() {
        if (closed) throw new IllegalStateException("reference closed");
        synchronized (shared) {
            shared.count++;
        }
        return new CloseableReference<>(shared);
    }

    public synchronized boolean isValid() {
        return !closed;
    }

    @Override
    public void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        boolean last;
        synchronized (shared) {
            last = --shared.count == 0;
        }
        if (last && shared.value instanceof Closeable) {
            try {
                ((Closeable) shared.value).close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean isValid(CloseableReference<?> ref) {
        return ref != null && ref.isValid();
    }

    public static void closeSafely(CloseableReference<?> ref) {
        if (ref != null) ref.close();
    }
}
