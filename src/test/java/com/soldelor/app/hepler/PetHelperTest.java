package com.soldelor.app.hepler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.response.UserInfo;

import org.junit.Test;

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
		me.setPetid("");
		assertEquals(first, helper.getMyDefaultPet().getId());
		assertEquals(first, me.getPetid());
		me.setPetid("no-such-pet");
		assertNull(helper.getMyDefaultPet());

		JsonObject s = serverLogin(user);
		post("pets/addpet", "userId", s.get("userId").getAsString(), "token", s.get("token").getAsString(),
				"nick", "乙");
		helper.requestGetMyPetsList();
		waitUntil("two pets", () -> helper.getMyPetsList().size() == 2);
		me.setPetid("");
		assertNull(helper.getMyDefaultPet());
		String second = helper.getMyPetsList().get(1).getId();
		me.setPetid(second);
		assertEquals("乙", helper.getMyDefaultPet().getNick());
	}
}
