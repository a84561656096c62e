/*
 * Mutable bean for one option on screen, with a getter and setter per field so marks and selection
 * can be updated after it is built.
 */
package com.callevex.video.home.play.entity;

/**
 * One answer option shown to the user. wrong_status 1 marks the wrong option, wrong_mask 1 an
 * option already answered.
 */
public class AnswerModule {

    private String answer_id;
    private String answer_name;
    /**
     * Both flags are ints that read 0 until set, which is neither of the marked states.
     */
    private int wrong_status;
    private int wrong_mask;
    /**
     * Starts false; only setItem_select changes it.
     */
    private boolean item_select;

    public String getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public String getAnswer_name() {
        return answer_name;
    }

    public void setAnswer_name(String answer_name) {
        this.answer_name = answer_name;
    }

    public int getWrong_status() {
        return wrong_status;
    }

    public void setWrong_status(int wrong_status) {
        this.wrong_status = wrong_status;
    }

    public int getWrong_mask() {
        return wrong_mask;
    }

    public void setWrong_mask(int wrong_mask) {
        this.wrong_mask = wrong_mask;
    }

    public boolean isItem_select() {
        return item_select;
    }

    public void setItem_select(boolean item_select) {
        this.item_select = item_select;
    }
}
