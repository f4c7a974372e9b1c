/*
 * Result carrying a map from CertType to string values besides the inherited code and message; the
 * map is null until setKeyedValues is called.
 */
package app.card.model;

import java.util.HashMap;

import cn.org.bjca.signet.coss.component.core.enums.CertType;

public class KeyedParams extends OperationResult {

    private HashMap<CertType, String> keyedValues;

    public HashMap<CertType, String> getKeyedValues() {
        return keyedValues;
    }

    public void setKeyedValues(HashMap<CertType, String> keyedValues) {
        this.keyedValues = keyedValues;
    }
}
