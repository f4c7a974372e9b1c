/*
 * Clears the stored certificates of one account and reports the outcome as a BasicResult holding
 * an error code and message, instead of throwing. An account with no stored data counts as
 * success. ALL_CERT removes everything through CertStore.deleteAllCerts, ALL_OFFLINE_CERT blanks
 * eight offline entries, and every other type is rejected.
 */
package cn.org.bjca.signet.coss.component.core.activity;

import android.content.Context;

import cn.org.bjca.signet.coss.component.core.enums.CertType;
import app.ui.error.SignetException;
import app.sign.result.BasicResult;
import app.auth.store.CertStore;

public final class CertManager
{
  public static BasicResult deleteCerts(Context context, String accountId, CertType certType)
  {
    BasicResult result = new BasicResult();
    // With nothing stored for the account there is nothing to delete, so the call succeeds without
    // checking the type.
    if (!CertStore.getInstance(context).containsAccount(accountId))
    {
      result.setErrCode("0x00000000");
      result.setErrMsg("成功");
      return result;
    }
    if ((certType != CertType.ALL_CERT) && (certType != CertType.ALL_OFFLINE_CERT))
    {
      result.setErrCode("0x12100000");
      result.setErrMsg("参数异常 :参数必须为ALL_CERT");
    }
    else
    {
      try
      {
        if (certType == CertType.ALL_CERT)
        {
          CertStore.getInstance(context).deleteAllCerts(accountId);
        }
        else
        {
          String[] keys = { "_RSA_OFFLINE_AUTH_CERT", "_RSA_OFFLINE_SIGN_CERT", "_SM2_OFFLINE_AUTH_CERT", "_SM2_OFFLINE_SIGN_CERT", "_RSA_OFFLINE_AUTH_RANDOM", "_RSA_OFFLINE_SIGN_RANDOM", "_SM2_OFFLINE_AUTH_RANDOM", "_SM2_OFFLINE_SIGN_RANDOM" };
          for (int i = 0; i < 8; i++)
          {
            // Offline entries are overwritten with an empty string, not removed, and the loop
            // bound of 8 has to match the length of keys.
            CertStore.getInstance(context).putValue(accountId, keys[i], "");
          }
        }
        result.setErrCode("0x00000000");
        result.setErrMsg("成功");
      }
      catch (SignetException exception)
      {
        result.setErrCode("0x12200000");
        result.setErrMsg("异常:" + exception.getMessage());
      }
    }
    return result;
  }
}
