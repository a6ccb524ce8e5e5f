package com.daldatia.bean;

/**
 * One option of a clicker question: its letter, whether the user ticked it, whether it is a
 * right answer, and how many chose it.
 */
public class AnswerBean {
    private String name;
    private boolean checked;
    private boolean right;
    private int count;

    public AnswerBean(String name, boolean checked, boolean right, int count) {
        this.name = name;
        this.checked = checked;
        this.right = right;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
