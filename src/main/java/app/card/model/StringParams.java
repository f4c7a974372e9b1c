/*
 * Result carrying string-keyed string attributes besides the inherited code and message; the map
 * is null until set.
 */
package app.card.model;

import java.util.HashMap;

public class StringParams extends OperationResult {

    private HashMap<String,String> attributes;

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }
}
