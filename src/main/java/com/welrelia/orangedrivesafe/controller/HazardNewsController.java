/*
 * Stores hazard news rows through a DAO taken from the App's DaoSession, and turns a downloaded
 * NewsHazardReceipt into rows. updateAllHazardData builds one HazardNewsDB per received item and,
 * by that item's db field, inserts or replaces it or deletes the stored row. Every call goes
 * through getHazardNewsDao, so the context's application object must be App.
 */
package com.welrelia.orangedrivesafe.controller;

import android.app.Activity;
import android.content.Context;

import com.welrelia.orangedrivesafe.App;
import com.welrelia.orangedrivesafe.data.NewsHazardReceipt;

import database.HazardNewsDB;
import database.HazardNewsDBDao;

import java.util.List;

public class HazardNewsController {

	public static void insertOrUpdate(Context context, HazardNewsDB hazardNews) {
		// insertOrReplace overwrites a row with the same key instead of adding a duplicate.
		getHazardNewsDao(context).insertOrReplace(hazardNews);
	}

	public static void clearAllHazardNews(Context context) {
		getHazardNewsDao(context).deleteAll();
	}

	public static void deleteHazardNewsWithId(Context context, Long id) {
		// Loads the row by id first and passes that object to delete.
		getHazardNewsDao(context).delete(getHazardNewsForId(context, id));
	}

	public static List<HazardNewsDB> getAllHazardNews(Context context) {
		return getHazardNewsDao(context).loadAll();
	}

	public static HazardNewsDB getHazardNewsForId(Context context, Long id) {
		return getHazardNewsDao(context).load(id);
	}

	public static HazardNewsDB getHazardNews(Context context) {
		List<HazardNewsDB> hazardNews = getAllHazardNews(context);
		// Returns the first row loadAll gives, or null when the table is empty.
		return hazardNews.size() > 0 ? hazardNews.get(0) : null;
	}

	private static HazardNewsDBDao getHazardNewsDao(Context context) {
		// The cast throws ClassCastException if the application class is not App.
		return ((App) context.getApplicationContext()).getDaoSession()
				.getHazardNewsDBDao();
	}

	
	public static void updateAllHazardData(Activity activity, NewsHazardReceipt newsHazardReceipt){
		
		// One timestamp from the receipt's meta is stamped on every row built from this batch.
		long timestamp = newsHazardReceipt.meta.ts;
		
		for(NewsHazardReceipt.NewsHazardObject newsItem : newsHazardReceipt.data){

			HazardNewsDB hazard = new HazardNewsDB();
			hazard.setHazardNewsId((long)newsItem.hazardNewsId.intValue());			
			
			hazard.setTitle(newsItem.title);
			hazard.setMessage(newsItem.message);
			
			hazard.setAuthority_id(newsItem.authority.authorityId);
			hazard.setAuthority_address(newsItem.authority.address);
			hazard.setAuthority_name(newsItem.authority.name);
			hazard.setCreationDate(newsItem.creationDate);
			// When a hazard object is present, its level overwrites this one at the later
			// setLevel; for example, item level "green" with hazard level "red" stores "red".
			hazard.setLevel(newsItem.level);
			
			hazard.setTimestamp(timestamp);
			
			if(newsItem.hazard!=null){
				hazard.setHasHazardNews(newsItem.hazard.hasHazardNews);
				hazard.setHazardId(newsItem.hazard.hazardId);
				hazard.setAddress(newsItem.hazard.address);
				hazard.setLevel(newsItem.hazard.level);
				hazard.setLocationLatitude(newsItem.hazard.locationLatitude);
				hazard.setLocationLongitude(newsItem.hazard.locationLongitude);
				hazard.setType_code(newsItem.hazard.type.code);
				hazard.setType_name(newsItem.hazard.type.name);
				
				// Only the first image's small, medium and large URLs are kept; any further images
				// are ignored.
				if(newsItem.hazard.images!=null){
					if(newsItem.hazard.images.size() >0){
						hazard.setSmallContentUrl(newsItem.hazard.images.get(0).images.smallContent.url);
						hazard.setMediumContentUrl(newsItem.hazard.images.get(0).images.mediumContent.url);
						hazard.setLargeContentUrl(newsItem.hazard.images.get(0).images.largeContent.url);
					}
				}
			}
			
			try{
				
				// Items whose db is null or neither "insert" nor "delete" are built but never
				// stored or deleted.
				if(newsItem.db!=null && newsItem.db.equalsIgnoreCase("insert")){
					insertOrUpdate(activity, hazard);
				}else if(newsItem.db!=null && newsItem.db.equalsIgnoreCase("delete")){
					// A delete uses only the id; all other fields set above are discarded.
					deleteHazardNewsWithId(activity, hazard.getHazardNewsId());
				}
				
			}catch(Exception e){
				// The exception is caught per item, so one failing item does not stop the rest of
				// the batch.
				e.printStackTrace();
			}
		}
		
	}

	
}
