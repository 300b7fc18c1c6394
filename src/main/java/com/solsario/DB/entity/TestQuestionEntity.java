/*
 * Holds one test question as a plain bean: the question text, five option texts, how many options
 * it has and which one the user chose. The text setters turn null into "", so the getters never
 * return null; the int fields are stored as given.
 */
package com.solsario.DB.entity;

/**
 * One question of a user test (IMBuddy test questions reply), with up to five options and the
 * option the user picked (0 = none, 1-5). Options never hold null: an absent option is "".
 */
public class TestQuestionEntity {

    /**
     * Only written by its setter and shown by toString; there is no getter.
     */
    private int testType;
    private int questionId;
    private String questionMain = "";
    /**
     * This count is not checked against the option fields. A count of 3 still leaves option4 and
     * option5 as whatever was set, which is "" by default.
     */
    private int optionCount;
    private String option1 = "";
    private String option2 = "";
    private String option3 = "";
    private String option4 = "";
    private String option5 = "";
    private int optionSelect;

    public TestQuestionEntity() {
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestionMain() {
        return questionMain;
    }

    public void setQuestionMain(String questionMain) {
        this.questionMain = nonNull(questionMain);
    }

    public void setOptionCount(int optionCount) {
        this.optionCount = optionCount;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = nonNull(option1);
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = nonNull(option2);
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = nonNull(option3);
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = nonNull(option4);
    }

    public String getOption5() {
        return option5;
    }

    public void setOption5(String option5) {
        this.option5 = nonNull(option5);
    }

    public int getOptionSelect() {
        return optionSelect;
    }

    /**
     * Any int is stored here; keeping it in the 0-5 range is up to the caller.
     */
    public void setOptionSelect(int optionSelect) {
        this.optionSelect = optionSelect;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String toString() {
        // Leaves out the option texts, so two questions that differ only in their options print
        // the same.
        return "TestQuestionEntity{type=" + testType + ", id=" + questionId + ", options="
                + optionCount + ", select=" + optionSelect + ", main=" + questionMain + "}";
    }
}
