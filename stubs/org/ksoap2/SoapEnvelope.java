// Stand-in for ksoap2-android (org.ksoap2; served by no registry): builds the SOAP envelope, posts it to the
// URL the code names and parses the answer's body into SoapObjects, as ksoap2 does for plain string values.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER10 = 100;
    public static final int VER11 = 110;
    public static final int VER12 = 120;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";

    public final int version;
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    String envNamespace() {
        return version == VER12 ? ENV2003 : ENV;
    }
}
