/*
 * Bundles a recipe detail, an order record and an apply log.
 */
package com.elviro.annetconsultation.bean.commit;

import lombok.Data;

@Data
public class CheckItem {
    private RecipeDetail metOrdRecipeDetail;
    private FinOprOrderRecord finOprOrderRecord;
    private MetOprApplyFromLog metOprApplyFromLog;
}
