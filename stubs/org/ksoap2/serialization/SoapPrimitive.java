// Stand-in for ksoap2-android (org.ksoap2; served by no registry): builds the SOAP envelope, posts it to the
// URL the code names and parses the answer's body into SoapObjects, as ksoap2 does for plain string values.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
