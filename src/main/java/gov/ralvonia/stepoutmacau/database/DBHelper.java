/*
 * Reads tour content from an SQLite file and turns its rows into beans or maps. Each public method
 * gets the helper's shared connection from getReadableDatabase and binds its filters as string
 * arguments. It then walks the cursor, copies named columns into a new object per row and closes
 * the cursor before returning. The helper creates no schema, so the Route, Spot, Item,
 * ItemCategory, Building, Activity, Disclaimer, PrivacyStatement, Post and SpotMapPost tables must
 * already exist in the file. Language and route ids are the usual keys, and several queries keep
 * only rows whose active column is '1'.
 */
package gov.ralvonia.stepoutmacau.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.bean.Activity;
import gov.ralvonia.stepoutmacau.bean.Building;
import gov.ralvonia.stepoutmacau.bean.Disclaimer;
import gov.ralvonia.stepoutmacau.bean.GastronomyRecommendation;
import gov.ralvonia.stepoutmacau.bean.Item;
import gov.ralvonia.stepoutmacau.bean.ItemCategory;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.bean.Spot;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends SQLiteOpenHelper to open a database file by path and version; every method shown here
 * only reads, and none inserts, updates or deletes.
 */
public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Schema version passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade on an
	 * existing file, which changes nothing here, and then record the new number.
	 */
	private static final int version = 1;
	
	public DBHelper(Context context) {
		// Passes the application context so the helper keeps no reference to the Context handed
		// in; the database name is the full path taken from App.DEFAULT_DATABASE.
		super(context.getApplicationContext(), App.DEFAULT_DATABASE.getPath(), null, version);
	}

	/**
	 * Creates no tables. On a file without a version stamp the helper runs this and then stamps
	 * version 1, and every query below relies on tables already present in the file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Does nothing, so a version bump leaves the existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Looks up the route_id of the Post row whose post_id equals the argument, named tid here.
	 * Returns the first matching row's route_id, or null when nothing matches. String.valueOf
	 * turns a null argument into the text "null", so a null id searches for that string instead of
	 * failing at bind time.
	 */
	public String getPost(String tid) {
		String routeId = null;
		String sql = "select route_id from Post where post_id = ? ";
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(tid)});
		 // moveToNext is false on an empty result, and that is how a missing post becomes a null
		 // return.
		 if (cursor.moveToNext()){
			 routeId = cursor.getString(cursor.getColumnIndex("route_id"));
         }
		cursor.close();
		return routeId;
	}
	
	/**
	 * Returns one map per Spot linked to the post through SpotMapPost, keyed by tid, spot_id,
	 * route_id, listname, imagename, name and introduction. A spot is matched on both spot_id and
	 * route_id, so the same spot_id under another route is not picked up. The inner select keeps
	 * only active links, and the outer conditions keep only active spots.
	 */
	public List<Map> getSpotByPostId(String language, String postId) {
		List<Map> lists = new ArrayList<Map>();
		// The conditions on s sit in WHERE rather than ON, so a link with no matching spot drops
		// out instead of giving a row of nulls, and the query acts as an inner join. Example:
		// links (A, r1) and (B, r1) with only A present in Spot give one map.
		String sql = "select s.* from " 
		+ " (select spot_id,route_id from SpotMapPost where post_id = ? and active = '1') as t"
		+ " left join Spot s " 
		+ " where t.spot_id = s.spot_id and t.route_id = s.route_id and s.active = '1' and s.language = ?";
		// The language value bound here is the static LanguageUtils.LanguageKey, read at the
		// moment of the call.
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[]{String.valueOf(postId), String.valueOf(LanguageUtils.LanguageKey)});
	     while (cursor.moveToNext()){
	    	 // A raw HashMap filled only through getString, so numeric columns arrive as text and
	    	 // SQL NULL arrives as null.
	    	 Map m = new HashMap();
	    	 m.put("tid", cursor.getString(cursor.getColumnIndex("tid")));
	    	 m.put("spot_id", cursor.getString(cursor.getColumnIndex("spot_id")));
	    	 m.put("route_id",cursor.getString(cursor.getColumnIndex("route_id")));
	    	 m.put("listname",cursor.getString(cursor.getColumnIndex("listname")));
	    	 m.put("imagename", cursor.getString(cursor.getColumnIndex("imagename")));
	    	 m.put("name", cursor.getString(cursor.getColumnIndex("name")));
	    	 m.put("introduction", cursor.getString(cursor.getColumnIndex("introduction")));
	    	 lists.add(m);
         }
		 cursor.close();
		 return lists;
	}

	/**
	 * Returns active categories for one language. No ORDER BY is given, so rows come in whatever
	 * order SQLite yields. sorting is kept as a String, so a caller comparing it as text would put
	 * "10" before "2".
	 */
	public List<ItemCategory> getItemCategorys(String language) {
		String sql = "  select tid,sorting,active,categ_id,language,name,icon_name,map_icon_name from ItemCategory where language = ?"
	 	+ " and active = '1' ";
		List<ItemCategory> lists = new ArrayList<ItemCategory>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(language)});
		 while (cursor.moveToNext()){
			ItemCategory itemCategory = new ItemCategory();
			itemCategory.tid = cursor.getString(cursor.getColumnIndex("tid"));
			itemCategory.sorting = cursor.getString(cursor.getColumnIndex("sorting"));
			itemCategory.active = cursor.getString(cursor.getColumnIndex("active"));
			itemCategory.categ_id = cursor.getString(cursor.getColumnIndex("categ_id"));
			itemCategory.language = cursor.getString(cursor.getColumnIndex("language"));
			itemCategory.name = cursor.getString(cursor.getColumnIndex("name"));
			itemCategory.icon_name = cursor.getString(cursor.getColumnIndex("icon_name"));
			itemCategory.map_icon_name = cursor.getString(cursor.getColumnIndex("map_icon_name"));
			lists.add(itemCategory);
         }
		 cursor.close();
		return lists;
	}
	
	/**
	 * Builds recommendations from Item rows whose category and active flag are fixed by the first
	 * two bind values, filtered by language and route. Each Item gets the full column set,
	 * including img_url, feature, info_recommend, article_url and author_icon. The wrapper's title
	 * and subtitle are copied from name and feature. Unlike the methods that wrap arguments in
	 * String.valueOf, a null language or route_id reaches rawQuery as a null bind value, which
	 * SQLiteProgram rejects with IllegalArgumentException.
	 */
	public List<GastronomyRecommendation> getAllGastronomyRecommendation(String language, String route_id) {
		// select * is used because the reads below go past the column list of getItems. If a named
		// column is missing from the table, getColumnIndex returns -1 and the read fails.
		String sql = "select * from Item where categ_id = ? and active = ? and language = ? and route_id = ?";
		String params[] = {"9", "1", language, route_id};
		Cursor cursor = getReadableDatabase().rawQuery(sql, params);
		List<GastronomyRecommendation> lists = new ArrayList<GastronomyRecommendation>();
		 while (cursor.moveToNext()){
			GastronomyRecommendation gastronomyRecommendation = new GastronomyRecommendation();
			
			Item item = new Item();
			item.tid = cursor.getString(cursor.getColumnIndex("tid"));
			item.sorting = cursor.getString(cursor.getColumnIndex("sorting"));
			item.active = cursor.getString(cursor.getColumnIndex("active"));
			item.item_id = cursor.getString(cursor.getColumnIndex("item_id"));
			item.language = cursor.getString(cursor.getColumnIndex("language"));
			item.name = cursor.getString(cursor.getColumnIndex("name"));
			item.content = cursor.getString(cursor.getColumnIndex("content"));
			item.categ_id = cursor.getString(cursor.getColumnIndex("categ_id"));
			item.mapx = cursor.getString(cursor.getColumnIndex("mapx"));
			item.mapy = cursor.getString(cursor.getColumnIndex("mapy"));
			item.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			item.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
			item.route_id = cursor.getString(cursor.getColumnIndex("route_id"));
			
			// img_url lands in the camelCase field imgUrl, while the other added fields keep their
			// column names.
			item.imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
			item.feature = cursor.getString(cursor.getColumnIndex("feature"));
			item.info_recommend = cursor.getString(cursor.getColumnIndex("info_recommend"));
			item.article_url = cursor.getString(cursor.getColumnIndex("article_url"));
			item.author_icon = cursor.getString(cursor.getColumnIndex("author_icon"));
			
			
			// The same Item object is both stored in the wrapper and used for its title and
			// subtitle, so they reflect the row as read.
			gastronomyRecommendation.setItem(item);
			gastronomyRecommendation.setTitle(item.name);
			gastronomyRecommendation.setSubtitle(item.feature);
			
			lists.add(gastronomyRecommendation);
         }
		 cursor.close();
		return lists;
	}
	
	/**
	 * Fetches one Item by tid and language with no active or category filter, so an inactive row
	 * or a row from another category is also returned. Returns null when no row matches. If
	 * several rows match, only the first cursor row is used.
	 */
	public GastronomyRecommendation getGastronomyById(String id, String language) {
		String sql = "select * from Item where tid = ? and language = ?";
		String params[] = {id, language};
		Cursor cursor = getReadableDatabase().rawQuery(sql, params);
		GastronomyRecommendation gastronomyRecommendation = new GastronomyRecommendation();
		 if (cursor.moveToNext()){
			 
			Item item = new Item();
			item.tid = cursor.getString(cursor.getColumnIndex("tid"));
			item.sorting = cursor.getString(cursor.getColumnIndex("sorting"));
			item.active = cursor.getString(cursor.getColumnIndex("active"));
			item.item_id = cursor.getString(cursor.getColumnIndex("item_id"));
			item.language = cursor.getString(cursor.getColumnIndex("language"));
			item.name = cursor.getString(cursor.getColumnIndex("name"));
			item.content = cursor.getString(cursor.getColumnIndex("content"));
			item.categ_id = cursor.getString(cursor.getColumnIndex("categ_id"));
			item.mapx = cursor.getString(cursor.getColumnIndex("mapx"));
			item.mapy = cursor.getString(cursor.getColumnIndex("mapy"));
			item.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			item.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
			item.route_id = cursor.getString(cursor.getColumnIndex("route_id"));
			
			item.imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
			item.feature = cursor.getString(cursor.getColumnIndex("feature"));
			item.info_recommend = cursor.getString(cursor.getColumnIndex("info_recommend"));
			item.article_url = cursor.getString(cursor.getColumnIndex("article_url"));
			item.author_icon = cursor.getString(cursor.getColumnIndex("author_icon"));
			
			gastronomyRecommendation.setItem(item);
			gastronomyRecommendation.setTitle(item.name);
			gastronomyRecommendation.setSubtitle(item.feature);
         } else {
        	 cursor.close();
        	 return null;
         }
		 cursor.close();
		return gastronomyRecommendation;
	}
	
	/**
	 * Returns active items for a language and route across all categories. The select list stops
	 * at longitude, so imgUrl, feature and the other recommendation fields stay at their defaults.
	 * Reading one of those columns here would first need it added to the query.
	 */
	public List<Item> getItems(String language, String routeId) {
		String sql = "  select tid,sorting,active,item_id,language,name,content,categ_id,mapx,mapy,route_id, latitude, longitude from Item where language = ?"
	 	+ " and active = '1' and route_id = ? ";
		List<Item> lists = new ArrayList<Item>();
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[]{String.valueOf(language), String.valueOf(routeId)});
		 while (cursor.moveToNext()){
			Item item = new Item();
			item.tid = cursor.getString(cursor.getColumnIndex("tid"));
			item.sorting = cursor.getString(cursor.getColumnIndex("sorting"));
			item.active = cursor.getString(cursor.getColumnIndex("active"));
			item.item_id = cursor.getString(cursor.getColumnIndex("item_id"));
			item.language = cursor.getString(cursor.getColumnIndex("language"));
			item.name = cursor.getString(cursor.getColumnIndex("name"));
			item.content = cursor.getString(cursor.getColumnIndex("content"));
			item.categ_id = cursor.getString(cursor.getColumnIndex("categ_id"));
			item.mapx = cursor.getString(cursor.getColumnIndex("mapx"));
			item.mapy = cursor.getString(cursor.getColumnIndex("mapy"));
			item.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			item.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
			item.route_id = cursor.getString(cursor.getColumnIndex("route_id"));
			lists.add(item);
         }
		 cursor.close();
		return lists;
	}
	
	/**
	 * Returns the active route with this id in the given language, or null if there is none; if
	 * several rows match, the first one wins. Unlike getRoute, mapx and mapy are not selected, so
	 * those fields keep their defaults.
	 */
	public Route getRouteById(String routeId, String language) {
		String sql = "  select  tid,route_id,name,introduction,explain,travel_time,stay_time,video,website,language,sorting,active,header,title from Route where language = ?"
		 	+ " and active = '1' and route_id = ? ";
		SQLiteDatabase db = getReadableDatabase();
		Route route = null;
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(language), String.valueOf(routeId)});
		 if (cursor.moveToNext()){
			route = new Route();
			// Route tid is read with getLong, while Item and ItemCategory keep tid as a String.
			route.tid = cursor.getLong(cursor.getColumnIndex("tid"));
			route.route_id = cursor.getString(cursor.getColumnIndex("route_id"));
			route.name = cursor.getString(cursor.getColumnIndex("name"));
			route.introduction = cursor.getString(cursor.getColumnIndex("introduction"));
			route.explain = cursor.getString(cursor.getColumnIndex("explain"));
			route.travel_time = cursor.getString(cursor.getColumnIndex("travel_time"));
			route.stay_time =  cursor.getString(cursor.getColumnIndex("stay_time"));
			route.video =  cursor.getString(cursor.getColumnIndex("video"));
			route.website =  cursor.getString(cursor.getColumnIndex("website"));
			route.language = cursor.getString(cursor.getColumnIndex("language"));
			route.sorting = cursor.getString(cursor.getColumnIndex("sorting"));
			route.active = cursor.getString(cursor.getColumnIndex("active"));
			route.header = cursor.getString(cursor.getColumnIndex("header"));
			route.title = cursor.getString(cursor.getColumnIndex("title"));
         }
		 cursor.close();
		return route;
	}
	
	/**
	 * Returns every active route in the language, including map coordinates, one Route per row in
	 * SQLite's order. An unknown language gives an empty list, not null.
	 */
	public List<Route> getRoute(String language){
		String sql = "  select  tid,route_id,name,introduction,explain,travel_time,stay_time,video,website,language,sorting,active,header,title,mapx,mapy from Route where language = ?"
		 	+ " and active = '1' ";
		List<Route> list = new ArrayList<Route>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(language)});
		 while (cursor.moveToNext()){
			Route route = new Route();
			route.tid = cursor.getLong(cursor.getColumnIndex("tid"));
			route.route_id = cursor.getString(cursor.getColumnIndex("route_id"));
			route.name = cursor.getString(cursor.getColumnIndex("name"));
			route.introduction = cursor.getString(cursor.getColumnIndex("introduction"));
			route.explain = cursor.getString(cursor.getColumnIndex("explain"));
			route.travel_time = cursor.getString(cursor.getColumnIndex("travel_time"));
			route.stay_time =  cursor.getString(cursor.getColumnIndex("stay_time"));
			route.video =  cursor.getString(cursor.getColumnIndex("video"));
			route.website =  cursor.getString(cursor.getColumnIndex("website"));
			route.language = cursor.getString(cursor.getColumnIndex("language"));
			route.sorting = cursor.getString(cursor.getColumnIndex("sorting"));
			route.active = cursor.getString(cursor.getColumnIndex("active"));
			route.header = cursor.getString(cursor.getColumnIndex("header"));
			route.title = cursor.getString(cursor.getColumnIndex("title"));
			route.mapx = cursor.getString(cursor.getColumnIndex("mapx"));
			route.mapy = cursor.getString(cursor.getColumnIndex("mapy"));
             list.add(route);
         }
		 cursor.close();
		return list;
		
	}
	
	/**
	 * Loops over every matching row and keeps the last content seen, so with several rows the
	 * result depends on SQLite's row order. With no row it returns the empty string rather than
	 * null.
	 */
	public String getPrivacyStatement(String lang) {
		String sql = "  select content from PrivacyStatement where language = ?";
		List<Route> list = new ArrayList<Route>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(lang)});
		String content = "";
		 while (cursor.moveToNext()){
			 content = cursor.getString(cursor.getColumnIndex("content"));
         }
		 cursor.close();
		return content;
	}
	
	/**
	 * Returns buildings for a language and route without filtering on active, so inactive rows are
	 * included and each Building carries its active value for the caller to check.
	 */
	public List<Building> getBuildingList(String language, String routeId) {
		String sql = " select tid,bid,spot_id,route_id,imagename,name,mapx,mapy,latitude,longitude,sorting,active "
				+ " from Building where language = ? and route_id = ? ";
		List<Building> lists = new ArrayList<Building>();
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[]{String.valueOf(language), String.valueOf(routeId)});
		 while (cursor.moveToNext()){
			Building building = new Building();
			building.tid = cursor.getLong(cursor.getColumnIndex("tid"));
			building.bid = cursor.getString(cursor.getColumnIndex("bid"));
			building.spot_id = cursor.getString(cursor.getColumnIndex("spot_id"));
			building.route_id = cursor.getString(cursor.getColumnIndex("route_id"));
			building.imagename = cursor.getString(cursor.getColumnIndex("imagename"));
			building.name = cursor.getString(cursor.getColumnIndex("name"));
			building.mapx = cursor.getString(cursor.getColumnIndex("mapx"));
			building.mapy = cursor.getString(cursor.getColumnIndex("mapy"));
			building.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			building.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
			building.sorting = cursor.getString(cursor.getColumnIndex("sorting"));
			building.active = cursor.getString(cursor.getColumnIndex("active"));
			lists.add(building);
         }
		 cursor.close();
		return lists;
	}
	
	/**
	 * Returns every disclaimer for a language, active or not, with tid read as a long and sorting
	 * left as text.
	 */
	public List<Disclaimer> getDisclaimerList(String language) {
		String sql = " select tid,name,content,language,sorting,active from Disclaimer where language = ? ";
		List<Disclaimer> lists = new ArrayList<Disclaimer>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(language)});
		 while (cursor.moveToNext()){
			Disclaimer disclaimer = new Disclaimer();
			disclaimer.tid = cursor.getLong(cursor.getColumnIndex("tid"));
			disclaimer.name = cursor.getString(cursor.getColumnIndex("name"));
			disclaimer.content = cursor.getString(cursor.getColumnIndex("content"));
			disclaimer.language = cursor.getString(cursor.getColumnIndex("language"));
			disclaimer.sorting = cursor.getString(cursor.getColumnIndex("sorting"));
			disclaimer.active = cursor.getString(cursor.getColumnIndex("active"));
			lists.add(disclaimer);
         }
		 cursor.close();
		return lists;
	}
	
	/**
	 * Returns activities that match language, route and spot exactly. All three are bound through
	 * String.valueOf, so a null spot id searches for the text "null". Date and time are kept as
	 * the stored strings and are not parsed.
	 */
	public List<Activity> getActivityList(String language, String routeId, String spotId) {
		String sql = " select tid,route_id,spot_id,name,introduction,date,time,language,sorting,active from Activity where language = ? and route_id = ? and spot_id  = ? ";
		List<Activity> lists = new ArrayList<Activity>();
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[]{String.valueOf(language), String.valueOf(routeId), String.valueOf(spotId)});
		 while (cursor.moveToNext()){
			Activity activity = new Activity();
			activity.tid = cursor.getLong(cursor.getColumnIndex("tid"));
			activity.route_id = cursor.getString(cursor.getColumnIndex("route_id"));
			activity.spot_id = cursor.getString(cursor.getColumnIndex("spot_id"));
			activity.name = cursor.getString(cursor.getColumnIndex("name"));
			activity.introduction = cursor.getString(cursor.getColumnIndex("introduction"));
			activity.date = cursor.getString(cursor.getColumnIndex("date"));
			activity.time = cursor.getString(cursor.getColumnIndex("time"));
			activity.language = cursor.getString(cursor.getColumnIndex("language"));
			activity.sorting = cursor.getString(cursor.getColumnIndex("sorting"));
			activity.active = cursor.getString(cursor.getColumnIndex("active"));
			lists.add(activity);
         }
		 cursor.close();
		return lists;
	}
	
	/**
	 * Returns every spot in the language across all routes, with no active or listname filter. The
	 * three getSpotList overloads repeat the same column list and copy loop, so a change to one is
	 * not reflected in the others.
	 */
	public List<Spot> getSpotList(String language) {
		String sql = " select tid,spot_id,route_id,listname,imagename,name,introduction,remark,website,mapx,mapy,latitude,longitude,hasDetail,wifigo,distance,time,language,sorting,active,audio from Spot where language = ? ";
		List<Spot> lists = new ArrayList<Spot>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(language)});
		 while (cursor.moveToNext()){
			Spot spot = new Spot();
			spot.tid = cursor.getLong(cursor.getColumnIndex("tid"));
			spot.spot_id = cursor.getString(cursor.getColumnIndex("spot_id"));
			spot.route_id = cursor.getString(cursor.getColumnIndex("route_id"));
			spot.listname = cursor.getString(cursor.getColumnIndex("listname"));
			spot.imagename = cursor.getString(cursor.getColumnIndex("imagename"));
			spot.name = cursor.getString(cursor.getColumnIndex("name"));
			spot.introduction = cursor.getString(cursor.getColumnIndex("introduction"));
			spot.remark = cursor.getString(cursor.getColumnIndex("remark"));
			spot.website = cursor.getString(cursor.getColumnIndex("website"));
			spot.mapx = cursor.getString(cursor.getColumnIndex("mapx"));
			spot.mapy = cursor.getString(cursor.getColumnIndex("mapy"));
			spot.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			spot.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
			spot.hasDetail = cursor.getString(cursor.getColumnIndex("hasDetail"));
			spot.wifigo = cursor.getString(cursor.getColumnIndex("wifigo"));
			spot.distance = cursor.getString(cursor.getColumnIndex("distance"));
			spot.time = cursor.getString(cursor.getColumnIndex("time"));
			spot.language = cursor.getString(cursor.getColumnIndex("language"));
			spot.sorting = cursor.getString(cursor.getColumnIndex("sorting"));
			spot.active = cursor.getString(cursor.getColumnIndex("active"));
			spot.audio = cursor.getString(cursor.getColumnIndex("audio"));
			lists.add(spot);
         }
		 cursor.close();
		return lists;
	}
	
	/**
	 * Narrows to a route id and spot id together. It returns a list, so every row matching all
	 * three keys is kept, and no match gives an empty list.
	 */
	public List<Spot> getSpotList(String language, String routeId, String spotId) {
		String sql = " select tid,spot_id,route_id,listname,imagename,name,introduction,remark,website,mapx,mapy,latitude,longitude,hasDetail,wifigo,distance,time,language,sorting,active, audio from Spot where language = ?" 
		+ " and route_id = ? and spot_id  = ? ";
		List<Spot> lists = new ArrayList<Spot>();
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[]{String.valueOf(language), String.valueOf(routeId), String.valueOf(spotId)});
		 while (cursor.moveToNext()){
			Spot spot = new Spot();
			spot.tid = cursor.getLong(cursor.getColumnIndex("tid"));
			spot.spot_id = cursor.getString(cursor.getColumnIndex("spot_id"));
			spot.route_id = cursor.getString(cursor.getColumnIndex("route_id"));
			spot.listname = cursor.getString(cursor.getColumnIndex("listname"));
			spot.imagename = cursor.getString(cursor.getColumnIndex("imagename"));
			spot.name = cursor.getString(cursor.getColumnIndex("name"));
			spot.introduction = cursor.getString(cursor.getColumnIndex("introduction"));
			spot.remark = cursor.getString(cursor.getColumnIndex("remark"));
			spot.website = cursor.getString(cursor.getColumnIndex("website"));
			spot.mapx = cursor.getString(cursor.getColumnIndex("mapx"));
			spot.mapy = cursor.getString(cursor.getColumnIndex("mapy"));
			spot.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			spot.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
			spot.hasDetail = cursor.getString(cursor.getColumnIndex("hasDetail"));
			spot.wifigo = cursor.getString(cursor.getColumnIndex("wifigo"));
			spot.distance = cursor.getString(cursor.getColumnIndex("distance"));
			spot.time = cursor.getString(cursor.getColumnIndex("time"));
			spot.language = cursor.getString(cursor.getColumnIndex("language"));
			spot.sorting = cursor.getString(cursor.getColumnIndex("sorting"));
			spot.active = cursor.getString(cursor.getColumnIndex("active"));
			spot.audio = cursor.getString(cursor.getColumnIndex("audio"));
			lists.add(spot);
         }
		 cursor.close();
		
		return lists;
	}
	
	/**
	 * Returns the spots of one route whose listname is non-empty. In SQL a NULL listname makes
	 * listname <> '' unknown, so NULL rows are dropped along with empty ones. Example: listnames
	 * 'A', '' and NULL give one spot.
	 */
	public List<Spot> getSpotList(String language, String routeId) {
		String sql = " select tid,spot_id,route_id,listname,imagename,name,introduction,remark,website,mapx,mapy,latitude,longitude,hasDetail,wifigo,distance,time,language,sorting,active,audio from Spot where language = ?" 
				+ " and route_id = ? and listname  <> '' ";
		List<Spot> lists = new ArrayList<Spot>();
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[]{String.valueOf(language), String.valueOf(routeId)});
		 while (cursor.moveToNext()){
			Spot spot = new Spot();
			spot.tid = cursor.getLong(cursor.getColumnIndex("tid"));
			spot.spot_id = cursor.getString(cursor.getColumnIndex("spot_id"));
			spot.route_id = cursor.getString(cursor.getColumnIndex("route_id"));
			spot.listname = cursor.getString(cursor.getColumnIndex("listname"));
			spot.imagename = cursor.getString(cursor.getColumnIndex("imagename"));
			spot.name = cursor.getString(cursor.getColumnIndex("name"));
			spot.introduction = cursor.getString(cursor.getColumnIndex("introduction"));
			spot.remark = cursor.getString(cursor.getColumnIndex("remark"));
			spot.website = cursor.getString(cursor.getColumnIndex("website"));
			spot.mapx = cursor.getString(cursor.getColumnIndex("mapx"));
			spot.mapy = cursor.getString(cursor.getColumnIndex("mapy"));
			spot.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			spot.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
			spot.hasDetail = cursor.getString(cursor.getColumnIndex("hasDetail"));
			spot.wifigo = cursor.getString(cursor.getColumnIndex("wifigo"));
			spot.distance = cursor.getString(cursor.getColumnIndex("distance"));
			spot.time = cursor.getString(cursor.getColumnIndex("time"));
			spot.language = cursor.getString(cursor.getColumnIndex("language"));
			spot.sorting = cursor.getString(cursor.getColumnIndex("sorting"));
			spot.active = cursor.getString(cursor.getColumnIndex("active"));
			spot.audio = cursor.getString(cursor.getColumnIndex("audio"));
			lists.add(spot);
         }
		 cursor.close();
		
		return lists;
	}
}
