package belvabex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tag managed by the custom tag manager dialog.
 *
 */
public class CustomTagInfo implements Serializable, Cloneable, Comparable {
	/** The value of the custom tag. */
	String value;
	/** The list of filters applied to the custom tag. */
    ArrayList<ArrayList<Filter>> filters;

    /**
     * Create a CustomTagInfo.
     */
    public CustomTagInfo(String value, ArrayList<ArrayList<Filter>> filters) {
        this.value = value;
        this.filters = filters;
    }
    
    /**
     * Returns the custom tag's value.
     *
     * @return The custom tag's value.
     */
    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Compares based on the CustomTagInfo's value.
     *
     * @param other The other CustomTagInfo object to compare against.
     * @return See description of {@link String#compareTo}.
     */
	@Override
	public int compareTo(Object other) {
		// Throws ClassCastException if the other object is not a CustomTagInfo, and
		// NullPointerException if either value is null.
		CustomTagInfo oci = (CustomTagInfo)other;
		return this.value.compareTo(oci.value);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the same filters list with the original.
		return super.clone();
	}

    private static final long serialVersionUID = 1L;
}
