/*
 * Keeps loaded images in a static table keyed by name, so repeated loads reuse one Image. Entries
 * stay until removeImage drops them.
 */
package com.galsavel;

import com.galsavel.utils.GameUtils;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    private static Hashtable cache = new Hashtable();

    private ImageCache() {
    }

    public static Image getImage(String at) {
        return (Image) cache.get(at);
    }

    public static Image loadImage(String at, boolean useCache) {
        Object existing = cache.get(at);
        if (existing != null)
            return (Image) existing;
        Image img;
        img = GameUtils.loadImage(at);
        // A cached entry is returned even when useCache is false. A failed load is never cached,
        // so the next call retries it.
        if (img != null) {
            if (useCache)
                cache.put(at, img);
            return img;
        }
        return null;
    }

    public static void removeImage(String at) {
        cache.remove(at);
    }
}
