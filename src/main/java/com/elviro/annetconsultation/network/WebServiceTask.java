/*
 * Runs a SOAP call with ksoap2 on a background thread. doInBackground builds a ServiceRequest from
 * an integer id plus arrays of parameter names and values. getJsonFromWebService then builds the
 * envelope, calls the endpoint returned by ServerRedirect.rewrite, and returns the first property
 * of the response body as a string. A failing call or an unreadable response yields an empty
 * string rather than an exception. executeProxy refuses to start the task when there is no
 * network.
 */
package com.elviro.annetconsultation.network;

import android.content.Context;
import android.os.AsyncTask;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.engine.ServiceRequest;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.NetworkUtils2;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceTask<Params> extends AsyncTask<Params, Void, String> {
    /**
     * Shows the network-error dialog and returns null instead of a task when offline, so callers
     * must check the result for null before using it.
     */
    public final AsyncTask<Params, Void, String> executeProxy(
            Params... params) {
        Context context = CCPApplication.getInstance().getApplicationContext();
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            DialogUtil.showNetError(context);
            return null;
        }
        return super.execute(params);
    }

    /**
     * @param WsNamespace    Namespace
     * @param WsdlUrl        接口地址
     * @param nameSpace      SOAP Action
     * @param methodName     接口方法名
     * @param ParamNamesBase 参数key集合
     * @param ParamValues    参数value集合
     * @param version        协议版本
     */
    protected String getJsonFromWebService(
            final String WsNamespace,
            final String WsdlUrl,
            final String nameSpace,
            final String methodName,
            final String[] ParamNamesBase,
            final String[] ParamValues,
            final boolean ifMander,
            final String version
    ) {
        org.ksoap2.serialization.SoapObject entity = null;
        String result = "";

        org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(WsNamespace,
                methodName);

        // 添加请求参数
        if (ParamNamesBase != null) {
            // Names and values are paired by index, so ParamValues must be at least as long as
            // ParamNamesBase. A null ParamNamesBase sends the method with no parameters.
            for (int i = 0; i < ParamNamesBase.length; i++)
                request.addProperty(ParamNamesBase[i], ParamValues[i]);
        }

        SoapSerializationEnvelope envelope = null;
        // A version that matches neither branch, including null, gets 120.
        if (version == "10") {
            envelope = new SoapSerializationEnvelope(
                    100
            );
        } else if (version == "11") {
            envelope = new SoapSerializationEnvelope(
                    110
            );
        } else {
            envelope = new SoapSerializationEnvelope(
                    120
            );
        }
        envelope.bodyOut = request;
        envelope.dotNet = ifMander;
        envelope.setOutputSoapObject(request);

        // The second argument is the transport timeout in milliseconds.
        HttpTransportSE ht = new HttpTransportSE(ServerRedirect.rewrite(WsdlUrl), 5000);
        try {
            // Any exception from the call returns an empty string at once, skipping the parsing
            // below.
            ht.call(nameSpace, envelope);
        } catch (Exception e2) {
            e2.printStackTrace();
            result = "";
            return result;
        }
        try {
            // If bodyIn is not a SoapObject, the cast throws, entity stays null and the result
            // stays empty.
            entity = (org.ksoap2.serialization.SoapObject) envelope.bodyIn;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        if (entity != null) {
            try {
                // 获取服务器返回结果
                entity.getPropertyCount();
                // Only the first property is returned. If reading it throws, the exception is
                // printed and the result stays empty.
                result = entity.getProperty(0).toString();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected String doInBackground(Params... params) {
        // A null params array yields an empty string. Otherwise params needs at least three
        // entries: an id whose string form parses as an int, the name array and the value array.
        if (params == null) {
            return "";
        }
        ServiceRequest requestParams = new ServiceRequest();

        String[] paramNames = (String[]) params[1];
        String[] paramValues = (String[]) params[2];
        // A non-numeric id makes Integer.parseInt throw NumberFormatException, and nothing here
        // catches it.
        requestParams = requestParams.create(Integer.parseInt(String.valueOf(params[0])), paramNames, paramValues);
        // The host from ServiceRequest becomes the namespace of the SOAP request object.
        String url = requestParams.getHost();

        String result = getJsonFromWebService(url, requestParams.getWsdlUrl(), requestParams.getServiceTag(), requestParams.getMethodName(), requestParams.getParamNames(), requestParams.getParamValues(), requestParams.isFlag(), requestParams.getVersion());

        // The result is logged only when it does not parse or is not a successful reply. The same
        // string is returned either way.
        RequestNetDataBean netData = JsonUtils.parseNetData(result);

        //如果请求成功，则不打印
        if (netData != null && netData.checkRequestSucces()) {
            return result;
        }
        LogUtils.logWithTag(WebServiceTask.class, "调用接口:" + requestParams.getMethodName() + "（" + String.valueOf(params[0]) + "）" + ";返回结果：" + result);
        return result;
    }
}
