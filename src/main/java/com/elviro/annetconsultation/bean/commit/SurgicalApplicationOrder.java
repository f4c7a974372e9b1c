/*
 * Bundles one surgery application with its operation items, diagnoses and arrangements; Lombok
 * generates accessors plus an empty and an all-field constructor.
 */
package com.elviro.annetconsultation.bean.commit;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SurgicalApplicationOrder {
    private MetOpsApply metOpsApply;
    private List<MetOpsOperationItem> metOpsOperationItem;
    private List<MetComDiagnose> metComDiagnose;
    private List<MetOpsArrange> metOpsArrange;
}
