package com.ralrifen.slib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br/>
 * <br/>
 * StateManager: holds the state of the library <br/>
 * i.e. the apps launches , sync counter, is the current launch is the 1st one
 * etc <br/>
 * <br/>
 * 
 * 
 */
public class StateManager {

	/**
	 * The prefs, editor and log objects below are set once in the constructor and shared by every
	 * method; the editor is replaced once by UpdateLaunchCount.
	 */
	private Activity _Context;
	private SharedPreferences _Prefs;
	private SharedPreferences.Editor _Editor;
	/**
	 * The three lifecycle flags are only written by onPause, onResume and onStop; nothing in this
	 * class reads them.
	 */
	public boolean _IsTerminating;
	public boolean _IsInBackground;
	public boolean _ExtStorage;
	private String _MapLogFileName;
	private String _NotificationsLogFileName;
	private JSONObject _MapLogObj;
	private JSONObject _NotificationLogObj;
	/**
	 * Public and mutable; GetSyncItem resets it to null before each search, so it holds the last
	 * found item or null.
	 */
	public JSONObject _CurrentlySyncingItem;
	private String _SyncPoint;
	private long _SyncLaunches;
	private long _SyncDays;
	private long _DaysUntilPrompt;
	private long _LaunchesUntilPrompt;
	private boolean _CanSync;
	private boolean _CanRate;
	/**
	 * Static, so each new StateManager overwrites it for every instance.
	 */
	private static String _PrefsName = null;

	// JSON Constants
	private static final String TAG_ITEMS = "items";
	private static final String TAG_PACK = "pack";
	private static final String TAG_REP = "rep";
	public static final String TAG_KEYW = "keyw";
	public static final String TAG_ICON = "icn";
	public static final String TAG_NAME = "name";
	private static final String TAG_INCNT = "incnt";

	/**
	 * Class constructor -
	 * 
	 * @param actContext
	 *            the main state object is created from the main activity as
	 *            reference
	 */
	public StateManager(Activity actContext) {

		// main activity reference
		_Context = actContext;

		// set to be ready immediatelly
		_SyncPoint = "04/02/2013";
		// With launches and days at 0, the sync condition depends only on the sync point date and
		// the "dontsync" flag.
		_SyncLaunches = 0;
		_SyncDays = 0;
		_DaysUntilPrompt = 0;
		// The rate prompt needs at least 3 recorded launches; this launch counts because the
		// constructor commits it before the check.
		_LaunchesUntilPrompt = 3;

		// init System states
		_IsTerminating = false;
		_IsInBackground = false;

		// Files
		_CurrentlySyncingItem = null;
		_ExtStorage = false;
		_MapLogFileName = "config.json";
		_NotificationsLogFileName = "ncl.json";

		// get preferences for the applications from XML File
		_PrefsName = (_Context.getApplicationContext().getPackageName() + "_slib");

		_Prefs = _Context.getSharedPreferences(_PrefsName, Context.MODE_PRIVATE);
		_Editor = _Prefs.edit();

		// log new launch and see if it is the first launch
		UpdateLaunchCount();

		// update Date if it's first launch
		UpdateFirstLaunchDate();

		// persist changes
		_Editor.commit(); // savePreferences

		// Storage must be checked before InitSyncLog, which reads the log files only when this is
		// true; otherwise both log objects stay null.
		_ExtStorage = IsExtStorageAccesible();
		InitSyncLog();

		// get sync condition
		_CanSync = GetSyncCondition();

		// Get rate condition
		_CanRate = GetRateCondition();
	}

	private void HandleNotifications() {

		Log.i("test", "HandleNotifications");
		MarkNotification();
		InitAlarm();
	}

	private void MarkNotification() {

		Log.i("test", "MarkNotification");
		try {
			// Marks this package as "0" in the notification log, then rewrites the whole file.
			_NotificationLogObj.put(_Context.getPackageName(), "0");
		} catch (JSONException e) {
			Bridge.SendEvent("Err_28 " + e.getMessage(), 28L);
		}
		PushToFile(_NotificationLogObj, _NotificationsLogFileName);

	}

	private void InitAlarm() {

		Log.i("test", "Init Alarm");
		SampleAlarmReceiver alarm = new SampleAlarmReceiver();
		alarm.setAlarm(_Context);

	}

	/**
	 * IsExtStorageAccesible - tests if external storage is avaliable
	 * 
	 * @return boolean -- true if external storage is accesible
	 */
	private boolean IsExtStorageAccesible() {

		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts; a read-only mount is treated as unusable, because the logs
		// must be written too.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageWriteable = false;
			Bridge.SendEvent("Err_10", 10L);
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageWriteable = false;
			Bridge.SendEvent("Err_11", 11L);
		}

		return mExternalStorageWriteable;

	}

	/**
	 * InitSyncLog - prepares the SyncLog directory and reads the logs of map &
	 * notifications
	 * 
	 */
	private void InitSyncLog() {

		// check for SyncLog files
		if (_ExtStorage) {

			// check if the dir exists
			if (NoSyncLogDir()) {
				// Uses mkdirs so missing parent directories are created as well; a failure only
				// sends an event, and later file access fails in its own try blocks.
				MakeSyncLogDir();
			}

			// check if the map log file exists
			if (NoSyncLogFile()) {
				// make a new .nomedia file
				MakeNoMediaFile();
			}

			// read the contents orf map log file
			_MapLogObj = ReadLog(_MapLogFileName);
			// ReadLog never returns null; a missing, unreadable or malformed file yields an empty
			// object.
			_NotificationLogObj = ReadLog(_NotificationsLogFileName);
			HandleNotifications();

		}

	}

	/**
	 * MakeNoMediaFile - create .nomedia file to avoid external apps effect
	 */
	private void MakeNoMediaFile() {

		// get the file path
		File SDFilePath = null;

		// get the dir of the logfiles
		try {

			File extDir = new File(
					Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ GetLogDirPath());
			SDFilePath = new File(extDir, ".nomedia");

		} catch (Exception e) {

			Bridge.SendEvent("Err_36 " + e.getMessage(), 36L);

		}

		// If building the path failed, SDFilePath is null and the exists() call throws; the outer
		// catch turns that into event 37.
		try {

			// create the file on the sdcard if missing
			if (!SDFilePath.exists()) {
				try {
					SDFilePath.createNewFile();
				} catch (IOException e) {
					Bridge.SendEvent("Err_12 " + e.getMessage(), 12L);
				}
			}

		} catch (Exception e) {

			Bridge.SendEvent("Err_37 " + e.getMessage(), 37L);

		}

	}

	/**
	 * NoSyncLogFile - tests if the SyncLog file is not installed on ext. sd
	 * card
	 * 
	 * @return boolean -- true if there is no valid log files on sd card
	 * 
	 */
	private boolean NoSyncLogFile() {

		boolean fileCheck = false;

		try {
			File extDir = new File(Environment.getExternalStorageDirectory()
					+ GetLogFilePath());
			fileCheck = extDir.exists();
		} catch (Exception e) {
			Bridge.SendEvent("Err_38 " + e.getMessage(), 38L);
		}

		// Returns true also when the check itself throws, since fileCheck stays false.
		return (fileCheck == false);
	}

	/**
	 * GetLogFilePath - gets the log file path as a string
	 * 
	 * @return String -- log file path to be concatenated
	 * 
	 */
	private String GetLogFilePath() {

		return (GetLogDirPath() + File.separator + _MapLogFileName);
	}

	/**
	 * MakeSyncLogDir - Creates the Sync Log directory
	 * 
	 */
	private void MakeSyncLogDir() {

		try {

			File myFilesDir = new File(
					Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ GetLogDirPath());
			myFilesDir.mkdirs();

		} catch (Exception e) {

			Bridge.SendEvent("Err_35 " + e.getMessage(), 35L);

		}

	}

	/**
	 * NoSyncLogDir - tests is there is no SyncLog directory
	 * 
	 * @return boolean -- true if there is no SyncLog directory
	 * 
	 */
	private boolean NoSyncLogDir() {

		// Starts as true, so a failed check or a path that is a plain file both report the
		// directory as missing.
		boolean dirCheck = true;

		try {

			File extDir = new File(Environment.getExternalStorageDirectory()
					+ GetLogDirPath());

			if (extDir.exists()) {
				if (extDir.isDirectory())
					dirCheck = false;
			}

		} catch (Exception e) {

			Bridge.SendEvent("Err_39 " + e.getMessage(), 39L);

		}

		return dirCheck;

	}

	/*
	 * GetLogDirPath : gets the SyncLog directory path as a string
	 * 
	 * @return String -- directory path to be concatenated
	 */
	private String GetLogDirPath() {

		// Begins with a separator because callers append it directly to the external storage root.
		return (File.separator + "Android" + File.separator
				+ "data" + File.separator
				+ "com.proactive" + File.separator
				+ "files");

	}

	/**
	 * <br>
	 * <br>
	 * GetRateCondition: background method to decide if the user can be
	 * prompted to rate the app<br>
	 * : this is called when the state manager is created<br>
	 * 
	 * @return boolean _CanRate
	 */
	private boolean GetRateCondition() {

		// Rate rule: not opted out, launch_count >= _LaunchesUntilPrompt, and now >= first launch
		// + _DaysUntilPrompt days. The product is long math because _DaysUntilPrompt is long, so
		// large day counts do not overflow int. Example: 2 days gives first launch + 172800000 ms.
		return ((_Prefs.getBoolean("dontrate", false)) ? false : ((_Prefs
				.getLong("launch_count", 0) >= _LaunchesUntilPrompt) ? System
				.currentTimeMillis() >= _Prefs
				.getLong("date_firstlaunch", 0)
				+ (_DaysUntilPrompt * 24 * 60 * 60 * 1000) : false));

	}

	/**
	 * UpdateFirstLaunchDate: logs the sgtatr date of application; called when
	 * the class is constructed. <br>
	 * 
	 */
	private void UpdateFirstLaunchDate() {
		// A stored 0 means the date was never set; the value is put on the pending editor and
		// saved by the constructor's commit.
		if (_Editor != null) {

			long date_firstLaunch = _Prefs.getLong("date_firstlaunch", 0);
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				_Editor.putLong("date_firstlaunch", date_firstLaunch);
			}

		}

	}

	/**
	 * UpdateLaunchCount: increment the app launches counter <br>
	 * 
	 */
	private void UpdateLaunchCount() {
		// Only put, not committed here; the constructor commits it together with the first launch
		// date.
		_Editor = _Prefs.edit();
		long launch_count = _Prefs.getLong("launch_count", 0) + 1;
		_Editor.putLong("launch_count", launch_count);

	}

	/**
	 * GetSyncCondition: background method to decide if the user can be prompted
	 * to sync the app<br>
	 * : this is called when the state manager is created<br>
	 * 
	 * @return boolean _CanSync
	 */
	private boolean GetSyncCondition() {

		if (_Prefs.getBoolean("dontsync", false))
			return false;
		else {

			// condition #1
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// The sync point is parsed as day/month/year.
			Date syncPoint = sdf.parse(_SyncPoint, new ParsePosition(0));

			// All three must hold: the sync point has passed, launch_count >= _SyncLaunches, and
			// now >= first launch + _SyncDays days.
			if (System.currentTimeMillis() >= syncPoint.getTime())
				if (_Prefs.getLong("launch_count", 0) >= _SyncLaunches)
					if (System.currentTimeMillis() >= (_Prefs
							.getLong("date_firstlaunch", 0) + (_SyncDays * 24
							* 60 * 60 * 1000)))
						return true;
			return false;

		}

	}

	/**
	 * Lifecycle callbacks forwarded from the host activity: onPause // onResume
	 * // onStop
	 * 
	 */
	public void onPause() {
		_IsInBackground = true;
	}

	/**
	 * Resuming clears both flags, so a stop followed by a resume is not treated as terminating.
	 */
	public void onResume() {
		_IsInBackground = false;
		_IsTerminating = false;
	}

	public void onStop() {
		_IsTerminating = true;
	}

	/** Public Sync Condition Getter method **/
	public boolean CanSync() {
		// Fixed at construction, apart from SetNoDelayedSync, which can only turn it off.
		return _CanSync;
	}

	/** Public Rate Condition Getter method **/
	public boolean CanRate() {
		// Fixed at construction; DontAskToRateAgain takes effect only when the next StateManager
		// is created.
		return _CanRate;
	}

	/**
	 * DontAskToRateAgain: stops the rate prompt from being shown again<br>
	 */
	public void DontAskToRateAgain() {

		if (_Editor != null) {
			_Editor.putBoolean("dontrate", true);
			_Editor.commit(); // Apply changes
		}

	}

	/**
	 * IsFirstLaunch: tells whether this is the first launch of the app<br>
	 * called from the applications
	 */
	public boolean IsFirstLaunch() {
		// The constructor always stores at least 1, so this is true only during the first launch.
		// The default of 1 applies only if the key is missing.
		return ((1 == _Prefs.getLong("launch_count", 1)) ? true : false);
	}

	/** Game Session Methods **/
	public void StoreGameSessionID(String sessionId) {

		if (_Editor != null) {
			_Editor.putString("gamesessid", sessionId);
			_Editor.commit(); // Apply changes
		}

	}

	public String GetGameSession() {
		// The default is returned when no session id has been stored.
		return (_Prefs.getString("gamesessid", "tlosk31id5iyfvdgksor3ddd"));
	}

	/**
	 * Get the current game Level:
	 * 
	 */
	public int GetCurrentGameLevel() {
		return (_Prefs.getInt("current_game_level", 1));
	}

	/**
	 * Get the current game Step:
	 */
	public int GetCurrentGameStep() {
		return (_Prefs.getInt("current_game_step", 1));
	}

	/**
	 * GetTotalGameSteps:
	 */
	public int GetTotalGameSteps() {
		return (_Prefs.getInt("total_game_steps", 5));
	}

	/**
	 * Increment current game Step:
	 */
	public void IncrementGameStep() {
		if (_Editor != null) {
			// No cap against total_game_steps is applied here; ResetGameStep sets the step back to
			// 1.
			int step = _Prefs.getInt("current_game_step", 1) + 1;
			_Editor.putInt("current_game_step", step);
			_Editor.commit(); // Apply changes
		}

	}

	/**
	 * ResetGameStep:
	 */
	public void ResetGameStep() {

		if (_Editor != null) {
			_Editor.putInt("current_game_step", 1);
			_Editor.commit(); // Apply changes
		}
	}

	/**
	 * GetGameBonusCoins:
	 */
	public int GetGameBonusCoins() {
		return (_Prefs.getInt("game_bonus_coins", 1500));
	}

	/**
	 * GetGameCreditFactor:
	 */
	public int GetGameCreditFactor() {
		return (_Prefs.getInt("game_credit_factor", 40000));
	}

	/**
	 * Update Game Credits Factor
	 */
	public void UpdateGameCreditsFactor(int newFactor) {
		if (_Editor != null) {
			_Editor.putInt("game_credit_factor", newFactor);
			_Editor.commit(); // Apply changes
		}
	}

	public void SetNoDelayedSync() {
		_CanSync = false;
	}

	public boolean IsTimeToAddShortcut() {
		return IsFirstLaunch();
	}

	/**
	 * Synchronization Log Methods
	 */
	public boolean IsFirstSync() {
		// The default is 1 and IncrementSyncLaunch first writes 2, so this stays true until the
		// first increment.
		return ((1 == _Prefs.getInt("sync_launch_count", 1)) ? true : false);
	}

	/**
	 * Synchronization Log Methods
	 */
	public void IncrementSyncLaunch() {
		if (_Editor != null) {
			int syncLaunchCount = _Prefs.getInt("sync_launch_count", 1) + 1;
			_Editor.putInt("sync_launch_count", syncLaunchCount);
			_Editor.commit();
		}
	}

	/**
	 * Synchronization Log Methods
	 */
	public int GetSyncLaunchCount() {
		return (_Prefs.getInt("sync_launch_count", 1));
	}

	/**
	 * Synchronization Log Methods
	 */
	public long GetLaunchCount() {
		return (_Prefs.getLong("launch_count", 1));
	}

	/**
	 * Synchronization Log Methods
	 */
	public boolean IsLAunchMarked() {
		long launchCounter = _Prefs.getLong("launch_count", 1);
		// One key per launch number, e.g. launch_count 7 gives "Launch_no_7", so a new launch
		// starts unmarked.
		String launchCounterName = "Launch_no_" + String.valueOf(launchCounter);
		return (_Prefs.getBoolean(launchCounterName, false));
	}

	/**
	 * Marking routine for persistent launch log
	 */
	public void MarkLaunch() {

		// Writes a new key for each marked launch; old keys stay in the preferences.
		if (_Editor != null) {
			long launchCounter = _Prefs.getLong("launch_count", 1);
			String launchCounterName = "Launch_no_"
					+ String.valueOf(launchCounter);
			_Editor.putBoolean(launchCounterName, true);
			_Editor.commit();
		}

	}

	/**
	 * Marking routine for persistent launch log
	 */
	public String GetMarkLaunchString() {
		long launchCounter = _Prefs.getLong("launch_count", 1);
		String launchCounterName = "Launch_no_" + String.valueOf(launchCounter);
		return launchCounterName;
	}

	/**
	 * GetSyncItem - fetches the sync item from by call back request coming from
	 * the main activity
	 * 
	 * @param mapStr
	 *            : the JSON map String
	 * @param syncMode
	 *            : the synchronization mode
	 * @return null -- if no item can be fetched
	 * @return JSONObj -- if an item is found
	 * 
	 */
	public JSONObject GetSyncItem(String mapStr, int syncMode) {

		JSONObject jsonMapObj = ConvertMapStringToJSON(mapStr);
		return ((jsonMapObj != null) ? GetSyncItem(jsonMapObj, syncMode)
				: null);

	}

	/**
	 * ConvertMapStringToJSON - parses map string to a JSON object
	 * 
	 * @param mapStr
	 *            : the unparsed JSON Map String
	 * @return null -- if String can't be parsed to JSONObject
	 * @return JSONObj -- if string is successfully parsed to an object
	 */
	private JSONObject ConvertMapStringToJSON(String mapStr) {

		JSONObject jsonMapObj;
		try {

			jsonMapObj = new JSONObject(mapStr);

		} catch (JSONException err) {
			Bridge.SendEvent("Err_13 " + err.getMessage(), 13L);
			jsonMapObj = null;

		}

		return jsonMapObj;
	}

	/**
	 * GetSyncItem - fetches the sync item to be synchronized from the suggested
	 * map module
	 * 
	 * @param jsonMapObj
	 *            : the JSON map object
	 * @param syncMode
	 *            : the synchronization mode
	 * @return null -- if no item can be fetched
	 * @return JSONItemObj -- if an item is found
	 */
	private JSONObject GetSyncItem(JSONObject jsonMapObj, int syncMode) {

		// Cleared first so that a failed or empty search leaves no stale item behind.
		_CurrentlySyncingItem = null;

		try {

			// init array of items
			JSONArray jsonItemsArray = jsonMapObj.getJSONArray(TAG_ITEMS);

			// while we havent selected an item , else error
			for (int i = 0; i < jsonItemsArray.length(); i++) {
				// Get an item
				JSONObject syncCandidateObj = jsonItemsArray.getJSONObject(i);
				/*** LooP through the array and find the first allowed item **/
				if (IsSyncAllowedForItem(syncCandidateObj, i, jsonItemsArray,
						syncMode)) {
					_CurrentlySyncingItem = syncCandidateObj;
					Log.i("test", "Found Item " + syncCandidateObj.getString(TAG_PACK));
					return _CurrentlySyncingItem;
				}

			}

			// if no item can be synchronized
			Bridge.SendEvent("Err_34", 34L);

		} catch (JSONException err) {
			Bridge.SendEvent("Err_14 " + err.getMessage(), 14L);
			_CurrentlySyncingItem = null;
		}

		Log.i("test", "No Items to Sync ");
		return _CurrentlySyncingItem;
	}

	/**
	 * IsSyncAllowedForItem - checks whether the given item may be synchronized
	 * 
	 * @param _CurrentlySyncingItem
	 *            : the selected item to have sync checks upon
	 * @param itemPosOfItemInArr
	 *            : the row no of the selected item
	 * @param jsonItemsArray
	 *            : the JSON Array including items
	 * @param syncMode
	 *            : the synchronization mode
	 * @return TRUE - if the item is not installed, under its limit and allowed
	 *         in the given mode
	 */
	private boolean IsSyncAllowedForItem(JSONObject _CurrentlySyncingItem,
			int itemPosOfItemInArr, JSONArray jsonItemsArray, int syncMode) {

		try {
			Log.i("test", "IsSyncAllowedForItem " + _CurrentlySyncingItem.getString(TAG_PACK));
		} catch (JSONException e1) {
			// logging only
		}

		// check for installation if it exists then try next else sync//
		try {

			// Order matters: installed packages are skipped before the limit is looked up, so an
			// installed package never counts toward a limit.
			if (IsComponentInstalled(_CurrentlySyncingItem.getString(TAG_PACK)))
				return false;

		} catch (JSONException err) {
			Bridge.SendEvent("Err_15 " + err.getMessage(), 15L);
			return false;
		}

		// check if reached limit , if limit was reached
		// for that keyword consider that as reached.//
		// as we have checked if has been installed
		// before.//
		if (IsSyncLimitReached(_CurrentlySyncingItem, itemPosOfItemInArr,
				jsonItemsArray))
			return false;
		else { // notification scenario
			// The "incnt" check applies only in notification mode.
			if ((SyncManager.NTF_SYNC == syncMode))
				if (IsNotAllowedForNTF(_CurrentlySyncingItem))
					return false;
		}

		// return item found
		return true;

	}

	/**
	 * IsNotAllowedForNTF - checks if item is not allowed to be notified
	 * 
	 * @param _Ctx
	 *            : the currently selected item in items loop
	 * @return TRUE - if the item is not allowed to be notified
	 * @return FALSE - if the item can be notified
	 */
	private boolean IsNotAllowedForNTF(JSONObject _Ctx) {

		// get att string
		String Check = null;
		try {

			// A missing "incnt" blocks the item; only "true", in any case, allows it.
			Check = _Ctx.getString(TAG_INCNT);

		} catch (JSONException err) {
			Bridge.SendEvent("Err_46 " + err.getMessage(), 46L);
			Check = null;
		}

		if (null == Check)
			return true;
		else {

			return (Check.equalsIgnoreCase("true")) ? false : true;

		}

	}

	/**
	 * GetItemId - returns the keyword of root item
	 * 
	 * @param _Ctx
	 *            : the item to check upon
	 * @return ItemId -- the id to load from config.json
	 */
	private String GetItemId(JSONObject _Ctx) {

		String ItemId = "";

		try {

			ItemId = _Ctx.getString(TAG_KEYW);

		} catch (JSONException err) {
			Bridge.SendEvent("Err_16 " + err.getMessage(), 16L);
		}

		return ItemId;
	}

	/**
	 * IsComponentInstalled - check whether input package is installed or not
	 * 
	 * @param uri
	 *            : the package sent to be searched for
	 * @return true : if package has been installed
	 * @return false : if the package hasn't been installed
	 */
	private boolean IsComponentInstalled(String uri) {
		PackageManager pm = _Context.getPackageManager();
		boolean app_installed = false;
		try {
			// Any package name the PackageManager cannot find counts as not installed.
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
			Bridge.SendEvent("Err_17 " + e.getMessage(), 17L);
		}
		return app_installed;
	}

	/**
	 * ParsePackagename - parses the package name from the "id" query
	 * parameter of a uri
	 * 
	 * @param abstractpackage
	 *            : the uri string to take // its contents out
	 * @return PackName : the extracted package name or null
	 */
	private String ParsePackagename(String abstractpackage) {

		String PackName = null;
		Uri contURI = Uri.parse(abstractpackage);
		PackName = contURI.getQueryParameter("id");
		return PackName;
	}

	/**
	 * IsSyncLimitReached -- check if the sync limit for the current item has
	 * been reached
	 * 
	 * @param _CurrentlySyncingItem
	 *            : the current sync candidate item
	 * @return true : if the items limit is reached , or can't be checked
	 * @return false : if the item is less syncs than its rep
	 */
	private boolean IsSyncLimitReached(JSONObject _CurrentlySyncingItem,
			int itemPos, JSONArray jsonItemsArray) {

		// get keyw from json
		String ItemId;
		try {

			ItemId = _CurrentlySyncingItem.getString(TAG_KEYW);

		} catch (JSONException err) {

			Bridge.SendEvent("Err_18 " + err.getMessage(), 18L);
			return true;
		}
		// check twice if item is simple (with rep)
		// or complex
		int itemState = GetCurrentItemSyncState(ItemId);
		int limit = GetComplexItemLimit(_CurrentlySyncingItem, itemPos,
				jsonItemsArray);

		// A limit of -1, from a malformed item, is always reached because the state is at least
		// -1. Example: state 2 with limit 5 means not reached; 5 or more means reached.
		return (itemState >= limit) ? true : false;

	}

	/**
	 * GetComplexItemLimit - returns complex independent item limit
	 * 
	 * @param _CurrentlySyncingItem
	 *            : the current sycning item needed for itemid
	 * @param itemPos
	 *            : the current syncing item position in list
	 * @param jsonItemsArray
	 *            : this list needed to check multiple items as replacement of
	 *            an item
	 * @return simple synching limit as described in json file, or -1 on error
	 */
	private int GetComplexItemLimit(JSONObject _CurrentlySyncingItem,
			int itemPos, JSONArray jsonItemsArray) {
		// get itemId to check upon
		int size = 0;
		String CurrentItemId;
		try {
			CurrentItemId = _CurrentlySyncingItem.getString(TAG_KEYW);

		} catch (JSONException err) {
			Bridge.SendEvent("Err_19 " + err.getMessage(), 19L);
			return -1;
		}

		// parse all items from start 2 current item
		JSONObject item;
		// Sums "rep" over every item from index 0 up to and including itemPos that has the same
		// "keyw". Example: [A rep 2, B rep 1, A rep 3] gives 5 at position 2 for A, but 2 at
		// position 0.
		for (int i = 0; i <= itemPos; i++) {

			try {
				item = jsonItemsArray.getJSONObject(i);

			} catch (JSONException err) {
				Bridge.SendEvent("Err_20 " + err.getMessage(), 20L);
				return -1;
			}

			// get id of item from array position
			String itemId;
			try {
				itemId = item.getString(TAG_KEYW);
			} catch (JSONException err) {
				Bridge.SendEvent("Err_21 " + err.getMessage(), 21L);
				return -1;
			}

			if (CurrentItemId.equals(itemId)) {

				// get repeat size
				try {
					size += item.getInt(TAG_REP);

				} catch (JSONException err) {
					Bridge.SendEvent("Err_22 " + err.getMessage(), 22L);
					return -1;
				}
			}

		} // end for

		return size;

	}

	/**
	 * GetCurrentItemSyncState - gets the log state of the selected item
	 * 
	 * @param ItemId
	 *            : the selected item id (keyw param of JSON)
	 * @return -1 - no log info found
	 * @return 0 - if item hasn't been synched yet
	 * @return >0 - if item has been launched
	 */
	private int GetCurrentItemSyncState(String ItemId) {

		// check if there is an error on reading the log
		if (null == _MapLogObj)
			return -1;

		// parse object
		return (ParseItemLogState(ItemId));

	}

	/**
	 * ParseItemLogState - parses the id of the item from log file
	 * 
	 * @param -
	 *            ItemId : the identifier of the selected item
	 * @return tmpState - the latest state of the counters
	 */
	private int ParseItemLogState(String ItemId) {

		// Get currently parsed element
		try {

			// A keyword missing from the log counts as 0 syncs.
			int tmpState = _MapLogObj.getInt(ItemId);
			return tmpState;

		} catch (JSONException err) {

			Bridge.SendEvent("Err_23 " + err.getMessage(), 23L);
			return 0;

		}

	}

	/**
	 * ReadLog - reads the log files from SyncLog directory
	 */
	private JSONObject ReadLog(String fileName) {

		JSONObject MapLogObj = new JSONObject();
		File file = null;

		try {
			File root = new File(
					Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ GetLogDirPath());

			file = new File(root, fileName);

			// A missing file is a normal first-run case; it returns an empty object and sends no
			// event.
			if (!file.exists())
				return MapLogObj;

		} catch (Exception e) {

			Bridge.SendEvent("Err_40 " + e.getMessage(), 40L);

		}

		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			// Lines are joined without separators, which does not affect JSON parsing.
			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			br.close();
		} catch (IOException e) {
			Bridge.SendEvent("Err_24 " + e.getMessage(), 24L);
			text = null;
		}

		if (null == text) {
			Bridge.SendEvent("Err_25", 25L);
		} else {

			try {

				// init file JSON Map Object Log
				MapLogObj = new JSONObject(text.toString());

			} catch (JSONException err) {

				// Malformed content is discarded, so the next write replaces the file with only
				// the new counts.
				MapLogObj = new JSONObject();
				Bridge.SendEvent("Err_26 " + err.getMessage(), 26L);

			}
		}
		return MapLogObj;

	}

	/**
	 * RecordToMapLog - tracks the count of syncing for each item
	 */
	public void RecordToMapLog() {

		// init file JSON Map Object Log
		if (null == _MapLogObj)
			_MapLogObj = new JSONObject();

		/*** get current item log state from file */
		int CurrentLogState = 0;
		try {

			CurrentLogState = _MapLogObj.getInt(GetCurrentlySyncingItemId());

		} catch (JSONException err) {

			CurrentLogState = 0;
			Bridge.SendEvent("Err_27 " + err.getMessage(), 27L);
		}

		/*** update log */
		try {

			// Increments the counter stored under the current item's "keyw", e.g. 2 becomes 3. The
			// lookup needs a current item, so GetSyncItem must have found one first.
			_MapLogObj.put(GetCurrentlySyncingItemId(), ++CurrentLogState);

		} catch (JSONException err) {

			Bridge.SendEvent("Err_28 " + err.getMessage(), 28L);

		}

		PushToFile(_MapLogObj, _MapLogFileName);

	}

	/**
	 * PushToFile - Writes the file to external storage or sd card
	 * @param obj : the parsed JSONObject to be written
	 * @param fileName : the file that is written
	 */
	private void PushToFile(JSONObject obj, String fileName) {

		Log.i("test", "PushToFile");
		// Without external storage nothing is written, and the in-memory object is the only copy.
		if (_ExtStorage) {

			// get the file path
			File SDFilePath = null;

			// get the dir of the logfiles
			try {
				File extDir = new File(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ GetLogDirPath());
				SDFilePath = new File(extDir, fileName);

			} catch (Exception e) {

				Bridge.SendEvent("Err_41 " + e.getMessage(), 41L);

			}

			try {

				// create the file on the sdcard if missing
				if (!SDFilePath.exists()) {
					try {
						SDFilePath.createNewFile();

					} catch (IOException e) {
						Bridge.SendEvent("Err_29 " + e.getMessage(), 29L);
					}
				}

			} catch (Exception e) {

				Bridge.SendEvent("Err_42 " + e.getMessage(), 42L);

			}

			BufferedWriter output = null;

			try {

				// open the log file for writing
				output = new BufferedWriter(new FileWriter(SDFilePath));

			} catch (IOException e) {
				Bridge.SendEvent("Err_30 " + e.getMessage(), 30L);
			}

			// nothing to write to if the file couldn't be opened
			if (output != null) {

				// get map log file and
				try {
					// Only reached when the file was opened, and close() is attempted even if the
					// write failed.
					output.write(obj.toString());

				} catch (IOException e) {
					Bridge.SendEvent("Err_31 " + e.getMessage(), 31L);
				}

				try {

					output.close();

				} catch (IOException e) {
					Bridge.SendEvent("Err_32 " + e.getMessage(), 32L);
				}
			}
		} // exstorage
	}

	/**
	 * GetCurrentlySyncingItemId - returns the item's id (keyw)
	 * 
	 * @return keyw - the item keyw or null if an error is encountered
	 */
	public String GetCurrentlySyncingItemId() {

		if (null == _CurrentlySyncingItem) {
			Bridge.SendEvent("Err_33.0 ", 33L);
			return null;
		} else {

			String keyw;
			try {

				keyw = _CurrentlySyncingItem.getString(TAG_KEYW);

			} catch (JSONException err) {

				Bridge.SendEvent("Err_33 " + err.getMessage(), 33L);
				return null;

			}

			return keyw;

		}

	}

	/**
	 * GetCurrentlySyncingItemPackage - returns the item's package to sync with
	 * 
	 * @return package - returned if found other null if not
	 */
	public String GetCurrentlySyncingItemPackage() {

		if (null == _CurrentlySyncingItem) {
			Bridge.SendEvent("Err_33.0 ", 33L);
			return null;
		} else {

			String pack;
			try {

				pack = _CurrentlySyncingItem.getString(TAG_PACK);

			} catch (JSONException err) {

				Bridge.SendEvent("Err_33 " + err.getMessage(), 33L);
				return null;

			}

			return pack;

		}

	}

	/**
	 * GetCurrentlySyncingItemURL - returns the item's icon to sync with
	 * 
	 * @return Icon - returned if found other null if not
	 */
	public String GetCurrentlySyncingItemURL() {

		if (null == _CurrentlySyncingItem) {
			Bridge.SendEvent("Err_42.0 ", 42L);
			return null;
		} else {

			String icn;
			try {

				icn = _CurrentlySyncingItem.getString(TAG_ICON);

			} catch (JSONException err) {

				Bridge.SendEvent("Err_42 " + err.getMessage(), 42L);
				return null;

			}

			return icn;

		}

	}

	/**
	 * GetCurrentlySyncingItemName - returns the item's Name to sync with
	 * 
	 * @return Name - returned if found other null if not
	 */
	public String GetCurrentlySyncingItemName() {

		if (null == _CurrentlySyncingItem) {
			Bridge.SendEvent("Err_43.0 ", 43L);
			return null;
		} else {

			String name;
			try {

				name = _CurrentlySyncingItem.getString(TAG_NAME);

			} catch (JSONException err) {

				Bridge.SendEvent("Err_43 " + err.getMessage(), 43L);
				return null;

			}

			return name;

		}

	}

}
