package com.galsavel;

import com.galsavel.utils.ResourceLoader;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Static cache keyed by file path and shared by every screen. Entries stay until release() is
 * called.
 */
public final class Images {
    
    private static Hashtable images = new Hashtable();
    
    // Prevent Instances.
    private Images() { }
    
    public static final Image get(String filePath) {
        return (Image)images.get(filePath);
    }
    
    /**
     * A cached image is returned even when persistent is false. Non-persistent loads are never
     * stored, so each call reloads them. A failed load returns null and caches nothing.
     */
    public static final Image load(String filePath, boolean persistent) {
        Object img;
        
        if ((img = images.get(filePath)) != null) { return (Image)img; }
        
        if ((img = ResourceLoader.loadImage(filePath)) != null) {
            if (persistent) { images.put(filePath, img); }
            return (Image)img;
        } else { return null; }
    }
    
    public static final void release(String filePath) {
        images.remove(filePath);
    }
}
