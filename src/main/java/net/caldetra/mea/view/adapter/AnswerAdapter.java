package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.caldetra.mea.model.refac.survey.Answer;
import net.caldetra.mea.util.MeaColor;

/**
 * The choice rows of a single or multiple choice question: one checkable row per answer showing
 * its name. The list view holding it keeps the checked state.
 */
public class AnswerAdapter extends ArrayAdapter<Answer> {

    public AnswerAdapter(Context context, int layoutResourceId, List<Answer> answers) {
        super(context, layoutResourceId, answers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        row.setTextColor(MeaColor.getInstance().getFontColor());
        return row;
    }
}
