/*
 * An IOException subclass that carries only the message given to it.
 */
package com.melritro.marketing.portal.utils;

import java.io.IOException;

public class CEFormatException extends IOException {
    public CEFormatException(String s) {
        super(s);
    }
}
