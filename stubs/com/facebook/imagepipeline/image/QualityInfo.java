// Stand-in for Fresco's QualityInfo (Fresco is served only as AARs): the quality of an encoded image.
package com.facebook.imagepipeline.image;

public interface QualityInfo {
}
