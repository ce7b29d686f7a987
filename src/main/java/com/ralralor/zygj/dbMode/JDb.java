/*
 * Opens the app's xUtils SQLite database, jcgj.db at version 2, with write-ahead logging, and
 * shares it through a lazily created instance. saveHistory stores History rows keyed by their
 * history text.
 */
package com.ralralor.zygj.dbMode;

import android.util.Log;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

public class JDb {
    public DbManager db;
    private static JDb jDb;

    public static JDb getInstance() {
        if (jDb == null) {
            jDb = new JDb();
        }
        return jDb;
    }

    public JDb() {
        setupDb();
    }

    private void setupDb() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("jcgj.db")
                .setDbVersion(2)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                })
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {
                        Log.i("JCGJ", "onTableCreated：" + table.getName());
                    }
                });
        // The open listener above runs when x.getDb opens the database, so WAL is on before any
        // query in saveHistory.
        db = x.getDb(daoConfig);
    }

    /**
     * Works as an upsert on the history column. If any row already has the same history text, only
     * the time column of those rows is updated; otherwise the whole object is inserted. For
     * example, saving the same text twice gives one row, and its time is the second save's time.
     */
    public void saveHistory(History history) throws DbException {
        List<History> histories = db.selector(History.class).where("history", "=", history.getHistory()).findAll();
        if (histories != null && histories.size() > 0) {
            WhereBuilder b = WhereBuilder.b();
            b.and("history", "=", history.getHistory());
            KeyValue value = new KeyValue("time", history.getTime());
            db.update(History.class, b, value);
        } else {
            db.save(history);
        }
    }
}
