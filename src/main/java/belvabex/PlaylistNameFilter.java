/*
 * Accepts names ending in ".m3u", case-sensitively; the directory argument is not consulted.
 */
package belvabex;

import java.io.File;
import java.io.FilenameFilter;

final class PlaylistNameFilter
implements FilenameFilter
{
    @Override
    public final boolean accept( File dir, String name )
    {
        return name.endsWith( ".m3u" );
    }
}
