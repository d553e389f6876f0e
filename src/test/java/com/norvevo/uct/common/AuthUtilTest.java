/*
 * Tests AuthUtil.canAccess, which checks a path key against the acts a LoginUser holds under a
 * named lock type. holding builds a user whose act map is keyed by each given path.
 */
package com.norvevo.uct.common;

import static com.norvevo.uct.common.AuthUtil.canAccess;
import static org.junit.Assert.*;

import com.norvevo.uct.common.entity.Act;

import java.util.HashMap;

import org.junit.Test;

/**
 * AuthUtil's locks over the acts of a login user.
 */
public class AuthUtilTest {

	private static LoginUser holding(String... fullEnames) {
		HashMap<String, Act> acts = new HashMap<>();
		for (String fullEname : fullEnames) {
			Act act = new Act();
			act.setFullEname(fullEname);
			acts.put(fullEname, act);
		}
		LoginUser user = new LoginUser();
		user.setActMap(acts);
		return user;
	}

	@Test
	public void locksOpenForTheKeyItsParentsItsChildrenOrBothAndRootOpensAll() {
		LoginUser user = holding("/a/b");
		// The user holds only /a/b. Strick needs exactly that act; Father opens when a held act is
		// a parent of the key; Child opens when a held act is a child of the key; Family opens on
		// either.
		assertTrue(canAccess("/a/b", "Strick", user));
		assertFalse(canAccess("/a/b/c", "Strick", user));
		assertTrue(canAccess("/a/b/c", "Father", user));
		assertFalse(canAccess("/a", "Father", user));
		assertTrue(canAccess("/a", "Child", user));
		assertFalse(canAccess("/a/b/c", "Child", user));
		assertTrue(canAccess("/a", "Family", user));
		assertTrue(canAccess("/a/b/c", "Family", user));
		assertFalse(canAccess("/x", "Family", user));
		// A blank key opens whatever the lock type.
		assertTrue(canAccess(" ", "Other", user));
		// Lock type names are case-sensitive.
		assertFalse(canAccess("/a/b", "strick", user));
		LoginUser root = holding("/");
		// Holding the root act opens Strick, Father and Child for any key.
		assertTrue(canAccess("/x/y", "Strick", root));
		assertTrue(canAccess("/x/y", "Father", root));
		assertTrue(canAccess("/x/y", "Child", root));
		// A user with no acts is refused.
		assertFalse(canAccess("/a", "Family", holding()));
	}
}
