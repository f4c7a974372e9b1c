/*
 * Holds a DoctorInfo together with a list of DoctorCombination entries, and Lombok supplies the
 * getters and setters. Equality and hashing are written out by hand over both fields and accept
 * nulls. The canEqual hook lets a subclass that adds fields refuse to be equal to a plain instance
 * of this class.
 */
package com.elviro.annetconsultation.bean.combination;

import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class DoctorAndServicePackDTO {
    @Getter
    @Setter
    private DoctorInfo doctorInfo;

    @Getter
    @Setter
    private List<DoctorCombination> doctorCombinationList;

    /**
     * A subclass that overrides this to accept only its own type stops any plain
     * DoctorAndServicePackDTO from being equal to it. That holds whichever side equals is called
     * on.
     */
    protected boolean canEqual(Object other) {
        return other instanceof DoctorAndServicePackDTO;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DoctorAndServicePackDTO)) {
            return false;
        } else {
            DoctorAndServicePackDTO other = (DoctorAndServicePackDTO)o;
            // The check is asked of the other object, not this one, so equals stays symmetric.
            // base.equals(detail) passes the instanceof test, but detail.canEqual(base) is false,
            // which matches what detail.equals(base) returns.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // The labeled block breaks out when both doctorInfo values are null or equal.
                // Falling through to the return means exactly one is null or they differ.
                label39: {
                    Object this$doctorInfo = this.getDoctorInfo();
                    Object other$doctorInfo = other.getDoctorInfo();
                    if (this$doctorInfo == null) {
                        if (other$doctorInfo == null) {
                            break label39;
                        }
                    } else if (this$doctorInfo.equals(other$doctorInfo)) {
                        break label39;
                    }

                    return false;
                }

                // List equality compares element by element in order, so the same combinations in
                // another order make the two objects unequal.
                Object this$doctorCombinationList = this.getDoctorCombinationList();
                Object other$doctorCombinationList = other.getDoctorCombinationList();
                if (this$doctorCombinationList == null) {
                    if (other$doctorCombinationList != null) {
                        return false;
                    }
                } else if (!this$doctorCombinationList.equals(other$doctorCombinationList)) {
                    return false;
                }

                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result*59 plus its hash, with 43 used for null. With both
        // fields null this gives 1*59+43=102, then 102*59+43=6061.
        int result = 1;
        Object $doctorInfo = this.getDoctorInfo();
        result = result * 59 + ($doctorInfo == null ? 43 : $doctorInfo.hashCode());
        Object $doctorCombinationList = this.getDoctorCombinationList();
        result = result * 59 + ($doctorCombinationList == null ? 43 : $doctorCombinationList.hashCode());
        return result;
    }

    public String toString() {
        return "DoctorAndServicePackDTO(doctorInfo=" + this.getDoctorInfo() + ", doctorCombinationList=" + this.getDoctorCombinationList() + ")";
    }

}
