/*
 * Makes SOAP web-service calls synchronously, blocking the calling thread for the whole network
 * round trip. Both public methods resolve a request id through WebServiceParams into namespace,
 * endpoint, action, method, parameters, version and .NET flag. They share getJsonFromWebService,
 * which returns the first property of the SOAP reply as a string, or an empty string on any
 * failure. getWebService additionally parses that string into a RequestNetDataBean.
 */
package com.elviro.annetconsultation.network;

import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.engine.WebServiceParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 描述：获取帮助类
 */

public class WebServiceHelper {

    /**
     * 请求Json返回Bean对象
     *
     * @param requestId      这个标记ID在WebServiceParams类里配置
     * @param property_names 参数值，这些参数要和WebServiceParams类里配置的相对应
     */
    public static RequestNetDataBean getWebService(int requestId, String[] property_names, String[] property_values) {
        WebServiceParams webServiceParams = new WebServiceParams().getWebServiceParams(requestId, property_names, property_values);
        String json = getJsonFromWebService(webServiceParams.getNameSpace(), webServiceParams.getEndPoint(), webServiceParams.getSoapAction(), webServiceParams.getMethodName(), webServiceParams.getPropertyName(), webServiceParams.getPropertyValue(), webServiceParams.isCsMode(), webServiceParams.getVersion());
        // The parsed result can be null, as the check below allows. A null or unsuccessful result
        // is logged with the method name, id and raw reply, then still returned to the caller.
        RequestNetDataBean res = JsonUtil.getRequestNetDataBean(json);
        if (res == null || !res.checkRequestSucces()) {
            LogUtil.info(WebServiceHelper.class, "调用接口:" + webServiceParams.getMethodName() + "（" + requestId + "）;返回结果：" + json);
        }
        return res;
    }

    /**
     * 请求Json返回字符串
     */
    public static String getWebServiceString(int requestId, String[] property_names, String[] property_values) {
        WebServiceParams webServiceParams = new WebServiceParams().getWebServiceParams(requestId, property_names, property_values);
        // Skips bean parsing and logging and returns the raw reply text, which is an empty string
        // if the call or the extraction failed.
        return getJsonFromWebService(webServiceParams.getNameSpace(), webServiceParams.getEndPoint(), webServiceParams.getSoapAction(), webServiceParams.getMethodName(), webServiceParams.getPropertyName(), webServiceParams.getPropertyValue(), webServiceParams.isCsMode(), webServiceParams.getVersion());
    }

    protected static String getJsonFromWebService(String soap_namespace, String endPoint,
                                                  String soapAction, String MethodName, String[] property_names, String[] property_values, boolean dotNet, String version) {
        SoapObject soapObject = null;
        soapObject = new SoapObject(soap_namespace, MethodName);
        if (property_names != null) {
            // property_values must be at least as long as property_names, because name i is paired
            // with value i.
            for (int i = 0; i < property_names.length; i++) {
                soapObject.addProperty(property_names[i], property_values[i]);
            }
        }
        SoapSerializationEnvelope envelope = null;
        // Version "10" selects SOAP 1.0 and "11" selects SOAP 1.1; any other value, including
        // null, falls back to SOAP 1.2.
        if ("10".equals(version))
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        else if ("11".equals(version))
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        else
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = soapObject;
        envelope.dotNet = dotNet;
        envelope.setOutputSoapObject(soapObject);
        // The endpoint passes through ServerRedirect.rewrite first, and the transport timeout is
        // 5000 ms.
        HttpTransportSE httpTransportSE = new HttpTransportSE(ServerRedirect.rewrite(endPoint), 5000);
        // Each failure stage returns an empty string after printing the stack trace: the transport
        // call, the cast of bodyIn to SoapObject, and reading property 0. Callers therefore see ""
        // instead of an exception; a null bodyIn also yields "".
        try {
            httpTransportSE.call(soapAction, envelope);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        SoapObject resultSoapObject;
        String r = "";
        try {
            resultSoapObject = (SoapObject) envelope.bodyIn;
        } catch (Exception e) {
            e.printStackTrace();
            return r;
        }
        if (resultSoapObject == null) return r;
        try {
            resultSoapObject.getPropertyCount();
            //获取Object指定属性，此处为0.得到Json字符串
            r = resultSoapObject.getProperty(0).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return r;
        }
        return r;
    }
}
