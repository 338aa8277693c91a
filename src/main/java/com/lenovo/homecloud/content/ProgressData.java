package com.lenovo.homecloud.content;

/**
 * Both counters start at 0, so any completed/total ratio must guard against total being 0.
 */
public class ProgressData {
    private int completed = 0;
    private int total = 0;
    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
