/*
 * Static IM settings that login fills from the signature response and SDK initialization reads.
 */
package com.elviro.annetconsultation.tencent;

public class IMConfig {
    public static int SDKAPPID = 0;
    public static String ACCOUNTTYPE = "0";

    public static String USERSIG = "";
    public static String PRIVATEMAPKEY = "";

    public static boolean connected = false;
}
