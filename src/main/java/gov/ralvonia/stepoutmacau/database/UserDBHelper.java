/*
 * Reads and updates check-in rows in a SQLite database stored at the path given by
 * App.DEFAULT_USER_DATABASE. Each read method runs a parameterized SELECT over the same ten
 * CheckIn columns and copies every column, as a string, into a CheckIn bean. The read methods
 * differ only in their filter: by route and spot, by route, or no filter. updateCheckIn marks one
 * route/spot pair as checked and records the photo name, coordinates and current time. onCreate
 * and onUpgrade do nothing, so the CheckIn table must already exist in the database file before
 * any query runs.
 */
package gov.ralvonia.stepoutmacau.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.bean.CheckIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDBHelper extends SQLiteOpenHelper {
    private Context context;
    /**
     * Schema version passed to SQLiteOpenHelper. Raising it would call onUpgrade, which is empty
     * here, so a higher value alone changes no tables.
     */
    private final static int version = 1;

    public UserDBHelper(Context context) {
        // A name containing a full path makes SQLiteOpenHelper open the file at that exact path,
        // not a file in the app's default database folder.
        super(context, App.DEFAULT_USER_DATABASE.getPath(), null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Returns the bean for the matching route and spot, or null when no row matches. If several
     * rows match, each one overwrites the previous bean, so the last row the cursor yields wins.
     * The bind array lists spot_id first because the WHERE clause names spot_id before route_id.
     */
    public CheckIn getCheckInList(String route_id, String spot_id) {

        CheckIn item = null;
        String sql = " SELECT tid,route_id,spot_id,ischeck,checkin_date,img_name,img_latitude,img_longitude,sorting,active FROM CheckIn where spot_id = ? and route_id = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(spot_id), String.valueOf(route_id)});
        while (c.moveToNext()) {
            item = new CheckIn();
            item.tid = c.getString(c.getColumnIndex("tid"));
            item.route_id = c.getString(c.getColumnIndex("route_id"));
            item.spot_id = c.getString(c.getColumnIndex("spot_id"));
            item.ischeck = c.getString(c.getColumnIndex("ischeck"));
            item.checkin_date = c.getString(c.getColumnIndex("checkin_date"));
            item.img_name = c.getString(c.getColumnIndex("img_name"));
            item.img_latitude = c.getString(c.getColumnIndex("img_latitude"));
            item.img_longitude = c.getString(c.getColumnIndex("img_longitude"));
            item.sorting = c.getString(c.getColumnIndex("sorting"));
            item.active = c.getString(c.getColumnIndex("active"));

        }
        c.close();

        return item;
    }

    /**
     * Collects every CheckIn row for one route in cursor order. A route with no rows yields an
     * empty list, not null.
     */
    public List<CheckIn> getCheckInList(String route_id) {


        String sql = " SELECT tid,route_id,spot_id,ischeck,checkin_date,img_name,img_latitude,img_longitude,sorting,active FROM CheckIn where route_id = ?";

        List<CheckIn> list = new ArrayList<CheckIn>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(route_id)});
        while (c.moveToNext()) {
            CheckIn item = new CheckIn();
            item.tid = c.getString(c.getColumnIndex("tid"));
            item.route_id = c.getString(c.getColumnIndex("route_id"));
            item.spot_id = c.getString(c.getColumnIndex("spot_id"));
            item.ischeck = c.getString(c.getColumnIndex("ischeck"));
            item.checkin_date = c.getString(c.getColumnIndex("checkin_date"));
            item.img_name = c.getString(c.getColumnIndex("img_name"));
            item.img_latitude = c.getString(c.getColumnIndex("img_latitude"));
            item.img_longitude = c.getString(c.getColumnIndex("img_longitude"));
            item.sorting = c.getString(c.getColumnIndex("sorting"));
            item.active = c.getString(c.getColumnIndex("active"));

            list.add(item);
        }
        c.close();
        return list;
    }

    /**
     * Sets ischeck to '1' and stamps checkin_date with the device's local time in yyyy-MM-dd
     * HH:mm:ss form on every row matching both ids. If no row matches, nothing changes and no
     * error is raised. String.valueOf turns a null argument into the text "null", and that text is
     * what gets stored.
     */
    public void updateCheckIn(String route_id, String spot_id, String imgName, String lat, String lng) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String sql = " update CheckIn set ischeck = '1' , img_name = ? , img_latitude = ? , img_longitude = ?,checkin_date = ?  where route_id = ? and spot_id = ? ";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, new Object[]{String.valueOf(imgName), String.valueOf(lat), String.valueOf(lng),
                formatter.format(new Date()), String.valueOf(route_id), String.valueOf(spot_id)});
    }

    /**
     * Returns all CheckIn rows with no filter and no ORDER BY, so rows come back in whatever order
     * SQLite yields.
     */
    public List<CheckIn> getCheckInList() {
        String sql = " SELECT tid,route_id,spot_id,ischeck,checkin_date,img_name,img_latitude,img_longitude,sorting,active FROM CheckIn ";

        List<CheckIn> list = new ArrayList<CheckIn>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            CheckIn item = new CheckIn();
            item.tid = c.getString(c.getColumnIndex("tid"));
            item.route_id = c.getString(c.getColumnIndex("route_id"));
            item.spot_id = c.getString(c.getColumnIndex("spot_id"));
            item.ischeck = c.getString(c.getColumnIndex("ischeck"));
            item.checkin_date = c.getString(c.getColumnIndex("checkin_date"));
            item.img_name = c.getString(c.getColumnIndex("img_name"));
            item.img_latitude = c.getString(c.getColumnIndex("img_latitude"));
            item.img_longitude = c.getString(c.getColumnIndex("img_longitude"));
            item.sorting = c.getString(c.getColumnIndex("sorting"));
            item.active = c.getString(c.getColumnIndex("active"));
            list.add(item);
        }
        c.close();
        return list;
    }
}
