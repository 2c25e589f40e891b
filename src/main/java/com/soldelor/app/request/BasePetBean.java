/*
 * Holds one pet as string fields plus a list of icons, read and written as JSON through
 * NickAdapter. isvaild checks the form fields in a fixed order and reports the first missing one.
 * getAge builds a display age from the birthday timestamp when no age was given. copy transfers
 * the profile fields from another bean. Gender, weight and birthday are strings here, so they are
 * parsed only where used.
 */
package com.soldelor.app.request;

import android.text.TextUtils;

import com.app.contacts.PinyinBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * 宠物信息 (pets/querymypet, pets/searchnearby* 的 list 项, 宠物表单/查看界面之间传递).
 * <p>
 * 昵称存在 petNick 中: 子类 UserInfo 自己声明了 nick 字段, Gson 不允许同名字段, 所以这里的 JSON
 * "nick" 由 NickAdapter 映射到 petNick (该注解不被子类继承, UserInfo 仍按自己的 nick 解析).
 */
@JsonAdapter(BasePetBean.NickAdapter.class)
public class BasePetBean extends PinyinBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String owner;
	private String petNick;
	private String cultivar;
	private String cultivarname;
	/** 1 公, 2 母 */
	private String gender;
	/** 1 未绝育, 0 已绝育 */
	private String procreate;
	/** 生日, 毫秒时间戳 */
	private String birthday;
	/** 体重范围 1..4 */
	private String weight;
	private String lat;
	private String lot;
	private String location;
	private String defaulticon;
	private String age;
	private String distance;
	private List<String> icons;

	public BasePetBean() {
		super();
	}

	/**
	 * 复制宠物资料, 但不动 id 和昵称 (UserInfo 在调用前已设好它们).
	 */
	public void copy(BasePetBean bean) {
		if (bean == null) {
			return;
		}
		owner = bean.owner;
		cultivar = bean.cultivar;
		cultivarname = bean.cultivarname;
		gender = bean.gender;
		procreate = bean.procreate;
		birthday = bean.birthday;
		weight = bean.weight;
		lat = bean.lat;
		lot = bean.lot;
		location = bean.location;
		defaulticon = bean.defaulticon;
		age = bean.age;
		distance = bean.distance;
		icons = bean.icons;
	}

	/**
	 * @return "" 可以提交, 否则为要提示的原因
	 */
	public String isvaild() {
		// A nick of null, "" or whitespace only, such as "  ", fails here.
		if (TextUtils.isEmpty(getNick()) || getNick().trim().length() == 0) {
			return "请输入宠物昵称";
		} else if (TextUtils.isEmpty(cultivar)) {
			return "请选择品种";
		} else if (TextUtils.isEmpty(gender)) {
			return "请选择性别";
		} else if (TextUtils.isEmpty(procreate)) {
			return "请选择是否绝育";
		} else if (TextUtils.isEmpty(birthday)) {
			return "请选择生日";
		} else if (TextUtils.isEmpty(weight)) {
			return "请选择体重";
		}
		return "";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getNick() {
		return petNick;
	}

	public void setNick(String nick) {
		this.petNick = nick;
	}

	public String getCultivar() {
		return cultivar;
	}

	public void setCultivar(String cultivar) {
		this.cultivar = cultivar;
	}

	public String getCultivarname() {
		return cultivarname;
	}

	public void setCultivarname(String cultivarname) {
		this.cultivarname = cultivarname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getProcreate() {
		return procreate;
	}

	public void setProcreate(String procreate) {
		this.procreate = procreate;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLot() {
		return lot;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDefaulticon() {
		return defaulticon;
	}

	public void setDefaulticon(String defaulticon) {
		this.defaulticon = defaulticon;
	}

	/**
	 * 服务器给出的年龄优先; 没有时由生日算出, 如 "2岁", "5个月"; 生日也没有时为 "".
	 */
	public String getAge() {
		// An age string already present is returned as is, even when a birthday is set.
		if (!TextUtils.isEmpty(age)) {
			return age;
		}
		try {
			Calendar birth = Calendar.getInstance();
			// A null or non-numeric birthday makes parseLong throw, and the catch turns that into
			// "".
			birth.setTimeInMillis(Long.parseLong(birthday));
			Calendar now = Calendar.getInstance();
			// For a birthday on the 20th of March and a current date of the 10th of June a year
			// later, this gives 12 + (5 - 2) = 15 months. Because 10 is less than 20, it becomes
			// 14, shown as 1 year.
			int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
					+ now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
			if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
				months--;
			}
			// A birthday in the future gives negative months, which are clamped to 0 and shown as
			// 0 months.
			months = Math.max(months, 0);
			// Integer division truncates, so 23 months is shown as 1 year.
			return months >= 12 ? (months / 12) + "岁" : months + "个月";
		} catch (Exception e) {
			return "";
		}
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public List<String> getIcons() {
		return icons;
	}

	public void setIcons(List<String> icons) {
		this.icons = icons;
	}

	@Override
	public String toString() {
		return "BasePetBean [id=" + id + ", owner=" + owner + ", nick=" + getNick() + ", cultivar=" + cultivar
				+ ", cultivarname=" + cultivarname + ", gender=" + gender + ", procreate=" + procreate
				+ ", birthday=" + birthday + ", weight=" + weight + ", lat=" + lat + ", lot=" + lot
				+ ", location=" + location + ", defaulticon=" + defaulticon + ", icons=" + icons + "]";
	}

	/**
	 * 只用于 BasePetBean 本身: JSON 的 "nick" 与字段 petNick 互相映射, 其余字段照常 (反射) 处理.
	 */
	public static class NickAdapter implements TypeAdapterFactory {
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			// getDelegateAdapter skips this factory and returns the reflective adapter; asking
			// gson.getAdapter for the same type would return this adapter again and recurse.
			final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
			final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
			return new TypeAdapter<T>() {
				@Override
				public void write(JsonWriter out, T value) throws IOException {
					// On write, the bean is serialized to a tree first so that the petNick key can
					// be renamed to nick before output.
					elements.write(out, rename(delegate.toJsonTree(value), "petNick", "nick"));
				}

				@Override
				public T read(JsonReader in) throws IOException {
					// On read, the whole object is parsed into a tree first so that nick can be
					// renamed to petNick before the reflective adapter sees it.
					return delegate.fromJsonTree(rename(elements.read(in), "nick", "petNick"));
				}
			};
		}

		private static JsonElement rename(JsonElement tree, String from, String to) {
			// JSON null and non-object values pass through unchanged to the delegate.
			if (tree != null && tree.isJsonObject()) {
				JsonObject object = tree.getAsJsonObject();
				if (object.has(from)) {
					// remove returns the value it removed, and add replaces any existing key. If
					// the JSON has both "nick" and "petNick", the "nick" value wins on read.
					object.add(to, object.remove(from));
				}
			}
			return tree;
		}
	}
}
