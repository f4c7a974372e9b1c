/*
 * Subclass of UserCertificationDB whose save, saveCertification and getCertification forward
 * straight to the inherited save and lookup-by-user-id methods. save and saveCertification do the
 * same thing.
 */
package com.elviro.annetconsultation.track;

import android.content.Context;

import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.db.UserCertificationDB;

/**
 * 本地保存的实名认证信息：新版调用处的名称，存取交给 {@link UserCertificationDB}。
 */
public class CertificationService extends UserCertificationDB {

    public CertificationService(Context context) {
        super(context);
    }

    public void save(UserCertificationBean bean) {
        saveUserCertification(bean);
    }

    public void saveCertification(UserCertificationBean bean) {
        saveUserCertification(bean);
    }

    public UserCertificationBean getCertification(String userId) {
        return getUserCertificationByUserId(userId);
    }
}
