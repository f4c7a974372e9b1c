/*
 * Runs one SOAP web-service call on an AsyncTask background thread and returns the raw JSON reply
 * string as the task result. executeProxy checks connectivity before starting the task.
 * doInBackground unpacks a request tag and two parallel name/value arrays and resolves them
 * through WebServiceParams into namespace, endpoint, action, method, version and .NET flag.
 * getJsonFromWebService then builds the envelope, calls the endpoint and takes the first property
 * of the reply, returning an empty string on any failure instead of throwing.
 */
package com.elviro.annetconsultation.network;

import android.content.Context;
import android.os.AsyncTask;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.engine.WebServiceParams;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.util2.NetworkUtils2;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MyHttpTask<Params> extends AsyncTask<Params, Void, String> {

    /**
     * Use this instead of execute. With no network it shows the no-network notice and returns null
     * without starting the task, so callers must null-check the returned task.
     */
    public final AsyncTask<Params, Void, String> executeProxy(final Params... params) {
        Context mContext = CCPApplication.getInstance().getApplicationContext();
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            CommandTools.showNoNetWork(mContext);
            return null;
        }
        return super.execute(params);
    }

    @Override
    protected String doInBackground(Params... params) {
        // Expects params[0] to be the request tag, meaning anything whose String.valueOf parses as
        // an int. params[1] must be the property-name array and params[2] the matching value
        // array; other shapes fail with NumberFormatException or ClassCastException.
        if (params == null) return "";
        String[] property_names = (String[]) params[1];
        String[] property_values = (String[]) params[2];
        int requestTag = Integer.parseInt(String.valueOf(params[0]));
        WebServiceParams webServiceParams = new WebServiceParams().getWebServiceParams(requestTag, property_names, property_values);
        String json = getJsonFromWebService(webServiceParams.getNameSpace(), webServiceParams.getEndPoint(), webServiceParams.getSoapAction(), webServiceParams.getMethodName(), webServiceParams.getPropertyName(), webServiceParams.getPropertyValue(), webServiceParams.isCsMode(), webServiceParams.getVersion());
        RequestNetDataBean res = JsonUtil.getRequestNetDataBean(json);
        // The reply is logged only when it cannot be turned into a RequestNetDataBean or that bean
        // reports failure. Either way the raw string, possibly empty, is still the task result.
        if (res == null || !res.checkRequestSucces()) {
            LogUtil.info(MyHttpTask.class, "调用接口:" + webServiceParams.getMethodName() + "（" + params[0] + "）;返回结果：" + json);
        }

        return json;
    }

    protected String getJsonFromWebService(String soap_namespace, String endPoint,
                                           String soapAction, String MethodName, String[] property_names, String[] property_values, boolean dotNet, String version) {
        SoapObject soapObject = null;
        soapObject = new SoapObject(soap_namespace, MethodName);
        // property_values must be at least as long as property_names, since name i is paired with
        // value i.
        if (property_names != null) {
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
        // The endpoint passes through ServerRedirect.rewrite before the transport is built, and
        // the transport timeout is 5000 ms.
        HttpTransportSE httpTransportSE = new HttpTransportSE(ServerRedirect.rewrite(endPoint), 5000);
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
