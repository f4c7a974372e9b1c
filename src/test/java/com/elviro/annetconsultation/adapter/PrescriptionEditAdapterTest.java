/*
 * Checks that PrescriptionEditAdapter resets a reused row's dose text when that row is bound to an
 * order without a dose. One holder is created and then bound twice. The first bind is to a drug
 * order with a once dose and unit. The second is to an exam order whose dose and unit are null,
 * which is how a recycled view holder gets a new position.
 */
package com.elviro.annetconsultation.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.bean.commit.RecipeDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionEditAdapterTest {

    /**
     * Wraps a RecipeDetail holding only a name, once dose and unit in a MedicalOrder; passing null
     * for dose and unit gives an order with no dose.
     */
    private static MedicalOrder order(String name, Double onceDose, String onceUnit) {
        RecipeDetail recipe = new RecipeDetail();
        recipe.setItem_name(name);
        recipe.setOnce_dose(onceDose);
        recipe.setOnce_unit(onceUnit);
        MedicalOrder order = new MedicalOrder();
        order.setMetOrdRecipeDetail(recipe);
        return order;
    }

    /** An exam order, in a row that showed a drug's once dose, shows no dose. */
    @Test
    public void examAfterADrugShowsNoDose() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PrescriptionEditAdapter adapter = new PrescriptionEditAdapter();
        adapter.setOrders(Arrays.asList(order("阿司匹林肠溶片", 100d, "mg"), order("头颅CT平扫", null, null)));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The RecyclerView serves only as the parent the row is inflated into; view type 0 is used
        // for both positions.
        PrescriptionEditAdapter.PrescriptionEditHolder row = adapter.onCreateViewHolder(list, 0);

        adapter.onBindViewHolder(row, 0);
        // The spec text is the dose followed by the unit: 100d prints as "100.0", so the row reads
        // "100.0mg".
        assertEquals("100.0mg", row.specView.getText().toString());
        adapter.onBindViewHolder(row, 1);
        assertEquals("头颅CT平扫", row.titleView.getText().toString());
        // An empty string here, rather than the leftover "100.0mg", shows that the second bind
        // cleared the spec view.
        assertEquals("", row.specView.getText().toString());
    }
}
