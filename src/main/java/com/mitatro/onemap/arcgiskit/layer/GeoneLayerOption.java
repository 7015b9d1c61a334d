/*
 * Groups per-layer request settings (image scale factor, image format and a custom-token flag)
 * that the dynamic and tiled layers read to decide whether to fetch images themselves. Instances
 * come from the Builder, whose defaults (factor 1, empty format, flag off) make isCustom return
 * false.
 */
package com.mitatro.onemap.arcgiskit.layer;

import com.mitatro.onemap.commonkit.util.StringUtil;

public class GeoneLayerOption {
    float scaleFactor;
    boolean customToken;
    String imageFormat;


    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public boolean isCustomToken() {
        return customToken;
    }

    public void setCustomToken(boolean customToken) {
        this.customToken = customToken;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    /**
     * A null or empty format falls back to the caller's default; the dynamic layer passes "png".
     */
    public String getImageFormat(String defaultVal) {
        if (StringUtil.isEmpty(getImageFormat())) {
            return defaultVal;
        }
        return getImageFormat();
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    /**
     * Package-private, so code outside this package gets instances only through the Builder.
     */
    GeoneLayerOption(float scaleFactor, boolean customToken, String imageFormat) {
        this.scaleFactor = scaleFactor;
        this.customToken = customToken;
        this.imageFormat = imageFormat;
    }

    public boolean isCustom() {
        // Any single change from the Builder defaults turns custom handling on, for example
        // setScaleFactor(2) alone or setImageFormat("jpg") alone.
        return (!StringUtil.isEmpty(imageFormat)) || customToken || scaleFactor != 1;
    }


    public static final class Builder {
        float scaleFactor = 1;
        boolean customToken = false;
        String imageFormat = "";

        public Builder setScaleFactor(float scaleFactor) {
            this.scaleFactor = scaleFactor;
            return this;
        }

        public Builder setImageFormat(String format) {
            imageFormat = format;
            return this;
        }

        public Builder setCustomToken(boolean customToken) {
            this.customToken = customToken;
            return this;
        }

        public GeoneLayerOption build() {
            return new GeoneLayerOption(scaleFactor, customToken, imageFormat);
        }
    }
}
