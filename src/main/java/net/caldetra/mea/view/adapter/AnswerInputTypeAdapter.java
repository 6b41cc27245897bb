/*
 * Binds answers to rows that each hold a label and a text field, and writes user edits back into
 * the answers. Rows are recycled, and each keeps one text watcher for its whole life. getView
 * points that watcher at the current position and mutes it while filling the field, so text set by
 * the code neither rewrites an answer nor triggers validation. Each real edit stores the text and
 * then reports valid or invalid to the listener, if one is set.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.refac.survey.Answer;
import net.caldetra.mea.model.refac.survey.Question;
import net.caldetra.mea.util.MeaColor;

/**
 * The fields of an input question: one labelled text field per answer. What is typed is kept in
 * the answer's answer text. After each edit the listener hears whether the input is complete:
 * every required field filled, and for a question that needs an answer at least one field.
 */
public class AnswerInputTypeAdapter extends ArrayAdapter<Answer> {

    /**
     * After every user edit, exactly one of these two methods is called.
     */
    public interface ValidationListener {
        void validInput();

        void invalidInput();
    }

    private final int mLayoutResourceId;
    private final Question mQuestion;
    private final LayoutInflater mInflater;
    private final MeaColor mColors = MeaColor.getInstance();
    private ValidationListener mValidationListener;

    public AnswerInputTypeAdapter(Context context, int layoutResourceId, List<Answer> answers, Question question) {
        super(context, layoutResourceId, answers);
        mLayoutResourceId = layoutResourceId;
        mQuestion = question;
        mInflater = LayoutInflater.from(context);
    }

    public void setValidationListener(ValidationListener validationListener) {
        mValidationListener = validationListener;
    }

    /**
     * Text made only of whitespace counts as empty. For example, with A required holding "x" and B
     * optional and empty, A passes, anyFilled becomes true and the result is true; if A is empty,
     * the method returns false at once.
     */
    public boolean isValidInput() {
        boolean anyFilled = false;
        for (int i = 0; i < getCount(); i++) {
            Answer answer = getItem(i);
            boolean filled = answer.getAnswer() != null && !answer.getAnswer().trim().isEmpty();
            if (answer.isRequired() && !filled) {
                return false;
            }
            anyFilled |= filled;
        }
        // With no answers at all, the result is true only when the question does not require an
        // answer.
        return anyFilled || !mQuestion.getAnswerRequired();
    }

    /**
     * The fields position and binding are rewritten on each bind, and the watcher reads them at
     * the moment of an edit.
     */
    private static class ViewHolder {
        TextView label;
        EditText field;
        int position;
        boolean binding;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        if (row == null) {
            row = mInflater.inflate(mLayoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) row.findViewById(R.id.inputTypeLabel);
            holder.field = (EditText) row.findViewById(R.id.inputTypeField);
            // One watcher per row; it writes to whichever answer the row shows at the moment.
            holder.field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Without this guard, the setText during binding would write the text back,
                    // turning a null answer into an empty string, and would fire validation
                    // without any edit.
                    if (holder.binding) {
                        return;
                    }
                    // The text is stored untrimmed; trimming happens only in isValidInput.
                    getItem(holder.position).setAnswer(s.toString());
                    notifyValidation();
                }
            });
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Answer answer = getItem(position);
        // The position is set before setText, so the watcher already targets this row's answer.
        holder.position = position;
        holder.binding = true;
        // Required answers get a trailing asterisk on their label.
        holder.label.setText(answer.isRequired() ? answer.getName() + " *" : answer.getName());
        holder.label.setTextColor(mColors.getLighterFontColor());
        holder.field.setText(answer.getAnswer());
        holder.field.setTextColor(mColors.getFontColor());
        // The flag is cleared only after setText, so the change event that setText triggers is
        // ignored.
        holder.binding = false;
        return row;
    }

    private void notifyValidation() {
        // Without a listener, edits are still stored but not reported.
        if (mValidationListener == null) {
            return;
        }
        if (isValidInput()) {
            mValidationListener.validInput();
        } else {
            mValidationListener.invalidInput();
        }
    }
}
