package com.valrera.android.xsbusi.module;

/**
 * Luck wheel spins left and the day start they belong to, stored as Gson JSON.
 */
public class LuckBean {
    private int num;
    private long time;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
