package belvabex;

final class TagValue {

	int rank;
	int count;
	String label;

	public TagValue(int rank, int count, String label) {

		this.rank = rank;
		this.count = count;
		// Labels are capped at 4096 characters, and null is kept.
		if (label != null && label.length() > 4096) {
			label = label.substring(0, 4096);
		}
		this.label = label;
	}
}
