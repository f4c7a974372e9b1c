/*
 * Binds questionnaire templates into rows showing the template name and template id, and wires
 * each row's send button to submit that template through QuestionnaireActivity's static
 * submitQuestionnaire.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.QuestionnaireActivity;
import com.elviro.annetconsultation.bean.Questionnaire;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class QuestionnaireAdapter extends CommonAdapter<Questionnaire> {

    public QuestionnaireAdapter(Context context, List<Questionnaire> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, Questionnaire bean) {
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_name), bean.getTemplate_name());
        // The tv_time view is filled with the template id.
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_time), bean.getTemplate_id());
        // The listener is replaced on each bind and captures the current bean, so a recycled row
        // submits the template it now shows.
        holder.getView(R.id.tv_send_questionnaire).setOnClickListener(view -> {
            QuestionnaireActivity.submitQuestionnaire(bean);
        });
    }
}
