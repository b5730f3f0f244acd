package belvabex;

import java.util.ArrayList;

/**
 * One image file of the tree. The embedded image tags are given as strings where "-" means absent.
 */
public final class ImageRecord
{
	/**
	 * equals and hashCode use name and path. Changing them on a record already used as a map key,
	 * as in imageMap, breaks lookups.
	 */
	public String name, path, orientation, fileType;
	
	public boolean isProjectFile, hasPreviewImage, hasJpgFromRaw, hasThumbnailImage, hasPicture;
	
	public ArrayList<String> keywords;
	
	/**
	 * previewImage, jpgFromRaw, thumbnailImage and picture must not be null. The keywords list is
	 * stored as given.
	 */
	public ImageRecord(String name, String path, String orientation, String fileType, String previewImage, String jpgFromRaw, String thumbnailImage, ArrayList<String> keywords, String picture)
	{
		this.name = name;
		this.path = path;
		this.orientation = orientation;
		this.fileType = fileType;
		// Only the "-" marker counts as missing; any other string, including empty, counts as
		// present.
		hasPreviewImage = !previewImage.equals("-");
		hasJpgFromRaw = !jpgFromRaw.equals("-");
		hasThumbnailImage = !thumbnailImage.equals("-");
		hasPicture = !picture.equals("-");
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
		if (other instanceof ImageRecord)
		{
			final ImageRecord entry = (ImageRecord) other;
			// Equality uses name and path only, matching hashCode; null name or path in this
			// object throws here.
			result = (entry.name.equals(name) && entry.path.equals(path));
		}
		
		return result;
	}
	
	@Override
	public final int hashCode() { return (7 * 11 + ((name != null) ? name.hashCode() : 0)) * 11 + ((path != null) ? path.hashCode() : 0); }
}
