/*
 * Converts JSON response text into domain objects and lists. Most methods follow one path:
 * org.json parses the whole text, the top-level "data" field is read back as a string, and Gson
 * binds that string to the target type described by a TypeToken. Any exception along the way is
 * printed and swallowed, so callers get the default object or empty list created before the try
 * instead of an exception. The methods keep no state, each builds its own Gson, and they can be
 * called in any order.
 */
package com.rentelin.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.domain.FileEntity;
import com.rentelin.domain.FileEntityPage;
import com.rentelin.domain.FileItem;
import com.rentelin.domain.Location;
import com.rentelin.domain.MsgInfoEntityPage;
import com.rentelin.domain.MsgInfoPreview;
import com.rentelin.domain.Node;
import com.rentelin.domain.ObjectStorageAddr;
import com.rentelin.domain.Person;
import com.rentelin.domain.ProjectDetailInfo;
import com.rentelin.domain.ProjectSimpleInfoPage;
import com.rentelin.domain.TelecomNetVideoBean;
import com.rentelin.domain.TestBean;
import com.rentelin.domain.UserItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Expects an envelope such as {"data":[{...},{...}]}, where the array text under "data"
	 * becomes an ArrayList<TestBean>. Unlike the sibling methods, this one replaces a null from
	 * Gson with an empty list, so callers can iterate without a null check.
	 */
	public static List<TestBean> parseJsonToList(String json) {
		Gson gson = new Gson();
		List<TestBean> items = new ArrayList<TestBean>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			// The anonymous TypeToken subclass keeps the generic argument at runtime, which Gson
			// needs to build TestBean elements rather than generic maps.
			Type collectionType = new TypeToken<ArrayList<TestBean>>() {
			}.getType();
			items = gson.fromJson(data, collectionType);
			// Gson yields null for input such as the JSON literal null, and that null would
			// otherwise reach the caller.
			if (items == null) {
				items = new ArrayList<TestBean>();
			}
		} catch (Exception e) {
			// A failure leaves items at the empty list assigned above, because the assignment from
			// Gson is the last step that can throw.
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * Binds the "data" object to a UserItem. If parsing fails, the blank UserItem made before the
	 * try is returned, while a null result from Gson is passed on as is.
	 */
	public static UserItem parseJsonToUserItem(String json) {
		Gson gson = new Gson();
		UserItem userItem = new UserItem();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = new TypeToken<UserItem>() {
			}.getType();
			userItem = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userItem;
	}
	
	/**
	 * Returns the bound node list, or the empty list made above if any step throws. A null from
	 * Gson is not replaced here.
	 */
	public static ArrayList<Node> parseJsonToNodes(String json) {
		Gson gson = new Gson();
		ArrayList<Node> nodes = new ArrayList<Node>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = new TypeToken<ArrayList<Node>>() {
			}.getType();
			nodes = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nodes;
	}
	
	public static ArrayList<FileItem> parseJsonToFileItem(String json) {
		Gson gson = new Gson();
		ArrayList<FileItem> nodes = new ArrayList<FileItem>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = new TypeToken<ArrayList<FileItem>>() {
			}.getType();
			nodes = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nodes;
	}
	
	/**
	 * Reads one level deeper than the others. For {"data":{"list":[...]}}, the "data" text is
	 * parsed again as an object and only its "list" array is bound, so any other fields beside
	 * "list" are dropped. parseJsonToFileEntityPage keeps them by binding the whole "data" object.
	 */
	public static ArrayList<FileEntity> parseJsonToFileEntity(String json) {
		Gson gson = new Gson();
		ArrayList<FileEntity> fileEntityList = new ArrayList<FileEntity>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			JSONObject jsonObjectList = new JSONObject(data);
			String list = jsonObjectList.getString("list");
			Type collectionType = new TypeToken<ArrayList<FileEntity>>() {
			}.getType();
			fileEntityList = gson.fromJson(list, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileEntityList;

	}
	
	public static FileEntityPage parseJsonToFileEntityPage(String json) {
		Gson gson = new Gson();
		FileEntityPage fileEntityPage = new FileEntityPage();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = new TypeToken<FileEntityPage>() {
			}.getType();
			fileEntityPage = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileEntityPage;

	}
	
	/**
	 * The entire "data" object binds to MsgInfoEntityPage, so its JSON field names must match that
	 * class's fields.
	 */
	public static MsgInfoEntityPage parseJsonToMsgInfoEntityPage(String json) {
		Gson gson = new Gson();
		MsgInfoEntityPage msgInfoEntityPage = new MsgInfoEntityPage();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = new TypeToken<MsgInfoEntityPage>() {
			}.getType();
			msgInfoEntityPage = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgInfoEntityPage;

	}

	public static ArrayList<CommonMsgTable> parseJsonToCommonMsgTable(String json) {
		Gson gson = new Gson();
		ArrayList<CommonMsgTable> commonMsgTables = new ArrayList<CommonMsgTable>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = new TypeToken<ArrayList<CommonMsgTable>>() {
			}.getType();
			commonMsgTables = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commonMsgTables;
	}
	
	/**
	 * Returns the bound address object, the blank one made before the try on failure, or null when
	 * Gson yields null.
	 */
	public static ObjectStorageAddr parseJsonToObjectStorageAddr(String json) {
		Gson gson = new Gson();
		ObjectStorageAddr objectStorageAddr = new ObjectStorageAddr();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = new TypeToken<ObjectStorageAddr>() {
			}.getType();
			objectStorageAddr = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objectStorageAddr;
	}
	
	/**
	 * Binds the whole top-level object, not a "data" field. The text passes through JSONObject
	 * first, so input that is not a JSON object fails there and the blank bean is returned.
	 */
	public static TelecomNetVideoBean parseJsonToTelecomNetVideoBean(String json) {
		Gson gson = new Gson();
		TelecomNetVideoBean telecomNetVideoBean = new  TelecomNetVideoBean();;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.toString();
			Type collectionType = new TypeToken< TelecomNetVideoBean>() {
			}.getType();
			telecomNetVideoBean = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return telecomNetVideoBean;
	}

	public static ArrayList<MsgInfoPreview> parseJsonToMsgInfoPreview(String json) {
		Gson gson = new Gson();
		ArrayList<MsgInfoPreview> msgInfoPreviewList= new ArrayList<MsgInfoPreview>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = new TypeToken<ArrayList<MsgInfoPreview>>() {
			}.getType();
			msgInfoPreviewList = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgInfoPreviewList;
	}
	
	public static ArrayList<Person> parseJsonToPerson(String json) {
		Gson gson = new Gson();
		ArrayList<Person> persons = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = new TypeToken<ArrayList<Person>>() {
			}.getType();
			persons = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return persons;
	}
	
	public static ArrayList<ProjectSimpleInfoPage> parseJsonToProjectList(String json) {
		Gson gson = new Gson();
		ArrayList<ProjectSimpleInfoPage> persons = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = new TypeToken<ArrayList<ProjectSimpleInfoPage>>() {
			}.getType();
			persons = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return persons;
	}
	
	public static ArrayList<Location> parseJsonToLocations(String json) {
		Gson gson = new Gson();
		ArrayList<Location> persons = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = new TypeToken<ArrayList<Location>>() {
			}.getType();
			persons = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return persons;
	}
	
	public static ProjectDetailInfo parseJsonToProjectDetailInfo(String json) {
		Gson gson = new Gson();
		ProjectDetailInfo projectDetailInfo = new ProjectDetailInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = new TypeToken<ProjectDetailInfo>() {
			}.getType();
			projectDetailInfo = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return projectDetailInfo;
	}


	/**
	 * Generic form of the list parsers. Because T is erased at runtime, TypeToken.getParameterized
	 * assembles ArrayList<t> from the Class argument. For example, parseJson(text, Person.class)
	 * yields the same list type as parseJsonToPerson(text).
	 */
	public static <T> ArrayList<T> parseJson(String json,Class<T> t) {
		Gson gson = new Gson();
		ArrayList<T> items = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			Type collectionType = TypeToken.getParameterized(ArrayList.class, t).getType();
			items = gson.fromJson(data, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
	
}
