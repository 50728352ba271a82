/*
 * The quiz answers table: one row per question of a quiz, recording whether it was answered and
 * with which answer.
 */
package com.elrinor.providers;

import android.net.Uri;

public class QuizContentProvider extends TableContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.elrinor.amersfoort.quiz/quiz");

    public QuizContentProvider() {
        super("quiz", "quiz_id TEXT, question_id TEXT, is_answered INTEGER, answer_id TEXT");
    }
}
