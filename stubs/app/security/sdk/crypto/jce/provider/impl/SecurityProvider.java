// Stand-in for the signing SDK's JCE provider "MSSP" (SM2, SM3, SM4, X.509 and the rest): the algorithms of
// Bouncy Castle under the provider name the SDK asks for.
package app.security.sdk.crypto.jce.provider.impl;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;
import java.util.Map;

public final class SecurityProvider extends Provider {

    public SecurityProvider() {
        super("MSSP", 1.0, "SM2/SM3/SM4 provider (Bouncy Castle)");
        for (Map.Entry<Object, Object> entry : new BouncyCastleProvider().entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
        if (!containsKey("KeyFactory.SM2") && !containsKey("Alg.Alias.KeyFactory.SM2")) {
            put("Alg.Alias.KeyFactory.SM2", "EC");
        }
    }
}
