/*
 * Checks BasePetBean's validation message, its copy and its conversion to UserInfo, and how Gson
 * maps the nick of pet and user JSON. pet() builds a bean with every field that isvaild checks
 * filled in.
 */
package com.soldelor.app.request;

import static org.junit.Assert.assertEquals;

import com.app.utils.JsonTools;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.response.ResGetMyPetListBean;
import com.soldelor.app.response.UserInfo;

import org.junit.Test;

public class BasePetBeanTest extends AppTestSupport {

	private static BasePetBean pet() {
		BasePetBean p = new BasePetBean();
		p.setId("5");
		p.setOwner("9");
		p.setNick("豆豆");
		p.setCultivar("3");
		p.setCultivarname("泰迪");
		p.setGender("2");
		p.setProcreate("0");
		p.setBirthday("1500000000000");
		p.setWeight("1");
		return p;
	}

	@Test
	public void isvaildNamesTheFirstMissingField() {
		BasePetBean p = pet();
		// An empty message means the bean is valid.
		assertEquals("", p.isvaild());
		// Fields are cleared from last to first, so each step shows isvaild reports the earliest
		// missing field in the order nick, cultivar, gender, procreate, birthday, weight; null
		// counts as missing like "", and a nick of spaces counts as empty.
		p.setWeight("");
		assertEquals("请选择体重", p.isvaild());
		p.setBirthday(null);
		assertEquals("请选择生日", p.isvaild());
		p.setProcreate("");
		assertEquals("请选择是否绝育", p.isvaild());
		p.setGender("");
		assertEquals("请选择性别", p.isvaild());
		p.setCultivar("");
		assertEquals("请选择品种", p.isvaild());
		p.setNick("  ");
		assertEquals("请输入宠物昵称", p.isvaild());
	}

	@Test
	public void copyKeepsIdAndNickThatUserInfoSets() {
		// The pet's owner becomes both id and userId, and the pet's own id becomes petid.
		UserInfo u = new UserInfo(pet());
		assertEquals("9", u.getId());
		assertEquals("9", u.getUserId());
		assertEquals("豆豆", u.getNick());
		assertEquals("5", u.getPetid());
		assertEquals("泰迪", u.getCultivarname());
		BasePetBean other = new BasePetBean();
		other.setId("7");
		other.setNick("旺财");
		// copy takes the other fields but leaves the target's id and nick as they were.
		other.copy(pet());
		assertEquals("7", other.getId());
		assertEquals("旺财", other.getNick());
		assertEquals("1500000000000", other.getBirthday());
	}

	@Test
	public void gsonReadsNickOfPetsAndOfUsers() {
		ResGetMyPetListBean list = JsonTools.json2BeanObject("{\"code\":\"200\",\"list\":[{\"id\":\"5\","
				+ "\"nick\":\"豆豆\",\"icons\":[\"/upload/1.jpg\"],\"age\":\"3岁\"}]}", ResGetMyPetListBean.class);
		BasePetBean p = list.getPetList().get(0);
		assertEquals("豆豆", p.getNick());
		assertEquals("/upload/1.jpg", p.getIcons().get(0));
		assertEquals("3岁", p.getAge());
		UserInfo u = JsonTools.json2BeanObject("{\"userId\":\"9\",\"nick\":\"旺财\",\"petid\":\"5\"}", UserInfo.class);
		assertEquals("旺财", u.getNick());
		// A nick in user JSON also reads as petnick.
		assertEquals("旺财", u.getPetnick());
		// A round trip through JSON keeps the nick.
		BasePetBean back = JsonTools.json2BeanObject(JsonTools.bean2Json(p), BasePetBean.class);
		assertEquals("豆豆", back.getNick());
	}
}
