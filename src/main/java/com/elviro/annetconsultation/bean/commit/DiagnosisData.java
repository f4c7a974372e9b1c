/*
 * A diagnosis list plus a wcn string, both @Expose. The all-args constructor takes
 * (List<Diagnosis>, String).
 */
package com.elviro.annetconsultation.bean.commit;

import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import java.util.List;

import com.google.gson.annotations.Expose;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DiagnosisData {
    @Expose
    private List<Diagnosis> diagnosis;
    @Expose
    private String wcn;
}
