// Stand-in of the app's API server: the endpoints and their in-memory state (accounts, SMS codes,
// tokens, pets and positions, friends, groups, invitations, uploaded files, chat/push queues).
// Every reply is computed from what earlier requests stored. Plain JVM code: no Android classes.
package com.soldelor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiState {
	// failure codes (success is NetErrorCode.BUSINESS_SUCCESS "200")
	public static final String CODE_OK = "200";
	public static final String CODE_MISSING = "400";   // missing or malformed field
	public static final String CODE_TOKEN = "401";     // bad or ended token
	public static final String CODE_DENIED = "403";    // wrong password, not the owner, ...
	public static final String CODE_NOT_FOUND = "404"; // unknown phone, user, pet, group, message
	public static final String CODE_CONFLICT = "409";  // phone taken, already friends/member
	public static final String CODE_SMS = "410";       // wrong or missing SMS code
	public static final String CODE_SERVER = "500";

	/** A failure reply: thrown by the endpoints, turned into {code, message}. */
	static class ApiError extends RuntimeException {
		final String code;

		ApiError(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static class Upload {
		final String name;
		final String contentType;
		final byte[] data;

		Upload(String name, String contentType, byte[] data) {
			this.name = name;
			this.contentType = contentType != null ? contentType : guessType(name);
			this.data = data;
		}
	}

	static class User {
		String userId, memberno, phone, password, onlinestatus = "1", defPetId = "", mac;
		/** friend userId -> "1" when I marked them special, else "0" */
		final Map<String, String> friends = new LinkedHashMap<String, String>();
	}

	static class Pet {
		String id, owner, nick, cultivar, cultivarname, gender, procreate, birthday, weight, lat, lot, location;
		List<String> icons = new ArrayList<String>();
		Double posLat, posLot; // last pushed position
	}

	static class Group {
		String id, groupno, easeid, name, gdesc, lat, lot, location, icon, creator;
		final Set<String> members = new LinkedHashSet<String>();
	}

	/** A friend invitation (type "1") or a join request (type "2"), keyed by newskey. */
	static class News {
		String key, type, from, to, groupId, reason;
		boolean done;
	}

	private final SecureRandom mRandom = new SecureRandom();
	private int mSeq = 0;
	private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private final Map<String, String> mTokens = new HashMap<String, String>(); // token -> userId
	private final Map<String, String[]> mSms = new HashMap<String, String[]>(); // phone -> {mode, code}
	private final Map<String, Pet> mPets = new LinkedHashMap<String, Pet>();
	private final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();
	private final Map<String, News> mNews = new HashMap<String, News>();
	private final Map<String, Upload> mFiles = new HashMap<String, Upload>();
	private final List<String[]> mSuggestions = new ArrayList<String[]>(); // {userId, content}
	private final Map<String, List<JsonObject>> mQueues = new HashMap<String, List<JsonObject>>(); // memberno -> items
	private int mPushId = 0;
	private List<String[]> mCultivars;

	static JsonObject ok(String message) {
		return fail(CODE_OK, message);
	}

	static JsonObject fail(String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	private String next() {
		return String.valueOf(++mSeq);
	}

	// ---- helpers ----

	private static String req(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) {
			throw new ApiError(CODE_MISSING, "缺少参数: " + key);
		}
		return v.trim();
	}

	private static String opt(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static double num(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(req(p, key));
		} catch (NumberFormatException e) {
			throw new ApiError(CODE_MISSING, "参数格式错误: " + key);
		}
	}

	/** The logged-in caller, from "token"; a userId sent with it must be the token's owner. */
	private User auth(Map<String, String> p) {
		String token = opt(p, "token");
		if (token.isEmpty()) {
			throw new ApiError(CODE_TOKEN, "未登录: 缺少token");
		}
		String uid = mTokens.get(token);
		if (uid == null) {
			throw new ApiError(CODE_TOKEN, "token无效或已退出登录, 请重新登录");
		}
		String claimed = opt(p, "userId");
		if (!claimed.isEmpty() && !claimed.equals(uid)) {
			throw new ApiError(CODE_TOKEN, "token与userId不符");
		}
		return mUsers.get(uid);
	}

	private User userById(String id) {
		User u = mUsers.get(id);
		if (u == null) {
			throw new ApiError(CODE_NOT_FOUND, "用户不存在: " + id);
		}
		return u;
	}

	private User userByPhone(String phone) {
		for (User u : mUsers.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private User userByMemberno(String memberno) {
		for (User u : mUsers.values()) {
			if (memberno.equals(u.memberno)) {
				return u;
			}
		}
		return null;
	}

	private Pet ownPet(User u, String petId) {
		Pet pet = mPets.get(petId);
		if (pet == null) {
			throw new ApiError(CODE_NOT_FOUND, "宠物不存在: " + petId);
		}
		if (!pet.owner.equals(u.userId)) {
			throw new ApiError(CODE_DENIED, "不是你的宠物, 无权操作");
		}
		return pet;
	}

	private Group group(String idOrEaseid) {
		for (Group g : mGroups.values()) {
			if (idOrEaseid.equals(g.id) || idOrEaseid.equals(g.easeid)) {
				return g;
			}
		}
		throw new ApiError(CODE_NOT_FOUND, "群组不存在: " + idOrEaseid);
	}

	/** Checks the SMS code sent to the phone for the mode (null mode = any). */
	private void checkSms(String phone, String mode, String code) {
		String[] sent = mSms.get(phone);
		if (sent == null || (mode != null && !mode.equals(sent[0]))) {
			throw new ApiError(CODE_SMS, "请先获取验证码");
		}
		if (!sent[1].equals(code)) {
			throw new ApiError(CODE_SMS, "验证码错误");
		}
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lot1, double lat2, double lot2) {
		double dLat = Math.toRadians(lat2 - lat1), dLot = Math.toRadians(lot2 - lot1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLot / 2) * Math.sin(dLot / 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static Double parse(String s) {
		try {
			return s == null || s.isEmpty() ? null : Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Age label from the birthday in ms: "2岁" or "5个月"; "" when unknown. */
	private static String age(String birthday) {
		Double ms = parse(birthday);
		if (ms == null) {
			return "";
		}
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(ms.longValue());
		Calendar now = Calendar.getInstance();
		int months = (now.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - b.get(Calendar.MONTH);
		if (now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		months = Math.max(months, 0);
		return months >= 12 ? (months / 12) + "岁" : months + "个月";
	}

	// ---- JSON of the beans (BasePetBean, UserInfo, BaseGroupBean) ----

	private static void put(JsonObject o, String k, String v) {
		o.addProperty(k, v == null ? "" : v);
	}

	private JsonObject petJson(Pet p, boolean atPosition) {
		JsonObject o = new JsonObject();
		put(o, "id", p.id);
		put(o, "owner", p.owner);
		put(o, "nick", p.nick);
		put(o, "cultivar", p.cultivar);
		put(o, "cultivarname", p.cultivarname);
		put(o, "gender", p.gender);
		put(o, "procreate", p.procreate);
		put(o, "birthday", p.birthday);
		put(o, "weight", p.weight);
		put(o, "lat", atPosition ? String.valueOf(p.posLat) : p.lat);
		put(o, "lot", atPosition ? String.valueOf(p.posLot) : p.lot);
		put(o, "location", p.location);
		put(o, "defaulticon", p.icons.isEmpty() ? "" : p.icons.get(0));
		put(o, "age", age(p.birthday));
		JsonArray icons = new JsonArray();
		for (String s : p.icons) {
			icons.add(s);
		}
		o.add("icons", icons);
		return o;
	}

	/** UserInfo: the user with the fields of the default pet; special as seen by viewer. */
	private JsonObject userJson(User u, User viewer) {
		Pet pet = mPets.get(u.defPetId);
		JsonObject o = pet != null ? petJson(pet, false) : new JsonObject();
		put(o, "id", u.userId);
		put(o, "userId", u.userId);
		put(o, "memberno", u.memberno);
		put(o, "phone", u.phone);
		put(o, "petid", pet != null ? pet.id : "");
		put(o, "petnick", pet != null ? pet.nick : "");
		put(o, "nick", pet != null && pet.nick != null && !pet.nick.isEmpty() ? pet.nick : u.memberno);
		put(o, "onlinestatus", u.onlinestatus);
		String special = viewer == null ? null : viewer.friends.get(u.userId);
		put(o, "special", special == null ? "0" : special);
		if (pet == null) {
			put(o, "defaulticon", "");
		}
		return o;
	}

	private JsonObject groupJson(Group g) {
		JsonObject o = new JsonObject();
		put(o, "id", g.id);
		put(o, "groupno", g.groupno);
		put(o, "easeid", g.easeid);
		put(o, "name", g.name);
		put(o, "gdesc", g.gdesc);
		put(o, "lat", g.lat);
		put(o, "lot", g.lot);
		put(o, "location", g.location);
		put(o, "icon", g.icon);
		put(o, "creator", g.creator);
		return o;
	}

	private static JsonObject list(String message, List<JsonObject> items) {
		JsonObject o = ok(message);
		JsonArray a = new JsonArray();
		for (JsonObject i : items) {
			a.add(i);
		}
		o.add("list", a);
		return o;
	}

	private String nickOf(User u) {
		Pet pet = mPets.get(u.defPetId);
		return pet != null && pet.nick != null && !pet.nick.isEmpty() ? pet.nick : u.memberno;
	}

	private String iconOf(User u) {
		Pet pet = mPets.get(u.defPetId);
		return pet == null || pet.icons.isEmpty() ? "" : pet.icons.get(0);
	}

	// ---- queues (chat and push), one per member number ----

	private void queue(String memberno, JsonObject item) {
		List<JsonObject> q = mQueues.get(memberno);
		if (q == null) {
			q = new ArrayList<JsonObject>();
			mQueues.put(memberno, q);
		}
		q.add(item);
	}

	/** Queues a notice for the push stand-in: alert text plus the extra JSON the receiver reads. */
	private void push(User to, String alert, JsonObject extra) {
		JsonObject item = new JsonObject();
		item.addProperty("kind", "push");
		item.addProperty("alert", alert);
		item.addProperty("extra", extra.toString());
		item.addProperty("id", ++mPushId);
		queue(to.memberno, item);
	}

	/** For tests: the number of queued items of a kind ("chat"/"push") for a member number. */
	public synchronized int queued(String memberno, String kind) {
		int n = 0;
		List<JsonObject> q = mQueues.get(memberno);
		if (q != null) {
			for (JsonObject i : q) {
				n += kind.equals(i.get("kind").getAsString()) ? 1 : 0;
			}
		}
		return n;
	}

	// ---- files ----

	synchronized Upload file(String path) {
		return mFiles.get(path);
	}

	static String guessType(String name) {
		String n = name == null ? "" : name.toLowerCase(Locale.US);
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".webp")) return "image/webp";
		return "application/octet-stream";
	}

	private List<String[]> cultivars() {
		if (mCultivars == null) {
			List<String[]> out = new ArrayList<String[]>();
			try {
				InputStream in = ApiState.class.getResourceAsStream("cultivars.txt");
				if (in == null) {
					in = new FileInputStream(new File("stubs/com/soldelor/standin/cultivars.txt"));
				}
				BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				for (String line; (line = r.readLine()) != null;) {
					String[] f = line.split("\t");
					if (!line.startsWith("#") && f.length >= 3) {
						out.add(new String[] { f[0].trim(), f[1].trim(), f[2].trim() });
					}
				}
				r.close();
			} catch (Exception e) {
				throw new ApiError(CODE_SERVER, "品种数据读取失败: " + e.getMessage());
			}
			mCultivars = out;
		}
		return mCultivars;
	}

	// ---- the endpoints ----

	/** Runs one endpoint; null when there is no such endpoint. */
	synchronized JsonObject call(String endpoint, Map<String, String> p, Upload upload) {
		try {
			return dispatch(endpoint, p, upload);
		} catch (ApiError e) {
			return fail(e.code, e.getMessage());
		}
	}

	private JsonObject dispatch(String endpoint, Map<String, String> p, Upload upload) {
		switch (endpoint) {
		case "users/sendsms": return sendSms(p);
		case "users/validsms":
			checkSms(req(p, "phone"), null, req(p, "code"));
			return ok("验证码正确");
		case "users/register": return register(p);
		case "users/resetpassword": {
			String phone = req(p, "userPhone"), pwd = req(p, "password");
			User u = userByPhone(phone);
			if (u == null) {
				throw new ApiError(CODE_NOT_FOUND, "该手机号未注册");
			}
			checkSms(phone, "2", req(p, "verifyCode"));
			mSms.remove(phone);
			u.password = pwd;
			return ok("密码已重置");
		}
		case "users/login": return login(p);
		case "users/loginout":
			auth(p);
			mTokens.remove(opt(p, "token"));
			return ok("已退出登录");
		case "users/updatepassword": {
			User u = userById(req(p, "userId"));
			return changePassword(u, req(p, "oldpassword"), req(p, "newpassword"));
		}
		case "users/editPassport": {
			User u = auth(p);
			return changePassword(u, req(p, "oldPassword"), req(p, "newPassword"));
		}
		case "users/replacephone": {
			User u = auth(p);
			String phone = req(p, "phone");
			if (userByPhone(phone) != null) {
				throw new ApiError(CODE_CONFLICT, "该手机号已被使用");
			}
			checkSms(phone, "3", req(p, "code"));
			mSms.remove(phone);
			u.phone = phone;
			return ok("手机号已更换");
		}
		case "users/setmemberattr": {
			User u = auth(p);
			String s = req(p, "onlinestatus");
			if (!s.equals("0") && !s.equals("1") && !s.equals("2")) {
				throw new ApiError(CODE_MISSING, "onlinestatus 只能是 0, 1 或 2");
			}
			u.onlinestatus = s;
			return ok("设置成功");
		}
		case "apps/addsuggest": {
			User u = auth(p);
			mSuggestions.add(new String[] { u.userId, req(p, "content") });
			return ok("感谢你的反馈 (第" + mSuggestions.size() + "条)");
		}
		case "pets/addpet": return addPet(p);
		case "pets/querymypet": {
			User u = auth(p);
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (Pet pet : mPets.values()) {
				if (pet.owner.equals(u.userId)) {
					l.add(petJson(pet, false));
				}
			}
			return list("共" + l.size() + "只宠物", l);
		}
		case "pets/deletepet": {
			User u = auth(p);
			Pet pet = ownPet(u, req(p, "petId"));
			mPets.remove(pet.id);
			if (pet.id.equals(u.defPetId)) {
				u.defPetId = "";
				for (Pet other : mPets.values()) {
					if (other.owner.equals(u.userId)) {
						u.defPetId = other.id;
						break;
					}
				}
			}
			JsonObject o = ok("已删除");
			o.addProperty("id", u.defPetId);
			return o;
		}
		case "pets/setdefaultpet": {
			User u = auth(p);
			u.defPetId = ownPet(u, req(p, "petid")).id;
			return ok("已设为遛狗宠物");
		}
		case "pets/cultivarlist": {
			auth(p);
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (String[] c : cultivars()) {
				JsonObject o = new JsonObject();
				o.addProperty("id", c[0]);
				o.addProperty("name", c[1]);
				o.addProperty("hotflag", c[2]);
				l.add(o);
			}
			return list("共" + l.size() + "个品种", l);
		}
		case "pets/pushposition": {
			User u = auth(p);
			String owner = opt(p, "owner");
			if (!owner.isEmpty() && !owner.equals(u.userId)) {
				throw new ApiError(CODE_DENIED, "owner与登录用户不符");
			}
			Pet pet = ownPet(u, req(p, "petid"));
			pet.posLat = num(p, "lat");
			pet.posLot = num(p, "lot");
			return ok("位置已更新");
		}
		case "pets/searchnearbymyfriend": return nearbyPets(p, true);
		case "pets/searchnearbyfriend": return nearbyPets(p, false);
		case "pets/searchnearbygroup": return nearbyGroups(p);
		case "users/queryfriends": {
			User u = auth(p);
			String memberid = opt(p, "memberid");
			if (!memberid.isEmpty() && !memberid.equals(u.userId)) {
				throw new ApiError(CODE_DENIED, "只能查询自己的好友");
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (String fid : u.friends.keySet()) {
				l.add(userJson(mUsers.get(fid), u));
			}
			return list("共" + l.size() + "位好友", l);
		}
		case "users/searchfriend": {
			User u = auth(p);
			String key = req(p, "memberphone");
			User found = userByPhone(key);
			if (found == null) {
				found = userByMemberno(key);
			}
			if (found == null) {
				throw new ApiError(CODE_NOT_FOUND, "没有找到该用户: " + key);
			}
			JsonObject o = ok("找到用户");
			o.add("data", userJson(found, u));
			return o;
		}
		case "users/addfriend": return addFriend(p);
		case "users/friendconfirm": return confirm(p, "1");
		case "users/setspecialfriend": {
			User u = auth(p);
			String fid = req(p, "friendId");
			if (!u.friends.containsKey(fid)) {
				throw new ApiError(CODE_NOT_FOUND, "对方不是你的好友");
			}
			String now = "1".equals(u.friends.get(fid)) ? "0" : "1";
			u.friends.put(fid, now);
			JsonObject o = ok("1".equals(now) ? "已设为特别关注" : "已取消特别关注");
			o.addProperty("special", now);
			return o;
		}
		case "users/addgroup": {
			User u = auth(p);
			Group g = new Group();
			g.name = req(p, "name");
			g.id = next();
			g.groupno = String.valueOf(600000 + mGroups.size() + 1);
			g.easeid = String.valueOf(150000000000000L + Long.parseLong(g.id));
			g.gdesc = opt(p, "gdesc");
			g.lat = opt(p, "lat");
			g.lot = opt(p, "lot");
			g.location = opt(p, "location");
			g.icon = opt(p, "icon");
			g.creator = u.userId;
			g.members.add(u.userId);
			mGroups.put(g.id, g);
			JsonObject o = ok(g.id);
			o.addProperty("id", g.id);
			return o;
		}
		case "users/querygrouplist": {
			User u = auth(p);
			String memberid = opt(p, "memberid");
			User of = memberid.isEmpty() ? u : userById(memberid);
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (Group g : mGroups.values()) {
				if (g.members.contains(of.userId)) {
					l.add(groupJson(g));
				}
			}
			return list("共" + l.size() + "个群组", l);
		}
		case "users/querygroupmember": {
			User u = auth(p);
			Group g = group(req(p, "groupid"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (String mid : g.members) {
				l.add(userJson(mUsers.get(mid), u));
			}
			return list("共" + l.size() + "位成员", l);
		}
		case "users/addmemtogroup": return askToJoin(p);
		case "users/addgroupconfirm": return confirm(p, "2");
		case "users/deletegroupmember": {
			User u = auth(p);
			Group g = ownGroup(u, req(p, "groupid"));
			String who = req(p, "userid");
			if (who.equals(u.userId)) {
				throw new ApiError(CODE_DENIED, "群主不能移除自己");
			}
			if (!g.members.remove(who)) {
				throw new ApiError(CODE_NOT_FOUND, "该用户不是群成员");
			}
			return ok("已移出群组");
		}
		case "users/mvgroup": {
			User u = auth(p);
			Group g = ownGroup(u, req(p, "groupid"));
			String who = req(p, "userid");
			if (!g.members.contains(who)) {
				throw new ApiError(CODE_NOT_FOUND, "该用户不是群成员");
			}
			g.creator = who;
			return ok("群主已转让");
		}
		case "files/upload": {
			auth(p);
			if (upload == null || upload.data.length == 0) {
				throw new ApiError(CODE_MISSING, "缺少参数: file");
			}
			String name = upload.name == null ? "file" : new File(upload.name).getName().replaceAll("[^\\w.\\-]", "_");
			String path = "/upload/" + next() + "_" + name;
			mFiles.put(path, upload);
			JsonObject o = ok("上传成功");
			o.addProperty("fileUrl", path);
			return o;
		}
		case "chat/login": {
			User u = userByMemberno(req(p, "username"));
			if (u == null) {
				throw new ApiError(CODE_NOT_FOUND, "聊天账号不存在");
			}
			if (!u.password.equalsIgnoreCase(req(p, "password"))) {
				throw new ApiError(CODE_DENIED, "密码错误");
			}
			return ok("聊天登录成功");
		}
		case "chat/send": {
			String from = req(p, "from"), to = req(p, "to");
			if (userByMemberno(from) == null || userByMemberno(to) == null) {
				throw new ApiError(CODE_NOT_FOUND, "聊天账号不存在: " + (userByMemberno(from) == null ? from : to));
			}
			JsonObject item = new JsonObject();
			item.addProperty("kind", "chat");
			item.addProperty("from", from);
			item.addProperty("to", to);
			item.addProperty("body", opt(p, "body"));
			item.addProperty("time", System.currentTimeMillis());
			queue(to, item);
			return ok("已发送");
		}
		case "queue/fetch": {
			String memberno = req(p, "memberno"), kind = req(p, "kind");
			if (!kind.equals("chat") && !kind.equals("push")) {
				throw new ApiError(CODE_MISSING, "kind 只能是 chat 或 push");
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			List<JsonObject> q = mQueues.get(memberno);
			if (q != null) {
				for (Iterator<JsonObject> it = q.iterator(); it.hasNext();) {
					JsonObject i = it.next();
					if (kind.equals(i.get("kind").getAsString())) {
						l.add(i);
						it.remove();
					}
				}
			}
			return list(l.size() + "条", l);
		}
		default:
			return null;
		}
	}

	private JsonObject sendSms(Map<String, String> p) {
		String mode = req(p, "mode"), phone = req(p, "phone");
		if (!phone.matches("\\d{5,15}")) {
			throw new ApiError(CODE_MISSING, "手机号格式错误");
		}
		if (mode.equals("1") || mode.equals("3")) {
			if (userByPhone(phone) != null) {
				throw new ApiError(CODE_CONFLICT, "该手机号已注册");
			}
		} else if (mode.equals("2")) {
			if (userByPhone(phone) == null) {
				throw new ApiError(CODE_NOT_FOUND, "该手机号未注册");
			}
		} else {
			throw new ApiError(CODE_MISSING, "mode 只能是 1, 2 或 3");
		}
		String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
		mSms.put(phone, new String[] { mode, code });
		ApiServer.smsSent(phone, mode, code);
		return ok("验证码已发送");
	}

	private JsonObject register(Map<String, String> p) {
		String phone = req(p, "userPhone"), pwd = req(p, "password");
		if (userByPhone(phone) != null) {
			throw new ApiError(CODE_CONFLICT, "该手机号已注册");
		}
		checkSms(phone, "1", req(p, "verifyCode"));
		mSms.remove(phone);
		User u = new User();
		u.userId = next();
		u.memberno = String.valueOf(80000000 + mUsers.size() + 1);
		u.phone = phone;
		u.password = pwd;
		mUsers.put(u.userId, u);
		JsonObject o = ok("注册成功");
		o.addProperty("userId", u.userId);
		o.addProperty("memberno", u.memberno);
		return o;
	}

	private JsonObject login(Map<String, String> p) {
		String phone = req(p, "userPhone"), pwd = req(p, "password");
		User u = userByPhone(phone);
		if (u == null) {
			throw new ApiError(CODE_NOT_FOUND, "该手机号未注册");
		}
		if (!u.password.equalsIgnoreCase(pwd)) {
			throw new ApiError(CODE_DENIED, "密码错误");
		}
		u.mac = opt(p, "mac");
		String token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(token, u.userId);
		JsonObject o = ok("登录成功");
		o.addProperty("token", token);
		o.addProperty("userId", u.userId);
		o.addProperty("memberno", u.memberno);
		o.addProperty("phone", u.phone);
		o.addProperty("onlinestatus", u.onlinestatus);
		o.addProperty("defdocid", u.defPetId);
		Pet pet = mPets.get(u.defPetId);
		o.addProperty("defnick", pet != null ? pet.nick : "");
		o.addProperty("defphoto", iconOf(u));
		return o;
	}

	private JsonObject changePassword(User u, String oldPwd, String newPwd) {
		if (!u.password.equalsIgnoreCase(oldPwd)) {
			throw new ApiError(CODE_DENIED, "原密码错误");
		}
		u.password = newPwd;
		return ok("密码已修改");
	}

	private JsonObject addPet(Map<String, String> p) {
		User u = auth(p);
		String owner = opt(p, "owner");
		if (!owner.isEmpty() && !owner.equals(u.userId)) {
			throw new ApiError(CODE_DENIED, "owner与登录用户不符");
		}
		String id = opt(p, "id");
		Pet pet;
		if (id.isEmpty()) {
			pet = new Pet();
			pet.owner = u.userId;
			pet.nick = req(p, "nick");
		} else {
			pet = ownPet(u, id);
		}
		String[] keys = { "nick", "cultivar", "cultivarname", "gender", "procreate", "birthday", "weight", "lat", "lot", "location" };
		for (String k : keys) {
			if (p.containsKey(k)) {
				String v = opt(p, k);
				switch (k) {
				case "nick": if (!v.isEmpty()) pet.nick = v; break;
				case "cultivar": pet.cultivar = v; break;
				case "cultivarname": pet.cultivarname = v; break;
				case "gender": pet.gender = v; break;
				case "procreate": pet.procreate = v; break;
				case "birthday": pet.birthday = v; break;
				case "weight": pet.weight = v; break;
				case "lat": pet.lat = v; break;
				case "lot": pet.lot = v; break;
				default: pet.location = v; break;
				}
			}
		}
		if (p.containsKey("icons")) {
			pet.icons = icons(opt(p, "icons"));
		}
		if (id.isEmpty()) {
			pet.id = next();
			mPets.put(pet.id, pet);
			if (u.defPetId.isEmpty()) {
				u.defPetId = pet.id;
			}
		}
		JsonObject o = ok(id.isEmpty() ? "添加成功" : "修改成功");
		o.addProperty("id", pet.id);
		return o;
	}

	/** icons as the app sends them: a JSON array string; a bare path is taken as one icon. */
	private static List<String> icons(String s) {
		List<String> out = new ArrayList<String>();
		if (s.startsWith("[")) {
			try {
				for (JsonElement e : JsonParser.parseString(s).getAsJsonArray()) {
					if (!e.isJsonNull() && !e.getAsString().isEmpty()) {
						out.add(e.getAsString());
					}
				}
			} catch (RuntimeException e) {
				throw new ApiError(CODE_MISSING, "参数格式错误: icons");
			}
		} else if (!s.isEmpty()) {
			out.add(s);
		}
		return out;
	}

	/** Pets with a pushed position, nearest first, distance in whole metres. */
	private JsonObject nearbyPets(Map<String, String> p, boolean friendsOnly) {
		User u = auth(p);
		final double lat = num(p, "lat"), lot = num(p, "lot");
		List<Object[]> found = new ArrayList<Object[]>();
		for (Pet pet : mPets.values()) {
			boolean mine = pet.owner.equals(u.userId);
			if (mine || pet.posLat == null || (friendsOnly && !u.friends.containsKey(pet.owner))) {
				continue;
			}
			found.add(new Object[] { distance(lat, lot, pet.posLat, pet.posLot), pet });
		}
		sortByDistance(found);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (Object[] f : found) {
			JsonObject o = petJson((Pet) f[1], true);
			o.addProperty("distance", String.valueOf(Math.round((Double) f[0])));
			l.add(o);
		}
		return list("附近有" + l.size() + "只宠物", l);
	}

	/** Groups with a position, nearest first, distance in kilometres ("1.25"). */
	private JsonObject nearbyGroups(Map<String, String> p) {
		auth(p);
		double lat = num(p, "lat"), lot = num(p, "lot");
		List<Object[]> found = new ArrayList<Object[]>();
		for (Group g : mGroups.values()) {
			Double glat = parse(g.lat), glot = parse(g.lot);
			if (glat != null && glot != null) {
				found.add(new Object[] { distance(lat, lot, glat, glot), g });
			}
		}
		sortByDistance(found);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (Object[] f : found) {
			JsonObject o = groupJson((Group) f[1]);
			o.addProperty("distance", String.format(Locale.US, "%.2f", (Double) f[0] / 1000.0));
			l.add(o);
		}
		return list("附近有" + l.size() + "个群组", l);
	}

	private static void sortByDistance(List<Object[]> l) {
		Collections.sort(l, (a, b) -> Double.compare((Double) a[0], (Double) b[0]));
	}

	private JsonObject addFriend(Map<String, String> p) {
		User u = auth(p);
		String fid = req(p, "friendId");
		User target = userById(fid);
		if (target == u) {
			throw new ApiError(CODE_DENIED, "不能添加自己为好友");
		}
		if (u.friends.containsKey(fid)) {
			throw new ApiError(CODE_CONFLICT, "你们已经是好友");
		}
		News n = news("1", u, target, null, opt(p, "reason"));
		JsonObject extra = new JsonObject();
		extra.addProperty("newstype", "1");
		extra.addProperty("newskey", n.key);
		extra.addProperty("memid", u.userId);
		extra.addProperty("srcUserName", nickOf(u));
		extra.addProperty("srcUserUrl", iconOf(u));
		push(target, nickOf(u) + "(" + u.memberno + ")请求加你为好友", extra);
		return ok("好友请求已发送");
	}

	private JsonObject askToJoin(Map<String, String> p) {
		User u = auth(p);
		Group g = group(req(p, "groupid"));
		String memberid = opt(p, "memberid");
		if (!memberid.isEmpty() && !memberid.equals(u.userId)) {
			throw new ApiError(CODE_DENIED, "只能申请自己加入群组");
		}
		if (g.members.contains(u.userId)) {
			throw new ApiError(CODE_CONFLICT, "你已经是群成员");
		}
		User owner = mUsers.get(g.creator);
		String reason = nickOf(u) + "(" + u.memberno + ")申请加入群组" + g.name;
		News n = news("2", u, owner, g.id, reason);
		JsonObject extra = new JsonObject();
		extra.addProperty("newstype", "2");
		extra.addProperty("newskey", n.key);
		extra.addProperty("groupid", g.id);
		extra.addProperty("memid", u.userId);
		extra.addProperty("reason", reason);
		push(owner, reason, extra);
		return ok("入群申请已发送, 等待群主同意");
	}

	private News news(String type, User from, User to, String groupId, String reason) {
		News n = new News();
		n.key = next();
		n.type = type;
		n.from = from.userId;
		n.to = to.userId;
		n.groupId = groupId;
		n.reason = reason;
		mNews.put(n.key, n);
		return n;
	}

	/** friendconfirm (type "1") and addgroupconfirm (type "2"); passType "1" accepts. */
	private JsonObject confirm(Map<String, String> p, String type) {
		User u = auth(p);
		News n = mNews.get(req(p, "messId"));
		if (n == null || !n.type.equals(type)) {
			throw new ApiError(CODE_NOT_FOUND, "申请不存在");
		}
		User from = userById(n.from);
		Group g = type.equals("2") ? group(n.groupId) : null;
		if (type.equals("1") ? !n.to.equals(u.userId) : !g.creator.equals(u.userId)) {
			throw new ApiError(CODE_DENIED, type.equals("1") ? "这不是发给你的好友请求" : "只有群主可以处理入群申请");
		}
		if (n.done) {
			throw new ApiError(CODE_CONFLICT, "该申请已处理");
		}
		String pass = req(p, "passType");
		n.done = true;
		if (!pass.equals("1")) {
			return ok("已拒绝");
		}
		if (type.equals("2")) {
			g.members.add(from.userId);
			return ok("已同意 " + nickOf(from) + " 加入群组");
		}
		if (!u.friends.containsKey(from.userId)) {
			u.friends.put(from.userId, "0");
		}
		if (!from.friends.containsKey(u.userId)) {
			from.friends.put(u.userId, "0");
		}
		JsonObject extra = new JsonObject();
		extra.addProperty("newstype", "8");
		extra.addProperty("targetUserId", u.userId);
		extra.addProperty("targetUserName", nickOf(u));
		extra.addProperty("targetUserUrl", iconOf(u));
		push(from, nickOf(u) + "(" + u.memberno + ")已同意你的好友请求", extra);
		return ok("已添加 " + nickOf(from) + " 为好友");
	}

	private Group ownGroup(User u, String groupId) {
		Group g = group(groupId);
		if (!g.creator.equals(u.userId)) {
			throw new ApiError(CODE_DENIED, "只有群主可以操作");
		}
		return g;
	}
}
