package com.welrelia.orangedrivesafe.controller;

import android.app.Activity;
import android.content.Context;

import com.welrelia.orangedrivesafe.App;
import com.welrelia.orangedrivesafe.data.NewsHazardReceipt;

import database.HazardNewsDB;
import database.HazardNewsDBDao;

import java.util.List;

/**
 * Static helpers over the HazardNewsDB dao taken from the App's DaoSession.
 */
public class HazardNewsController {

	/**
	 * Replaces any stored row with the same key.
	 */
	public static void insertOrUpdate(Context context, HazardNewsDB HazardNews) {
		getHazardNewsDao(context).insertOrReplace(HazardNews);
	}

	public static void clearAllHazardNews(Context context) {
		getHazardNewsDao(context).deleteAll();
	}

	public static void deleteHazardNewsWithId(Context context, Long id) {
		getHazardNewsDao(context).delete(getHazardNewsForId(context, id));
	}

	public static List<HazardNewsDB> getAllHazardNews(Context context) {
		return getHazardNewsDao(context).loadAll();
	}

	public static HazardNewsDB getHazardNewsForId(Context context, Long id) {
		return getHazardNewsDao(context).load(id);
	}

	/**
	 * Returns the first loaded row, or null when the table is empty.
	 */
	public static HazardNewsDB getHazardNews(Context context) {
		List<HazardNewsDB> HazardNews = getAllHazardNews(context);
		return HazardNews.size() > 0 ? HazardNews.get(0) : null;
	}

	private static HazardNewsDBDao getHazardNewsDao(Context context) {
		// The context's application context must be an App instance.
		return ((App) context.getApplicationContext()).getDaoSession()
				.getHazardNewsDBDao();
	}

	
	/**
	 * Applies each item by its "db" field: "insert" (any case) upserts, "delete" removes by id,
	 * and null or any other value is ignored. Every row gets the same meta.ts.
	 */
	public static void updateAllHazardData(Activity activity, NewsHazardReceipt newsHazardReceipt){
		
		long _ts = newsHazardReceipt.meta.ts;
		
		for(NewsHazardReceipt.NewsHazardObject obj_object : newsHazardReceipt.data){

			HazardNewsDB hazard = new HazardNewsDB();
			hazard.setHazardNewsId((long)obj_object.hazardNewsId.intValue());			
			
			hazard.setTitle(obj_object.title);
			hazard.setMessage(obj_object.message);
			
			hazard.setAuthority_id(obj_object.authority.authorityId);
			hazard.setAuthority_address(obj_object.authority.address);
			hazard.setAuthority_name(obj_object.authority.name);
			hazard.setCreationDate(obj_object.creationDate);
			hazard.setLevel(obj_object.level);
			
			hazard.setTimestamp(_ts);
			
			if(obj_object.hazard!=null){
				hazard.setHasHazardNews(obj_object.hazard.hasHazardNews);
				hazard.setHazardId(obj_object.hazard.hazardId);
				hazard.setAddress(obj_object.hazard.address);
				// When a hazard is attached, its level replaces the news level set above.
				hazard.setLevel(obj_object.hazard.level);
				hazard.setLocationLatitude(obj_object.hazard.locationLatitude);
				hazard.setLocationLongitude(obj_object.hazard.locationLongitude);
				hazard.setType_code(obj_object.hazard.type.code);
				hazard.setType_name(obj_object.hazard.type.name);
				
				if(obj_object.hazard.images!=null){
					if(obj_object.hazard.images.size() >0){
						// Only the first image's URLs are kept.
						hazard.setSmallContentUrl(obj_object.hazard.images.get(0).images.smallContent.url);
						hazard.setMediumContentUrl(obj_object.hazard.images.get(0).images.mediumContent.url);
						hazard.setLargeContentUrl(obj_object.hazard.images.get(0).images.largeContent.url);
					}
				}
			}
			
			// A failure on one item is printed and the loop goes on with the next.
			try{
				
				if(obj_object.db!=null && obj_object.db.equalsIgnoreCase("insert")){
					insertOrUpdate(activity, hazard);
				}else if(obj_object.db!=null && obj_object.db.equalsIgnoreCase("delete")){
					deleteHazardNewsWithId(activity, hazard.getHazardNewsId());
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}

	
}
