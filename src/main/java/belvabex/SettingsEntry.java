package belvabex;

import java.util.ArrayList;

/**
 * One saved-settings entry. Location fields are given as strings where "-" means absent.
 */
public final class SettingsEntry
{
	public String name, path, category, subcategory;
	
	public boolean isProjectFile, hasLatitude, hasLongitude, hasAltitude, hasTimestamp;
	
	public ArrayList<String> keywords;
	
	public SettingsEntry(String name, String path, String category, String subcategory, String lat, String lng, String alt, ArrayList<String> keywords, String tstamp)
	{
		this.name = name;
		this.path = path;
		this.category = category;
		this.subcategory = subcategory;
		// Only the "-" marker counts as missing; any other string, including empty, counts as
		// present.
		hasLatitude = !lat.equals("-");
		hasLongitude = !lng.equals("-");
		hasAltitude = !alt.equals("-");
		hasTimestamp = !tstamp.equals("-");
		this.keywords = keywords;
		// Matches ".belvabex" anywhere in the path, not only as the extension.
		isProjectFile = (path.indexOf(".belvabex") != -1);
	}
	
	@Override
	public final String toString() { return name; }
	
	@Override
	public final boolean equals(Object other)
	{
		boolean result = false;
		if (other instanceof SettingsEntry)
		{
			final SettingsEntry entry = (SettingsEntry) other;
			// Equality uses name and path only, matching hashCode; null name or path in this
			// object throws here.
			result = (entry.name.equals(name) && entry.path.equals(path));
		}
		
		return result;
	}
	
	@Override
	public final int hashCode() { return (7 * 11 + ((name != null) ? name.hashCode() : 0)) * 11 + ((path != null) ? path.hashCode() : 0); }
}
