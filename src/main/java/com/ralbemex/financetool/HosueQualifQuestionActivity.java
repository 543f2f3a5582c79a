/*
 * Walks a question path built from QuestionFragment pages. onCreate shows the step from the
 * "nextInfo" extra as page 0. Each page reports its answer to onCommit, which looks up the next
 * step with HouseQualifLogicDao.findByChoosePath and passes it to showStep. showStep either shows
 * another page or, once a step is over, shows the conclusion and hides the question container.
 * Page numbers are derived from the fragment back stack, so the two must stay in step.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.data.HouseQualifData;
import com.ralbemex.database.HouseQualifLogicDao;

/**
 * Asks the questions of one city's house-qualification path, one QuestionFragment page each, starting
 * from the "nextInfo" step, until a step that is over; then shows its conclusion.
 */
public class HosueQualifQuestionActivity extends BaseActivity implements View.OnClickListener,
        QuestionFragment.OnCommitListener {
    private TextView conclusionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_qualif_question);
        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.house_qualification);
        conclusionText = (TextView) findViewById(R.id.qualif_conclusion);
        // The first page gets pageId 0, which keeps it off the back stack.
        showStep((HouseQualifData.ChoosePathDataBean) getIntent().getParcelableExtra("nextInfo"), 0);
    }

    @Override
    public void onCommit(String result) {
        // The first page is not on the back stack, so the next page's number is the stack size + 1.
        showStep(HouseQualifLogicDao.getInstance(this).findByChoosePath(result),
                getSupportFragmentManager().getBackStackEntryCount() + 1);
    }

    private void showStep(HouseQualifData.ChoosePathDataBean bean, int pageId) {
        // A finished step with conclusion "X" and note "Y" shows "X\nY"; an empty note shows "X"
        // alone.
        if (bean.isIsOver()) {
            StringBuilder text = new StringBuilder(bean.getConclusion());
            if (!TextUtils.isEmpty(bean.getNote())) {
                text.append("\n").append(bean.getNote());
            }
            conclusionText.setText(text);
            conclusionText.setVisibility(View.VISIBLE);
            // Only the container is hidden; pages already on the back stack stay there.
            findViewById(R.id.qualif_question_container).setVisibility(View.GONE);
            return;
        }
        QuestionFragment page = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable(QuestionFragment.stepDataTag, bean);
        args.putInt("pageId", pageId);
        page.setArguments(args);
        page.setOnCommitListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.qualif_question_container, page);
        // Later pages are pushed, so Back returns to the previous question, while Back on page 0
        // leaves the activity.
        if (pageId > 0) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the header back button is handled.
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }
}
