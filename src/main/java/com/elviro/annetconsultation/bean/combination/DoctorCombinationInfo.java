/*
 * Bundles a DoctorCombination, a list of NetHospitalUserInfo entries, a Department and a
 * teamVisits count, with Lombok supplying the getters and setters. Hand-written equals, hashCode
 * and toString cover all four fields and accept nulls. The canEqual hook keeps equality symmetric
 * with any subclass that narrows it.
 */
package com.elviro.annetconsultation.bean.combination;

import com.elviro.annetconsultation.bean.nethospitaluser.Department;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class DoctorCombinationInfo {
    @Getter
    @Setter
    private DoctorCombination combination;

    @Getter
    @Setter
    private List<NetHospitalUserInfo> doctorInfoList;

    @Getter
    @Setter
    private Department department;

    /**
     * A Long object, so an unset count is null. In equals, null differs from 0. In hashCode, null
     * contributes 43 rather than the 0 that Long gives for zero.
     */
    @Getter
    @Setter
    private Long teamVisits;


    /**
     * A subclass overriding this to accept only itself makes equals reject comparisons with a
     * plain DoctorCombinationInfo, from either side.
     */
    protected boolean canEqual(Object other) {
        return other instanceof DoctorCombinationInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DoctorCombinationInfo)) {
            return false;
        } else {
            DoctorCombinationInfo other = (DoctorCombinationInfo) o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // The labeled block breaks out when both combinations are null or equal; otherwise
                // the return false below it runs.
                label55:
                {
                    // Comparing combinations goes through DoctorCombination.equals, which also
                    // checks its BaseEntity state and all twelve of its fields.
                    Object this$combination = this.getCombination();
                    Object other$combination = other.getCombination();
                    if (this$combination == null) {
                        if (other$combination == null) {
                            break label55;
                        }
                    } else if (this$combination.equals(other$combination)) {
                        break label55;
                    }

                    return false;
                }

                // The list comparison depends on order, so the same users listed in another order
                // make the two objects unequal.
                Object this$doctorInfoList = this.getDoctorInfoList();
                Object other$doctorInfoList = other.getDoctorInfoList();
                if (this$doctorInfoList == null) {
                    if (other$doctorInfoList != null) {
                        return false;
                    }
                } else if (!this$doctorInfoList.equals(other$doctorInfoList)) {
                    return false;
                }

                Object this$department = this.getDepartment();
                Object other$department = other.getDepartment();
                if (this$department == null) {
                    if (other$department != null) {
                        return false;
                    }
                } else if (!this$department.equals(other$department)) {
                    return false;
                }

                Object this$teamVisits = this.getTeamVisits();
                Object other$teamVisits = other.getTeamVisits();
                if (this$teamVisits == null) {
                    if (other$teamVisits != null) {
                        return false;
                    }
                } else if (!this$teamVisits.equals(other$teamVisits)) {
                    return false;
                }

                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Fields fold in as result*59 plus the field hash, with 43 for null. With all four fields
        // null the value goes 1, 102, 6061, 357642, 21100921.
        int result = 1;
        Object $combination = this.getCombination();
        result = result * 59 + ($combination == null ? 43 : $combination.hashCode());
        Object $doctorInfoList = this.getDoctorInfoList();
        result = result * 59 + ($doctorInfoList == null ? 43 : $doctorInfoList.hashCode());
        Object $department = this.getDepartment();
        result = result * 59 + ($department == null ? 43 : $department.hashCode());
        Object $teamVisits = this.getTeamVisits();
        result = result * 59 + ($teamVisits == null ? 43 : $teamVisits.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, so the combination's twelve fields
        // appear inline, and a null field prints as null.
        return "DoctorCombinationInfo(combination=" + this.getCombination() + ", doctorInfoList=" + this.getDoctorInfoList() + ", department=" + this.getDepartment() + ", teamVisits=" + this.getTeamVisits() + ")";
    }
}
