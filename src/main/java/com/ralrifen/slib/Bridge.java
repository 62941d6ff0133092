/*
 * Static hub between the host game layer and the native helpers. SetContext builds the state,
 * sync, rating and analytics helpers from one activity, and most later calls are forwarded to them
 * only if they already exist, so those calls do nothing before SetContext. The tag-manager handler
 * is created separately by InitGTM once the container has delivered sync URLs, and IsGTMReady then
 * reads 1. Lifecycle calls fan out to the helpers in a fixed order, and readiness and notification
 * flags are plain ints for polling callers.
 */
package com.ralrifen.slib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Bridge {

	
	
	//Properties
	
	private static Context 				_context 			= null;
	private static Activity 			_activity			= null;
	/**
	 * Starts at 0 and holds whatever SetReady was given last; IsSyncReady only reads it.
	 */
	private static int					_syncReady			= 0;
	private static int 					_GTMReady			= 0;
	/**
	 * Set to 1 by MarkNotificationSync; PreloadSync reads it and may reset it.
	 */
	private static int 					_isNotificationSync = 0;
	private static String				_testString = "";
	/**
	 * Lets ReturnString tell its first call from every later one.
	 */
	private static int					_counter = 0;
	

	private static StateManager 		_StateManager 		= null;
	private static SyncManager 			_syncManager 		= null;
	private static AppRater 			_appRater 			= null;
	private static GA_Handler 			_GA_Handler 		= null;
	private static GTM_Handler 			_GTM_Handler 		= null;

	
	//////////////////////////////////////////////////////
	//
	//   Initialisation/Destroy Section
	//
	//////////////////////////////////////////////////////
	
	public static void SetContext(Activity activity, 
								  Context  context)
	{
		
		
		Log.i("test","Bridge - SetContext");
		
		_context 		= context;
		_activity		= activity;
		
		// StateManager is built first because SyncManager and GA_Handler take it as a dependency;
		// calling SetContext again replaces all four helpers with new instances.
		_StateManager 	= new StateManager(_activity);
		_syncManager 	= new SyncManager(_activity, _context, _StateManager);
		_appRater 		= new AppRater(_activity, _context);
		_GA_Handler 	= new GA_Handler(_activity, _context, _StateManager);
		
		
		
		

	}

	public static void SetSyncURLs(String _SyncI_URL, String _SyncP_URL){
		if(_syncManager != null){
			_syncManager.SetSyncURLs(_SyncI_URL, _SyncP_URL);
		}
	}
	
	public static void MarkNotificationSync(){
		_isNotificationSync = 1;
	}

	public static int IsNotificationSync(){
		return _isNotificationSync;
	}
	
	
	//Send GA Event
	public static void SendEvent(String event, long optInfo){
		if(_GA_Handler != null){
			_GA_Handler.sendActivityEvent(event, optInfo);
		}
	}
	



	/**
	*
	*
	*Preload Sync 
	*
	**/
	public static void PreloadSync(){
		
			Log.i("test","PreloadSync!!!!!");
			// The flag is captured before the reset, so this preload still passes the notification
			// mode to SyncManager while later preloads run as RG_SYNC; any value other than
			// NTF_SYNC is passed on and left unchanged.
			int isNotifySync = _isNotificationSync;
			
			if(SyncManager.NTF_SYNC == _isNotificationSync){
				_isNotificationSync = SyncManager.RG_SYNC;
			}
			if(_syncManager != null){
				_syncManager.PreloadSync(isNotifySync);
			}else{
				Log.i("test","PreloadSync!!!!! _syncManager is null");
			}
	}	

	
	public static String GetConfig(){
		
		String config = "";
		if(_GTM_Handler != null){
			config = _GTM_Handler.GetConfig();
		}
		
		return config;
	}
	
	public static String GetAdditionalSyncInfo(){
		String des = "";
		// A null from SyncManager becomes an empty string, so callers never get null here.
		if(_syncManager != null && _syncManager.GetAdditionalSyncInfo() != null){
			des = _syncManager.GetAdditionalSyncInfo();
		}
		
		return des;
	}
	
	
	
	
	
	public static int IsSyncReady(){
		
		Log.i("test","Bridge IsSyncReady "+_syncReady);
		return _syncReady;
	}
	
	public static int IsGTMReady(){
		
		return _GTMReady;
	}
	
	
	public static void LaunchSync(){
		if(_syncManager != null){
			_syncManager.LaunchSync();
		}
	}
	
	

	public static void LaunchRater(){
		if(_appRater != null){
			_appRater.LaunchRater();
		}
	}
	

	////////////////////////////////////////////
    //
    //       LifeCycle Section
    //
    ///////////////////////////////////////////
	public static void onDestroy(){
		if(_syncManager != null){
			_syncManager.onDestroy();
		}
	}
	
	public static void onStop(){
		
		if(_GA_Handler != null){
			_GA_Handler.onStop();
		}
		
		if(_StateManager != null){
			_StateManager.onStop();
		}

	}
	
	
	public static void onPause(){
		
		if(_StateManager != null){
			_StateManager.onPause();
		}
		
		if(_syncManager != null){
			_syncManager.onPause();
		}
		
		if(_GA_Handler != null){
			_GA_Handler.onPause();
		}

	}

	public static void onResume(){
		
		if(_StateManager != null){
			_StateManager.onResume();
		}
		
		if(_syncManager != null){
			_syncManager.onResume();
		}
		
		if(_GA_Handler != null){
			_GA_Handler.onResume();
		}

	}

	//Send GA Start
	public static void onStart(){
		if(_GA_Handler != null){
			_GA_Handler.onStart();
		}


		
		
	}
	

	////////////////////////////////////////
    //
    //    Interface Code
    //
    ////////////////////////////////////////
	
	
	public static Context GetContext(){
		
		return _context;
	}

	public static Activity GetActivity(){
		
		return _activity;
	}

	public static StateManager GetStateManager(){
		
		return _StateManager;
	}

	/**
	 * Any int is stored as given; 0 reads as not ready to callers of IsSyncReady.
	 */
	public static void SetReady(int syncReady){
		Log.i("test","Bridge Ready!!!");
		_syncReady = syncReady;
	}

	
	//////////////////////////////////
    //          Testing Code
    //////////////////////////////////

	public static String ReturnString()
    {
        
		
        String retVal; 

        // The first call returns a fixed label and posts an empty task to the UI thread, which
        // needs SetContext to have set _activity; every later call returns what SetString stored
        // last, initially an empty string.
        if(_counter == 0){
            retVal = "Launching webview";
            _counter ++;


			Log.i("test","Unity Call - ReturnString - Launching Webview");
		
            _activity.runOnUiThread(new Runnable(){
                 public void run()
                 {

                	


                 }
             });
        
        }else{
            
				retVal = _testString;
			
        }
        
       
        
        return retVal;
    }
    
    public static int ReturnInt()
    {
        
        return 5;
    }
    
    public String ReturnInstanceString()
    {
        
        return "Instance : Hello From Android Component";
    }
    
    public int ReturnInstanceInt()
    {
        
        return 654;
    }
    
    public static void SetString(String str)
    {
       
        
        _testString = str;
    
    
        
                
    }
    
    
    ///////////////////////////////////////////
    //
    //        GTM init code
    //
    ///////////////////////////////////////////
    
    public static void InitGTM(){
    	
    	
		Log.i("test","InitGTM");
    	
    	
    	// A new handler re-reads the container from ContainerHolder, so each call replaces the
    	// cached config; the ready flag is set only after construction returns.
    	_GTM_Handler = new GTM_Handler();
    	
    	_GTMReady = 1;
    	
    	
	
		
    	
    	
    
    	
    }
    
    
    //get Additional  Sync Data
	public static String GetAdditionalSyncItemData(String pack){
		
		String text = "";
		
		
		// Until InitGTM has run, the result is an empty string rather than a container lookup.
		if(_GTMReady != 0){
			
			if(_GTM_Handler != null){
				text = _GTM_Handler.GetAdditionalSyncItemData(pack);
			}
		}
		
		return text;
	}
    
    
    
    
    
    
    ///////////////////////////////////////////
    //
    //     Button Events for out test Code
    //
    ////////////////////////////////////////////
    public static void ClickSphere(){
		// These button hooks only log, except that ClickSphere starts a real preload.
		Log.i("test","ClickSphere");
		
		Log.i("test","ClickSphere - PreloadSync");
		
		Bridge.PreloadSync();
	
    }
    
    public static void ClickCube(){
		Log.i("test","ClickCube");
		
		Log.i("test","ClickCube  - IsSyncReady"+Bridge.IsSyncReady());
		Log.i("test","ClickCube  - IsGTMReady"+Bridge.IsGTMReady());
		
    }
    
    public static void ClickCylindr(){
		Log.i("test","ClickCylindr");
		
		Log.i("test","ClickCylindr - GetAdditionalSyncInfo"+Bridge.GetAdditionalSyncInfo());
		
    }
    
    
	 

	
	
	
	
}
