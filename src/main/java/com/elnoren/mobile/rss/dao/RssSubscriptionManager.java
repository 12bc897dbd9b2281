/*
 * Keeps, for each owner, the set of subscribed channel ids in a private preferences file, and
 * drops an id when a sync reports its removal. getInstance builds a new manager on each call, and
 * every manager shares the same preferences file.
 */
package com.elnoren.mobile.rss.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 每个用户订阅的 RSS 频道（应用 id），存在偏好里。订阅了的频道由这里管理，不在应用表中。
 */
public class RssSubscriptionManager {
	/** 取消订阅 */
	public static final int TYPE_REMOVE = 1;
	/** 订阅 */
	public static final int TYPE_ADD = 2;

	private final SharedPreferences prefs;

	private RssSubscriptionManager(Context context) {
		prefs = context.getSharedPreferences("rss_subscription", Context.MODE_PRIVATE);
	}

	public static RssSubscriptionManager getInstance(Context context) {
		return new RssSubscriptionManager(context.getApplicationContext());
	}

	/**
	 * 应用中心同步时更新订阅：取消时删掉已订阅的频道。
	 * @return aid 是 owner 订阅的频道（已由这里处理）时为 true
	 */
	public boolean updateSubscription(String aid, String owner, int type) {
		// The stored set is copied before it is edited, because the set returned by getStringSet
		// must not be changed in place; an unknown owner gives an empty set.
		Set<String> aids = new HashSet<String>(prefs.getStringSet(owner, new HashSet<String>()));
		boolean subscribed = aids.contains(aid);
		// TYPE_ADD, or any other type, only reports whether aid is already subscribed and changes
		// nothing.
		if (subscribed && type == TYPE_REMOVE) {
			aids.remove(aid);
			prefs.edit().putStringSet(owner, aids).apply();
		}
		return subscribed;
	}
}
