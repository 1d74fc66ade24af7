package com.lormeno.twintv.data2.handlers;

import static com.lormeno.twintv.data2.handlers.GuideState.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public final class EpgDatabaseHelper extends SQLiteOpenHelper{

	/**
	 * Replaced in the constructor by the absolute path of the suffixed database file, which
	 * copyDatabaseFrom and checkDatabase use.
	 */
	public String databasePath = "twintv_db";
	private String dbSuffix;
	private Context context;
	/**
	 * Maps each suffix to its single helper; it is created lazily in getInstance and never cleared
	 * here.
	 */
	private static HashMap instances;
	
	///members///

	private boolean epgStale = false;
	
	/**
	 * Private, so helpers come from getInstance; the file name is "twintv_db_" plus the suffix,
	 * and any exception from checkDatabase is printed and swallowed so construction still
	 * succeeds.
	 */
	private EpgDatabaseHelper(Context context, String database){
		super(context, "twintv_db_" + database, null, 1);
		this.dbSuffix = database;
		this.context = context;
		databasePath = context.getDatabasePath("twintv_db_" + database).getAbsolutePath();
        try {
        	
        	checkDatabase();
 	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Synchronized on the class so two callers with the same suffix can't both construct a helper;
	 * the context from the first call for a suffix is the one kept.
	 */
	public static synchronized EpgDatabaseHelper getInstance(Context context, String dbSuffix) {
        if (instances == null) {
        	instances = new HashMap();
        }
        if (instances.get(dbSuffix) == null) {
        	instances.put(dbSuffix, new EpgDatabaseHelper(context, dbSuffix));
        }
        return (EpgDatabaseHelper) instances.get(dbSuffix);
	}

	/**
	 * Creates no tables, so a freshly created file stays empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}
	
	/**
	 * Overwrites the file at databasePath with the bytes of dbPath in 1024-byte chunks, stopping
	 * once read returns no more data.
	 */
	public synchronized void copyDatabaseFrom(String dbPath) throws IOException {
		try {
			
			InputStream inputStream = new FileInputStream(new File(dbPath));
			String toPath = databasePath;
			
			OutputStream os = new FileOutputStream(toPath);

			byte[] buffer = new byte[1024];

			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}

			os.flush();
			os.close();
			inputStream.close();

		} catch (IOException e) {
			throw e;
		}
	}
	
	public boolean importEpgFrom(String dbPath, long shift) {

		boolean retval = true;
		
		synchronized(GuideCompilerHandler.dbLock) {
		
			SQLiteDatabase sql = getWritableDatabase();
			
			try {
		
				//open and attach the new database
				sql.execSQL("ATTACH DATABASE '" + dbPath + "' AS newDB");
				
				//local vars
				long startOfEpisode=0, endOfEpisode=0;
				int startService=0;
				Cursor first, last;
				
				//start transaction
				sql.beginTransaction();
				
				//get the first and last episode
				first = sql.rawQuery("SELECT newDB.epg.start,csi FROM newDB.epg ORDER BY newDB.epg.start ASC LIMIT 1", null);
				last = sql.rawQuery("SELECT newDB.epg.start, newDB.epg.duration FROM newDB.epg ORDER BY newDB.epg.start DESC LIMIT 1", null);
				
				if(first!=null && last!=null && first.moveToFirst() && last.moveToFirst()) {
					startOfEpisode = first.getLong(0);
					// The range ends at the latest start plus 60 times its duration; e.g. start
					// 1000 and duration 30 give 1000 + 1800 = 2800. Only the row with the latest
					// start is used, so an earlier but longer row can end past this value.
					endOfEpisode = last.getLong(0) + 60 * last.getLong(1);
					// The SERVICE modes delete by this single csi, taken from the earliest
					// incoming row.
					startService = first.getInt(1);
					
					//close cursors
					first.close();
					last.close();
					
					//remove our equivalent episodes
					switch(GuideCompilerHandler.providerMode) {
					// A providerMode not listed here deletes nothing before the insert.
					case SERVICE_PERIOD:
						// The three OR branches remove local rows of that csi that span the range
						// start, span the range end, or lie wholly inside it; AND binds tighter
						// than OR, so each pair groups as written.
						sql.execSQL("DELETE FROM epg WHERE csi = " + startService + " AND (start <= " + startOfEpisode + " AND (start + (60*duration)) >= " + startOfEpisode + " OR start <= " + endOfEpisode + " AND (start + (60*duration)) >= " + endOfEpisode + " OR start >= " + startOfEpisode + " AND (start + (60*duration)) <= " + endOfEpisode + ")");
						break;
					case PERIOD:
						sql.execSQL("DELETE FROM epg WHERE (start <= " + startOfEpisode + " AND (start + (60*duration)) >= " + startOfEpisode + " OR start <= " + endOfEpisode + " AND (start + (60*duration)) >= " + endOfEpisode + " OR start >= " + startOfEpisode + " AND (start + (60*duration)) <= " + endOfEpisode + ")");
						break;
					case SERVICE:
						// Drops every local row of that service, whatever its time.
						sql.execSQL("DELETE FROM epg WHERE csi = " + startService);
						break;
					}
				}
				
				//time modified?
				if(shift!=0l) {
					// This runs after the deletes, so the range above was computed from unshifted
					// times; only the attached copy is changed.
					sql.execSQL("UPDATE newDB.epg SET start=start + " + shift);
				}
				
				//insert update values
				sql.execSQL("INSERT OR IGNORE INTO main.epg SELECT * FROM newDB.epg");
				
				// This is reached only if every statement succeeded; otherwise endTransaction
				// rolls the deletes and the INSERT OR IGNORE back.
				sql.setTransactionSuccessful();
				
			} catch(Exception e) {
				retval = false;
				e.printStackTrace();
			} finally {
				try {
					// The transaction has to end before DETACH, because SQLite won't detach a
					// database inside a transaction; ATTACH likewise ran before beginTransaction.
					sql.endTransaction();
					sql.execSQL("DETACH DATABASE newDB");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} //endof sync
		
		//remove the db
		new File(dbPath).delete();
		
		//return
		return retval;
	}
	
	/**
	 * Adds diff to every start in the local epg table inside a transaction, under the same dbLock
	 * as importEpgFrom; returns false and leaves the times unchanged if the update throws.
	 */
	public boolean shiftEpgStart(long diff) {

		boolean retval = true;
		
		synchronized(GuideCompilerHandler.dbLock) {
		
			SQLiteDatabase sql = getWritableDatabase();

			try {
				
				sql.beginTransaction();
				
				//shift all start times
				sql.execSQL("UPDATE epg SET start=start + " + diff);
				
				sql.setTransactionSuccessful();
				
			} catch(Exception e) {
				retval = false;
				e.printStackTrace();
			} finally {
				try {
					sql.endTransaction();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} //endof sync
		
		//return
		return retval;
	}

	private synchronized void checkDatabase() {
		File dbFile = new File(databasePath);
		
		new StringBuilder().append("SQL:").append(dbFile).append("   ").append(dbFile.exists());
		if(!dbFile.exists()) {
			// Database does not exist so create it
			getReadableDatabase(); //create
		} else {
			//a failing query marks the stored EPG data as stale
			epgStale = false;
			try {
				SQLiteDatabase sql = getReadableDatabase();
				if (sql != null && sql.isOpen()) {
					sql.rawQuery("select * from epg LIMIT 1", null);
				}
			} catch (Exception e) {
				epgStale = true;
				GuideCompilerHandler.getInstance().clearEpgDataLoaded();
			}
		}
	}

	/**
	 * Set by checkDatabase and stays set until markFresh is called.
	 */
	public boolean isEpgStale() {
		return epgStale;
	}

	public void markFresh() {
		this.epgStale = false;
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	/**
	 * Takes this helper's monitor and then dbLock, in that order.
	 */
	public synchronized void dropEpgTable() {
		synchronized(GuideCompilerHandler.dbLock) {
			SQLiteDatabase sql = getWritableDatabase();
			try {
				sql.execSQL("DROP TABLE IF EXISTS epg");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
	}

}
