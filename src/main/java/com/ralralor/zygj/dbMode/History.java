/*
 * One row of the history table: the searched text and when it was searched, with an id the
 * database assigns.
 */
package com.ralralor.zygj.dbMode;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One saved search. time is a millisecond string, which HistoryAdapter sorts on.
 */
@Table(name = "history")
public class History {
    /**
     * autoGen lets the database fill id when a row is saved; there is no setter.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "history")
    private String history;
    /**
     * Stored as text, so ordering compares characters: this equals numeric order only while values
     * have the same length, as 13-digit millisecond values do.
     */
    @Column(name = "time")
    private String time;

    public int getId() {
        return id;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
