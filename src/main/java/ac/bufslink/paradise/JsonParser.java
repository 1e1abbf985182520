/*
 * Turns one JSON document into three lists: Category objects from the "category" array, Lecture
 * objects from "question", and Contents objects from "item". Construct it with the text, call
 * parser(), then read the getters. Each call to parser() appends to the same lists. Malformed
 * JSON, or a missing array or field, stops parsing at that point and is only logged, so the lists
 * may be partly filled.
 */
package ac.bufslink.paradise;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	private String json; 

	private static final String TAG = "JsonParser";
	private ArrayList<Category> category_array;
	private ArrayList<Lecture> lecture_array;
	private ArrayList<Contents> contents_array;
	private String uid;

	public ArrayList<Category> getCategory_array()
	{
		return category_array;
	}

	public ArrayList<Lecture> getLecture_array()
	{
		return lecture_array;
	}

	public ArrayList<Contents> getContents_array()
	{
		return contents_array;
	}

	public JsonParser(String json)
	{

		this.json = json;
		// The lists start empty, so the getters return non-null lists even if parser() is never
		// called or fails.
		category_array = new ArrayList<Category>();
		lecture_array = new ArrayList<Lecture>();
		contents_array = new ArrayList<Contents>();
		uid = "";
	}


	public void parser() 
	{
		try 
		{
			JSONObject root = new JSONObject(json);
			JSONArray main_category_array = root.getJSONArray("category");
			// All three arrays are fetched before any loop runs, so if any one of them is missing,
			// none of the lists gets entries.
			JSONArray child_category_array = root.getJSONArray("question");
			JSONArray grandChild_category_array = root.getJSONArray("item");
			Log.e("!!","!!!!");


			for(int i=0;i<main_category_array.length();i++) {
				JSONObject jsonobject=main_category_array.getJSONObject(i);

				Category newCategory = new Category(jsonobject.getInt("cateno"),jsonobject.getInt("largeno"),jsonobject.getInt("middleno"),jsonobject.getInt("smallno"),
						jsonobject.getInt("minino"), jsonobject.getString("catename"));
				category_array.add(newCategory);
			}


			for(int i=0;i<child_category_array.length();i++) 
			{
				JSONObject jsonobject=child_category_array.getJSONObject(i);

				Lecture newLecture = new Lecture(jsonobject.getInt("uid"),jsonobject.getString("subject"),jsonobject.getInt("level1"),
						jsonobject.getInt("level2"),jsonobject.getInt("level3"),jsonobject.getInt("level4"),"user",0,0,0,0);

				lecture_array.add(newLecture);
			}


										JSONObject jsonobject;
										for(int i=0;i<grandChild_category_array.length();i++) {
										 jsonobject=grandChild_category_array.getJSONObject(i);

										// An item whose used fields include one that is null or
										// absent is logged and skipped instead of ending the whole
										// parse.
										if ( jsonobject.isNull("seq") || jsonobject.isNull("uid") || jsonobject.isNull("question_language")
												|| jsonobject.isNull("question_item_bracket_front") || jsonobject.isNull("question_item_bracket_rear") ) {
											Log.d(TAG, "json 값 중에 null 값 있음");
										} else {

											// Note the argument order: bracket_rear is passed
											// before bracket_front.
											Contents newContents = new Contents(jsonobject.getInt("seq"), jsonobject.getInt("uid"), jsonobject.getString("question_language"),
													jsonobject.getString("question_item_bracket_rear"), jsonobject.getString("question_item_bracket_front"));

											contents_array.add(newContents);
										}


			}
		}
		catch (Exception e) 
		{
			Log.d(TAG, e.toString());	                	
		}
	}
}
