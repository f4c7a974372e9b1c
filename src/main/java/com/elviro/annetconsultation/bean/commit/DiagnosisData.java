package com.elviro.annetconsultation.bean.commit;

import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DiagnosisData {
    private List<Diagnosis> diagnosis;
    private String wcn;
}
