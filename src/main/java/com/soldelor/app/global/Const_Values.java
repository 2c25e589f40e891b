/*
 * Codes exchanged with the server, grouped into nested holder classes, plus helpers that test a
 * code or turn it into a display label. The label helpers start from 未知 and replace it only on an
 * exact match, so unknown, null or unparsable input always yields 未知 rather than an exception. The
 * String overloads parse with Integer.parseInt and then defer to the int overloads.
 * PUSH_TYPE.getMsgClass picks a bean class for a push type code.
 */
package com.soldelor.app.global;

import com.soldelor.app.jpushbean.BaseJPushBean;
import com.soldelor.app.jpushbean.FriendInvitePushBean;
import com.soldelor.app.jpushbean.FriendInviteSuccessedPushBean;
import com.soldelor.app.jpushbean.GroupAddPushBean;
import com.soldelor.app.jpushbean.RecommendFriendPushBean;
import com.soldelor.app.jpushbean.SystemPushBean;

public class Const_Values {
	/**
	 * Auto-login is flagged with the strings 1 and 0, not booleans, so compare with equals.
	 */
	public static final String AUTO_LOGIN_YES = "1";
	public static final String AUTO_LOGIN_NO = "0";
	public static final class USER_TYPE {
		public static final String REGIST_USER = "1";
		public static final String THIRDPART = "2";
		public static final String VISITOR = "3";

		/**
		 * Calling equals on the constant makes the check null-safe: a null userType simply gives
		 * false.
		 */
		public static boolean isVisitor(String userType) {
			return VISITOR.equals(userType);
		}
	}

	public static final class USER_CLASS {
		public static final String PARENT = "1";
		public static final String BABY = "2";
		public static final String TECHER = "3";

		/**
		 * USER_CLASS uses the same codes 1 and 2 as USER_TYPE but with different meanings, so a
		 * value must be checked against the right holder.
		 */
		public static boolean isParent(String userType) {
			return PARENT.equals(userType);
		}

		public static boolean isBaby(String userType) {

			return BABY.equals(userType);
		}
	}

	/** 清单类型 */
	public static final class PLAN_TYPE{
		public static final int SCHOOL_OUT=0;
		public static final int LIFE=1;
		public static final int SCHOOL_IN=2;
		/**
		 * Accepts exactly 0, 1 and 2. For example, 3 or -1 returns false.
		 */
		public static boolean isVaildValue(int type){
			return type==SCHOOL_OUT||type==LIFE||type==SCHOOL_IN;
		}
	}
	public static class SEX {
		/** 男 */
		public static final String MAN = "1";
		/** 女 */
		public static final String WOMAN = "2";
		/** 保密 */
		public static final String SECRET = "3";

		/**
		 * Only the exact strings 1, 2 and 3 change the label. Null or any other text, such as 0 or
		 * a padded " 1", leaves 未知.
		 */
		public static String getSexLabel(String sexIdx) {
			String sexLabel = "未知";
			if (MAN.equals(sexIdx))
				sexLabel = "男";
			else if (WOMAN.equals(sexIdx))
				sexLabel = "女";
			else if (SECRET.equals(sexIdx))
				sexLabel = "保密";
			return sexLabel;
		}
	}

	/**
	 * Integer invite states 0, 1 and 2, with no label or validation helper.
	 */
	public static class InviteStatus {
		/**
		 * 未处理
		 */
		public final static int UNDEAL = 0;
		/**
		 * 同意
		 */
		public final static int PASSED = 1;
		/**
		 * 拒绝
		 */
		public final static int REFUESED = 2;
	}

	/** 宠物品种 是否热门 */
	public static class PETCULTIVARHOT {
		public final static int HOT = 1;
		public final static int NOTHOT = 0;

		/**
		 * 1 gives 热门 and 0 gives 非热门. Any other int falls through to 未知.
		 */
		public static String getLabel(int CultivarHot) {
			String sexLabel = "未知";
			if (HOT == CultivarHot) {
				sexLabel = "热门";
			} else if (NOTHOT == CultivarHot) {
				sexLabel = "非热门";
			}
			return sexLabel;
		}
	}

	/** 宠物是否绝育 */
	public static class PETPROCREATE {
		public final static int CAN = 1;
		public final static int CANNOT = 0;

		/**
		 * Null, blank or non-numeric text such as 1x makes parseInt throw. The catch prints the
		 * stack trace and the default is returned, so callers never see the exception.
		 */
		public static String getLabel(String petProcreateStr) {
			String petProcreateLabel = "未知";
			try{
				int treate=Integer.parseInt(petProcreateStr);
				petProcreateLabel=getLabel(treate);
			}catch(Exception e){
				e.printStackTrace();
			}
			return petProcreateLabel;
		}
		/**
		 * CAN, value 1, maps to 未绝育 and CANNOT, value 0, to 已绝育. Other ints give 未知.
		 */
		public static String getLabel(int petProcreate) {
			String sexLabel = "未知";
			if (CAN == petProcreate) {
				sexLabel = "未绝育";
			} else if (CANNOT == petProcreate) {
				sexLabel = "已绝育";
			}
			return sexLabel;
		}
	}

	/** 宠物性别 */
	public static class PETGENDER {
		/** 公 */
		public final static int MALE = 1;
		/** 母 */
		public final static int FEMALE = 2;
		/** 保密 */
		public final static int SECRET = 3;

		
		
		/**
		 * Worked example: "2" parses to 2, which matches FEMALE and gives 母. "abc" throws inside
		 * the try and returns 未知.
		 */
		public static String getLabel(String petGenderStr) {
			String petGenderLabel = "未知";
			try{
				int gender=Integer.parseInt(petGenderStr);
				petGenderLabel=getLabel(gender);
			}catch(Exception e){
				e.printStackTrace();
			}
			return petGenderLabel;
		}
		public static String getLabel(int petGender) {
			String sexLabel = "未知";
			if (MALE == petGender) {
				sexLabel = "公";
			} else if (FEMALE == petGender) {
				sexLabel = "母";
			} else if (SECRET == petGender) {
				sexLabel = "保密";
			}
			return sexLabel;
		}
	}

	
	/** 宠物体重 1 ~ 10kg 10 ~ 20kg 20 ~ 30kg 30kg以上 */
	public static class PETWEIGHTRANGE {
		public final static int ONETEN = 1;
		public final static int TENTWENTY = 2;
		public final static int TWENTYTHIRTY = 3;
		public final static int THIRTY = 4;

		/**
		 * For example, "3" becomes 20 ~ 30kg, while "5" parses but matches no range and gives 未知.
		 */
		public static String getLabel(String petWeightRangeStr) {
			String petWeightRangeLabel = "未知";
			try{
				int range=Integer.parseInt(petWeightRangeStr);
				petWeightRangeLabel=getLabel(range);
			}catch(Exception e){
				e.printStackTrace();
			}
			return petWeightRangeLabel;
		}
		public static String getLabel(int petWeightRange) {
			String petWeightRangeLabel = "未知";
			if (ONETEN == petWeightRange) {
				petWeightRangeLabel = "1 ~ 10kg";
			} else if (TENTWENTY == petWeightRange) {
				petWeightRangeLabel = "10 ~ 20kg";
			} else if (TWENTYTHIRTY == petWeightRange) {
				petWeightRangeLabel = "20 ~ 30kg";
			} else if (THIRTY == petWeightRange) {
				petWeightRangeLabel = "30kg以上";
			}
			return petWeightRangeLabel;
		}
	}

	/** 在线状态 0 隐身 1在线 2 好友可见 */
	public static class ONLINESTATUS {
		public final static int OFFLINE = 0;
		public final static int ONLINE = 1;
		public final static int FRDLINE = 2;

		/**
		 * The three codes are distinct, so the order of the checks does not affect the result.
		 */
		public static String getLabel(int status) {
			String getLabel = "未知";
			if (ONLINE == status) {
				getLabel = "在线";
			} else if (OFFLINE == status) {
				getLabel = "隐身";
			} else if (FRDLINE == status) {
				getLabel = "好友可见";
			}
			return getLabel;
		}
	}
	/** 消息提醒方式 1 声音 2 振动 */
	public static class MESSAGEPROMPT {
		/**声音 */
		public final static int VOICE = 1;
		/** 振动 */
		public final static int VIBRATE = 2;

		/**
		 * Only 1 and 2 are recognised. Zero or any other value gives 未知.
		 */
		public static String getLabel(int type) {
			String promptstr="未知";
			if(VOICE==type){
				promptstr="声音";
			}else if(VIBRATE==type){
				promptstr="振动";
			}
			return promptstr;
		}
	}

	/**心愿状态**/
	public static class BBWISH_STATE {
		/**
		 * Wish states are string codes 0 to 4. Note that PASS is 0 and APPROVAL is 2, so the
		 * numeric order is not the order of the named states.
		 */
		public final static String PASS = "0";
		public final static String REFUSE = "1";
		public final static String APPROVAL = "2";
		public final static String FINISHED = "3";
		public final static String UNFINISHED = "4";

		public static boolean isApprovaling(String state) {
			return APPROVAL.equals(state);
		}
		public static boolean isPassed(String state) {
			return PASS.equals(state);
		}
		public static boolean isRefused(String state) {
			return REFUSE.equals(state);
		}
		public static boolean isFinished(String state) {
			return FINISHED.equals(state);
		}
		public static boolean isUnFinished(String state) {
			return UNFINISHED.equals(state);
		}

		/**
		 * True for exactly the five codes 0 through 4. Null, an empty string or 5 all give false.
		 */
		public static boolean isVaildState(String state) {
			return  isApprovaling(state)|| isPassed(state) ||isRefused(state) || isFinished(state)||isUnFinished(state);
		}
	}
	/**好友星级**/
	public static final class FRIEND_STAR {
		public final static int NONE = 0;
		public final static int STAR = 1;
	}

	/**好友类型**/
	public static final class FRIEND_TYPE {
		public final static String PARENT = "1";
		public final static String BABY = "2";
		public final static String NORMAL = "3";
		public final static String ME = "4";

		/**
		 * ME, code 4, marks the current user within a friend list. Every check is null-safe
		 * because equals is called on the constant.
		 */
		public static boolean isSelf(String type) {
			return ME.equals(type);
		}

		public static boolean isParent(String type) {
			return PARENT.equals(type);
		}

		public static boolean isBaby(String type) {
			return BABY.equals(type);
		}

		public static boolean isNormal(String type) {
			return NORMAL.equals(type);
		}
	}
	
	/**
	 * 推送消息类型
	 */
	public static class PUSH_TYPE{
	/**
	 * 邀请好友
	 */
	public static final String FRIEND_INVITE="1";
	/**
	 * 加群
	 */
	public static final String GROUP_ADD="2";
	/**
	 * 接受计划邀请
	 */
	public static final String ACCEPT_PLAN="3";
	/**
	 * 奖励计划
	 */
	public static final String REWARD_PLAN="4";
	/**
	 * 首页宝贝心愿
	 */
	public static final String WISH="5";
	/**
	 * 系统消息
	 */
	public static final String SYSTEM="6";
	
	/**
	 * 推荐好友
	 */
	public static final String RECOMMEND_FRIEND="7";
	
	/**
	 * 邀请好友成功
	 */
	public static final String FRIEND_INVITE_SUCCESS="8";
	/**
	 * 同意加群成功
	 */
	public static final String GROUP_AGREE_SUCCESS="9";
	
	/**
	 * Returns a raw Class for a push type code. Only SYSTEM, GROUP_ADD, FRIEND_INVITE,
	 * RECOMMEND_FRIEND and FRIEND_INVITE_SUCCESS have their own bean class.
	 */
	public static Class getMsgClass(String type ){
		if(SYSTEM.equals(type)){
			return SystemPushBean.class;
		} else if(GROUP_ADD.equals(type)){
			return GroupAddPushBean.class;
		}else if(FRIEND_INVITE.equals(type)){
			return FriendInvitePushBean.class;
		}else if(RECOMMEND_FRIEND.equals(type)){
			return RecommendFriendPushBean.class;
		}else if(FRIEND_INVITE_SUCCESS.equals(type)){
			return FriendInviteSuccessedPushBean.class;
		}
			// ACCEPT_PLAN, REWARD_PLAN, WISH, GROUP_AGREE_SUCCESS, null and any unknown code all
			// end here with the base bean class.
			return BaseJPushBean.class;
		}
	}

}
