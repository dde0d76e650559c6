/*
 * An IOException subclass with no message or fields of its own.
 */
package com.melritro.marketing.portal.utils;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
