package org.apache.commons.codec;

/**
 * Root decoding contract. The Object overload lets callers decode without knowing the concrete
 * type, and a wrong input type is reported as DecoderException.
 */
public interface Decoder {

    /**
     * Decodes "an encoded" object and returns a "decoded" object. Note that the implementation of this interface will try to cast the Object parameter to
     * the specific type expected by a particular Decoder implementation. If a ClassCastException occurs this decode method will throw a DecoderException.
     * 
     * @param source
     *            the object to decode
     * @return a 'decoded" object
     * @throws DecoderException
     *             a decoder exception can be thrown for any number of reasons. Some good candidates are that the parameter passed to this method is null, a
     *             character buffer cannot be created, or the byte array is not properly encoded.
     */
    Object decode(Object source) throws DecoderException;
}
