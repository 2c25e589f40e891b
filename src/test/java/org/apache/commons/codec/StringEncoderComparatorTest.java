/*
 * Checks that StringEncoderComparator orders objects by their encoded forms and treats an encoding
 * failure as equal, using LOWER, whose Object overload throws for anything but a String.
 */
package org.apache.commons.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class StringEncoderComparatorTest {

	/** Encodes strings to lower case; anything else it cannot encode. */
	private static final StringEncoder LOWER = new StringEncoder() {
		public String encode(String source) throws EncoderException {
			return source.toLowerCase();
		}

		public Object encode(Object source) throws EncoderException {
			if (!(source instanceof String)) {
				throw new EncoderException("not a string: " + source);
			}
			return encode((String) source);
		}
	};

	@Test
	public void sortsByTheEncodedFormAndTakesEncodingFailuresAsEqual() {
		List<Object> names = Arrays.<Object>asList("cat", "Bird", "ant");
		names.sort(new StringEncoderComparator(LOWER));
		// Lowered, "bird" falls between "ant" and "cat"; a plain comparison would put "Bird"
		// first.
		assertEquals(Arrays.asList("ant", "Bird", "cat"), names);
		// 42 is not a String, so LOWER throws EncoderException and the comparator answers 0.
		assertEquals(0, new StringEncoderComparator(LOWER).compare("ant", 42));
	}
}
