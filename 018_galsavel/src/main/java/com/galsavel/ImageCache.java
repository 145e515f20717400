package com.galsavel;

import com.galsavel.utils.Util;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Static cache keyed by file path and shared by every screen. Entries stay until removeImage() is
 * called.
 */
public final class ImageCache {
    
    private static Hashtable images = new Hashtable();
    
    // Prevent Instances.
    private ImageCache() { }
    
    public static final Image getImage(String filePath) {
        return (Image)images.get(filePath);
    }
    
    /**
     * A cached image is returned even when persistent is false. Non-persistent loads are never
     * stored, so each call reloads them. A failed load returns null and caches nothing.
     */
    public static final Image loadImage(String filePath, boolean persistent) {
        Object img;
        
        if ((img = images.get(filePath)) != null) { return (Image)img; }
        
        if ((img = Util.loadImage(filePath)) != null) {
            if (persistent) { images.put(filePath, img); }
            return (Image)img;
        } else { return null; }
    }
    
    public static final void removeImage(String filePath) {
        images.remove(filePath);
    }
}
