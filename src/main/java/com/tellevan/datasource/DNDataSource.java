/*
 * Static data access for list screens: favourites from the local listitemfa table, kept list
 * answers from listinfo, and live answers posted for through MySSLSocketFactory.
 */
package com.tellevan.datasource;

import java.util.List;

import org.apache.http.NameValuePair;

import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;

public class DNDataSource {

	/**
	 * A page of the favourites of the given type.
	 */
	@SuppressWarnings("unchecked")
	public static Data list_Fav(String type, int page, int count) throws Exception {
		Data data = new Data();
		// Pages count from 1: page 3 with count 10 skips 20 rows, and page 0 or 1 starts at row 0.
		data.list.addAll(DBHelper.getDBHelper().select("listitemfa", Listitem.class, "list_type=?", new String[] { type }, Math.max(0, page - 1) * count, count));
		return data;
	}

	/**
	 * The answer kept for a list's page, or null.
	 */
	public static String list_FromDB(String listtype, int page, int count, String n_mark) throws Exception {
		// The key is listtype and page joined, so "news" and page 2 give "news2".
		return DBHelper.getDBHelper().select("listinfo", "json", "key=?", new String[] { listtype + page });
	}

	public static String list_FromNET(String url, List<NameValuePair> params) throws Exception {
		return MySSLSocketFactory.getinfo(url, params);
	}
}
