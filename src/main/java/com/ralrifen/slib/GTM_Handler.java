/*
 * Wraps the tag-manager container stored in ContainerHolder, which must already be set when this
 * is constructed. The config string is read once at construction, while item lookups query the
 * container on every call.
 */
package com.ralrifen.slib;

import com.google.tagmanager.Container;

public class GTM_Handler {

	
	 private final static String CONFIG_KEY = "config";
	 
	 	
		private Container 				_container 				= null;
		private String					_configJsonString 		= "";
									
	
		
		public GTM_Handler(){
			
			
			_container = ContainerHolder.getContainer();
		
			InitData();
		
		}
		
		
		
		//Init config data
		private void InitData(){
			
			_configJsonString 		= _container.getString(CONFIG_KEY);
			
			InitSyncURLs();
			
		}
		
		
		private  void InitSyncURLs(){
		
			
			
		}
		
		
		//Some Getters
		
		public String GetConfig(){
			
			return _configJsonString;
		}
		
		//get Additional  Sync Data
		public String GetAdditionalSyncItemData(String pack){
			
			// Looks up any key as given.
			return _container.getString(pack);
		}
		
		
	
}
