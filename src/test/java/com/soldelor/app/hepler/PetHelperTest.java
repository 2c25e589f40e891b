/*
 * Tests how PetHelper picks the logged-in user's default pet from its fetched pet list and the pet
 * id kept on the user's info, and that a logout and a new login never leave the previous account's
 * list behind. Users and pets are made on the server through AppTestSupport helpers, and waitUntil
 * polls because the list arrives asynchronously.
 */
package com.soldelor.app.hepler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.request.BasePetBean;
import com.soldelor.app.response.UserInfo;

import org.junit.Test;

import java.util.List;

public class PetHelperTest extends AppTestSupport {

	@Test
	public void defaultPetIsTheMarkedOneElseTheOnlyOne() throws Exception {
		String[] user = newUser("123456");
		addPet(user, "甲", 31.2, 121.4);
		login(user);
		final PetHelper helper = PetHelper.getInstance();
		UserInfo me = UserStateMgr.getInstance().getUserState().getSelfInfo();
		waitUntil("the pet list", () -> helper.getMyPetsList() != null);
		String first = helper.getMyPetsList().get(0).getId();
		// With no marked pet id and exactly one pet, getMyDefaultPet falls back to that pet and
		// also writes its id back into the user info, which the next assertion checks.
		me.setPetid("");
		assertEquals(first, helper.getMyDefaultPet().getId());
		assertEquals(first, me.getPetid());
		// An id that matches no pet in the list gives null, not the fallback.
		me.setPetid("no-such-pet");
		assertNull(helper.getMyDefaultPet());

		// The second pet is added straight on the server with a fresh token, then the helper
		// refetches so its list grows to two.
		JsonObject s = serverLogin(user);
		post("pets/addpet", "userId", s.get("userId").getAsString(), "token", s.get("token").getAsString(),
				"nick", "乙");
		helper.requestGetMyPetsList();
		waitUntil("two pets", () -> helper.getMyPetsList().size() == 2);
		// With two pets and no marked id there is no single pet to fall back to, so the result is
		// null.
		me.setPetid("");
		assertNull(helper.getMyDefaultPet());
		String second = helper.getMyPetsList().get(1).getId();
		me.setPetid(second);
		assertEquals("乙", helper.getMyDefaultPet().getNick());
	}

	/** An account logged in after a logout never gets the pet list of the account before. */
	@Test
	public void nextAccountDoesNotGetThePetsOfTheOneBefore() throws Exception {
		String[] first = newUser("123456"), second = newUser("123456");
		addPet(first, "甲", 31.2, 121.4);
		addPet(second, "乙", 31.2, 121.4);
		final PetHelper helper = PetHelper.getInstance();
		final UserStateMgr mgr = UserStateMgr.getInstance();
		mgr.login(first[0], first[1]);
		waitUntil("甲's list", () -> helper.getMyPetsList() != null);
		mgr.logout();
		mgr.login(second[0], second[1]);
		waitUntil("the second login", mgr::isLogined);
		List<BasePetBean> pets = helper.getMyPetsList();
		// The list may still be null while the second account's fetch runs; only a list whose
		// first pet is not the second account's fails.
		assertTrue("the list of the account before", pets == null || "乙".equals(pets.get(0).getNick()));
	}
}
