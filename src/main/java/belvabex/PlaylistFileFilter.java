/*
 * File chooser filter that keeps directories visible for navigation and files whose name ends in
 * ".m3u"; the match is case-sensitive, so "a.M3U" is hidden.
 */
package belvabex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class PlaylistFileFilter
extends FileFilter
{
    @Override
    public final boolean accept( File file )
    {
        if ( !file.isDirectory() && !file.getName().endsWith( ".m3u" ) )
        {
            return false;
        }

        return true;
    }

    @Override
    public final String getDescription()
    {
        return "M3U Playlist File";
    }
}
