/*
 * Holds one quiz or test as Gson reads it: name, version, id, final-test flag, pass grade and its
 * questions. The flag and the grade stay strings, so a caller compares isFinalTest with "N" and
 * must parse passingGrade before comparing a score. The question list starts empty, so a quiz
 * without a QuizQuestions key has no questions.
 */
package com.pelnerel.elearning.model.mappingresponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz or test of a chapter in the master data. isFinalTest is "N" for a quiz; passingGrade is
 * the pass mark in percent.
 */
public class QuizContent {

    @SerializedName("Name")
    private String name;

    @SerializedName("Version")
    private String version;

    @SerializedName("QuizId")
    private String quizId;

    @SerializedName("IsFinalTest")
    private String isFinalTest;

    @SerializedName("PassingGrade")
    private String passingGrade;

    @SerializedName("QuizQuestions")
    private List<QuizQuestionsContent> quizQuestions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getQuizId() {
        return quizId;
    }

    public String getIsFinalTest() {
        return isFinalTest;
    }

    public String getPassingGrade() {
        return passingGrade;
    }

    public List<QuizQuestionsContent> getQuizQuestions() {
        return quizQuestions;
    }
}
