/*
 * Adds a Department to the doctor-and-combination pairing of the parent class. equals first
 * requires the parent's fields to match and then compares the department. hashCode and toString
 * use the department alone.
 */
package com.elviro.annetconsultation.bean.combination;

import com.elviro.annetconsultation.bean.nethospitaluser.Department;

import lombok.Getter;
import lombok.Setter;

public class DoctorAndServicePackDetailDTO extends DoctorAndServicePackDTO {
    @Getter
    @Setter
    private Department department;

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof DoctorAndServicePackDetailDTO;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DoctorAndServicePackDetailDTO)) {
            return false;
        } else {
            DoctorAndServicePackDetailDTO other = (DoctorAndServicePackDetailDTO)o;
            // super.equals compares doctorInfo and the combination list. Inside it,
            // other.canEqual(this) passes because other is also this subclass.
            if (!other.canEqual(this) || !super.equals(o)) {
                return false;
            } else {
                Object this$department = this.getDepartment();
                Object other$department = other.getDepartment();
                if (this$department == null) {
                    if (other$department != null) {
                        return false;
                    }
                } else if (!this$department.equals(other$department)) {
                    return false;
                }

                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Only department feeds the hash, so objects that differ only in inherited fields share a
        // hash. This is allowed, because equal objects still have equal departments and so equal
        // hashes. A null department hashes to 59+43=102.
        Object $department = this.getDepartment();
        return 59 + ($department == null ? 43 : $department.hashCode());
    }

    @Override
    public String toString() {
        return "DoctorAndServicePackDetailDTO(department=" + this.getDepartment() + ")";
    }
}
