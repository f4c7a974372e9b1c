/*
 * One order: a recipe detail with its list of charge lines, both @Expose. The all-args constructor
 * order is (List<FeeDetail>, RecipeDetail).
 */
package com.elviro.annetconsultation.bean.commit;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MedicalOrder implements Serializable {
    @Expose
    private List<FeeDetail> finOpbFeeDetail;
    @Expose
    private RecipeDetail metOrdRecipeDetail;
}
