/*
 * Stores users, speed-test scans, disruptions and maintenance notices in four tables of one local
 * SQLite database, and turns rows back into entity objects. Inserts bind values into fixed SQL
 * statements by position and write the new row id back onto the entity. Updates and single-row
 * reads match rows on the id column. List reads walk a cursor and build one object per row. A
 * schema version change drops every table and recreates it empty, as clear() does on demand. Most
 * public methods are synchronized, so calls made on the same instance run one at a time.
 */
package nl.elmeno.netwerkradar.eu.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

import nl.elmeno.netwerkradar.eu.model.entity.Disruption;
import nl.elmeno.netwerkradar.eu.model.entity.Maintenance;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.model.entity.User;

public class DataProvider extends SQLiteOpenHelper
{
	private final static String DATABASE_NAME = "scans.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which discards
	 * every stored row.
	 */
	private final static int DATABASE_VERSION = 10;

	private final static String USER_TABLE_NAME = "user";
	private final static String SCAN_TABLE_NAME = "scans";
	private final static String DISRUPTION_TABLE_NAME = "disruption";
	private final static String MAINTENANCE_TABLE_NAME = "maintenance";

	/**
	 * The 23 placeholders follow the column list in order, and addScan binds positions 1 to 23 in
	 * that same order, so a column added here needs its bind index shifted to match.
	 */
	private final static String INSERT_SCAN = "insert into " + SCAN_TABLE_NAME + "(serverId, downloads, uploads, pings, providerId, providerName, surrounding, type, networkdescriptionId, networkdescription, lat, lng, accuracy, result, dateCreated, synced, lac, cid, signalstrength, background, ssid, bssid, rating) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	private final static String INSERT_DISRUPTION = "insert into " + DISRUPTION_TABLE_NAME + "(title, description, location, resolved, latitude, longitude, created) values (?, ?, ?, ?, ?, ?,?)";
	private final static String INSERT_USER = "insert into " + USER_TABLE_NAME + "(userId, userHash, phoneNumber, providerId, providerName, type, lastLogin) values (?, ?, ?, ?, ?, ?, ?)";
	private final static String INSERT_MAINTENANCE = "insert into " + MAINTENANCE_TABLE_NAME + "(title, description, location, start, end, latitude, longitude, duration) values (?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Shared object handed out by getInstance. It is created on first use and kept for the life of
	 * the process.
	 */
	private static DataProvider instance = null;

	public DataProvider(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Later calls ignore their context argument and return the object built from the first call's
	 * context.
	 */
	public final static DataProvider getInstance(Context context)
	{
		if(instance == null)
			instance = new DataProvider(context);
		return instance;
	}

	/**
	 * Returns the new row id, or 0 when an exception is thrown. The id is copied onto the user
	 * only when it is positive.
	 */
	public synchronized int addUser(final User user)
	{
		SQLiteDatabase db = getWritableDatabase();
		int newId = 0;
		if (db != null)
		{
			try
			{
				SQLiteStatement insertStmt = db.compileStatement(INSERT_USER);
				insertStmt.bindLong(1, user.getUserId());
				insertStmt.bindString(2, user.getUserHash());
				insertStmt.bindString(3, user.getPhoneNr());
				insertStmt.bindString(4, user.getProviderId());
				// When the provider name is null, position 5 stays unbound and SQLite stores NULL
				// in that column.
				if (user.getProviderName() != null)
					insertStmt.bindString(5, user.getProviderName());
				insertStmt.bindString(6, user.getType());
				insertStmt.bindLong(7, user.getLastLogin());

				// Because id is declared INTEGER PRIMARY KEY, the rowid returned here is the id
				// column value. The cast to int assumes ids stay within int range.
				newId = (int) insertStmt.executeInsert();
				insertStmt.close();

				if (newId > 0)
					user.setId(newId);
			}
			catch (Exception e)
			{
				Log.e("DB", "addUser: " + e.getMessage());
				return 0;
			}
			finally
			{
				db.close();
			}
		}
		return newId;
	}

	/**
	 * Rewrites every column of the row whose id equals user.getId() and returns the number of rows
	 * changed. That is 0 when no row has that id or an exception is thrown.
	 */
	public synchronized int updateUser(final User user)
	{
		int result = 0;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null)
		{
			try
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put("userId", user.getUserId());
				contentValues.put("userHash", user.getUserHash());
				contentValues.put("phoneNumber", user.getPhoneNr());
				contentValues.put("providerId", user.getProviderId());
				contentValues.put("providerName", user.getProviderName());
				contentValues.put("type", user.getType());
				contentValues.put("lastLogin", user.getLastLogin());

				result = db.update(USER_TABLE_NAME, contentValues, "id=?", new String[] { user.getId() + ""});
			}
			catch (Exception e)
			{

			}
		}
		return result;
	}

	/**
	 * Looks up the row whose primary key is 1. In a table filled from empty, that is the first
	 * user ever added.
	 */
	public User getUser()
	{
		return getUser(1);
	}

	/**
	 * Returns null when no row has this id or reading it throws. The argument matches the local id
	 * column, not the userId column.
	 */
	public synchronized User getUser(int userId)
	{
		User user = null;
		SQLiteDatabase db = getReadableDatabase();
		if (db != null)
		{
			Cursor query = db.query(USER_TABLE_NAME, new String[] { "id", "userId", "userHash", "phoneNumber", "providerId", "providerName", "type", "lastLogin" }, "id=?", new String[] { userId + "" }, null, null, null);
			try
			{
				if (query.moveToFirst())
					user = fillUser(query);
			}
			catch (Exception e)
			{
			}
			finally
			{
				query.close();
			}
		}
		return user;
	}

	/**
	 * Rows come back ordered by id, so the list is in insertion order for a table filled from
	 * empty.
	 */
	public synchronized ArrayList<User> getUsers()
	{
		ArrayList<User> userList = new ArrayList<User>();
		SQLiteDatabase db = getReadableDatabase();
		if (db != null)
		{
			Cursor query = db.query(USER_TABLE_NAME, new String[] { "id", "userId", "userHash", "phoneNumber", "providerId", "providerName", "type", "lastLogin" }, null, null, null, null, "id");
			try
			{
				if (query.moveToFirst())
				{
					do
					{
						User user = fillUser(query);
						userList.add(user);
					}
					while (query.moveToNext());
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				query.close();
			}
		}
		return userList;
	}

	/**
	 * Reads columns by index, so it depends on the projection order used in getUser and getUsers.
	 * Changing either projection means changing these indices.
	 */
	private User fillUser(Cursor query)
	{
		User user = new User();
		user.setId(query.getInt(0));
		user.setUserId(query.getInt(1));
		user.setUserHash(query.getString(2));
		user.setPhoneNr(query.getString(3));
		user.setProviderId(query.getString(4));
		user.setProviderName(query.getString(5));
		user.setType(query.getString(6));
		user.setLastLogin(query.getLong(7));
		return user;
	}

	/**
	 * Returns the new scan id, or 0 when any getter or bind throws, for example a bindString given
	 * null.
	 */
	public synchronized int addScan(final Scan scan)
	{
		SQLiteDatabase db = getWritableDatabase();
		int newScanId = 0;
		if (db != null)
		{
			try
			{
				SQLiteStatement insertStmt = db.compileStatement(INSERT_SCAN);
				insertStmt.bindLong(1, scan.getServerId());
				insertStmt.bindString(2, scan.getDownloadsString());
				insertStmt.bindString(3, scan.getUploadsString());
				insertStmt.bindString(4, scan.getPingsString());
				insertStmt.bindString(5, scan.getProviderId());
				insertStmt.bindString(6, scan.getProviderName());
				insertStmt.bindLong(7, scan.getSurroundings());
				insertStmt.bindString(8, scan.getType());
				insertStmt.bindLong(9, scan.getNetworkDescriptionId());
				insertStmt.bindString(10, scan.getNetworkDescription());
				insertStmt.bindDouble(11, scan.getLat());
				insertStmt.bindDouble(12, scan.getLng());
				insertStmt.bindDouble(13, scan.getAccuracy());
				insertStmt.bindLong(14, scan.getResultId());
				insertStmt.bindLong(15, scan.getDateCreated());
				// Booleans are stored as 1 or 0. The synced flag is what getScans filters on with
				// synced=0.
				insertStmt.bindLong(16, scan.isSynced() ? 1 : 0);
				insertStmt.bindLong(17, scan.getLac());
				insertStmt.bindLong(18, scan.getCid());
				insertStmt.bindLong(19, scan.getSignalStrength());
				insertStmt.bindLong(20, scan.isBackgroundScan() ? 1 : 0);
				insertStmt.bindString(21, scan.getSsid());
				insertStmt.bindString(22, scan.getBssid());
				insertStmt.bindLong(23, scan.getRating());

				newScanId = (int) insertStmt.executeInsert();
				insertStmt.close();

				if (newScanId > 0)
					scan.setId(newScanId);
			}
			catch (Exception e)
			{
				return 0;
			}
			finally
			{
				db.close();
			}
		}
		return newScanId;
	}

	/**
	 * Writes all 23 columns back, including synced, and returns the number of rows matched by the
	 * scan's id.
	 */
	public synchronized int updateScan(final Scan scan)
	{
		int result = 0;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null)
		{
			try
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put("serverId", scan.getServerId());
				contentValues.put("downloads", scan.getDownloadsString());
				contentValues.put("uploads", scan.getUploadsString());
				contentValues.put("pings", scan.getPingsString());
				contentValues.put("providerId", scan.getProviderId());
				contentValues.put("providerName", scan.getProviderName());
				contentValues.put("surrounding", scan.getSurroundings());
				contentValues.put("type", scan.getType());
				contentValues.put("networkdescriptionId", scan.getNetworkDescriptionId());
				contentValues.put("networkdescription", scan.getNetworkDescription());
				contentValues.put("lat", scan.getLat());
				contentValues.put("lng", scan.getLng());
				contentValues.put("accuracy", scan.getAccuracy());
				contentValues.put("result", scan.getResultId());
				contentValues.put("dateCreated", scan.getDateCreated());
				contentValues.put("synced", scan.isSynced() ? 1 : 0);
				contentValues.put("lac", scan.getLac());
				contentValues.put("cid", scan.getCid());
				contentValues.put("signalstrength", scan.getSignalStrength());
				contentValues.put("background", scan.isBackgroundScan() ? 1 : 0);
				contentValues.put("ssid", scan.getSsid());
				contentValues.put("bssid", scan.getBssid());
				contentValues.put("rating", scan.getRating());

				result = db.update(SCAN_TABLE_NAME, contentValues, "id=?", new String[] { scan.getId() + ""});
			}
			catch (Exception e)
			{

			}
		}
		return result;
	}

	/**
	 * Records the id the server assigned and sets synced to 1. The scan then drops out of every
	 * getScans query that asks only for unsynced scans.
	 */
	public synchronized int setScanServerId(int scanId, int scanServerId)
	{
		int result = 0;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null)
		{
			try
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put("serverId", scanServerId);
				contentValues.put("synced", 1);

				result = db.update(SCAN_TABLE_NAME, contentValues, "id=?", new String[] { scanId + "" });
			}
			catch (Exception e)
			{

			}
		}
		return result;
	}

	/**
	 * Returns null when no row matches or when the Scan cursor constructor throws.
	 */
	public synchronized Scan getScan(int scanId)
	{
		SQLiteDatabase db = getReadableDatabase();
		if (db != null)
		{
			Cursor query = db.query(SCAN_TABLE_NAME, null, "id = ?", new String[] { scanId + "" }, null, null, null);
			try
			{
				if (query.moveToFirst())
					return new Scan(query);
			}
			catch (Exception e)
			{
			}
			finally
			{
				query.close();
			}
		}
		return null;
	}

	/**
	 * Shorthand for every unsynced scan, newest first, with no limit and no area filter.
	 */
	public synchronized ArrayList<Scan> getScans()
	{
		return getScans(true, 0, null, null);
	}

	/**
	 * A limit of 0 or less means no limit. scanBottom is read whenever scanTop is non-null, so the
	 * two corners must be passed together.
	 */
	public synchronized ArrayList<Scan> getScans(boolean onlyUnSynced, int limit, GeoPoint scanTop, GeoPoint scanBottom)
	{
		ArrayList<Scan> scanList = new ArrayList<Scan>();
		SQLiteDatabase db = getReadableDatabase();
		if (db != null)
		{
			Cursor query;
			if (!onlyUnSynced)
			{
				if (scanTop != null)
				{
					// GeoPoint stores microdegrees, so dividing by 1E6 gives degrees, for example
					// 52370216 / 1E6 = 52.370216. All four bounds are strict, so a scan lying
					// exactly on an edge is left out.
					query = db.query(SCAN_TABLE_NAME, null, "lat > ? AND lat < ? AND lng > ? AND lng < ?", new String[] { (scanTop.getLatitudeE6() / 1E6) + "", ((scanBottom.getLatitudeE6() / 1E6) + ""), scanTop.getLongitudeE6() / 1E6 + "", scanBottom.getLongitudeE6() / 1E6 + "" }, null, null, "dateCreated DESC");
				}
				else
				{
					query = db.query(SCAN_TABLE_NAME, null, null, null, null, null, "dateCreated DESC");
				}
			}
			else
			{
				if (scanTop != null)
				{
					// Same area filter as above, with the synced=0 condition added first. The
					// first bound value is therefore "0".
					query = db.query(SCAN_TABLE_NAME, null, "synced=? AND lat > ? AND lat < ? AND lng > ? AND lng < ?", new String[] { "0", (scanTop.getLatitudeE6() / 1E6) + "", ((scanBottom.getLatitudeE6() / 1E6) + ""), scanTop.getLongitudeE6() / 1E6 + "", scanBottom.getLongitudeE6() / 1E6 + "" }, null, null, "dateCreated DESC");
				}
				else
				{
					query = db.query(SCAN_TABLE_NAME, null, "synced=?", new String[] { "0" }, null, null, "dateCreated DESC");
				}
			}

			int listSize = 0;
			if (query.moveToFirst())
			{
				do
				{
					// A row whose Scan constructor throws is skipped and does not count toward the
					// limit.
					try
					{
						Scan scan = new Scan(query);
						scanList.add(scan);
						++listSize;

						// With limit 5, the fifth added scan brings listSize to 5 and the loop
						// stops. Because of the DESC order, those are the five newest scans.
						if (limit > 0 && listSize >= limit)
							break;
					}
					catch (Exception e)
					{
					}
				}
				while (query.moveToNext());
			}
			query.close();
		}
		return scanList;
	}

	/**
	 * Returns the new disruption id, or 0 on any exception. Dates are stored as epoch milliseconds
	 * from Date.getTime().
	 */
	public synchronized int addDisruption(final Disruption disruption)
	{
		SQLiteDatabase db = getWritableDatabase();
		int newDisruptionId = 0;
		if (db != null)
		{
			try
			{
				SQLiteStatement insertStmt = db.compileStatement(INSERT_DISRUPTION);
				insertStmt.bindString(1, disruption.getTitle());
				insertStmt.bindString(2, disruption.getDescription());
				insertStmt.bindString(3, disruption.getLocation());

				// When there is no resolved date, position 4 stays unbound and the resolved column
				// is stored as NULL.
				if (!disruption.isResolvedDateNull())
					insertStmt.bindLong(4, disruption.getResolvedDate().getTime());

				insertStmt.bindDouble(5, disruption.getLat());
				insertStmt.bindDouble(6, disruption.getLng());
				// getCreatedDate() must be non-null. Otherwise getTime() throws, and the catch
				// returns 0 without inserting.
				insertStmt.bindLong(7, disruption.getCreatedDate().getTime());

				newDisruptionId = (int) insertStmt.executeInsert();
				insertStmt.close();

				if (newDisruptionId > 0)
					disruption.setId(newDisruptionId);
			}
			catch (Exception e)
			{
				return 0;
			}
			finally
			{
				db.close();
			}
		}
		return newDisruptionId;
	}

	/**
	 * Start and end are stored as epoch milliseconds, and both dates must be non-null for the
	 * insert to run. Returns the new id, or 0 on failure.
	 */
	public synchronized int addMaintenance(final Maintenance maintenance)
	{
		int newId = 0;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null)
		{
			try
			{
				SQLiteStatement insertStmt = db.compileStatement(INSERT_MAINTENANCE);
				insertStmt.bindString(1, maintenance.getTitle());
				insertStmt.bindString(2, maintenance.getDescription());
				insertStmt.bindString(3, maintenance.getLocation());

				insertStmt.bindLong(4, maintenance.getStartDate().getTime());
				insertStmt.bindLong(5, maintenance.getEndDate().getTime());

				insertStmt.bindDouble(6, maintenance.getLat());
				insertStmt.bindDouble(7, maintenance.getLng());
				insertStmt.bindLong(8, maintenance.getDuration());

				newId = (int) insertStmt.executeInsert();
				insertStmt.close();

				if (newId > 0)
					maintenance.setId(newId);
			}
			catch (Exception e)
			{
				Log.e("DB", "addMaintenance: " + e.getMessage());
				return 0;
			}
			finally
			{
				db.close();
			}
		}
		return newId;
	}

	/**
	 * The query has no ORDER BY, so rows come back in whatever order SQLite returns them. A row
	 * that fails to convert is logged and skipped.
	 */
	public synchronized ArrayList<Disruption> getDisruptions()
	{
		ArrayList<Disruption> disruptionList = new ArrayList<Disruption>();
		SQLiteDatabase db = getReadableDatabase();
		if (db != null)
		{
			Cursor query = db.query(DISRUPTION_TABLE_NAME, null, null, null, null, null, null);
			if (query.moveToFirst())
			{
				do
				{
					try
					{
						Disruption disruption = new Disruption(query);
						disruptionList.add(disruption);
					}
					catch (Exception e)
					{
						Log.e("DB", "disruption exception: " + e.getMessage());
					}
				}
				while (query.moveToNext());
			}
			query.close();
		}
		return disruptionList;
	}

	/**
	 * Sorted by start time, latest first. A row that fails to convert is logged and skipped.
	 */
	public synchronized ArrayList<Maintenance> getMaintenances()
	{
		ArrayList<Maintenance> maintenanceList = new ArrayList<Maintenance>();
		SQLiteDatabase db = getReadableDatabase();
		if (db != null)
		{
			Cursor query = db.query(MAINTENANCE_TABLE_NAME, null, null, null, null, null, "start DESC");
			if (query.moveToFirst())
			{
				do
				{
					try
					{
						Maintenance maintenance = new Maintenance(query);
						maintenanceList.add(maintenance);
					}
					catch (Exception e)
					{
						Log.e("DB", "maintenance exception: " + e.getMessage());
					}
				}
				while (query.moveToNext());
			}
			query.close();
		}
		return maintenanceList;
	}

	/**
	 * Returns null when no disruption has this id or building it throws.
	 */
	public synchronized Disruption getDisruption(int disruptionId)
	{
		SQLiteDatabase db = getReadableDatabase();
		if (db != null)
		{
			Cursor query = db.query(DISRUPTION_TABLE_NAME, null, "id = ?", new String[] { disruptionId + "" }, null, null, null);
			try
			{
				if (query.moveToFirst())
					return new Disruption(query);
			}
			catch (Exception e)
			{
			}
			finally
			{
				query.close();
			}
		}
		return null;
	}

	/**
	 * Returns null when no maintenance row has this id or building it throws.
	 */
	public synchronized Maintenance getMaintenance(int maintenanceId)
	{
		SQLiteDatabase db = getReadableDatabase();
		if (db != null)
		{
			Cursor query = db.query(MAINTENANCE_TABLE_NAME, null, "id = ?", new String[] { maintenanceId + "" }, null, null, null);
			try
			{
				if (query.moveToFirst())
					return new Maintenance(query);
			}
			catch (Exception e)
			{
			}
			finally
			{
				query.close();
			}
		}
		return null;
	}

	/**
	 * id is the primary key, so the count is 0 or 1. It is also 0 if the delete throws.
	 */
	public synchronized int removeScan(int scanId)
	{
		SQLiteDatabase db = getWritableDatabase();
		int removeCount = 0;
		if (db != null)
		{
			try
			{
				removeCount = db.delete(SCAN_TABLE_NAME, "id=?", new String[] { scanId + "" });
			}
			catch (Exception e)
			{

			}
			finally
			{
				db.close();
			}
		}
		return removeCount;
	}

	/**
	 * A null where clause deletes every scan row, synced or not, and returns how many rows were
	 * removed.
	 */
	public synchronized int removeScans()
	{
		SQLiteDatabase db = getWritableDatabase();
		int removeCount = 0;
		if (db != null)
		{
			try
			{
				removeCount = db.delete(SCAN_TABLE_NAME, null, null);
			}
			catch (Exception e)
			{

			}
			finally
			{
				db.close();
			}
		}
		return removeCount;
	}

	/**
	 * Deletes every disruption row and returns the count, or 0 if the delete throws.
	 */
	public synchronized int removeDisruptions()
	{
		SQLiteDatabase db = getWritableDatabase();
		int removeCount = 0;
		if (db != null)
		{
			try
			{
				removeCount = db.delete(DISRUPTION_TABLE_NAME, null, null);
			}
			catch (Exception e)
			{

			}
			finally
			{
				db.close();
			}
		}
		return removeCount;
	}

	/**
	 * Deletes every maintenance row and returns the count, or 0 if the delete throws.
	 */
	public synchronized int removeMaintenances()
	{
		SQLiteDatabase db = getWritableDatabase();
		int removeCount = 0;
		if (db != null)
		{
			try
			{
				removeCount = db.delete(MAINTENANCE_TABLE_NAME, null, null);
			}
			catch (Exception e)
			{

			}
			finally
			{
				db.close();
			}
		}
		return removeCount;
	}

	/**
	 * Like onUpgrade, this drops the tables and creates them again empty. SQLiteOpenHelper runs
	 * onCreate only when it creates the database, so it is called here.
	 */
	public void clear()
	{
		SQLiteDatabase db = getWritableDatabase();
		// The user table is recreated empty as well, so getUser() returns null until addUser runs
		// again.
		db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + SCAN_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DISRUPTION_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MAINTENANCE_TABLE_NAME);
		onCreate(db);
		db.close();
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file is first created. Column order here
	 * need not match the INSERT strings, because those name their columns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + USER_TABLE_NAME + " (id INTEGER PRIMARY KEY, userId TEXT, userHash TEXT, phoneNumber TEXT, providerId TEXT, providerName TEXT, type TEXT, lastLogin INTEGER);");
		db.execSQL("CREATE TABLE " + SCAN_TABLE_NAME + " (id INTEGER PRIMARY KEY, serverId INTEGER, downloads TEXT, uploads TEXT, pings TEXT, providerId TEXT, providerName TEXT, surrounding INTEGER, type TEXT, networkdescriptionId INTEGER, networkdescription TEXT,lat FLOAT, lng FLOAT, accuracy FLOAT, result INTEGER, dateCreated INTEGER, synced INTEGER, lac INTEGER, cid INTEGER, signalstrength INTEGER, background INTEGER, ssid TEXT, bssid TEXT, rating INTEGER);");
		db.execSQL("CREATE TABLE " + DISRUPTION_TABLE_NAME + " (id INTEGER PRIMARY KEY, title TEXT, description TEXT, location TEXT, latitude FLOAT, longitude FLOAT, resolved INTEGER, created INTEGER);");
		db.execSQL("CREATE TABLE " + MAINTENANCE_TABLE_NAME + " (id INTEGER PRIMARY KEY, title TEXT, description TEXT, location TEXT, latitude FLOAT, longitude FLOAT, start INTEGER, end INTEGER, duration INTEGER);");
	}

	/**
	 * Runs for any version change up to DATABASE_VERSION. It migrates nothing: every table is
	 * dropped and rebuilt with the current schema, so all local scans, users, disruptions and
	 * maintenance rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + SCAN_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DISRUPTION_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MAINTENANCE_TABLE_NAME);
		onCreate(db);
	}
}
