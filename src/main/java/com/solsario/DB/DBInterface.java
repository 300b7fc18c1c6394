/*
 * Keeps a local SQLite copy of user profiles, one row per peer id in the users table.
 * insertOrUpdateUser copies every UserEntity field into a column and writes the row with
 * replace-on-conflict, so the newest profile for an id wins. database() opens the helper lazily
 * against the context CommonUtil.appContext() returns, and reopens it when that context is a
 * different object. DBHelper creates the table and, when DB_VERSION changes, drops and recreates
 * it, which discards every stored row.
 */
package com.solsario.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsario.DB.entity.UserEntity;
import com.solsario.utils.CommonUtil;

/**
 * 本地数据库：用户资料表，以用户 id（peer id）为主键。
 * The caller keeps the instance in a static field created before any Context is at hand, so the
 * database is opened on first use with the running application's context.
 */
public class DBInterface {

    private static DBInterface inst = new DBInterface();

    public static DBInterface instance() {
        return inst;
    }

    private static final String DB_NAME = "solsario.db";
    /**
     * Raising this makes onUpgrade drop the users table and all its rows. A column added to
     * onCreate needs this raised, because an existing database file keeps its old schema
     * otherwise.
     */
    private static final int DB_VERSION = 1;
    static final String TABLE_USER = "users";

    private Context openedFor;
    private DBHelper helper;

    private DBInterface() {
    }

    /**
     * 插入或更新一个用户（同一 peer id 的旧记录被替换）
     */
    public void insertOrUpdateUser(UserEntity entity) {
        // All 23 columns are put because CONFLICT_REPLACE deletes the old row with the same
        // peer_id before inserting. Any column left out would come back NULL rather than keep its
        // old value. A field added to UserEntity therefore needs a put here and a column in
        // onCreate.
        ContentValues values = new ContentValues();
        values.put("peer_id", entity.getPeerId());
        values.put("main_name", entity.getMainName());
        values.put("phone", entity.getPhone());
        values.put("avatar", entity.getAvatar());
        values.put("gender", entity.getGender());
        values.put("age", entity.getAge());
        values.put("birthday", entity.getBirthday());
        values.put("hometown", entity.getHometown());
        values.put("email", entity.getEmail());
        values.put("dream", entity.getDream());
        values.put("special", entity.getSpecial());
        values.put("need_resource", entity.getneedResource());
        values.put("provide_resource", entity.getprovideResource());
        values.put("want_men", entity.getwantMen());
        values.put("blood_type", entity.getbloodType());
        values.put("property", entity.getProperty());
        values.put("constellation", entity.getConstellation());
        values.put("company", entity.getCompany());
        values.put("post", entity.getPost());
        values.put("industry", entity.getIndustry());
        values.put("study", entity.getStudy());
        values.put("other", entity.getOther());
        values.put("invite_code", entity.getInviteCode());
        SQLiteDatabase db = database();
        db.insertWithOnConflict(TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The writable database of the running application; reopened when the application changed
     * (each Robolectric test has its own).
     */
    private synchronized SQLiteDatabase database() {
        Context context = CommonUtil.appContext();
        if (context == null) {
            throw new IllegalStateException("no application context for the database");
        }
        // Contexts are compared by identity. A different Context object closes the old helper
        // first, so only one helper stays open at a time.
        if (helper == null || openedFor != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new DBHelper(context);
            openedFor = context;
        }
        // Creates the file and calls onCreate on first use, or calls onUpgrade when the stored
        // version is older. Errors while opening the file surface here, in the caller's thread.
        return helper.getWritableDatabase();
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_USER + " ("
                    + "peer_id INTEGER PRIMARY KEY, "
                    + "main_name TEXT, phone TEXT, avatar TEXT, "
                    + "gender INTEGER, age INTEGER, birthday INTEGER, "
                    + "hometown TEXT, email TEXT, dream TEXT, special TEXT, "
                    + "need_resource TEXT, provide_resource TEXT, want_men TEXT, "
                    + "blood_type TEXT, property TEXT, constellation TEXT, "
                    + "company TEXT, post TEXT, industry TEXT, study TEXT, other TEXT, "
                    + "invite_code TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
            onCreate(db);
        }
    }
}
