/*
 * Declares a public class in the js package that has no members.
 */
package com.melritro.marketing.portal.js;

public class JsBridgeFunction {

}
