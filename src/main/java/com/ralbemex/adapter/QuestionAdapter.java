/*
 * Renders each question as a row with a RadioGroup of its options and turns each pick into an
 * OnAnswerListener call carrying the row position and the picked option's num. The adapter never
 * stores a pick: getView restores the check only from getAnswer, so a listener that wants a pick
 * to survive scrolling or recycling must save it into the question, e.g. with setAnswer.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.data.AuthenticationOptionsData;
import com.ralbemex.data.AuthenticationQuestionData;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per question, its options as a RadioGroup. Each RadioButton's id is the option's num,
 * so the checked id is the answer reported to the listener.
 */
public class QuestionAdapter extends BaseAdapter {
    private Context context;
    private List<AuthenticationQuestionData> questions = new ArrayList<>();
    private OnAnswerListener onAnswerListener;

    public interface OnAnswerListener {
        /**
         * answerPosition is the checked button's id, that is the option's num, not its index in
         * the options list.
         */
        void onAnswer(int questionPosition, int answerPosition);
    }

    public QuestionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list and redraws; null is accepted and shows no rows.
     */
    public void setData(List<AuthenticationQuestionData> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }

    public void setOnAnswerListener(OnAnswerListener onAnswerListener) {
        this.onAnswerListener = onAnswerListener;
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public AuthenticationQuestionData getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_credit_question, parent, false);
        }
        AuthenticationQuestionData data = getItem(position);
        ((TextView) convertView.findViewById(R.id.question_title)).setText(data.getQuesnum() + ". " + data.getQuestion());
        RadioGroup group = (RadioGroup) convertView.findViewById(R.id.question_options);
        // The listener is cleared while the buttons are rebuilt, so restoring a kept answer is
        // not reported again.
        group.setOnCheckedChangeListener(null);
        // Rebuilt on every bind because a recycled row may hold another question with a different
        // number of options.
        group.removeAllViews();
        if (data.getOptions() != null) {
            for (AuthenticationOptionsData option : data.getOptions()) {
                RadioButton button = new RadioButton(context);
                // num becomes the view id, so nums must differ within one question and be positive
                // for the answer > 0 and checkedId > 0 tests to notice them.
                button.setId(option.getNum());
                button.setText(option.getOption());
                group.addView(button);
            }
        }
        if (data.getAnswer() > 0) {
            group.check(data.getAnswer());
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group's check is cleared, and that case is not
                // reported. position is this bind's final parameter, so the report names the row's
                // current question.
                if (checkedId > 0 && onAnswerListener != null) {
                    onAnswerListener.onAnswer(position, checkedId);
                }
            }
        });
        return convertView;
    }
}
