/*
 * Holds one public, mutable static string, tokenSecret, for other code to read.
 */
package com.elviro.annetconsultation.utils;

public class TokenUtil {

    public static String tokenSecret = "YOUR_TOKEN_SECRET";

}
