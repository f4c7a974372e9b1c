package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * The parameters of one long connection to a hospital's data server (CDS).
 */
@Data
public class LongConnBean implements Serializable {
    private String strSvrIp;
    private int nSvrPort;
    private String strToken;
    private String strOrgCode;
    private String strUserID;
    private boolean closeLongConn;
    private boolean openLongConn;

    public int getnSvrPort() {
        return nSvrPort;
    }

    public void setnSvrPort(int nSvrPort) {
        this.nSvrPort = nSvrPort;
    }

    /** A connection description for this server, token, organisation and data account. */
    public static LongConnBean getInstance(String svrIp, int svrPort, String token, String orgCode, String userId) {
        LongConnBean bean = new LongConnBean();
        bean.strSvrIp = svrIp;
        bean.nSvrPort = svrPort;
        bean.strToken = token;
        bean.strOrgCode = orgCode;
        bean.strUserID = userId;
        return bean;
    }
}
