package io.dcloud.unicanvas;

public final class BuildConfig {
}
