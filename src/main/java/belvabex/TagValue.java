package belvabex;

final class TagValue {

	int fileId;
	int tagId;
	String value;

	public TagValue(int fileId, int tagId, String value) {

		this.fileId = fileId;
		this.tagId = tagId;
		// Values are capped at 4096 characters, and null is kept.
		if (value != null && value.length() > 4096) {
			value = value.substring(0, 4096);
		}
		this.value = value;
	}
}
