/*
 * Stores SMS forwarding rules in one SQLite table through a process-wide singleton helper. init
 * must run with a Context before getDatabase, which opens one writable handle on first use and
 * caches it in a static field that every static rule method reuses. onCreate also runs on upgrade:
 * it creates the table only if absent, then adds each later column only when it is missing, so
 * running it again changes nothing. getKeywordList reads all rows into RuleModel objects and turns
 * the integer Id into the String RuleId that UpdateRule and deleteRule match on.
 */
package com.welvibex.smsforwarder.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvibex.smsforwarder.Model.RuleModel;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {
    /**
     * Set once by init; getDatabase dereferences it, so calling that before init throws a
     * NullPointerException.
     */
    static Database instance;
    /**
     * Cached writable handle, opened on the first getDatabase call and kept for the life of the
     * process.
     */
    static SQLiteDatabase database;


    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this on a database that already has the table without
        // an error.
        db.execSQL("CREATE TABLE IF NOT EXISTS RuleTable " +
                " ( Id INTEGER primary key autoincrement," +
                " SenderNumber TEXT," +
                " Keyword TEXT," +
                " ForwardToNumber TEXT," +
                " AddSenderDetail INTEGER," +
                " ExtraRemarks INTEGER," +
                " ExtraRemarksMessage TEXT," +
                " ActiveStatus INTEGER )");

        // Running the column check after creation means fresh installs and upgraded tables end
        // with the same columns.
        checknewentry(db);
    }

    public void checknewentry(SQLiteDatabase db) {
        //add columns introduced after the first table version
        if (!isFieldExist(db, "RuleTable", "TimeStampAdded")) {
            alertTable(db, "RuleTable", "TimeStampAdded", "integer", "1");
        }
        if (!isFieldExist(db, "RuleTable", "isEmail")) {
            alertTable(db, "RuleTable", "isEmail", "integer", "0");
        }
        if (!isFieldExist(db, "RuleTable", "Subject")) {
            // An empty default makes alertTable use a single-space literal, so existing rows get a
            // Subject of one space.
            alertTable(db, "RuleTable", "Subject", "text", "");
        }
    }



    /**
     * The row Id is not written, so SQLite assigns it through autoincrement; the insert result is
     * ignored.
     */
    public static void CreateRule(RuleModel rule) {
        ContentValues values = new ContentValues();
        values.put("SenderNumber", rule.SenderNumber);
        values.put("Keyword", rule.keyword);
        values.put("ForwardToNumber", rule.ForwardToNumber);
        values.put("AddSenderDetail", rule.AddSenderDetail);
        values.put("ExtraRemarks", rule.ExtraRemarks);
        values.put("ExtraRemarksMessage", rule.ExtraRemarksMessage);
        values.put("ActiveStatus", rule.ActiveStatus);
        values.put("TimeStampAdded", rule.TimeStampAdded);
        values.put("Subject", rule.Subject);
        values.put("isEmail", rule.isEmail);


        Database.getDatabase().insert("RuleTable", null, values);
    }

    /**
     * The string is bound as a parameter; an Id that matches no row deletes nothing.
     */
    public static void deleteRule(String Id) {
        Database.getDatabase().delete("RuleTable", "Id=?", new String[]{Id});
    }

    /**
     * Overwrites every column except Id on the row whose Id equals rule.RuleId; a model never
     * loaded from the table still has RuleId "Id" and so updates no row.
     */
    public static void UpdateRule(RuleModel rule) {
        ContentValues values = new ContentValues();
        values.put("SenderNumber", rule.SenderNumber);
        values.put("Keyword", rule.keyword);
        values.put("ForwardToNumber", rule.ForwardToNumber);
        values.put("AddSenderDetail", rule.AddSenderDetail);
        values.put("ExtraRemarks", rule.ExtraRemarks);
        values.put("ExtraRemarksMessage", rule.ExtraRemarksMessage);
        values.put("ActiveStatus", rule.ActiveStatus);
        values.put("TimeStampAdded", rule.TimeStampAdded);
        values.put("Subject", rule.Subject);
        values.put("isEmail", rule.isEmail);


        getDatabase().update("RuleTable", values, "Id=?", new String[]{rule.RuleId});
    }

    /**
     * Returns every row, active or not; any exception, such as calling before init, is swallowed
     * and the rules read so far are returned, possibly an empty list.
     */
    public static ArrayList<RuleModel> getKeywordList() {
        ArrayList<RuleModel> rules = new ArrayList<>();
        try {
            Cursor cursor = Database.getDatabase().rawQuery("select * from RuleTable", null);
            while(cursor.moveToNext()) {
                RuleModel rule = new RuleModel();
                rule.SenderNumber = cursor.getString(cursor.getColumnIndex("SenderNumber"));
                rule.keyword = cursor.getString(cursor.getColumnIndex("Keyword"));
                rule.ForwardToNumber = cursor.getString(cursor.getColumnIndex("ForwardToNumber"));
                rule.AddSenderDetail = cursor.getInt(cursor.getColumnIndex("AddSenderDetail"));
                rule.ExtraRemarks = cursor.getInt(cursor.getColumnIndex("ExtraRemarks"));
                rule.ExtraRemarksMessage = cursor.getString(cursor.getColumnIndex("ExtraRemarksMessage"));
                rule.ActiveStatus = cursor.getInt(cursor.getColumnIndex("ActiveStatus"));
                // Appending "" turns an Id such as 7 into "7", the form that deleteRule and
                // UpdateRule bind.
                rule.RuleId = cursor.getInt(cursor.getColumnIndex("Id")) + "";

                rule.TimeStampAdded = cursor.getInt(cursor.getColumnIndex("TimeStampAdded"));

                rule.isEmail = cursor.getInt(cursor.getColumnIndex("isEmail"));

                rule.Subject = cursor.getString(cursor.getColumnIndex("Subject"));




                rules.add(rule);

            }
            cursor.close();
        } catch (Exception e) {

        }
        return rules;
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Existing rows are kept: table creation is skipped and only missing columns are added.
        onCreate(db);


    }

    Database(Context context) {
        // Raising the version number from 3 makes SQLiteOpenHelper call onUpgrade on existing
        // installs.
        super(context, "DB.db", null, 3);
    }

    /**
     * Only the first call creates the helper; later calls keep it whatever Context they pass.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new Database(context);
        }
    }

    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            database = instance.getWritableDatabase();
        }
        return database;
    }

    /**
     * Builds ALTER TABLE by concatenation; for example ("RuleTable", "isEmail", "integer", "0")
     * gives "ALTER TABLE RuleTable ADD isEmail integer DEFAULT 0", so names must be fixed
     * identifiers.
     */
    public void alertTable(SQLiteDatabase db, String TableName, String columnName, String columnType, String deaults) {

        String alter = "ALTER TABLE " + TableName + " ADD " + columnName + " " + columnType;
        if (!deaults.isEmpty()) {
            alter = alter + " DEFAULT " + deaults;
        } else {
            alter = alter + " DEFAULT  ' ' ";
        }

        db.execSQL(alter);
    }

    /**
     * A LIMIT 0 query returns the column names without reading rows; getColumnIndex gives -1 for a
     * missing column, and any error, such as a missing table, reports false.
     */
    private boolean isFieldExist(SQLiteDatabase db, String TableName,
                                 String fieldName) {
        boolean isExist = false;
        Cursor res = null;
        try {
            res = db.rawQuery("SELECT * FROM " + TableName + " LIMIT 0", null);
            int columnIndex = res.getColumnIndex(fieldName);
            if (columnIndex != -1) {
                isExist = true;
            }
        } catch (Exception e) {
            isExist = false;
        } finally {
            if (res != null)
                res.close();
        }
        return isExist;
    }


}
