/*
 * Gathers the issuing doctor, patient, order, refund, application and evidence images for one
 * refund application's details. Lombok generates the accessors, and the class is Serializable.
 */
package com.elviro.annetconsultation.bean.refund;

import com.elviro.annetconsultation.bean.Order;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientInfo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 申请详情
 */
@Data
public class RefundInfo implements Serializable {
    //开单医生
    private DoctorInfo doctor;
    //患者信息
    private PatientInfo patient;
    /**
     * 订单信息
     */
    private Order order;
    //退款信息
    private Refund refund;
    //申请信息
    private RefundApply apply;
    //凭证Url集合
    private List<RefundApplyImage> applyImages;

    /**
     * Alongside apply and applyImages, this also holds a list of bundles, each pairing an
     * application with its images.
     */
    private List<RefundApplyBO> refundApplyBOList;
}
