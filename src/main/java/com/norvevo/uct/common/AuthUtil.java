/*
 * Decides whether a login user may reach an action path, using the user's action map whose keys
 * are slash-separated paths. Four lock modes differ in what counts as a match: exact key, the key
 * or one of its ancestors, any granted key starting with the key, or either of the last two. A
 * granted key of "/" opens every mode once the map is non-empty.
 */
package com.norvevo.uct.common;

import java.util.Iterator;
import java.util.Map;

public class AuthUtil {

	private static final char splitChar = '/';

	/**
	 * lockType is matched case-sensitively against "Strick", "Child", "Father" and "Family"; any
	 * other value, null included, denies. A blank actFullEname allows access before the mode is
	 * looked at.
	 */
	public static boolean canAccess(String actFullEname, String lockType,
			LoginUser loginUser) {
		Map keyMap = loginUser.getActMap();
		if (actFullEname == null || "".equals(actFullEname.trim())) {
			return true;
		}

		if ("Strick".equals(lockType)) {
			if (strictLock(actFullEname, keyMap)) {
				return true;
			}
			return false;
		}
		if ("Child".equals(lockType)) {
			if (childLock(actFullEname, keyMap)) {
				return true;
			}
			return false;
		}
		if ("Father".equals(lockType)) {
			if (fatherLock(actFullEname, keyMap)) {
				return true;
			}
			return false;
		}

		if ("Family".equals(lockType)) {
			if (familyLock(actFullEname, keyMap)) {
				return true;
			}
			return false;
		}

		return false;
	}

	public static boolean openStrictLock(String key, LoginUser loginUser) {
		return strictLock(key, loginUser.getActMap());
	}

	public static boolean openFatherLock(String key, LoginUser loginUser) {
		return fatherLock(key, loginUser.getActMap());
	}

	public static boolean openChildLock(String key, LoginUser loginUser) {
		return childLock(key, loginUser.getActMap());
	}

	public static boolean openFamillyLock(String key, LoginUser loginUser) {
		return familyLock(key, loginUser.getActMap());
	}

	/**
	 * A blank key counts as open. Otherwise the key must appear exactly, or the map must hold "/".
	 */
	private static boolean strictLock(String key, Map keyMap) {
		if (isInValidKey(key)) {
			return true;
		}
		if (null != keyMap && keyMap.containsKey("/")) {
			return true;
		}

		return null == keyMap ? false : keyMap.containsKey(key);
	}

	// walks up the key path until the key itself or one of its parents is granted
	private static boolean fatherLock(String key, Map keyMap) {
		// Unlike strictLock, an empty or null map denies even a blank key.
		if (isInvalidkeyMap(keyMap)) {
			return false;
		}
		if (null != keyMap && keyMap.containsKey("/")) {
			return true;
		}
		// Trims the last segment per pass, e.g. with only "/a" granted, "/a/b/c" fails, then
		// "/a/b" fails, then "/a" matches. A key with no slash past index 0, such as "/a", stops
		// with false.
		while (!strictLock(key, keyMap)) {
			int index = key.lastIndexOf(splitChar);
			if (index < 1) {
				return false;
			}
			key = key.substring(0, index);
		}
		return true;
	}

	// granted when any granted key starts with the given key
	private static boolean childLock(String key, Map keyMap) {
		if (isInValidKey(key)) {
			return true;
		}
		if (isInvalidkeyMap(keyMap)) {
			return false;
		}
		if (null != keyMap && keyMap.containsKey("/")) {
			return true;
		}

		// A plain string prefix test, so key "/a" is granted by "/a/b" and also by "/ab".
		for (Iterator it = keyMap.keySet().iterator(); it.hasNext();) {
			if (0 == String.valueOf(it.next()).indexOf(key)) {
				return true;
			}
		}
		return false;
	}

	private static boolean familyLock(String key, Map keyMap) {
		return (fatherLock(key, keyMap) || childLock(key, keyMap));
	}

	private static boolean isInValidKey(String key) {
		return null == key || "".equals(key.trim());
	}

	private static boolean isInvalidkeyMap(Map keyMap) {
		return null == keyMap || keyMap.isEmpty();
	}

}
