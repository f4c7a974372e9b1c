package com.elviro.annetconsultation.bean.commit;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MedicalOrder implements Serializable {
    private List<FeeDetail> finOpbFeeDetail;
    private RecipeDetail metOrdRecipeDetail;
}
