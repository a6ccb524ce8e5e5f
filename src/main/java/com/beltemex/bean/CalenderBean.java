package com.beltemex.bean;

/**
 * One day of the month grid: its date (timestr yyyy-MM-dd, and year, month and day without
 * leading zeros) and the number of lessons on it.
 */
public class CalenderBean {

    private String timestr;
    private String year;
    private String month;
    private String day;
    private int num;

    public String getTimestr() {
        return timestr;
    }

    public void setTimestr(String timestr) {
        this.timestr = timestr;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
