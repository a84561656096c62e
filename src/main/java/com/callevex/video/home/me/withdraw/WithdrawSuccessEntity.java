/*
 * Plain bean with a getter and setter for each of its four fields; nothing is checked or derived,
 * so every getter returns exactly what was last set, or the Java default (0 or null) if it was
 * never set.
 */
package com.callevex.video.home.me.withdraw;

/** The data of a successful user/withdraw: the amount paid out and the success dialog's texts. */
public class WithdrawSuccessEntity {
    /**
     * Held as a double, so an amount such as 0.1 is kept as its nearest binary value.
     */
    private double cash_num;
    private String title;
    private String content;
    private int next_level;

    public double getCash_num() {
        return cash_num;
    }

    public void setCash_num(double cash_num) {
        this.cash_num = cash_num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNext_level() {
        return next_level;
    }

    public void setNext_level(int next_level) {
        this.next_level = next_level;
    }
}
