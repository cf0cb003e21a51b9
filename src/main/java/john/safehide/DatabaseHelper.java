package john.safehide;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's SQLite file and creates all of its tables. Callers pass the file name and
 * version.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    
    Context con;
    String path;
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) 
	{
		super(context, name, factory, version);
		con = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		try
		{
		    // Every statement uses "if not exists", so running this again on an existing file adds
		    // only missing tables and keeps stored rows and columns. If one statement fails, the
		    // error is passed on: the open fails, nothing is committed and the next open tries again.
		    db.execSQL("create table if not exists password(pass text not null)");
			db.execSQL("create table if not exists fakepin(fakepass text not null)");
			db.execSQL("create table if not exists photos(name text not null,path text not null)");
			db.execSQL("create table if not exists musics(name text not null,path text not null)");
			db.execSQL("create table if not exists videos(name text not null,path text not null)");
			db.execSQL("create table if not exists files(name text not null,path text not null)");
			db.execSQL("create table if not exists apps(name text not null,pkgname text not null,time text not null)");
			db.execSQL("create table if not exists pass(appspass text not null)");
			db.execSQL("create table if not exists contact(number text not null,mail text not null)");
			db.execSQL("create table if not exists terms(term text not null)");
			db.execSQL("create table if not exists blockList(apps text)");
			db.execSQL("create table if not exists blockListTimer(apps text,sunday text,monday text,tuesday text,wednesday text,thursday text,friday text,"+
			"saturday text)");
			db.execSQL("create table if not exists pattern(pin text not null,pattern_number text)");
            db.execSQL("create table if not exists fakepattern(pin text not null,pattern_number text)");
            db.execSQL("create table if not exists loginmode(mode text not null)");
		}
		catch(SQLException e){e.printStackTrace(); throw e;}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	    // An upgrade only reruns the create statements. Going from version 13 to 14, for example,
	    // adds new tables but alters none.
	    onCreate(db);
	}
}
