/*
 * Covers QuizFragment inside NewRouteDetailsActivity, where action bar tab 1 opens it for the
 * selected place. An answer is judged on OK. A wrong answer stays open for another try. A correct
 * one is stored in QuizContentProvider and comes back checked when the quiz is reopened. A locked
 * place and a place with no questions are shown through a direct fragment transaction.
 */
package com.elrinor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.elrinor.AppTest;
import com.elrinor.activities.NewRouteDetailsActivity;
import com.elrinor.providers.QuizContentProvider;

import org.junit.Test;

public class QuizFragmentTest extends AppTest {

    private static View view(NewRouteDetailsActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentByTag("fragment_quiz").getView().findViewById(id);
    }

    private static String text(NewRouteDetailsActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private void openQuiz(final NewRouteDetailsActivity activity) throws Exception {
        // The fragment and its content only appear after the loading started by the tab switch.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_quiz") != null
                && view(activity, R.id.content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void answersAreCheckedStoredAndShownAgain() throws Exception {
        final NewRouteDetailsActivity activity = startRoute("1").get();
        until(() -> activity.getSupportActionBar().getTabCount() == 2);
        openQuiz(activity);
        assertEquals("How high is the tower?", text(activity, R.id.question));
        RadioGroup answers = (RadioGroup) view(activity, R.id.answers);
        // Tower's question has two answers, whose radio ids are their positions, 0 and 1.
        assertEquals(2, answers.getChildCount());

        // Id 1 is the wrong answer and id 0 the right one.
        answers.check(1);
        view(activity, R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.label_answer_wrong), text(activity, R.id.message));

        // A wrong answer, shown again, can still be replaced.
        activity.getSupportActionBar().setSelectedNavigationItem(0);
        // Going to tab 0 and back shows the quiz again, so the checks that follow read the stored
        // answer.
        runPending();
        openQuiz(activity);
        answers = (RadioGroup) view(activity, R.id.answers);
        assertEquals(1, answers.getCheckedRadioButtonId());
        // After a wrong answer the choices stay enabled.
        assertTrue(answers.getChildAt(0).isEnabled());
        answers.getChildAt(0).performClick();
        view(activity, R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.label_answer_correct), text(activity, R.id.message));
        // A correct answer hides OK, so it can't be submitted again.
        assertEquals(View.GONE, view(activity, R.id.btn_ok).getVisibility());

        Cursor c = activity.getContentResolver().query(QuizContentProvider.CONTENT_URI, null, null, null, null);
        // One row, though both a wrong and a right answer were stored: the second replaced the
        // first for this question.
        assertEquals(1, c.getCount());
        c.close();

        activity.getSupportActionBar().setSelectedNavigationItem(0);
        runPending();
        openQuiz(activity);
        // The stored answer, id 0, comes back checked, with its message.
        assertEquals(0, ((RadioGroup) view(activity, R.id.answers)).getCheckedRadioButtonId());
        assertEquals(activity.getString(R.string.label_answer_correct), text(activity, R.id.message));
    }

    @Test
    public void lockedPlaceAndPlaceWithoutQuestions() throws Exception {
        final NewRouteDetailsActivity activity = startRoute("1").get();
        // Placed directly, without the tab, to show places other than the selected one.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, QuizFragment.newInstance("102"), "fragment_quiz").commit();
        // Place 102 is locked.
        until(() -> view(activity, R.id.locked).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(activity, R.id.content).getVisibility());

        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, QuizFragment.newInstance("103"), "fragment_quiz").commit();
        until(() -> view(activity, R.id.content).getVisibility() == View.VISIBLE);
        // Place 103 has no questions, so label_quiz_empty takes the question's place and OK is
        // hidden.
        assertEquals(activity.getString(R.string.label_quiz_empty), text(activity, R.id.question));
        assertEquals(View.GONE, view(activity, R.id.btn_ok).getVisibility());
    }
}
