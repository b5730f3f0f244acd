/*
 * Keeps one cached render result for painters, keyed by directory plus file name, scaled width and
 * height, and image x and y. A lookup succeeds only when all five match the current props, and
 * each store overwrites the single entry. The value is held through a soft reference, so the
 * garbage collector may clear it and a matching lookup can still return null.
 */
package belvabex;

import java.lang.ref.SoftReference;

public abstract class CachingPainter implements Painter {

    /**
     * the cache object soft-reference
     */
    private SoftReference cacheRef;

    /**
     * attributes of the cached object
     */
    private String cachedKey;
    private int cachedScaledWidth, cachedScaledHeight;
    private int cachedImageX, cachedImageY;

    /**
     * When false, lookups always miss and stores are skipped, but the stored entry is not cleared.
     */
    boolean cacheEnabled = true;

    public void useCache(boolean useCache) {
        this.cacheEnabled = useCache;
    }

    /**
     * return the cached object if valid, else null
     */
    protected Object getCacheObject(PainterProps props) {
        String key = props.dir + props.file;
        Object value = null;
        // cachedKey starts as null, so before the first store the equals test fails and cacheRef,
        // still null, is never read.
        if (cacheEnabled && key.equals(cachedKey)
            && props.scaledWidth == cachedScaledWidth
            && props.scaledHeight == cachedScaledHeight
            && props.imageX == cachedImageX
            && props.imageY == cachedImageY) {
            value = cacheRef.get();
        }
        return value;
    }

    /**
     * cache the given object, unless resizing, zooming or dragging
     */
    protected void setCacheObject(Object value, PainterProps props) {
        if (cacheEnabled) {
            // Frames drawn during a gesture are not stored, so the cache keeps the last settled
            // view.
            if (props.resizing || props.zooming || props.dragging) {
                return;
            }
            cachedKey = props.dir + props.file;
            cacheRef = new SoftReference(value);
            cachedScaledWidth = props.scaledWidth;
            cachedScaledHeight = props.scaledHeight;
            cachedImageX = props.imageX;
            cachedImageY = props.imageY;
        }
    }
}
