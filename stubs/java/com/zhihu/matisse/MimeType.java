package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for Matisse's MIME types (the library is not served here).
 */
public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp");

    final String type;

    MimeType(String type) {
        this.type = type;
    }

    /**
     * Images only here; Matisse's enum, and so its allOf(), also holds video types.
     */
    public static Set<MimeType> allOf() {
        return EnumSet.allOf(MimeType.class);
    }
}
