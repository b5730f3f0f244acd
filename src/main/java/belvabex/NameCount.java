/*
 * Pairs a label with an integer key and orders instances by that key alone, ignoring labels.
 */
package belvabex;

public final
class NameCount
implements Comparable
{
    String label;
    Integer sortKey;

    public NameCount( String s, Integer c ) { sortKey=c; label=s; }

    @Override
    public final int compareTo( Object otherRef )
    {
        NameCount other = (NameCount) otherRef;

        return sortKey.compareTo( other.sortKey );
    }
}
