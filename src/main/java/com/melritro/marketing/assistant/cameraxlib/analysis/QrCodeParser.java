/*
 * Declares an empty class with no fields or methods.
 */
package com.melritro.marketing.assistant.cameraxlib.analysis;

public class QrCodeParser {
}
