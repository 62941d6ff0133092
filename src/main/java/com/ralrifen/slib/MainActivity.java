/*
 * Host activity that connects the tag-manager container and the static Bridge to the app
 * lifecycle. onCreate first starts opening the container, then hands this activity to Bridge and
 * checks the launch intent for a notification marker. When the container is ready, its handlers
 * are registered, it is stored in ContainerHolder and an event is pushed; a tag that then runs
 * passes the sync URLs to Bridge and creates the GTM handler. Each lifecycle callback is forwarded
 * to Bridge.
 */
package com.ralrifen.slib;

import android.os.Bundle;
import android.util.Log;

import com.android.AndroidNativeBridge;
import com.google.tagmanager.Container;
import com.google.tagmanager.TagManager;

import java.util.Map;

public class MainActivity extends AndroidNativeBridge{
	
	 private final static String CONTAINER_ID 			= "GTM-XXXXXX";
	 private static final long   TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS = 2500;        
	 
	 
	 
	 /////////////////////////////////
	 //
	 //   Sync Config Section
	 //
	 /////////////////////////////////
	
	 public static final String EXTRA_MESSAGE_LABEL = "EXMSG";

	 /**
	  * An EXMSG extra equal to this marks the next PreloadSync as a notification sync; any other
	  * value is only logged.
	  */
	 public static final String EXTRA_MESSAGE_NTF = "NTF";
 

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("test","onCreate!!!!!");
		
		// If the container's tag handler runs before InitLib, Bridge has no SyncManager yet and
		// the URLs it passes are dropped.
		InitGTM();
		
		InitLib();
        
	}
	
	
	private void InitLaunchParams(){
		
		//getting the launch params, and init the flow
		
		String text = getIntent().getStringExtra(EXTRA_MESSAGE_LABEL);
		
		if(text != null){
			
			if(text.equals(EXTRA_MESSAGE_NTF)){
				
				Bridge.MarkNotificationSync();
				
			}
			
			Log.i("test","onCreate!!!!! - getStringExtra "+text);
			
			
		}
	
	}
	
	
	protected void InitLib(){
		
		// All Bridge helpers are built here, so this must come before any Bridge call that should
		// reach them.
		Bridge.SetContext(this,getApplicationContext());
		
		
		
		InitLaunchParams();
		
	}

	
	//////////////////////////////////////
    //
    //      GTM init code
    //
    //////////////////////////////////////
    
    private static boolean containerInitialized = false;
    
	private void InitGTM(){

        
        // The flag is static, so the container is opened and handlers registered once per process,
        // even if the activity is recreated. The tag handler hands on the sync URLs only then, so
        // SyncManager keeps them per process for the SyncManager of a recreated activity.
        if (!containerInitialized) {
            containerInitialized = true;
            
            TagManager tagManager = TagManager.getInstance(this);
            
            Log.i("test","tagManager.openContainer");
			
            
            
                    tagManager.openContainer(
                           CONTAINER_ID,
                           new Container.Callback() {
                               // Kept per callback object, so the extra refresh is requested at
                               // most once for this container.
                               private Boolean refreshed = false;

                               @Override
                               public void containerRefreshBegin(Container container, Container.RefreshType refreshType) {
                                   
                            	   Log.i("test","containerRefreshBegin");
                                   
                               }

                               @Override
                               public void containerRefreshSuccess(Container container, Container.RefreshType refreshType) {

                                   
                            
                                   // The first SAVED success with refreshed false sets it and
                                   // requests one more refresh; any later success, SAVED or not,
                                   // goes to OnContainerReady, which can therefore run more than
                                   // once.
                                   if (Container.RefreshType.SAVED == refreshType && !refreshed) {
                                       refreshed = true;
                                       container.refresh();
                                   } else {
                                	   
                                	   OnContainerReady(container);
                                	   
                                   }
                               }

                               @Override
                               public void containerRefreshFailure(Container container, Container.RefreshType refreshType,
                                                                   Container.RefreshFailure refreshFailure) {
                                   // the container is used whatever the failure
                                   OnContainerReady(container);
                               }
                           });
        
        }
    }
	
    
    protected void OnContainerReady(Container container){
    	
       
        
        
        /*
         * Set up Function call macro handler.
         */
        container.registerFunctionCallMacroHandler("getPackageName", new CustomMacroHandler());
        container.registerFunctionCallTagHandler("setSyncURLs", new CustomTagHandler());
        
         ContainerHolder.setContainer(container);
         
        // Pushed last, because a tag fired by this event calls Bridge.InitGTM, whose GTM_Handler
        // needs the container already in ContainerHolder and the handlers registered.
        TagManager.getInstance(this).getDataLayer().push("event", "get_sync_urls");
		
    }
    
    class CustomMacroHandler implements Container.FunctionCallMacroHandler  {
        /**
         * Counts increment calls per handler instance; each OnContainerReady run registers a new
         * instance, so the count starts again from 0.
         */
        private int numCalls;

        /*
         * Implementation of FunctionCallMacroHandler for custom macros.
         */
        @Override
        public Object getValue(String functionName, Map<String, Object> parameters) {
            /* Return a custom macro value based on the provided parameters.
             */
            
        	if ("increment".equals(functionName)) {
                return ++numCalls;
            }
            
            if("mod".equals(functionName)) {
                // key1 must arrive as a Long and key2 as a numeric String, otherwise a
                // ClassCastException or NumberFormatException is thrown; for key1 10 and key2 "3"
                // the result is 10 % 3 = 1, returned as a long.
                return  (Long) parameters.get("key1") % Integer.valueOf((String) parameters.get("key2"));
            }
            if ("test".equals(functionName)) {
                return "tada";
            }
            if ("getPackageName".equals(functionName)) {
                return getPackageName();
            }
            // Unrecognised function names give null.
            return null;
        }
    }
    
    class CustomTagHandler implements  Container.FunctionCallTagHandler {

		@Override
		public void execute(String tagName, Map<String, Object> parameters) {
			 // A missing parameter yields null, which is passed on unchanged.
			 String _SyncI_URL = (String) parameters.get("syncI");
			 String _SyncP_URL =  (String) parameters.get("syncP");
			 
			 //INIT SYnc URLS
			 Bridge.SetSyncURLs(_SyncI_URL, _SyncP_URL);
			 // Runs after the URLs are handed over, and again on each firing, replacing the
			 // previous GTM_Handler.
			 Bridge.InitGTM();

			
			
		}
    }

 ///////////////////////////////////////
 //
 //    LifeCycle mthods
 //
 //////////////////////////////////////

    
    @Override
    protected void onStart(){
    	// Bridge is told after super on start, but before super on stop, pause, resume and
    	// destroy.
    	super.onStart();
    	
    	Bridge.onStart();
    	
    }
    
    @Override
    protected void onStop(){
    	
    	Bridge.onStop();
    	
    	super.onStop();
    	
    }
    
    @Override
    public void onDestroy(){
    	
    	Bridge.onDestroy();
    	super.onDestroy();
    	
    }
    
    @Override
    protected void onPause(){
    	
    	Bridge.onPause();
    	
    	super.onPause();
    }
    
    @Override
    protected void onResume(){
    
    	Bridge.onResume();
    	
    	super.onResume();
    }

	@Override
	public void initCloudMessage(String str){
		
		super.initCloudMessage(str);
		
		
	}
	
	
	
	
}
