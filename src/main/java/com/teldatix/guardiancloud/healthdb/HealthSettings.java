/*
 * Names the content URIs and column strings for a set of health, settings, report, user, reminder,
 * chat and push-message tables, grouped as one static nested class per table. Each nested class
 * pairs a single CONTENT_URI with String constants for that table's column names and a String[]
 * projection that lists them. The URI and the projection are the shapes that Android's
 * ContentResolver.query takes, and the same constants serve as ContentValues keys and selection
 * column names. No mutable state exists here, only constants, so nothing depends on call order.
 * Each projection array fixes the column positions of a cursor built from it, so code that reads
 * columns by index must change together with that array.
 */
package com.teldatix.guardiancloud.healthdb;

import android.net.Uri;

/**
 * Has no fields or methods of its own and serves only as the enclosing namespace, so every
 * reference goes through a nested class, as in HealthSettings.Sleep.CONTENT_URI.
 */
public class HealthSettings {
	/**
	 * The constructor does nothing, and an instance would carry no state, because every member of
	 * this class and of its nested classes is static.
	 */
	public HealthSettings() {
		
	}
	
	/**
	 * Step-count table. Unlike most of the tables here, it declares no id column beside _id, so
	 * its projection is _id plus nine data, time, user and description columns. Like nearly every
	 * table, it keys rows to a user through did and carries the shared discrible column.
	 */
	public static final class StepCount {
		/**
		 * Each nested class has an empty private constructor, so it can be instantiated only from
		 * inside HealthSettings; it exists only to group static constants.
		 */
		private StepCount() {
			
		}
		
		/**
		 * Every CONTENT_URI in this file shares the authority
		 * "com.teldatix.guardiancloud.healthdb.settings", and only the last path segment picks the
		 * table. Uri.parse runs once, when the nested class is initialised.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/stepcount");
		
		/**
		 * Android's CursorAdapter looks up a column named _id, so a cursor that backs such an
		 * adapter must include it. Every projection array in this file starts with it at index 0.
		 */
		public static final String _ID = "_id";
		
		/* 
		 * 总步数
		 * */
		public static final String COUNT = "stepcount";
		
		/* 
		 * 每小时步数
		 * */
		public static final String HOURSTEP = "hourstep";
		
		/* 
		 * 每天步数
		 * */
		public static final String DAYSTEP = "daystep";
		
		/* 
		 * 步行距离
		 * */
		public static final String DISTANCE = "distance";
		
		/* 
		 * 消耗卡路里
		 * */
		public static final String CALORIES = "calories";
		
		/* 
		 * 记录日期
		 * */
		public static final String DATETIME = "datetime";
		
		/* 
		 * 保存日期
		 * */
		public static final String SAVETIME = "savetime";
		
		/* 
		 * 哪个用户
		 * */
		public static final String DID = "did";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * This order fixes the cursor column indices for this projection: _id is 0, stepcount 1,
		 * datetime 6, did 8 and discrible 9. A positional read must change whenever this list is
		 * reordered.
		 */
		public static final String[] STEPCOUNT_QUERY_COLUMNS = new String[]{			
			_ID,
			COUNT,
			HOURSTEP,
			DAYSTEP,
			DISTANCE,
			CALORIES,
			DATETIME,
			SAVETIME,
			DID,
			DESC
		};		
	}
	
	/**
	 * Heart-rate table. Its id, warning, remark, three average, datetime, savetime, did and
	 * discrible column strings are the same strings that Temperature uses, so the two tables
	 * differ only in their value and type columns.
	 */
	public static final class Heartbeat {
		private Heartbeat() {
			
		}
		
		/**
		 * Reading a plain String constant such as HRVALUE does not initialise this nested class,
		 * because compile-time constant Strings are inlined at the use site. Only touching
		 * CONTENT_URI or the projection array runs the static initialiser that builds the Uri and
		 * the array.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/heartbeat");
		
		/**
		 * The _id column and the id column named by SID are two distinct columns in this table.
		 * The same pairing appears in every class that declares SID.
		 */
		public static final String _ID = "_id";
		
		/* 
		 * 心跳ID
		 * */
		public static final String SID = "id";
		
		/* 
		 * 心跳值
		 * */
		public static final String HRVALUE = "hrvalue";
		
		/* 
		 * 心跳值分类
		 * */
		public static final String HRTYPE = "hrtype";
		
		/* 
		 * 预警信息
		 * */
		public static final String WARNING = "warning";
		
		/* 
		 * 推荐信息
		 * */
		public static final String REMARK = "remark";
		
		/* 
		 * 每小时平均心跳值
		 * */
		public static final String AVRHOUR = "avrhour";
		
		/* 
		 * 每天平均心跳值
		 * */
		public static final String AVRDAY = "avrday";
		
		/* 
		 * 每月平均心跳值
		 * */
		public static final String AVRMONTH = "avrmonth";
		
		/* 
		 * 心跳日期
		 * */
		public static final String DATETIME = "datetime";
		

		/* 
		 * 保存日期
		 * */
		public static final String SAVETIME = "savetime";
		
		/* 
		 * 哪个用户
		 * */
		public static final String DID = "did";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * Index order is _id 0, hrvalue 1, hrtype 2, warning 3, remark 4, the hourly, daily and
		 * monthly averages at 5 to 7, datetime 8, savetime 9, did 10 and discrible 11.
		 */
		public static final String[] HEARTBEAT_QUERY_COLUMNS = new String[]{			
			_ID,
			HRVALUE,
			HRTYPE,
			WARNING,
			REMARK,
			AVRHOUR,
			AVRDAY,
			AVRMONTH,				
			DATETIME,
			SAVETIME,
			DID,
			DESC
		};		
	}
	
	/**
	 * Body-temperature table. Its URI path segment is thermometer, not the class name, so URI
	 * matching and logs will show that segment.
	 */
	public static final class Temperature {
		private Temperature() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/thermometer");		
		
		public static final String _ID = "_id";
		
		/* 
		 * 体温ID
		 * */
		public static final String SID = "id";
		
		/* 
		 * 体温值
		 * */
		public static final String TEMPVALUE = "tempvalue";
		
		/* 
		 * 体温类型
		 * */
		public static final String TEMPTYPE = "temptype";
		
		/* 
		 * 预警信息
		 * */
		public static final String WARNING = "warning";
		
		/* 
		 * 推荐
		 * */
		public static final String REMARK = "remark";
		
		/* 
		 * 每小时平均体温值
		 * */
		public static final String AVRHOUR = "avrhour";
		
		/* 
		 * 每天平均体温值
		 * */
		public static final String AVRDAY = "avrday";
		
		/* 
		 * 每月平均体温值
		 * */
		public static final String AVRMONTH = "avrmonth";
		
		/* 
		 * 体温日期
		 * */
		public static final String DATETIME = "datetime";
		
		/* 
		 * 保存日期
		 * */
		public static final String SAVETIME = "savetime";
		
		/* 
		 * 哪个用户
		 * */
		public static final String DID = "did";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * Thirteen entries with id at index 1, so tempvalue is at 2, temptype at 3, the three
		 * averages at 6 to 8 and discrible at 12.
		 */
		public static final String[] TEMP_QUERY_COLUMNS = new String[]{			
			_ID,
			SID,
			TEMPVALUE,
			TEMPTYPE,
			WARNING,
			REMARK,
			AVRHOUR,
			AVRDAY,
			AVRMONTH,				
			DATETIME,
			SAVETIME,
			DID,
			DESC
		};		
	}
	
	/**
	 * Blood-glucose table. BLOODG, BLOODGVALUE and BLOODGTYPE map to three separate columns: glu,
	 * gluvalue and glutype. The unit column uses the generic name type, the same string Sleep,
	 * Locations, UserInfo and ChatLeaveMsg use for their own type columns.
	 */
	public static final class BloodGlucose {
		private BloodGlucose() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/blood_glucose");		
		
		public static final String _ID = "_id";
		
		/* 
		 * 血糖测量Id
		 * */
		public static final String SID = "id";
		
		/* 
		 * 血糖值
		 * */
		public static final String BLOODG = "glu";
		
		/* 
		 * 测量值单位类型
		 * */
		public static final String TYPE = "type";
		
		/* 
		 * 测量值
		 * */
		public static final String BLOODGVALUE = "gluvalue";
		
		/* 
		 * 测量值分类
		 * */
		public static final String BLOODGTYPE = "glutype";
		
		/* 
		 * 预警信息
		 * */
		public static final String WARNING = "warning";
		
		/* 
		 * 推荐信息
		 * */
		public static final String REMARK = "remark";
		
		/* 
		 * 血糖记录日期
		 * */
		public static final String DATETIME = "datetime";
		
		/* 
		 * 保存日期
		 * */
		public static final String SAVETIME = "savetime";
		
		/* 
		 * 哪个用户
		 * */
		public static final String DID = "did";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * This order differs from the declaration order: type sits at index 9, after savetime.
		 * Positions run _id 0, id 1, glu 2, gluvalue 3, glutype 4, warning 5, remark 6, datetime
		 * 7, savetime 8, did 10 and discrible 11.
		 */
		public static final String[] BLOODG_QUERY_COLUMNS = new String[]{			
			_ID,
			SID,
			BLOODG,
			BLOODGVALUE,	
			BLOODGTYPE,
			WARNING,
			REMARK,				
			DATETIME,
			SAVETIME,
			TYPE,
			DID,
			DESC
		};		
	}
	
	/**
	 * Blood-oxygen table holding spo2, pi and pulse per row. It has no warning, remark or average
	 * columns, unlike the heart-rate and temperature tables.
	 */
	public static final class Oxygen {
		private Oxygen() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/oxygen");		
		
		public static final String _ID = "_id";
		
		/* 
		 * 血氧ID
		 * */
		public static final String SID = "id";
		
		/* 
		 * 血氧值
		 * */
		public static final String SPO2 = "spo2";
		
		/* 
		 * 灌注指数
		 * */
		public static final String PI = "pi";
		
		/* 
		 * 脉搏
		 * */
		public static final String PULSE = "pulse";

		/* 
		 * 血氧值记录日期
		 * */
		public static final String DATETIME = "datetime";
		
		/* 
		 * 保存日期
		 * */
		public static final String SAVETIME = "savetime";
		
		/* 
		 * 哪个用户
		 * */
		public static final String DID = "did";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * Nine entries in declaration order: spo2 is at index 2, pi at 3, pulse at 4 and discrible
		 * at 8.
		 */
		public static final String[] OXYGEN_QUERY_COLUMNS = new String[]{			
			_ID,
			SID,
			SPO2,
			PI,
			PULSE,
			DATETIME,
			SAVETIME,
			DID,
			DESC
		};		
	}
	
	/**
	 * Body-composition table whose eight measurement columns, weight through age, sit side by side
	 * in one row.
	 */
	public static final class BodyWth {
		private BodyWth() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/body_wth");		
		
		public static final String _ID = "_id";
		
		/* 
		 * 体脂ID
		 * */
		public static final String SID = "id";
		
		/* 
		 * 体重值
		 * */
		public static final String WEIGHT = "weight";
		
		/* 
		 * 体脂率
		 * */
		public static final String FAT = "fat";
		
		/* 
		 * 水分率
		 * */
		public static final String WATER = "water";
		
		/* 
		 * 肌肉率
		 * */
		public static final String MUSCLE = "muscle";

		/* 
		 * 骨量
		 * */
		public static final String BONE = "bone";
		
		/* 
		 * 基础代谢
		 * */
		public static final String BMR = "bmr";
		
		/* 
		 * 内脏
		 * */
		public static final String ENTRALIS = "entralis";
		
		/* 
		 * 年龄
		 * */
		public static final String AGE = "age";
		
		/* 
		 * 记录日期
		 * */
		public static final String DATETIME = "datetime";
		
		/* 
		 * 保存日期
		 * */
		public static final String SAVETIME = "savetime";
		
		/* 
		 * 哪个用户
		 * */
		public static final String DID = "did";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * Fourteen entries in declaration order. The eight measurements fill indices 2 to 9, from
		 * weight at 2 to age at 9.
		 */
		public static final String[] BODY_WTH_QUERY_COLUMNS = new String[]{			
			_ID,
			SID,
			WEIGHT,
			FAT,
			WATER,
			MUSCLE,	
			BONE,
			BMR,
			ENTRALIS,
			AGE,
			DATETIME,
			SAVETIME,
			DID,
			DESC
		};		
	}
	
	/**
	 * Sleep table. Besides the deep and quiet columns, it keeps a start, end and duration triple,
	 * the sleepData column, and min, max and average heart rate for the period.
	 */
	public static final class Sleep {
		private Sleep() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/sleep");	
		
		public static final String _ID = "_id";
		
		/* 
		 * 睡眠ID
		 * */
		public static final String SID = "id";
		
		/* 
		 * 深度睡眠时间
		 * */
		public static final String DEEP = "deep";
		
		/* 
		 * 浅度睡眠时间
		 * */
		public static final String QUIET = "quiet";
		
		/* 
		 * 睡眠类型
		 * */
		public static final String TYPE = "type";

		/* 
		 * 开始时间
		 * */
		public static final String START = "start";
		
		/* 
		 * 结束时间
		 * */
		public static final String END = "end";
		
		/* 
		 * 总计时间
		 * */
		public static final String DURATION = "duration";
		
		/* 
		 * 睡眠状态数据列表
		 * */
		public static final String SLEEPDATA = "sleepData";     
		
		/* 
		 * 睡眠阶段的最小心率
		 * */
		public static final String MINHR = "minhr";
	     
	    
		/* 
		 * 睡眠阶段的最大心率
		 * */
		public static final String MAXHR = "maxhr";
	    
		/* 
		 * 睡眠阶段的平均心率
		 * */
		public static final String AVEHR = "avehr";
		
		/* 
		 * 记录日期
		 * */
		public static final String DATETIME = "datetime";
		
		/* 
		 * 保存日期
		 * */
		public static final String SAVETIME = "savetime";
		
		/* 
		 * 哪个用户
		 * */
		public static final String DID = "did";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * Sixteen entries in declaration order: type is at 4, start and end at 5 and 6, duration
		 * at 7, sleepData at 8 and the three heart-rate columns at 9 to 11.
		 */
		public static final String[] SLEEP_QUERY_COLUMNS = new String[]{			
			_ID,
			SID,
			DEEP,
			QUIET,
			TYPE,
			START,
			END,
			DURATION,
			SLEEPDATA,
			MINHR,
			MAXHR,
			AVEHR,
			DATETIME,
			SAVETIME,
			DID,
			DESC
		};		
	}	
	
	/**
	 * Blood-pressure table. It is the only table here with a subuser column next to did, so each
	 * row names both.
	 */
	public static final class Bloodp {
		private Bloodp() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/bloodp");	
		
		public static final String _ID = "_id";
		
		/* 
		 * 血压ID
		 * */
		public static final String SID = "id";
		
		/* 
		 * 哪个家庭成员
		 * */
		public static final String SUBUSER = "subuser";
		
		/* 
		 * 高压
		 * */
		public static final String SDP = "sbp";
		
		/* 
		 * 低压
		 * */
		public static final String DBP = "dbp";
		
		/* 
		 * 脉压
		 * */
		public static final String DP = "dp";

		/* 
		 * 心率
		 * */
		public static final String HR = "hr";
		
		/* 
		 * 平均压
		 * */
		public static final String MAP = "map";
		
		/* 
		 * 血压类型
		 * */
		public static final String BLOODPTYPE = "blood_type";
		
		/* 
		 * 预警信息
		 * */
		public static final String WARNING = "warning";
		
		/* 
		 * 推荐信息
		 * */
		public static final String REMARK = "remark";
		
		/* 
		 * 记录日期
		 * */
		public static final String DATETIME = "datetime";
		
		/* 
		 * 保存血压日期
		 * */
		public static final String SAVETIME = "savetime";
		
		/* 
		 * 哪个用户
		 * */
		public static final String DID = "did";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * Fifteen entries in declaration order. The constant SDP yields the column sbp at index 3,
		 * then dbp at 4, dp at 5, hr at 6, map at 7 and blood_type at 8.
		 */
		public static final String[] BLOODP_QUERY_COLUMNS = new String[]{			
			_ID,
			SID,
			SUBUSER,
			SDP,
			DBP,
			DP,
			HR,
			MAP,
			BLOODPTYPE,
			WARNING,
			REMARK,				
			DATETIME,
			SAVETIME,
			DID,
			DESC
		};		
	}
	
	/**
	 * Location table. One row stores the fix columns (latitude, longitude, coordtype, satellites,
	 * speed, direct) together with the warning and multilbs flags and a location column.
	 */
	public static final class Locations {
		private Locations() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/locations");		
		
		public static final String _ID = "_id";
		
		/* 
		 * 定位值id
		 * */
		public static final String SID = "id";
		
		/* 
		 * 定位值type
		 * */
		public static final String TYPE = "type";
		
		/* 
		 * 坐标类型
		 * */
		public static final String COORDTYPE = "coordtype";
		
		/* 
		 * 方向角度
		 * */
		public static final String DIRECT = "direct";
		
		/* 
		 * 定位值速度
		 * */
		public static final String SPEED = "speed";
		
		/* 
		 * GPS定位卫星数量
		 * */
		public static final String SATELLITES = "satellites";
		
		/* 
		 * 是否是异常位置
		 * */
		public static final String WARNING = "warning";
		
		/* 
		 * 是否为多基站
		 * */
		public static final String MULTILBS = "multilbs";
		
		/* 
		 * 定位地址
		 * */
		public static final String LOCATION = "location";
		
		/* 
		 * 经纬度
		 * */
		public static final String LATITUDE = "latitude";
		/**
		 * Longitude is its own column beside latitude, and the projection lists the two at indices
		 * 10 and 11.
		 */
		public static final String LONGITUDE = "longitude";
		
		/* 
		 * 记录日期
		 * */
		public static final String DATETIME = "datetime";
		
		/* 
		 * 保存日期
		 * */
		public static final String SAVETIME = "savetime";
		
		/* 
		 * 哪个用户
		 * */
		public static final String DID = "did";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * Sixteen entries in declaration order, ending with datetime, savetime, did and discrible
		 * at indices 12 to 15.
		 */
		public static final String[] LOCATIONS_QUERY_COLUMNS = new String[]{			
			_ID,
			SID,
			TYPE,
			COORDTYPE,
			DIRECT,
			SPEED,
			SATELLITES,			
			WARNING,
			MULTILBS,
			LOCATION,
			LATITUDE,
			LONGITUDE,
			DATETIME,
			SAVETIME,
			DID,
			DESC
		};		
	}	
	
	/**
	 * Per-user device configuration table. Its columns hold switches, time windows, spans,
	 * thresholds, phone numbers and avatar slots rather than readings, and unlike the health
	 * tables it has no datetime or savetime column.
	 */
	public static final class Settings {
		private Settings() {
			
		}		
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/settings");	
		
		public static final String _ID = "_id";
		
		/*
		 * 是否开启日报数据
		 * */
		public static final String DAILY_ALARM = "daily_alarm";
		
		/*
		 * 是否开启周报数据
		 * */
		public static final String WEEKLY_ALARM = "weekly_alarm";
		
		/*
		 * 心率测试开始时间
		 * */
		public static final String HR_START = "hr_start";
		
		/*
		 * 心率测试结束时间
		 * */
		public static final String HR_END = "hr_end";
		
		/*
		 * 心率测试频率
		 * */
		public static final String HR_SPAN = "hr_span";
		
		/*
		 * 心率阀值-上限
		 * */
		public static final String HR_UP = "hr_up";
		
		/*
		 * 心率阀值-下限
		 * */
		public static final String HR_LOW = "hr_low";
		
		/*
		 * 心率报警阀值
		 * */
		public static final String HR_ALARM = "hr_alarm";
		
		/*
		 * 高压上限
		 * */
		public static final String BP_SYS_UP = "sbp_up";
		
		/*
		 * 高压下限
		 * */
		public static final String BP_SYS_LOW = "sbp_low";
		
		/*
		 * 低压上限
		 * */
		public static final String BP_DISA_UP = "dbp_up";
		
		/*
		 * 低压下限
		 * */
		public static final String BP_DISA_LOW = "dbp_low";
		
		/*
		 * 血压报警阀值
		 * */
		public static final String BP_ALARM = "bp_alarm";
		
		/*
		 * 血糖阀值-上限
		 * */
		public static final String BG_UP = "bg_up";
		
		/*
		 * 血糖阀值-下限
		 * */
		public static final String BG_LOW = "bg_low";
		
		 /*
		 * 血糖报警阀值
		 * */
		public static final String BG_ALARM = "bg_alarm";
		
		/*
		 * 体温阀值-上限
		 * */
		public static final String TE_UP = "te_up";
		
		/*
		 * 体温阀值-下限
		 * */
		public static final String TE_LOW = "te_low";
		
		 /*
		 * 体温报警阀值
		 * */
		public static final String TE_ALARM = "te_alarm";
		
		/*
		 * 计步开始时间
		 * */
		public static final String PE_START = "pe_start";
		
		
		/*
		 * 计步结束时间
		 * */
		public static final String PE_END = "pe_end";
		
		
		/*
		 * 计步频率
		 * */
		public static final String PE_SPAN = "pe_span";
		
		
		/*
		 * 计步目标
		 * */
		public static final String PE_GOAL = "pe_goal";
		
		/*
		 * 定位开始时间
		 * */
		public static final String LOCATE_START = "locate_start";
		
		/*
		 * 定位结束时间
		 * */
		public static final String LOCATE_END = "locate_end";
		
		/*
		 * 定位频率
		 * */
		public static final String LOCATE_SPAN = "locate_span";
		
		/*
		 * 定位类型
		 * */
		public static final String LOCATE_MODE = "locate_mode";
		
		/*
		 * 睡眠开始时间
		 * */
		public static final String SLEEP_START = "sleep_start";
		
		/*
		 * 睡眠结束时间
		 * */
		public static final String SLEEP_END = "sleep_end";
		
		/*
		 * 睡眠检测开关
		 * */
		public static final String SLEEP_ENABLE = "sleep_enable";
		
		/*
		 * SOS报警手机号码1
		 * */
		public static final String SOS_NUM_1 = "sos1";
		
		/*
		 * SOS报警手机号码2
		 * */
		public static final String SOS_NUM_2 = "sos2";
		
		/*
		 * SOS报警手机号码3
		 * */
		public static final String SOS_NUM_3 = "sos3";
		
		/*
		 * SOS报警短信内容
		 * */
		public static final String SOS_SMS = "sos_sms";
		
		/*
		 * SMS报警手机号码1
		 * */
		public static final String SD_NUM_1 = "sdnum1";
		
		/*
		 * SMS报警手机号码2
		 * */
		public static final String SD_NUM_2 = "sdnum2";
		
		/*
		 * SMS报警手机号码3
		 * */
		public static final String SD_NUM_3 = "sdnum3";
		
		/*
		 * SMS报警手机号码4
		 * */
		public static final String SD_NUM_4 = "sdnum4";
		
		/*
		 * 监测久坐开始时间
		 * */
		public static final String SED_START = "sed_start";
		
		/*
		 * 监测久坐结束时间
		 * */
		public static final String SED_END = "sed_end";
		
		/*
		 * 是否开启监测久坐
		 * */
		public static final String SED_ENABLE = "sed_enable";
		
		/*
		 * 用户头像
		 * */
		public static final String HEAD1 = "headimg1";
		/**
		 * HEAD2 to HEAD4 continue HEAD1 as headimg2 to headimg4, giving four numbered avatar
		 * slots. Each slot pairs by its digit with the NICK_NAME constant of the same number.
		 */
		public static final String HEAD2 = "headimg2";
		public static final String HEAD3 = "headimg3";
		public static final String HEAD4 = "headimg4";		
			
		/*
		 * 用户头像对应昵称
		 * */
		public static final String NICK_NAME1 = "nickname1";
		/**
		 * NICK_NAME2 to NICK_NAME4 are nickname2 to nickname4. In the projection the four
		 * nicknames come last, at indices 48 to 51, right after the four headimg columns at 44 to
		 * 47.
		 */
		public static final String NICK_NAME2 = "nickname2";
		public static final String NICK_NAME3 = "nickname3";
		public static final String NICK_NAME4 = "nickname4";	
		
		/* 
		 * 哪个用户
		 * */
		public static final String DID = "did";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * Fifty-two entries whose order differs from the declaration order. did moves up to index
		 * 1, and discrible sits at 43, between sed_enable and headimg1. The SOS numbers land at 32
		 * to 34, sos_sms at 35 and sdnum1 to sdnum4 at 36 to 39, so a positional read must follow
		 * this array, not the field order.
		 */
		public static final String[] SETTINGS_QUERY_COLUMNS = new String[]{			
			_ID,
			DID,
			DAILY_ALARM,
			WEEKLY_ALARM,
			HR_START,
			HR_END,
			HR_SPAN,
			HR_UP,
			HR_LOW,
			HR_ALARM,
			BP_SYS_UP,
			BP_SYS_LOW,
			BP_DISA_UP,
			BP_DISA_LOW,
			BP_ALARM,
			BG_UP,
			BG_LOW,
			BG_ALARM,
			TE_UP,
			TE_LOW,
			TE_ALARM,
			PE_START,
			PE_END,
			PE_SPAN,
			PE_GOAL,
			LOCATE_START,
			LOCATE_END,
			LOCATE_SPAN,
			LOCATE_MODE,
			SLEEP_START,
			SLEEP_END,
			SLEEP_ENABLE,
			SOS_NUM_1,
			SOS_NUM_2,
			SOS_NUM_3,
			SOS_SMS,
			SD_NUM_1,
			SD_NUM_2,
			SD_NUM_3,
			SD_NUM_4,
			SED_START,
			SED_END,
			SED_ENABLE,
			DESC,
			HEAD1,
			HEAD2,
			HEAD3,
			HEAD4,
			NICK_NAME1,
			NICK_NAME2,
			NICK_NAME3,
			NICK_NAME4
		};		
	}
	
	/**
	 * Daily report table. For heart rate, steps, temperature, glucose, blood pressure, sleep and
	 * location it keeps one or two value columns, an info column and a contet column, plus day,
	 * datetime and status.
	 */
	public static final class Daily {
		private Daily() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/daily");
		
		public static final String _ID = "_id";
		
		/* 
		 * 用户id
		 * */
		public static final String DID = "did";
		
		/* 
		 * 日报生成日期
		 * */
		public static final String DAY = "day";

		/* 
		 * 数据日期
		 * */
		public static final String DATETIME = "datetime";

		/* 
		 * 心跳平均值
		 * */
		public static final String HR_HEART = "hraverage";
		
		/* 
		 * 心跳平均值情况
		 * */
		public static final String HR_INFO = "hrinfo";
		
		/* 
		 * 心跳建议
		 * */
		public static final String HR_CONTENT = "hrcontet";
		
		/* 
		 * 总步数
		 * */
		public static final String PE_STEP = "stepcount";
		
		/* 
		 * 计步情况
		 * */
		public static final String PE_INFO = "scinfo";
		
		/* 
		 * 计步建议
		 * */
		public static final String PE_CONTENT = "sccontet";
		
		/* 
		 * 体温平均值
		 * */
		public static final String TE_DETAIL = "temperture";
		
		/* 
		 * 体温平均值情况
		 * */
		public static final String TE_INFO = "teinfo";
		
		/* 
		 * 体温建议
		 * */
		public static final String TE_CONTENT = "tecontet";
		
		/* 
		 * 血糖平均值
		 * */
		public static final String BG_DETAIL = "bloodsugar";
		
		/* 
		 * 血糖平均值情况
		 * */
		public static final String BG_INFO = "bginfo";
		
		/* 
		 * 血糖建议
		 * */
		public static final String BG_CONTENT = "bgcontet";
		
		/* 
		 * 高压平均值
		 * */
		public static final String BP_BLOOD_SDP = "sdp";
		
		/* 
		 * 低压平均值
		 * */
		public static final String BP_BLOOD_DBP = "dbp";
		
		/* 
		 * 血压平均值情况
		 * */
		public static final String BP_INFO = "bloodinfo";
		
		/* 
		 * 血压建议
		 * */
		public static final String BP_CONTENT = "bloodcontet";
		
		/* 
		 * 睡眠时长
		 * */
		public static final String SL_SLEEP = "sleep";
		
		/* 
		 * 睡眠情况
		 * */
		public static final String SL_INFO = "sleepinfo";
		
		/* 
		 * 睡眠建议
		 * */
		public static final String SL_CONTENT = "sleepcontet";
		
		/* 
		 * 本次日报所在区域
		 * */
		public static final String POS_LOCATION = "location";
		
		/* 
		 * 所在区域整体情况
		 * */
		public static final String POS_INFO = "locationinfo";
		
		/* 
		 * 所在区域情况建议
		 * */
		public static final String POS_CONTENT = "locationcontet";
		
		/* 
		 * 是否已显示过
		 * */
		public static final String STATUS = "status";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * Twenty-eight entries in declaration order, with status at 26 and discrible at 27. Some
		 * strings match other tables: stepcount is also StepCount.COUNT and dbp is also
		 * Bloodp.DBP. The systolic column here is sdp, whereas Bloodp's is sbp, so the two cannot
		 * share one column name.
		 */
		public static final String[] DAILY_QUERY_COLUMNS = new String[]{			
			_ID,
			DID,
			DAY,
			DATETIME,
			HR_HEART,
			HR_INFO,
			HR_CONTENT,
			PE_STEP,
			PE_INFO,
			PE_CONTENT,
			TE_DETAIL,
			TE_INFO,
			TE_CONTENT,
			BG_DETAIL,
			BG_INFO,
			BG_CONTENT,
			BP_BLOOD_SDP,
			BP_BLOOD_DBP,
			BP_INFO,
			BP_CONTENT,
			SL_SLEEP,
			SL_INFO,
			SL_CONTENT,
			POS_LOCATION,
			POS_INFO,
			POS_CONTENT,
			STATUS,
			DESC
		};		
	}

	/**
	 * Weekly report table. A row holds only did, datetime, uri and discrible, with none of the
	 * per-area figure columns that Daily has.
	 */
	public static final class Weekly {
		private Weekly() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/weekly");
		
		public static final String _ID = "_id";
		
		/* 
		 * 用户id
		 * */
		public static final String DID = "did";

		/* 
		 * 记录时间
		 * */
		public static final String DATETIME = "datetime";
		
		/* 
		 * 周报地址
		 * */
		public static final String URI = "uri";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * Five entries in declaration order, so uri is at index 3.
		 */
		public static final String[] WEEKLY_QUERY_COLUMNS = new String[]{			
			_ID,
			DID,
			DATETIME,
			URI,
			DESC
		};		
	}
	
	/**
	 * User profile table, where username, did and uid are three separate columns next to a type
	 * column.
	 */
	public static final class UserInfo {
		private UserInfo() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/userinfo");
		
		public static final String _ID = "_id";
		
		public static final String USERNAME = "username";
		
		// 用户id
		public static final String DID = "did";

		/**
		 * uid is a column separate from did; the projection places did at index 2 and uid at 3.
		 */
		public static final String UID = "uid";
		
		public static final String TYPE = "type";
		
		// 用户姓名
		public static final String NAME = "name";
		
		// 性别
		public static final String SEX = "sex";

		public static final String HEAD = "head";

		/**
		 * UserInfo.REALNAME is the column realname, while Members.REALNAME, with the same constant
		 * name, is fullname. Code that copies values between the two tables must use each class's
		 * own constant.
		 */
		public static final String REALNAME = "realname";
		
		public static final String IDNUMBER = "idnumber";
		
		public static final String BIRTHDATE = "birthdate";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * Twelve entries in declaration order: name is at 5, realname at 8, idnumber at 9 and
		 * birthdate at 10.
		 */
		public static final String[] USERINFO_QUERY_COLUMNS = new String[]{			
			_ID,
			USERNAME,
			DID,
			UID,
			TYPE,
			NAME,
			SEX,
			HEAD,
 			REALNAME,
			IDNUMBER,
			BIRTHDATE,
			DESC
		};		
	}
	
	/**
	 * Family member table. Each row has its own did, an admin column, deviceId and devType, and
	 * profile columns that partly share names with UserInfo.
	 */
	public static final class Members {
		private Members() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/members");
		
		public static final String _ID = "_id";
		
		public static final String ADMIN = "admin";
		
		// 该账户绑定的家庭成员社区用户id
		public static final String COMMUNITY = "communityId";
		
		// 用户姓名
		public static final String NAME = "name";
		
		// 联系方式
		public static final String PHONE = "phone";
		
		// 家庭成员用户id
		public static final String DID = "did";
		
		public static final String AGE = "age";
		
		public static final String HEIGHT = "height";
		
		public static final String STEP = "step";
		
		public static final String WEIGHT = "weight";
		
		// 性别
		public static final String SEX = "sex";

		public static final String HEAD = "head";
		
		/**
		 * deviceId and devType are separate columns, placed at indices 10 and 23 of the
		 * projection.
		 */
		public static final String DEVICEID = "deviceId";
		
		public static final String IDNUMBER = "idnumber";
		
		/**
		 * This constant has the same name as UserInfo.REALNAME but maps to the column string
		 * fullname.
		 */
		public static final String REALNAME = "fullname";
		
		public static final String BIRTHDATE = "birthdate";
		
		/**
		 * BLOODTYPE maps to bloodgroup here, while Bloodp.BLOODPTYPE maps to blood_type, a
		 * different column in another table.
		 */
		public static final String BLOODTYPE = "bloodgroup";
		
		public static final String PROFESSION = "profession";
		
		public static final String ADDRESS = "address";
		
		/**
		 * lat and lng are this table's coordinate columns; Locations uses the longer latitude and
		 * longitude instead.
		 */
		public static final String LAT = "lat";
		
		public static final String LNG = "lng";
		
		/**
		 * ONE and TWO map to the plain column names one and two, at indices 21 and 22 of the
		 * projection.
		 */
		public static final String ONE = "one";
		
		public static final String TWO = "two";
		
		public static final String DEVTYPE = "devType";
		
		/* 
		 * 描述信息
		 * */
		public static final String DESC = "discrible";		
		
		/**
		 * Twenty-five entries covering every constant above, but in a different order.
		 * communityId, declared right after admin, comes last at index 24, did sits at 11 and
		 * discrible at 12.
		 */
		public static final String[] MEMBERS_QUERY_COLUMNS = new String[]{			
			_ID,
			ADMIN,			
			NAME,
			PHONE,
			AGE,
			HEIGHT,
			STEP,
			WEIGHT,
			SEX,
			HEAD,
			DEVICEID,
			DID,
			DESC,
			IDNUMBER,
			REALNAME,
			BIRTHDATE,
			BLOODTYPE,
			PROFESSION,
			ADDRESS,
			LAT,
			LNG,
			ONE,
			TWO,
			DEVTYPE,
			COMMUNITY
		};		
	}
	
	/**
	 * Reminder table built from hour, minutes, daysofweek, date, enabled, vibrate, message and
	 * alert, plus amr_path and server_id. It is the only class here without a discrible column.
	 */
	public static final class Todo {
		private Todo() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/todolist");
		
		public static final String _ID = "_id";
		
		public static final String DID = "did";

		public static final String HOUR = "hour";
		
		public static final String MINUTES = "minutes";
        /** Days of the week. */
        public static final String DAYSOFWEEK = "daysofweek";

        /** True if alarm is active. */
        public static final String ENABLED = "enabled";

        /** True if alarm should vibrate. */
        public static final String VIBRATE = "vibrate";

        /** Message to show when alarm triggers. */
        public static final String MESSAGE = "message";
        
        /** Type of alarm. */
        public static final String ALERT = "alert";

        public static final String AMR_PATH = "amr_path";
        
        /**
         * date is declared after amr_path but sits at index 5 of the projection, between
         * daysofweek and enabled.
         */
        public static final String DATE = "date";
        
        // 服务端生成id
        public static final String SERVER_ID = "server_id";
		
		/**
		 * Twelve entries: _id 0, did 1, hour 2, minutes 3, daysofweek 4, date 5, enabled 6,
		 * vibrate 7, message 8, alert 9, amr_path 10 and server_id 11.
		 */
		public static final String[] TODO_QUERY_COLUMNS = new String[]{			
			_ID,
			DID,
			HOUR,
			MINUTES,
			DAYSOFWEEK,
			DATE,
			ENABLED,
			VIBRATE,
			MESSAGE,
			ALERT,
			AMR_PATH,
			SERVER_ID
		};		
	}
	
	/**
	 * Chat message table. msgUid, serverId and userUid are three separate columns, and sending,
	 * reading and listening each have their own state column.
	 */
	public static final class ChatMsg {
		private ChatMsg() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/chatmsg");
		
		public static final String _ID = "_id";
		
		public static final String MSGUID = "msgUid";
		
		public static final String SERVERID = "serverId";
		
		public static final String USERUID = "userUid";
		
		public static final String USERTYPE = "userType";

		// user uid
		public static final String DID = "did";
		
		public static final String SENDDATE = "sendDate";
		
		public static final String SAVEDATE = "saveDate";
		
		public static final String MSGTYPE = "msgType";
		
		public static final String MSGCONTENT = "msgContent";
		
		public static final String AUDIOLEN = "audiolen";
		
		public static final String MSGURL = "msgUrl";
		
		public static final String SENDSTATE = "sendState";
		
		public static final String READSTATE = "readState";
		
		public static final String LISTENSTATE = "listenState";

		public static final String DESC = "discrible";		
		
		/**
		 * Sixteen entries in declaration order: did is at 5, msgType at 8, msgContent at 9, msgUrl
		 * at 11 and listenState at 14.
		 */
		public static final String[] CHATMSG_QUERY_COLUMNS = new String[]{			
			_ID,
			MSGUID,
			SERVERID,
			USERUID,
			USERTYPE,
			DID,
			SENDDATE,
			SAVEDATE,
			MSGTYPE,
			MSGCONTENT,
			AUDIOLEN,			
			MSGURL,
			SENDSTATE,
			READSTATE,
			LISTENSTATE,
			DESC
		};		
	}	
	
	/**
	 * Has the same columns as ChatMsg plus a type column, and lives under its own chat_leave_msg
	 * path.
	 */
	public static final class ChatLeaveMsg {
		private ChatLeaveMsg() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/chat_leave_msg");
		
		public static final String _ID = "_id";
		
		public static final String MSGUID = "msgUid";
		
		public static final String SERVERID = "serverId";
		
		public static final String USERUID = "userUid";
		
		public static final String USERTYPE = "userType";

		// user uid
		public static final String DID = "did";
		
		public static final String SENDDATE = "sendDate";
		
		public static final String SAVEDATE = "saveDate";
		
		public static final String MSGTYPE = "msgType";
		
		public static final String MSGCONTENT = "msgContent";
		
		public static final String AUDIOLEN = "audiolen";
		
		public static final String MSGURL = "msgUrl";
		
		public static final String SENDSTATE = "sendState";
		
		public static final String READSTATE = "readState";
		
		public static final String LISTENSTATE = "listenState";
		
		public static final String TYPE = "type";

		public static final String DESC = "discrible";		
		
		/**
		 * The array keeps the name CHATMSG_QUERY_COLUMNS, so it must be qualified as
		 * ChatLeaveMsg.CHATMSG_QUERY_COLUMNS to get these seventeen entries. The first sixteen
		 * line up index for index with ChatMsg's projection, and type is appended at 16.
		 */
		public static final String[] CHATMSG_QUERY_COLUMNS = new String[]{			
			_ID,
			MSGUID,
			SERVERID,
			USERUID,
			USERTYPE,
			DID,
			SENDDATE,
			SAVEDATE,
			MSGTYPE,
			MSGCONTENT,
			AUDIOLEN,			
			MSGURL,
			SENDSTATE,
			READSTATE,
			LISTENSTATE,
			DESC,
			TYPE
		};		
	}		
	
	/**
	 * Push message table. Each row pairs an up side (upCmd, upBody, upTime) with a come side
	 * (comeCmd, comeBody, comeTime), alongside seqnum, subcmd, title, body and status.
	 */
	public static final class PushMsgBody {
		private PushMsgBody() {
			
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldatix.guardiancloud.healthdb.settings/push_msg");
		
		public static final String _ID = "_id";
		
		public static final String DID = "did";
		
		public static final String SEQNUM = "seqnum";
				
		public static final String SUBCMD = "subcmd";
		
		public static final String UPCMD = "upCmd";
		
		public static final String COMECMD = "comeCmd";
		
		public static final String UPBODY = "upBody";
		
		public static final String COMEBODY = "comeBody";
		
		public static final String TITLE = "title";		
		
		public static final String BODY = "body";
		
		public static final String UPTIME = "upTime";
		
		public static final String COMETIME = "comeTime";
		
		public static final String STATUS = "status";
		
		public static final String DESC = "discrible";		
		
		/**
		 * Fourteen entries in declaration order: seqnum is at 2, subcmd at 3, the up columns at 4,
		 * 6 and 10, the come columns at 5, 7 and 11, and status at 12.
		 */
		public static final String[] PUSHMSG_QUERY_COLUMNS = new String[]{			
			_ID,
			DID,
			SEQNUM,
			SUBCMD,
			UPCMD,
			COMECMD,
			UPBODY,				
			COMEBODY,
			TITLE,
			BODY,
			UPTIME,
			COMETIME,
			STATUS,
			DESC
		};		
	}
}
