package org.apache.commons.codec;

import java.util.Comparator;

/**
 * <p>
 * Compares two Objects after encoding them to <code>String</code>s.
 * </p>
 * <p>
 * Input objects are expected to be encoded to String instances using the provided <code>StringEncoder</code>.
 * </p>
 * 
 */
public class StringEncoderComparator implements Comparator {

    /**
     * Null when the no-argument constructor was used, and then every compare call throws
     * NullPointerException.
     */
    private final StringEncoder stringEncoder;

    /**
     * <p>
     * Create an instance with a null internal <code>String</code> encoder such as the <code>compare</code> method will always throw
     * <code>NullPointerException</code>.
     * </p>
     */
    public StringEncoderComparator() {
        this.stringEncoder = null;
    }

    /**
     * <p>
     * Construct an instance with the provided <code>StringEncoder</code>.
     * </p>
     * 
     * @param stringEncoder
     *            the StringEncoder used to encode the objects before comparing. If its results are not <code>Comparable</code>, a
     *            <code>ClassCastException</code> will occur during {@link #compare(Object, Object) compare}.
     */
    public StringEncoderComparator(final StringEncoder stringEncoder) {
        this.stringEncoder = stringEncoder;
    }

    /**
     * <p>
     * Compare two <code>String</code>s lexicographically as per {@link String#compareTo(String)}.
     * </p>
     * <p>
     * The Objects are expected to be <code>String</code>s already or to be castable to <code>String</code>s with the internal <code>StringEncoder</code>.
     * The comparison will occur on the encoded Object Strings.
     * </p>
     * 
     * @param o1
     *            the first object to encode and then compare
     * @param o2
     *            the second object to encode and then compare
     * @return a negative integer, zero, or a positive integer as the first String is less than, equal to, or greater than the second; zero if encoding
     *         fails.
     * @throws NullPointerException
     *             if the <code>StringEncoder</code> is null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int compare(final Object o1, final Object o2) {
        // Stays 0 when either encoding throws EncoderException, so such pairs compare as equal.
        int compareCode = 0;
        try {
            // The encoder result must be Comparable. Otherwise this cast throws
            // ClassCastException, which is not caught here.
            final Comparable s1 = (Comparable) this.stringEncoder.encode(o1);
            final Comparable s2 = (Comparable) this.stringEncoder.encode(o2);
            // Only EncoderException is caught. A null encoder result, or results of unrelated
            // types, propagate out of compare.
            compareCode = s1.compareTo(s2);
        } catch (final EncoderException ee) {
            // encoding failure: treat the objects as equal
        }
        return compareCode;
    }
}
