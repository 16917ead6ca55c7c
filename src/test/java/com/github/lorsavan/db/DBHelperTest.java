/*
 * Checks that DBUtils creates a database from an asset SQL script, and that DBHelper, opened at a
 * higher version, calls OnUpdateDbListener with the old and new versions while keeping the
 * existing rows. withAsset serves the script from a small zip added to a new AssetManager through
 * reflection, and wraps the application so that this AssetManager is returned through
 * getResources.
 */
package com.github.lorsavan.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {

    @Test
    public void createsFromItsScriptThenUpgradesThroughTheListener() throws Exception {
        Context context = withAsset("db/create.sql", "CREATE TABLE notice (id INTEGER PRIMARY KEY, title TEXT);");
        // Version 1 of campus.db, built by running db/create.sql.
        DBUtils.init(1, context, "campus.db", "db/create.sql");
        Database db = DBUtils.getInstance().getDateBase();
        db.execSQL("INSERT INTO notice (title) VALUES (?)", new Object[]{"开学"});
        // Closing it lets the helper reopen the file and find version 1 stored in it.
        db.close();

        // Same name and script, but version 2, so the first open runs the upgrade.
        DBHelper helper = new DBHelper(context, "campus.db", 2, "db/create.sql");
        final int[] steps = new int[2];
        // Set before getWritableDb because the upgrade runs when the database is opened.
        helper.setDbListener(new OnUpdateDbListener() {
            @Override
            public void update(Database db, int oldVersion, int newVersion) {
                steps[0] = oldVersion;
                steps[1] = newVersion;
                db.execSQL("ALTER TABLE notice ADD COLUMN url TEXT");
            }
        });
        Cursor cursor = helper.getWritableDb().rawQuery("SELECT title, url FROM notice", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("开学", cursor.getString(0));
        // A null url shows that the column was added and the earlier row was left in place.
        assertTrue(cursor.isNull(1));
        assertEquals(1, steps[0]);
        assertEquals(2, steps[1]);
        cursor.close();
        helper.close();
    }

    /** The app context with one asset file, served from a small zip as an extra asset path. */
    private static Context withAsset(String name, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getCacheDir(), "assets.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip is read like an APK, whose assets sit under the "assets/" folder.
            out.putNextEntry(new ZipEntry("assets/" + name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // The no-argument constructor and addAssetPath are hidden API, so they are reached through
        // reflection.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
        final Resources resources = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
