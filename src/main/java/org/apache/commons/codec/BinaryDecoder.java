package org.apache.commons.codec;

/**
 * Defines the decoding method for byte array decoders.
 */
public interface BinaryDecoder extends Decoder {

    /**
     * Decodes a byte array and returns the results as a byte array.
     * 
     * @param source
     *            A byte array which has been encoded with the appropriate encoder
     * @return a byte array that contains decoded content
     * @throws DecoderException
     *             A decoder exception can be thrown for any number of reasons. Some good candidates are that the parameter passed to this method is null, a
     *             character buffer cannot be created, or the byte array is not properly encoded.
     */
    byte[] decode(byte[] source) throws DecoderException;
}
