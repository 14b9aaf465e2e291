// Stand-in for Fresco's DataSource (Fresco is served only as AARs): a pending result.
package com.facebook.datasource;

public interface DataSource<T> {
    boolean isFinished();

    T getResult();

    Throwable getFailureCause();

    boolean close();
}
