// The app's own addition to Volley (see Volley.java in this folder): where the signed-in hospital token is
// held for the pages that read it; JsonObjectRequest.setToken keeps it equal to JsonObjectRequest.token.
package com.android.volley.toolbox;

public class TokenHolder {
    public static String token;
}
