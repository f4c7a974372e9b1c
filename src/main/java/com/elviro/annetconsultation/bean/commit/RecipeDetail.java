package com.elviro.annetconsultation.bean.commit;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import java.io.Serializable;
import java.util.Date;

import com.google.gson.annotations.Expose;

import lombok.Data;

@Data
public class RecipeDetail implements Serializable {
    @Expose
    private String class_code;
    @Expose
    private String item_code;
    @Expose
    private String exec_dpcd;
    @Expose
    private String exec_dpnm;
    @Expose
    private String item_name;
    @Expose
    private Double own_cost;
    @Expose
    private Double qty;
    @Expose
    private Double once_dose;
    @Expose
    private Long days;
    @Expose
    private String item_unit;
    @Expose
    private String once_unit;
    @Expose
    private String remark;
    @Expose
    private String MINUNIT_FLAG;
    @Expose
    private Long pack_qty;
    @Expose
    private Double unit_price;
    @Expose
    private String emc_flag;
    @Expose
    private String hypotest;
    @Expose
    private String litmitflag;
    @Expose
    private String usage_code;
    @Expose
    private String frequency_code;
    @Expose
    private String lab_type;
    @Expose
    private Long inject_number;
    @Expose
    private String phamarcy_code;
    @Expose
    private String specs;
    @Expose
    private String usage_name;
    @Expose
    private String frequency_name;
    @Expose
    private String className;
    @Expose
    private Date oper_date;
    @Expose
    private String comb_no;
    @Expose
    private String sequence_no;
    @Expose
    private String check_body;
    @Expose
    private String main_drug;
    @Expose
    private String clinic_code;
    @Expose
    private String card_no;

    /** Starts a drug order for the patient from the drug's catalogue entry. */
    public void initData(DrugState drug, PatientBean patient) {
        // Quantity, days, doses, executing department and the other order details are not set
        // here; they keep their current values, null on a new object.
        item_code = drug.getDrugCode();
        item_name = drug.getDrugName();
        class_code = drug.getClassCode();
        specs = drug.getDrugSpecs();
        item_unit = drug.getPackUnit();
        unit_price = toDouble(drug.getRetailPrice());
        // A pack size such as "10.0" becomes 10, and a missing or unparsable one leaves pack_qty
        // null.
        pack_qty = toLong(drug.getPackQTY());
        phamarcy_code = drug.getDrugDepartmentCode();
        usage_code = drug.getUsageCode();
        frequency_code = drug.getFrequencyCode();
        setPatient(patient);
    }

    /** Starts a check, lab or treatment order for the patient from the item's catalogue entry. */
    public void initData(NonDrugInfo item, PatientBean patient) {
        // Unlike the drug overload, this sets the executing department and leaves specs, pack_qty
        // and phamarcy_code untouched.
        item_code = item.getItemCode();
        item_name = item.getItemName();
        class_code = item.getItemCategory();
        item_unit = item.getUnit();
        unit_price = toDouble(item.getPrice());
        exec_dpcd = item.getExecuteCode();
        setPatient(patient);
    }

    /**
     * A null patient leaves clinic_code and card_no unchanged instead of failing.
     */
    private void setPatient(PatientBean patient) {
        if (patient != null) {
            clinic_code = patient.getPatientSno();
            card_no = patient.getPatientNo();
        }
    }

    /**
     * Returns null, not an exception, for null or non-numeric text: "12.5" gives 12.5, "abc" gives
     * null.
     */
    private static Double toDouble(String value) {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Parses through Double so decimal text is accepted, then drops the fraction: "2.9" gives 2;
     * null or non-numeric text gives null.
     */
    private static Long toLong(String value) {
        try {
            return Double.valueOf(value).longValue();
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }
}
