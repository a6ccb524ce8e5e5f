/*
 * Holds one calendar day (year, month, day, a time string and a num string) and can be passed
 * between components as a Parcelable. The fields are written to and restored from a Parcel in a
 * fixed order, and the no-argument constructor lets the creator fill an empty instance through its
 * setters.
 */
package com.torroria.myapplication;

import android.os.Parcel;
import android.os.Parcelable;

public class DayFinish  implements Parcelable {
    String timestr;
    int year, month;
    /**
     * day is the only public field; the others are package-private and are reached through the
     * accessors.
     */
    public int day;
    String num;
    public String getTimestr() {
        return timestr;
    }

    public void setTimestr(String timestr) {
        this.timestr = timestr;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {

        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is timestr, year, month, day, num. createFromParcel depends on this order, so
        // both methods must change together.
        dest.writeString(timestr);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeString(num);
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances, so it must stay public
     * static final.
     */
    public static final Parcelable.Creator<DayFinish> CREATOR = new Parcelable.Creator() {

        public DayFinish createFromParcel(Parcel source) {
            DayFinish p = new DayFinish();
            // read in the same order as writeToParcel
            p.setTimestr(source.readString());
            p.setYear(source.readInt());
            p.setMonth(source.readInt());
            p.setDay(source.readInt());
            p.setNum(source.readString());
            return p;
        }

        // Returns a typed array of the requested size whose entries are all null.
        public DayFinish[] newArray(int size) {
            return new DayFinish[size];
        }
    };


    public DayFinish(String timestr, int year, int month, int day, String num) {
        this.timestr = timestr;
        this.year = year;
        this.month = month;
        this.day = day;
        this.num = num;
    }

    public DayFinish() {
    }
}
