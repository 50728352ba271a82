/*
 * Plain data for one quiz question and its answers, filled by Gson from the JSON held in a place's
 * quiz column.
 */
package com.elrinor;

public class QuizQuestion {
    public String quizId;
    public String questionId;
    public String questionText;
    public String correctAnswerId;
    public Answer[] answers;

    public static class Answer {
        public String questionAnswerId;
        public String text;
    }
}
