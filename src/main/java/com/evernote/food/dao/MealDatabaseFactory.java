/*
 * Hands out one MealDatabase per LoginInfo, creating it on the first request and returning the
 * cached instance after that.
 */
package com.evernote.food.dao;

import com.evernote.client.dao.DaoSet;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.DaoConfig;
import com.evernote.client.session.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public final class MealDatabaseFactory extends AndroidClientDaoProvider {

	private Map databases = null;

	public MealDatabaseFactory(DaoConfig config) {
		super(config);
		this.databases = new HashMap();
	}

	@Override
	protected final synchronized DaoSet newDao(LoginInfo info) {
		// 为每个账户创建一个数据库
		MealDatabase mealDatabase = (MealDatabase) this.databases.get(info);
		// Because the lookup and put are synchronized, two threads cannot create two databases for
		// one account; LoginInfo's equals decides which accounts match.
		if (mealDatabase == null) {
			mealDatabase = new MealDatabase(info, this.options);
		    this.databases.put(info, mealDatabase);
		}
		return mealDatabase;
	}

}
