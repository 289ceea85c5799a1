/*
 * Reads the device's contacts through the contacts content provider: it lists every raw contact
 * id, then queries the data rows of each id and copies the phone and name values into one
 * ContactInfo per raw contact, returned as a list.
 */
package com.rentelin.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rentelin.domain.ContactInfo;

import java.util.ArrayList;
import java.util.List;

// 获取本地联系人信息
public class ContactsEngine {
	/**
	 * 获取手机本地联系人数据
	 * 
	 * @param ctx
	 *            上下文
	 * @return 联系人列表
	 */
	public static List<ContactInfo> getContactsList(Context ctx) {
		List<ContactInfo> list = null;
		// 1.获取内容解析者
		ContentResolver resolver = ctx.getContentResolver();
		// 2.获取内容提供者的地址: com.android.contacts
		// raw_contacts表的地址 :raw_contact_id
		// data表的地址 : data1 ,mimetype
		// 3.生成查询地址
		Uri raw_uri = Uri.parse("content://com.android.contacts/raw_contacts");
		Uri data_uri = Uri.parse("content://com.android.contacts/data");
		Cursor raw_cursor = resolver.query(raw_uri,
				new String[] { "_id" }, null, null, null);
		list = new ArrayList<ContactInfo>();
		// 5.解析cursor
		while (raw_cursor.moveToNext()) {
			String raw_id = raw_cursor.getString(0);
			// 6.根据raw_contact_id,查询data表的数据
			Cursor data_cursor = resolver.query(data_uri, new String[] {
					"data1", "mimetype" }, " raw_contact_id = ? ",
					new String[] { raw_id }, null);
			ContactInfo contactInfo = new ContactInfo();
			// 7.解析data_cursor
			while (data_cursor.moveToNext()) {
				// 8.获取数据
				// 获取data1中的数据
				String mimetype = data_cursor.getString(1);
				// A raw contact with several phone rows keeps only the last one the cursor
				// returns, because each match overwrites the previous phone; the name branch works
				// the same way.
				if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
					// 说明是电话
					String phone = data_cursor.getString(0);
					contactInfo.setPhone(phone);
				} else if ("vnd.android.cursor.item/name".equals(mimetype)) {
					String name = data_cursor.getString(0);
					contactInfo.setName(name);
				}
			}

			// Added even when no phone or name row matched, so entries can have unset fields.
			list.add(contactInfo);
			data_cursor.close();
		}
		raw_cursor.close();

		return list;
	}

}
