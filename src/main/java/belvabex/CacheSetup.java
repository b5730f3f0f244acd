package belvabex;

/**
 * Singleton with no state or behaviour beyond its single instance.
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
    
}
