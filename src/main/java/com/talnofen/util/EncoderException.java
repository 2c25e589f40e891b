package com.talnofen.util;

/**
 * Thrown when a Encoder fails; see the Encoder interfaces.
 */
public class EncoderException extends Exception {

    private static final long serialVersionUID = 1L;

    public EncoderException() {
        super();
    }

    public EncoderException(String message) {
        super(message);
    }

    public EncoderException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncoderException(Throwable cause) {
        super(cause);
    }
}
