// Stand-in for Fresco's ImageFormat (Fresco is served only as AARs): a named format and its header checker.
package com.facebook.imageformat;

public class ImageFormat {
    public interface FormatChecker {
        int getHeaderSize();

        ImageFormat determineFormat(byte[] headerBytes, int headerSize);
    }

    public static final ImageFormat UNKNOWN = new ImageFormat("UNKNOWN", null);

    private final String name;
    private final String fileExtension;

    public ImageFormat(String name, String fileExtension) {
        this.name = name;
        this.fileExtension = fileExtension;
    }

    public String getName() {
        return name;
    }

    public String getFileExtension() {
        return fileExtension;
    }
}
