/*
 * Shared string keys for broadcast-style actions and for values passed between screens. Matching
 * is done purely by string value, so both sides of an exchange must use the same constant; a
 * hand-typed literal that differs by one character would silently fail to match. Only the
 * uniqueness of each value matters, not its wording.
 */
package com.soldelor.app.global;

public class Const_Actions {

	public static final String ACTION_CONTACTS_CHANGED = "action_contacts_changed";
	public static final String ACTION_BROADCAST_USER_STATE_CHANGED = "action_broadcast_user_state_changed";
	public static final String KEY_USER_STATE = "key_user_state";
	public static final String KEY_USER_STATE_MSG = "key_user_state_msg";
	public static final String KEY_CULTIVAR_SEL = "key_cultivar_sel";
	/**
	 * The stored values end in tat and tng, which does not match the constant names. The stored
	 * string is the real key, so any code reading these by literal must use those exact spellings.
	 */
	public static final String KEY_ADDRESS_SEL_LAT = "key_address_sel_tat";
	public static final String KEY_ADDRESS_SEL_LNG = "key_address_sel_tng";
	public static final String KEY_ADDRESS_SEL_TITLE = "key_address_sel_title";

	/**
	 * Unlike the key_ entries, these values are camelCase or bare words. Renaming them to match
	 * the others would break every place that looks up the same key by its old text.
	 */
	public static final String KEY_USERNAME = "userName";
	public static final String KEY_USERPWD = "userPwd";
	public static final String KEY_STATE = "state";

	public static final String KEY_PET_FORM = "key_pet_form";
	public static final String KEY_FRD_FORM = "key_frd_form";
	public static final String KEY_FRD_FORM_MODE = "key_frd_form_mode";
	public static final String KEY_FRDSELECT_MODE = "key_frdselect_mode";

	public static final String KEY_FRDSELECT_DATA = "key_frdselect_data";
	public static final String KEY_FRDSELECT_RETURN = "key_frdselect_return";

	public static final String KEY_GROUP_FORM = "key_group_form";
	public static final String KEY_GROUP_FORM_MODE = "key_group_form_mode";

	public static final String ACTION_LOCATION_CHANGED = "action_location_changed";
	/**
	 * The bare value locdata is paired by name with ACTION_LOCATION_CHANGED.
	 */
	public static final String ACTION_LOCATION_CHANGED_LOCDATA = "locdata";
	public static final String KEY_CONTACT_ID = "contact_id";
	public static final String KEY_CONTACT_DETAIL = "key_contact_detail";
	public static final String KEY_USER_AUTOLOGIN = "key_user_autologin";

	public static final String ACTION_GROUP_DATA_READY = "action_group_data_ready";
	public static final String ACTION_MYPETS_DATA_READY = "action_mypets_data_ready";
	public static final String ACTION_CULTIVAR_DATA_READY = "action_cultivar_data_ready";

	public static final String KEY_TABMAIN_MODE = "key_tabmain_mode";
	public static final String KEY_ACTIVITY_MODE = "key_activity_mode";
	
	public static final String KEY_BBWISH_BEAN="key_bbwish_bean";
	
	/**
	 * The stored values end in lat and lot. As with the address keys, the stored text is what
	 * matters, not the constant name.
	 */
	public static final String KEY_GROUP_NEARBYLAT="key_group_nearbylat";
	public static final String KEY_GROUP_NEARBYLOT="key_group_nearbylot";
	
	public static final String FLAG_ACTION="flag_action";
	public static final String FLAG_TYPE="flag_type";
	public static final String FLAG_DATA="flag_data";
	
	public static final String FLAG_TITLE="flag_title";
	public static final String FLAG_STARTTIME="flag_starttime";
	public static final String FLAG_ENDTIME="flag_endtime";
	public static final String FLAG_ADDRESS="flag_address";
	public static final String FLAG_HINT="flag_hint";
	
	public static final String KEY_JPUSH_NOTTYPE="newstype";
}
