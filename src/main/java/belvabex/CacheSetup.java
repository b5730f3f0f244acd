package belvabex;

import java.io.File;

/**
 * Singleton that makes sure the thumbnail cache folder exists.
 */
public final class CacheSetup {
    
    private static CacheSetup instance;
    
    private CacheSetup() {
    }
    
    /**
     * Returns singleton instance of this class
     * 
     * @return <code>CacheSetup</code> singleton instance
     */
    public static synchronized CacheSetup getInstance() {
        // Lazily created; getInstance is synchronized, so concurrent first calls build only one
        // instance.
        if (instance == null) {
            instance = new CacheSetup();
        }
        return instance;
    }
    
    /**
     * Creates the thumbnail cache folder if it is missing.
     */
    public static void setup() {
        new File(BelvaBex.thumbnailDir).mkdirs();
    }
    
}
