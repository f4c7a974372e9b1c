package com.elviro.annetconsultation.bean.commit;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class RecipeDetail implements Serializable {
    private String class_code;
    private String item_code;
    private String exec_dpcd;
    private String exec_dpnm;
    private String item_name;
    private Double own_cost;
    private Double qty;
    private Double once_dose;
    private Long days;
    private String item_unit;
    private String once_unit;
    private String remark;
    private String MINUNIT_FLAG;
    private Long pack_qty;
    private Double unit_price;
    private String emc_flag;
    private String hypotest;
    private String litmitflag;
    private String usage_code;
    private String frequency_code;
    private String lab_type;
    private long inject_number;
    private String phamarcy_code;
    private String specs;
    private String usage_name;
    private String frequency_name;
    private String className;
    private Date oper_date;
    private String comb_no;
    private String sequence_no;
    private String check_body;
    private String main_drug;
    private String clinic_code;
    private String card_no;

    /** Starts a drug order for the patient from the drug's catalogue entry. */
    public void initData(DrugState drug, PatientBean patient) {
        item_code = drug.getDrugCode();
        item_name = drug.getDrugName();
        class_code = drug.getClassCode();
        specs = drug.getDrugSpecs();
        item_unit = drug.getPackUnit();
        unit_price = toDouble(drug.getRetailPrice());
        pack_qty = toLong(drug.getPackQTY());
        phamarcy_code = drug.getDrugDepartmentCode();
        usage_code = drug.getUsageCode();
        frequency_code = drug.getFrequencyCode();
        setPatient(patient);
    }

    /** Starts a check, lab or treatment order for the patient from the item's catalogue entry. */
    public void initData(NonDrugInfo item, PatientBean patient) {
        item_code = item.getItemCode();
        item_name = item.getItemName();
        class_code = item.getItemCategory();
        item_unit = item.getUnit();
        unit_price = toDouble(item.getPrice());
        exec_dpcd = item.getExecuteCode();
        setPatient(patient);
    }

    private void setPatient(PatientBean patient) {
        if (patient != null) {
            clinic_code = patient.getPatientSno();
            card_no = patient.getPatientNo();
        }
    }

    private static Double toDouble(String value) {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static Long toLong(String value) {
        try {
            return Double.valueOf(value).longValue();
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }
}
