package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

/**
 * Stand-in for Matisse's selection builder (the library is not served here): opens the platform's
 * image picker for the chosen MIME types.
 */
public final class SelectionSpecBuilder {

    private final Matisse matisse;
    private final Set<MimeType> types;
    /**
     * Only maxSelectable is kept, and the other setters are ignored. The picker is told only
     * whether more than one image may be picked, with no upper limit, unlike Matisse, which
     * enforces the maximum.
     */
    private int maxSelectable = 1;

    SelectionSpecBuilder(Matisse matisse, Set<MimeType> types) {
        this.matisse = matisse;
        this.types = types;
    }

    public SelectionSpecBuilder countable(boolean countable) {
        return this;
    }

    public SelectionSpecBuilder maxSelectable(int max) {
        this.maxSelectable = max;
        return this;
    }

    public SelectionSpecBuilder restrictOrientation(int orientation) {
        return this;
    }

    public SelectionSpecBuilder thumbnailScale(float scale) {
        return this;
    }

    public SelectionSpecBuilder imageEngine(ImageEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        String[] mimeTypes = new String[types.size()];
        int i = 0;
        for (MimeType type : types) {
            mimeTypes[i++] = type.type;
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        matisse.startForResult(intent, requestCode);
    }
}
