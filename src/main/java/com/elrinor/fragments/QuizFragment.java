/*
 * Shows the quiz question for one place and saves the chosen answer. The place id goes from
 * newInstance into the fragment arguments, then into a CursorLoader on the places provider.
 * onLoadFinished reads the lock flag and the quiz JSON from that row. It then reads any saved
 * answer from the quiz provider and builds one radio button per answer. The OK handler writes the
 * choice back to the quiz provider and shows whether it was right. The views found in onCreateView
 * must exist before the loader delivers, because every callback updates them.
 */
package com.elrinor.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.elrinor.QuizQuestion;
import com.elrinor.providers.PlacesContentProvider;
import com.elrinor.providers.QuizContentProvider;

public class QuizFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private TextView question;
	private TextView message;

	private RadioGroup answers;
	private Button btnOK;
	private View root;

	/**
	 * The argument key must match the one onCreateLoader checks, or no loader is created.
	 */
	public static Fragment newInstance(String placeId) {
		QuizFragment f = new QuizFragment();
		Bundle args = new Bundle();
		args.putString("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID", placeId);
		f.setArguments(args);
		return f;
	}

	// Quotes a value as an SQL string literal, escaping single quotes.
	private static String quote(Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_quiz, container, false);

		question = (TextView) root.findViewById(R.id.question);
		message = (TextView) root.findViewById(R.id.message);
		answers = (RadioGroup) root.findViewById(R.id.answers);
		btnOK = (Button) root.findViewById(R.id.btn_ok);

		// Until the loader delivers, only the empty panel is visible.
		root.findViewById(R.id.locked).setVisibility(View.GONE);
		root.findViewById(R.id.content).setVisibility(View.GONE);
		root.findViewById(R.id.empty).setVisibility(View.VISIBLE);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments are passed on so onCreateLoader receives the place id; loader id 0 is the
		// only loader here.
		getLoaderManager().initLoader(0, getArguments(), this);
	}

	/**
	 * Returns null when the arguments carry no place id; otherwise it queries the single place row
	 * matching that id.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;

		if (args != null && args.containsKey("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID")) {
			String placeId = args.getString("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID");

			String[] projection = {
					"_id",
					"place_id",
					"quiz",
					"is_locked"
			};

			String selection = "place_id = " + quote(placeId);
			loader = new CursorLoader(getActivity(), PlacesContentProvider.CONTENT_URI, projection, selection, null, null);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// No matching place row hides the content panel; the locked and empty panels keep their
		// current state.
		if (!data.moveToFirst()) {
			root.findViewById(R.id.content).setVisibility(View.GONE);
		} else {
			// The lock flag is stored as an int, and only the value 1 counts as locked.
			boolean isLocked = data.getInt(data.getColumnIndex("is_locked")) == 1;

			if (isLocked) {
				root.findViewById(R.id.locked).setVisibility(View.VISIBLE);
				root.findViewById(R.id.content).setVisibility(View.GONE);
				root.findViewById(R.id.empty).setVisibility(View.GONE);
			} else {
				root.findViewById(R.id.locked).setVisibility(View.GONE);
				root.findViewById(R.id.content).setVisibility(View.GONE);
				root.findViewById(R.id.empty).setVisibility(View.VISIBLE);

				String json = data.getString(data.getColumnIndex("quiz"));
				// With this naming policy a JSON key such as question_text fills the field
				// questionText.
				Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

				QuizQuestion[] questions = null;

				if (json != null) {
					try {
						// Malformed JSON leaves questions null, so the empty-quiz label is shown
						// below.
						questions = gson.fromJson(json, QuizQuestion[].class);
					} catch (JsonSyntaxException e) {

					}
				}

				// Clearing old buttons first keeps a reload from stacking a second set of answers.
				answers.removeAllViews();

				if (questions == null || questions.length == 0) {
					question.setText(R.string.label_quiz_empty);
					message.setText("");
					((TextView) root.findViewById(R.id.label_answers)).setText("");
					btnOK.setVisibility(View.GONE);

					root.findViewById(R.id.content).setVisibility(View.VISIBLE);
					root.findViewById(R.id.empty).setVisibility(View.GONE);

					return;
				}

				// Only the first question in the array is shown.
				final QuizQuestion q = questions[0];

				question.setText(q.questionText);

				boolean isAnswered = false;
				String answerId = null;

				// The saved answer, if any, is keyed by the quiz id and question id pair.
				String selection = "quiz_id = " + quote(q.quizId) + " AND question_id = " + quote(q.questionId);
				Cursor c = getActivity().getContentResolver().query(QuizContentProvider.CONTENT_URI, null, selection, null, null);
				if (c.moveToFirst()) {
					isAnswered = c.getInt(c.getColumnIndex("is_answered")) == 1;
					answerId = c.getString(c.getColumnIndex("answer_id"));
				}
				c.close();

				answers.setEnabled(!isAnswered);
				btnOK.setVisibility(View.VISIBLE);

				RadioButton answer;
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT); 
				for (int i = 0; i < q.answers.length; i++) {
					answer = new RadioButton(getActivity());
					answer.setLayoutParams(params);
					answer.setText(q.answers[i].text);
					// The button id is its index, so a checked id of 2 reads back q.answers[2] in
					// the click handler.
					answer.setId(i);
					answers.addView(answer);
				}

				if (isAnswered) {	
					// The match ignores case, and a missing saved answer counts as wrong.
					boolean isCorrect = answerId != null && answerId.equalsIgnoreCase(q.correctAnswerId);

					message.setText(isCorrect ? R.string.label_answer_correct : R.string.label_answer_wrong);
					message.setTextColor(isCorrect ? getResources().getColor(R.color.message_correct):
						getResources().getColor(R.color.message_wrong));

					// A correct answer hides OK; a wrong one leaves it so the user can try again.
					btnOK.setEnabled(!isCorrect);
					btnOK.setVisibility(isCorrect ? View.GONE : View.VISIBLE);

					View rb;
					for (int i = 0; i < q.answers.length; i++) {
						rb = answers.getChildAt(i);
						// A wrong answer may be replaced, so only a right one locks the buttons.
						if (rb != null)
							rb.setEnabled(!isCorrect);

						// Re-checks the answer the user saved earlier.
						if (q.answers[i].questionAnswerId.equalsIgnoreCase(answerId)) {
							answers.check(i);
						}
					}

					if (isCorrect)
						answers.setEnabled(false);
				} else {
					answers.clearCheck();
					message.setText("");
				}

				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// NO_ID means nothing is checked, so the click does nothing.
						if (answers.getCheckedRadioButtonId() != View.NO_ID) {
							// The checked id is the index given to the button when it was built.
							String answerId = q.answers[answers.getCheckedRadioButtonId()].questionAnswerId;

							ContentValues values = new ContentValues();
							values.put("quiz_id", q.quizId);
							values.put("question_id", q.questionId);
							values.put("is_answered", true);
							values.put("answer_id", answerId);

							String where = "quiz_id = " + quote(q.quizId) + " AND question_id = " + quote(q.questionId);
							// Updating first and inserting only when no row matched lets a new
							// answer overwrite the stored one instead of adding a second row.
							int updated = getActivity().getContentResolver().update(QuizContentProvider.CONTENT_URI, values, where, null);

							if (updated == 0) {
								getActivity().getContentResolver().insert(QuizContentProvider.CONTENT_URI, values);
							}

							boolean isCorrect = answerId != null && answerId.equalsIgnoreCase(q.correctAnswerId);

							message.setText(isCorrect ? R.string.label_answer_correct : R.string.label_answer_wrong);
							message.setTextColor(isCorrect ? getResources().getColor(R.color.message_correct):
								getResources().getColor(R.color.message_wrong));

							btnOK.setEnabled(!isCorrect);
							btnOK.setVisibility(isCorrect ? View.GONE : View.VISIBLE);
						}
					}
				});

				root.findViewById(R.id.content).setVisibility(View.VISIBLE);
				root.findViewById(R.id.empty).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Hides every panel, leaving the view blank until new data arrives.
		root.findViewById(R.id.content).setVisibility(View.GONE);
		root.findViewById(R.id.empty).setVisibility(View.GONE);
		root.findViewById(R.id.locked).setVisibility(View.GONE);
	}
}
