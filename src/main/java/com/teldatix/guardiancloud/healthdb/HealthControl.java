package com.teldatix.guardiancloud.healthdb;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.DailyReport;
import com.teldatix.guardiancloud.bean.DataBg;
import com.teldatix.guardiancloud.bean.DataBp;
import com.teldatix.guardiancloud.bean.DataHr;
import com.teldatix.guardiancloud.bean.DataPe;
import com.teldatix.guardiancloud.bean.DataPos;
import com.teldatix.guardiancloud.bean.DataSl;
import com.teldatix.guardiancloud.bean.DataSpo2;
import com.teldatix.guardiancloud.bean.DataTe;
import com.teldatix.guardiancloud.bean.DataTodo;
import com.teldatix.guardiancloud.bean.DataWth;
import com.teldatix.guardiancloud.bean.LeaveMsg;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.bean.PushMsg;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.chat.ChatMsgEntity;
import com.teldatix.guardiancloud.model.ComputeHrAvr;
import com.teldatix.guardiancloud.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HealthControl {
	/**
	 * Shared instance. It is null until initialize runs, and each later initialize call replaces
	 * it with a new instance built on the new context.
	 */
	private static HealthControl sInstance;
	/**
	 * Taken from the context once, in the constructor. Every query, insert, update and delete in
	 * this class goes through it, so all of them reach whichever providers serve the
	 * HealthSettings URIs for that context.
	 */
	ContentResolver mContentResolver;
	Context mContext;

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public static void initialize(Context context) {
		// The new instance keeps the given context in mContext for as long as sInstance refers to
		// it.
		sInstance = new HealthControl(context);
	}

	/**
	 * Returns null if initialize has not been called yet; nothing here creates the instance
	 * lazily.
	 */
	public static HealthControl getInstance() {
		return sInstance;
	}

	/**
	 * The constructor is public, so code can also build its own instance beside the shared one.
	 * That instance then works through the resolver of its own context.
	 */
	public HealthControl(Context context) {
		mContext = context;
		mContentResolver = context.getContentResolver();
	}

	/**
	 * 根据该设备最近一条计步记录计算时段步数和每日步数，再批量插入新的计步数据
	 */
	public void addStepCount(int did, List<DataPe> dataPeList, String order) {

		// order decides which stored row of this did becomes the first predecessor, because only
		// the cursor's first row is read. The first new record is measured against that row, and
		// every later record against the record before it in the list.
		Cursor mCursor = mContentResolver
				.query(HealthSettings.StepCount.CONTENT_URI,
						HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS, "did="
								+ did, null, order);
		if (mCursor == null) {
			return;
		}
		DataPe mDataPeEarly = null;
		// With no stored rows for the did, mDataPeEarly stays null, and the first new record is
		// treated as the start of its own day and span.
		if (mCursor.moveToFirst()) {
			mDataPeEarly = new DataPe(mCursor);
		}
		mCursor.close();

		// One ContentValues per input record. An empty list still runs the query above and then
		// bulk-inserts an empty array.
		ContentValues[] values = new ContentValues[dataPeList.size()];
		// updateday is false only while i is 0, and lastIndex is -1 only then too. So on the first
		// pass the predecessor is the stored row, which is patched at once through update. After
		// that the predecessor is the previous list entry, which is patched through its
		// ContentValues before the bulk insert.
		boolean updateday = false;
		int lastIndex = -1;
		for (int i = 0; i < dataPeList.size(); i++) {
			values[i] = new ContentValues(8);

			long hourstep = 0;
			DataPe mDataPe = dataPeList.get(i);
			// No predecessor at all: the record's cumulative count is also its span total and its
			// day total. The same values are written back onto the bean so the next record can
			// build on them.
			if (mDataPeEarly == null) {
				values[i].put("stepcount", mDataPe.stepcount);
				values[i].put("hourstep", mDataPe.stepcount);
				values[i].put("daystep", mDataPe.stepcount);
				values[i].put("distance", mDataPe.distance);
				values[i].put("calories", mDataPe.calories);
				values[i].put("datetime", mDataPe.datetime);
				values[i].put("savetime", mDataPe.savetime);
				values[i].put("did", mDataPe.did);
				values[i].put("discrible", mDataPe.desc);
				mDataPe.hourstep = mDataPe.stepcount;
				mDataPe.daystep = mDataPe.stepcount;
			} else {
				// Day totals sit on one row per day. Each superseded row of the same day ends with
				// daystep -1, and only the newest row carries the day's cumulative count.
				if (Util.isSameDay(mDataPeEarly.datetime, mDataPe.datetime)) {
					// The count is treated as cumulative within a day, so a lower reading is
					// raised to the predecessor's value. This also changes the caller's DataPe.
					// Example: stored count 1200 and incoming 1100 gives a stored 1200 and a span
					// gain of 0.
					if (mDataPeEarly.stepcount > mDataPe.stepcount) {
						mDataPe.stepcount = mDataPeEarly.stepcount;
					}
					if (Util.isSameTimeSpan(mDataPeEarly.datetime,
							mDataPe.datetime)) {
						// Same span: the span total moves onto the newest row. The previous list
						// row therefore drops to hourstep 0, and to daystep -1 because it is no
						// longer the day's latest.
						if (lastIndex >= 0) {
							values[lastIndex].put("hourstep", 0);
							values[lastIndex].put("daystep", -1);
						}
						// Carries the span total forward. Example: predecessor stepcount 1000 with
						// hourstep 200, new stepcount 1300 gives hourstep = 1300 - 1000 + 200 =
						// 500 on the new row, while the predecessor's hourstep becomes 0.
						hourstep = mDataPe.stepcount - mDataPeEarly.stepcount
								+ mDataPeEarly.hourstep;

						values[i].put("stepcount", mDataPe.stepcount);
						// After the raise above, the difference is at least 0. A negative result
						// here can only come from a negative hourstep on the predecessor, and it
						// is stored as 0.
						values[i].put("hourstep", hourstep < 0 ? 0 : hourstep);
						values[i].put("daystep", mDataPe.stepcount);
						values[i].put("distance", mDataPe.distance);
						values[i].put("calories", mDataPe.calories);
						values[i].put("datetime", mDataPe.datetime);
						values[i].put("savetime", mDataPe.savetime);
						values[i].put("did", mDataPe.did);
						values[i].put("discrible", mDataPe.desc);
						mDataPe.hourstep = hourstep < 0 ? 0 : hourstep;
						// First record only: both totals of the stored row are cleared by its _id,
						// since the new row now carries the span total and the day total.
						if (!updateday) {
							ContentValues cv = new ContentValues(2);
							cv.put("hourstep", 0);
							cv.put("daystep", -1);
							// 用id找到所需要更新的记录
							Uri mUri = ContentUris
									.withAppendedId(
											HealthSettings.StepCount.CONTENT_URI,
											mDataPeEarly._id);
							mContentResolver.update(mUri, cv, null, null);
						}
					} else {
						// New span within the same day: the previous list row keeps its hourstep
						// as that span's final total and only gives up the day total.
						if (lastIndex >= 0) {
							values[lastIndex].put("daystep", -1);
						}
						// The new span counts from the predecessor's cumulative count. Example:
						// predecessor 1300 and new 1450 give hourstep 150 and daystep 1450; the
						// predecessor keeps its own span total.
						hourstep = mDataPe.stepcount - mDataPeEarly.stepcount;

						values[i].put("stepcount", mDataPe.stepcount);
						values[i].put("hourstep", hourstep < 0 ? 0 : hourstep);
						values[i].put("daystep", mDataPe.stepcount);
						values[i].put("distance", mDataPe.distance);
						values[i].put("calories", mDataPe.calories);
						values[i].put("datetime", mDataPe.datetime);
						values[i].put("savetime", mDataPe.savetime);
						values[i].put("did", mDataPe.did);
						values[i].put("discrible", mDataPe.desc);
						mDataPe.hourstep = hourstep < 0 ? 0 : hourstep;
						// First record only: the stored row keeps its span total and only hands
						// daystep to the new row, through an update by _id.
						if (!updateday) {
							ContentValues cv = new ContentValues(1);
							cv.put("daystep", -1);
							// 用id找到所需要更新的记录
							Uri mUri = ContentUris
									.withAppendedId(
											HealthSettings.StepCount.CONTENT_URI,
											mDataPeEarly._id);
							mContentResolver.update(mUri, cv, null, null);
						}
					}
				} else {// 进入新的一天
					// A different day: the counter restarts, so the cumulative count is both the
					// span total and the day total. The predecessor rows are left untouched and
					// keep their daystep as the earlier day's total.
					values[i].put("stepcount", mDataPe.stepcount);
					values[i].put("hourstep", mDataPe.stepcount);
					values[i].put("daystep", mDataPe.stepcount);
					values[i].put("distance", mDataPe.distance);
					values[i].put("calories", mDataPe.calories);
					values[i].put("datetime", mDataPe.datetime);
					values[i].put("savetime", mDataPe.savetime);
					values[i].put("did", mDataPe.did);
					values[i].put("discrible", mDataPe.desc);
					mDataPe.hourstep = mDataPe.stepcount;
					mDataPe.daystep = mDataPe.stepcount;
				}
			}

			// The record just handled becomes the predecessor of the next one. The arithmetic
			// above treats each predecessor as the earlier reading, so the list is read as running
			// forward in time within a day.
			lastIndex = i;
			mDataPeEarly = mDataPe;

			if (!updateday) {
				updateday = true;
			}
		}
		// All new rows go in with one bulkInsert after the loop. That is why the daystep -1 and
		// hourstep 0 written into earlier entries of values take effect; the stored row was
		// already updated inside the loop.
		mContentResolver.bulkInsert(HealthSettings.StepCount.CONTENT_URI,
				values);
	}

	/**
	 * Counterpart of addStepCount whose arithmetic treats each incoming record as earlier in the
	 * day than its predecessor. The first record met for a day keeps the day total, and records
	 * met later get daystep -1. A span's total is settled by subtracting the cumulative count of
	 * the first record met from the span before it. order again picks which stored row is read
	 * first.
	 */
	public void addHistoryStepCount(int did, List<DataPe> dataPeList,
			String order) {

		Cursor mCursor = mContentResolver
				.query(HealthSettings.StepCount.CONTENT_URI,
						HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS, "did="
								+ did, null, order);
		if (mCursor == null) {
			return;
		}
		DataPe mDataPeEarly = null;
		if (mCursor.moveToFirst()) {
			mDataPeEarly = new DataPe(mCursor);
		}
		mCursor.close();

		ContentValues[] values = new ContentValues[dataPeList.size()];
		boolean updateday = false;
		int lastIndex = -1;
		for (int i = 0; i < dataPeList.size(); i++) {
			values[i] = new ContentValues(8);

			long hourstep = 0;
			DataPe mDataPe = dataPeList.get(i);
			if (mDataPeEarly == null) {
				values[i].put("stepcount", mDataPe.stepcount);
				values[i].put("hourstep", mDataPe.stepcount);
				values[i].put("daystep", mDataPe.stepcount);
				values[i].put("distance", mDataPe.distance);
				values[i].put("calories", mDataPe.calories);
				values[i].put("datetime", mDataPe.datetime);
				values[i].put("savetime", mDataPe.savetime);
				values[i].put("did", mDataPe.did);
				values[i].put("discrible", mDataPe.desc);
				mDataPe.hourstep = mDataPe.stepcount;
				mDataPe.daystep = mDataPe.stepcount;
			} else {
				if (Util.isSameDay(mDataPeEarly.datetime, mDataPe.datetime)) {
					// Raises the predecessor's in-memory count when the new one is higher. Only
					// the bean changes; the stored row's stepcount is not rewritten here.
					if (mDataPeEarly.stepcount < mDataPe.stepcount) {
						mDataPeEarly.stepcount = mDataPe.stepcount;
					}
					if (Util.isSameTimeSpan(mDataPeEarly.datetime,
							mDataPe.datetime)) {

						// Same span: the new row takes over the carried span total copied from the
						// predecessor. Because a day's total stays on the record met first, every
						// same-day row met afterwards gets daystep -1.
						values[i].put("stepcount", mDataPe.stepcount);
						values[i].put("hourstep", mDataPeEarly.hourstep);
						values[i].put("daystep", -1);
						values[i].put("distance", mDataPe.distance);
						values[i].put("calories", mDataPe.calories);
						values[i].put("datetime", mDataPe.datetime);
						values[i].put("savetime", mDataPe.savetime);
						values[i].put("did", mDataPe.did);
						values[i].put("discrible", mDataPe.desc);

						// The previous list row hands its span total on, so it drops to hourstep
						// 0. On the first pass the stored row does the same through an update by
						// _id.
						if (lastIndex >= 0) {
							values[lastIndex].put("hourstep", 0);
						}

						if (!updateday) {
							ContentValues cv = new ContentValues(1);
							cv.put("hourstep", 0);
							// 用id找到所需要更新的记录
							Uri mUri = ContentUris
									.withAppendedId(
											HealthSettings.StepCount.CONTENT_URI,
											mDataPeEarly._id);
							mContentResolver.update(mUri, cv, null, null);
						}
						// Keeps the carried total on the bean, so the next record can pass it on
						// again or subtract from it.
						mDataPe.hourstep = mDataPeEarly.hourstep;

					} else {

						// Row of an earlier span: its hourstep is provisionally its whole
						// cumulative count. That value is already its span total if no earlier
						// record of the day follows.
						values[i].put("stepcount", mDataPe.stepcount);
						values[i].put("hourstep", mDataPe.stepcount);
						values[i].put("daystep", -1);
						values[i].put("distance", mDataPe.distance);
						values[i].put("calories", mDataPe.calories);
						values[i].put("datetime", mDataPe.datetime);
						values[i].put("savetime", mDataPe.savetime);
						values[i].put("did", mDataPe.did);
						values[i].put("discrible", mDataPe.desc);

						// Settles the later span's total. Example: records of one span met as
						// 1450, 1400 and 1350 each pass on hourstep 1450. A record of the span
						// before, with 1300, then sets 1450 - 1300 = 150 on the 1350 row and keeps
						// 1300 itself.
						hourstep = mDataPeEarly.hourstep
								- (mDataPe.stepcount);

						// The settled total, clamped at 0, goes to the previous list row, or on
						// the first pass to the stored row through an update.
						if (lastIndex >= 0) {
							values[lastIndex].put("hourstep",
									hourstep < 0 ? 0 : hourstep);
						}

						if (!updateday) {
							ContentValues cv = new ContentValues(1);
							cv.put("hourstep", hourstep < 0 ? 0 : hourstep);
							// 用id找到所需要更新的记录
							Uri mUri = ContentUris
									.withAppendedId(
											HealthSettings.StepCount.CONTENT_URI,
											mDataPeEarly._id);
							mContentResolver.update(mUri, cv, null, null);
						}
						mDataPe.hourstep = mDataPe.stepcount;
					}
				} else {// 进入新的一天
					// A different day: the record met first for that day holds both totals as its
					// cumulative count, and same-day records met after it only get daystep -1.
					values[i].put("stepcount", mDataPe.stepcount);
					values[i].put("hourstep", mDataPe.stepcount);
					values[i].put("daystep", mDataPe.stepcount);
					values[i].put("distance", mDataPe.distance);
					values[i].put("calories", mDataPe.calories);
					values[i].put("datetime", mDataPe.datetime);
					values[i].put("savetime", mDataPe.savetime);
					values[i].put("did", mDataPe.did);
					values[i].put("discrible", mDataPe.desc);
					mDataPe.hourstep = mDataPe.stepcount;
					mDataPe.daystep = mDataPe.stepcount;
				}
			}

			// lastIndex and mDataPeEarly advance after the branch, so the next record sees this
			// one as its predecessor.
			lastIndex = i;

			if (!updateday) {
				updateday = true;
			}
			mDataPeEarly = mDataPe;
		}
		// As in addStepCount, insertion waits until every entry's totals are settled inside
		// values.
		mContentResolver.bulkInsert(HealthSettings.StepCount.CONTENT_URI,
				values);
	}

	public void deleteStepByDateTime(long dateTimeStart, long dateTimeEnd,
			int did) {
		// The range is half-open: a record at dateTimeStart is deleted and one at dateTimeEnd
		// stays. Both values are inlined as numbers.
		mContentResolver.delete(HealthSettings.StepCount.CONTENT_URI,
				"datetime>=" + dateTimeStart + " and datetime<" + dateTimeEnd
						+ " and did=" + did, null);
	}

	public void deleteStepById(long id) {
		// Removes one row by _id. hourstep and daystep on neighbouring rows are left as they are.
		mContentResolver.delete(ContentUris.withAppendedId(
				HealthSettings.StepCount.CONTENT_URI, id), null, null);
	}

	public void updateStepById(long stepcount, long id) {
		// Counts of zero or less and negative ids are ignored, with no write.
		if (stepcount <= 0 || id < 0) {
			return;
		}
		Uri mUri = null;

		mUri = ContentUris.withAppendedId(HealthSettings.StepCount.CONTENT_URI,
				id);

		// The query only confirms that the row exists; none of its columns are read. Only
		// stepcount is then written, so hourstep and daystep stay as stored.
		Cursor mCursor = mContentResolver.query(mUri, new String[] {
				"stepcount", "datetime", "discrible" },
				null, null, null);
		if (mCursor == null)
			return;
		ContentValues cv = new ContentValues(1);
		if (mCursor.moveToFirst()) {
			cv.put("stepcount", Long.valueOf(stepcount));
			mContentResolver.update(mUri, cv, null, null);
		}
		mCursor.close();
	}

	public Cursor getDatesStep(Date mFromDate, Date mToDate) {

		// Both Dates become eight-digit year-month-day numbers, and datetime is compared against
		// them inclusively at both ends. The query does not filter by did.
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMdd");
		String sFromTime = sFormat.format(mFromDate);
		String sToTime = sFormat.format(mToDate);
		Cursor mCursor = null;
		Uri mUri = null;
		mUri = HealthSettings.StepCount.CONTENT_URI;
		mCursor = mContentResolver.query(mUri, new String[] {
				"stepcount",
				"distance",
				"calories", "datetime", "discrible" },
				"datetime>=" + sFromTime + " and datetime<=" + sToTime, null,
				null);
		return mCursor;
	}

	public Cursor getMonthsStep(Date mMinDate, Date mMaxDate) {
		// Same conversion as getDatesStep, but both bounds are exclusive, so rows equal to either
		// formatted number are left out.
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMdd");
		String sMinTime = sFormat.format(mMinDate);
		String sMaxTime = sFormat.format(mMaxDate);
		Cursor mCursor = null;
		Uri mUri = null;
		mUri = HealthSettings.StepCount.CONTENT_URI;
		mCursor = mContentResolver.query(mUri, new String[] {
				"stepcount", "datetime", "discrible" },
				"datetime>" + sMinTime + " and datetime<" + sMaxTime, null,
				null);
		return mCursor;
	}

	public void addBloodGlucose(int did, List<DataBg> dataBgList) {
		// Every DataBg becomes a new row. Nothing is checked against stored records, so inserting
		// the same list twice stores each reading twice.
		ContentValues[] values = new ContentValues[dataBgList.size()];
		for (int i = 0; i < dataBgList.size(); i++) {
			DataBg mDataBg = dataBgList.get(i);
			values[i] = new ContentValues(8);
			values[i].put("id", mDataBg.getId());
			values[i].put("glu", mDataBg.getGlu());
			values[i].put("gluvalue", mDataBg.getGluvalue());
			values[i].put("glutype", mDataBg.getGlutype());
			values[i].put("warning", mDataBg.getWarning());
			values[i].put("remark", mDataBg.getRemark());
			values[i].put("type", mDataBg.getType());
			values[i].put("datetime", mDataBg.datetime);
			values[i].put("did", mDataBg.getDid());
			values[i].put("savetime", mDataBg.savetime);
			values[i].put("discrible", mDataBg.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.BloodGlucose.CONTENT_URI,
				values);
	}

	public void addBloodGlucose(String user, float bloodglucose, Date mDate,
			Date savetime, int type, String uid, String strDescribe) {
	}

	public void deleteBloodGlucoseByDate(Date mDate) {
		// Deletes glucose rows whose datetime equals the millisecond value exactly, for every
		// device.
		long lDateTime = mDate.getTime();
		mContentResolver.delete(HealthSettings.BloodGlucose.CONTENT_URI,
				"datetime=" + lDateTime, null);
	}

	public void deleteBloodGlucoseById(long id) {
		Uri mUri = ContentUris.withAppendedId(
				HealthSettings.BloodGlucose.CONTENT_URI, id);
		mContentResolver.delete(mUri, null, null);
	}

	public void updateBloodGTypeById(long id, int type) {
		Uri mUri = ContentUris.withAppendedId(
				HealthSettings.BloodGlucose.CONTENT_URI, id);
		// Changes only the type column of the one row named by id.
		ContentValues cv = new ContentValues(1);
		cv.put("type", type);
		mContentResolver.update(mUri, cv, null, null);
	}

	public void addTemperature(final int did, List<DataTe> dataTeList) {
		// Nine columns per DataTe, inserted in a single bulkInsert with no duplicate check.
		ContentValues[] values = new ContentValues[dataTeList.size()];
		for (int i = 0; i < dataTeList.size(); i++) {
			DataTe mDataTe = dataTeList.get(i);
			values[i] = new ContentValues(9);
			values[i].put("id", mDataTe.getId());
			values[i].put("tempvalue", mDataTe.getTempvalue());
			values[i].put("temptype", mDataTe.getTemptype());
			values[i].put("warning", mDataTe.getWarning());
			values[i].put("remark", mDataTe.getRemark());
			values[i].put("datetime", mDataTe.datetime);
			values[i].put("savetime", mDataTe.savetime);
			values[i].put("did", mDataTe.getDid());
			values[i].put("discrible", mDataTe.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.Temperature.CONTENT_URI,
				values);
	}

	public void deleteTemperatureByDate(Date mDate) {
		long lDateTime = mDate.getTime();
		mContentResolver.delete(HealthSettings.Temperature.CONTENT_URI,
				"datetime=" + lDateTime, null);
	}

	public void deleteTemperatureById(long id) {
		Uri mUri = ContentUris.withAppendedId(
				HealthSettings.Temperature.CONTENT_URI, id);
		mContentResolver.delete(mUri, null, null);
	}

	public Cursor getDayTemperature(Date mDate) {
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMdd");
		// The day window starts at the value Util.StrToDate returns for the date's yyyyMMdd text
		// and ends 1000*60*60*24 = 86,400,000 ms later.
		long lDay = Util.StrToDate(sFormat.format(mDate)).getTime();
		return getDaysTemperature(lDay, lDay + 1000 * 60 * 60 * 24);
	}

	public Cursor getDaysTemperature(Date mFromDate, Date mToDate) {
		long lDay = mFromDate.getTime();
		return getDaysTemperature(lDay, mToDate.getTime());
	}

	public Cursor getDaysTemperature(long lDay, long lToTime) {
		Cursor mCursor = null;
		// Both bounds are exclusive, so a reading stamped exactly at lDay is not returned. No did
		// filter applies.
		mCursor = mContentResolver.query(HealthSettings.Temperature.CONTENT_URI,
				new String[] { "tempvalue",
						"datetime", "discrible" },
				"datetime>" + lDay + " and datetime<" + lToTime, null, null);
		return mCursor;
	}

	public Cursor getDataByURI(int did, Date mFromDate, Date mToDate, Uri uri) {
		long lFormDate = mFromDate.getTime();
		long lToDate = mToDate.getTime();
		return getDataByURI(did, lFormDate, lToDate, uri);
	}

	public Cursor getDataByURI(int did, long lFormDate, long lToDate, Uri uri) {
		Cursor mCursor = null;
		// Appended to every branch's range filter, which limits each query to one device; both
		// time bounds are exclusive.
		String selection = " and did=" + did;
		// Each table gets its own short projection. A URI not listed here leaves mCursor null, and
		// null is returned.
		if (HealthSettings.StepCount.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, new String[] {
					"stepcount", "datetime",
					"discrible" }, "datetime>" + lFormDate + " and datetime<"
					+ lToDate + selection, null, null);
		} else if (HealthSettings.Temperature.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver
					.query(uri, new String[] { "tempvalue",
									"datetime", "discrible" },
							 "datetime>" + lFormDate + " and datetime<"
							+ lToDate + selection, null, null);
		} else if (HealthSettings.BloodGlucose.CONTENT_URI.equals(uri)) {
			// Glucose comes newest first, while sleep and blood pressure come oldest first. The
			// other tables use the provider's default order.
			mCursor = mContentResolver.query(uri,
					new String[] { "gluvalue", "datetime",
							"discrible" }, "datetime>" + lFormDate
							+ " and datetime<" + lToDate + selection, null,
							"datetime DESC");
		} else if (HealthSettings.Heartbeat.CONTENT_URI.equals(uri)) {
			// Heart-rate rows with hrvalue of 1 or less are filtered out of the range.
			mCursor = mContentResolver
					.query(uri, new String[] { "hrvalue",
							"datetime", "discrible" },
							 "datetime>" + lFormDate + " and datetime<"
									+ lToDate + " and hrvalue>1" + selection, null, null);
		} else if (HealthSettings.Sleep.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, new String[] {
							"deep", "quiet",
							"datetime", "start",
							"duration" }, "datetime>" + lFormDate
							+ " and datetime<" + lToDate + selection, null,
							"datetime ASC");
		} else if (HealthSettings.Bloodp.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver
					.query(uri,
							new String[] { "sbp",
									"dbp", "datetime",
									"hr" }, "datetime>"
									+ lFormDate + " and datetime<" + lToDate
									+ selection, null, "datetime ASC");
		} else if (HealthSettings.Oxygen.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, new String[] {
					"spo2",
					"datetime", "discrible" }, "datetime>" + lFormDate
					+ " and datetime<" + lToDate + selection, null, null);
		} else if (HealthSettings.BodyWth.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, new String[] {
					"weight",
					"datetime", "discrible" }, "datetime>" + lFormDate
					+ " and datetime<" + lToDate + selection, null, null);
		}

		return mCursor;
	}

	public Cursor getStepDataByURI(long lFormDate, long lToDate,
			String strSelection) {
		Uri uri = HealthSettings.StepCount.CONTENT_URI;
		Cursor mCursor = null;
		// strSelection is joined with and, so it must be a complete condition on its own.
		String selection = " and " + strSelection;
		mCursor = mContentResolver.query(uri,
				HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS, "datetime>"
						+ lFormDate + " and datetime<" + lToDate + selection,
				null, null);
		return mCursor;
	}

	public Cursor getStepDataByURI(String strSelection) {
		Uri uri = HealthSettings.StepCount.CONTENT_URI;
		Cursor mCursor = null;
		// Full step columns for any condition the caller builds, newest first by datetime.
		mCursor = mContentResolver.query(uri,
				HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS, strSelection,
				null, "datetime DESC");
		return mCursor;
	}

	public Cursor getDataByURI(String strSelection, Uri uri) {
		Cursor mCursor = null;
		if (HealthSettings.Todo.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri,
					HealthSettings.Todo.TODO_QUERY_COLUMNS, strSelection, null,
					"date DESC");
		} else if (HealthSettings.StepCount.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri,
					HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS, strSelection,
					null, "datetime DESC");
		} else if (HealthSettings.Temperature.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri,
					HealthSettings.Temperature.TEMP_QUERY_COLUMNS, strSelection, null,
					"datetime DESC");
		} else if (HealthSettings.BloodGlucose.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri,
					HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS, strSelection,
					null, "datetime DESC");
		} else if (HealthSettings.Heartbeat.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri,
					HealthSettings.Heartbeat.HEARTBEAT_QUERY_COLUMNS, strSelection,
					null, "datetime DESC");
		} else if (HealthSettings.Oxygen.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri,
					HealthSettings.Oxygen.OXYGEN_QUERY_COLUMNS, strSelection,
					null, "datetime DESC");
		} else if (HealthSettings.BodyWth.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri,
					HealthSettings.BodyWth.BODY_WTH_QUERY_COLUMNS, strSelection,
					null, "datetime DESC");
		} else if (HealthSettings.Sleep.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri,
					HealthSettings.Sleep.SLEEP_QUERY_COLUMNS, strSelection,
					null, "datetime DESC");
		} else if (HealthSettings.Bloodp.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri,
					HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS, strSelection,
					null, "datetime DESC");
		} else if (HealthSettings.Locations.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri,
					HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
					strSelection, null, "datetime DESC");
		}
		return mCursor;
	}

	public Cursor getDataByURI(Uri uri, String strSelection, String sort) {
		Cursor mCursor = null;
		// Same dispatch as the two-argument version, but the caller's sort is passed as given.
		if (HealthSettings.StepCount.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS,
					strSelection, null, sort);
		} else if (HealthSettings.Temperature.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, HealthSettings.Temperature.TEMP_QUERY_COLUMNS,
					strSelection, null, sort);
		} else if (HealthSettings.BloodGlucose.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS,
					strSelection, null, sort);
		} else if (HealthSettings.Heartbeat.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, HealthSettings.Heartbeat.HEARTBEAT_QUERY_COLUMNS,
					strSelection, null, sort);
		} else if (HealthSettings.Oxygen.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, HealthSettings.Oxygen.OXYGEN_QUERY_COLUMNS,
					strSelection, null, sort);
		} else if (HealthSettings.BodyWth.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, HealthSettings.BodyWth.BODY_WTH_QUERY_COLUMNS,
					strSelection, null, sort);
		} else if (HealthSettings.Sleep.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, HealthSettings.Sleep.SLEEP_QUERY_COLUMNS,
					strSelection, null, sort);
		} else if (HealthSettings.Bloodp.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS,
					strSelection, null, sort);
		} else if (HealthSettings.Locations.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(uri, HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
					strSelection, null, sort);
		}
		return mCursor;
	}

	public void deleteData(Uri uri, String where) {
		// where is passed with no selection arguments, so any values must already be written into
		// the string.
		mContentResolver.delete(uri, where, null);
	}

	public void deleteDataByUser(Uri uri, int uid) {
		// Deletes every row of the table whose did equals the given number.
		mContentResolver.delete(uri, "did=" + uid, null);
	}

	// ----------------------------------------------------------
	/**
	 * 添加heartbeat
	 * 
	 * @param user
	 * @param dataHrList
	 */
	public void addHeartbeat(String user, List<DataHr> dataHrList) {
		// Every DataHr is first stored with the averages it already carries; the walk below
		// rewrites them for the rows it covers.
		ContentValues[] values = new ContentValues[dataHrList.size()];
		for (int i = 0; i < dataHrList.size(); i++) {
			DataHr mDataHr = dataHrList.get(i);
			values[i] = new ContentValues(7);
			values[i].put("id", mDataHr.id);
			values[i].put("hrtype", mDataHr.hrtype);
			values[i].put("hrvalue", mDataHr.hrvalue);
			values[i].put("warning", mDataHr.warning);
			values[i].put("remark", mDataHr.remark);
			values[i].put("avrhour", mDataHr.avrhour);
			values[i].put("avrday", mDataHr.avrday);
			values[i].put("avrmonth", mDataHr.avrmonth);
			values[i].put("datetime", mDataHr.datetime);
			values[i].put("savetime", mDataHr.savetime);
			values[i].put("did", mDataHr.did);
			values[i].put("discrible", mDataHr.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.Heartbeat.CONTENT_URI, values);
		// ComputeHrAvr walks the watch's rows in time order and writes the day and month averages
		// the month and year charts read; the averages of an earlier walk are cleared first.
		ContentValues cv = new ContentValues(3);
		cv.put("avrhour", 0);
		cv.put("avrday", 0);
		cv.put("avrmonth", 0);
		// user is bound as the did argument, while the inserted rows take did from each bean. Only
		// rows whose did matches user are reset and walked.
		mContentResolver.update(HealthSettings.Heartbeat.CONTENT_URI, cv, "did=?", new String[] { user });
		Cursor cursor = mContentResolver.query(HealthSettings.Heartbeat.CONTENT_URI,
				new String[] { "_id", "hrvalue", "datetime" }, "did=?", new String[] { user }, "datetime ASC");
		if (cursor != null) {
			ComputeHrAvr computeHrAvr = null;
			// The first row seeds ComputeHrAvr, and every later row goes to compute in ascending
			// datetime order. With no rows, nothing is created.
			while (cursor.moveToNext()) {
				DataHr dataHr = new DataHr();
				dataHr.setId(cursor.getLong(0));
				dataHr.setHrvalue(cursor.getInt(1));
				dataHr.setDatetime(cursor.getLong(2));
				if (computeHrAvr == null) {
					computeHrAvr = new ComputeHrAvr(dataHr);
				} else {
					computeHrAvr.compute(dataHr);
				}
			}
			cursor.close();
			// updateLast runs once after the walk, and only when at least one row was read.
			if (computeHrAvr != null) {
				computeHrAvr.updateLast();
			}
		}
	}

	public void updateHrByDataHr(long id, int avrHour, int avrDay, int avrMonth) {
		// Overwrites the three average columns of one heart-rate row, chosen by _id.
		ContentValues cv = new ContentValues();
		cv.put("avrhour", avrHour);
		cv.put("avrday", avrDay);
		cv.put("avrmonth", avrMonth);
		Uri mUri = ContentUris.withAppendedId(
				HealthSettings.Heartbeat.CONTENT_URI, id);
		mContentResolver.update(mUri, cv, null, null);
	}

	public void addHeartbeat(String user, int heartbeat, Date mDate,
			String strDescribe, boolean bNeedHistory) {
	}

	public void addHeartbeat(String user, List<DataHr> dataHrList,
			boolean bNeedHistory) {
	}

	public void deleteHeartbeatByDate(Date mDate) {
		// Deletes heart-rate rows whose datetime equals this millisecond value exactly, across all
		// devices.
		long lDateTime = mDate.getTime();
		mContentResolver.delete(HealthSettings.Heartbeat.CONTENT_URI,
				"datetime=" + lDateTime, null);
	}

	public void deleteHeartbeatById(long id) {
		Uri mUri = ContentUris.withAppendedId(
				HealthSettings.Heartbeat.CONTENT_URI, id);
		mContentResolver.delete(mUri, null, null);
	}

	public Cursor getDaysHeartbeat(long lFormDate, long lToDate) {
		Cursor mCursor = null;
		Uri uri = HealthSettings.Heartbeat.CONTENT_URI;
		// Both bounds are exclusive, the query covers every device, and unlike getDataByURI it
		// keeps hrvalue readings of 1 or less.
		mCursor = mContentResolver.query(uri, new String[] {
				"hrvalue", "datetime", "discrible" },
				"datetime>" + lFormDate + " and datetime<" + lToDate, null,
				null);
		return mCursor;
	}

	// /////////////////////////////////////////////////////
	// 睡眠信息
	// /////////////////////////////////////////////////////

	public void addSleep(int did, List<DataSl> dataslList) {
		// Fourteen columns per DataSl. start, end and sleepData are stored as the bean holds them,
		// in one bulkInsert with no duplicate check.
		ContentValues[] values = new ContentValues[dataslList.size()];
		for (int i = 0; i < dataslList.size(); i++) {
			DataSl mDataSl = dataslList.get(i);
			values[i] = new ContentValues(14);
			values[i].put("id", mDataSl.id);
			values[i].put("start", mDataSl.start);
			values[i].put("end", mDataSl.end);
			values[i].put("deep", mDataSl.deep);
			values[i].put("quiet", mDataSl.quiet);
			values[i].put("duration", mDataSl.duration);
			values[i].put("sleepData", mDataSl.sleepData);
			values[i].put("minhr", mDataSl.minHr);
			values[i].put("maxhr", mDataSl.maxHr);
			values[i].put("avehr", mDataSl.aveHr);
			values[i].put("datetime", mDataSl.datetime);
			values[i].put("savetime", mDataSl.savetime);
			values[i].put("did", mDataSl.did);
			values[i].put("discrible", mDataSl.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.Sleep.CONTENT_URI, values);
	}

	public void addSleep(String user, String startTime, String endTime,
			int sleep, int heartRecover, String sleepData, int minHr,
			int maxHr, int aveHr, long duration, Date mDate,
			String strDescribe) {
	}

	public void deleteSleepByDate(Date mDate) {
		long lDateTime = mDate.getTime();
		mContentResolver.delete(HealthSettings.Sleep.CONTENT_URI, "datetime="
				+ lDateTime, null);
	}

	public void deleteSleepById(long id) {
		Uri mUri = ContentUris.withAppendedId(HealthSettings.Sleep.CONTENT_URI,
				id);
		mContentResolver.delete(mUri, null, null);
	}

	public Cursor querySleepById(long id) {
		// Reads one sleep row through the id appended to the URI.
		Cursor cursor = mContentResolver.query(ContentUris.withAppendedId(
				HealthSettings.Sleep.CONTENT_URI, id),
				HealthSettings.Sleep.SLEEP_QUERY_COLUMNS, null, null, null);
		return cursor;
	}

	public Cursor querySleepBySeletion(String seletion) {
		// seletion is passed with no arguments and no sort, so rows come in the provider's order.
		Cursor cursor = mContentResolver.query(HealthSettings.Sleep.CONTENT_URI,
				HealthSettings.Sleep.SLEEP_QUERY_COLUMNS, seletion, null, null);
		return cursor;
	}

	// ///////////////////////////////////////////////////////////////////
	// Bloodp

	public void addBloodp(String user, int sbp, int dbp, int hr, Date mDate,
			String strDescribe) {
		mDate.getTime();
	}

	public void addBloodp(int did, List<DataBp> dataBpList) {
		// Thirteen columns per DataBp, inserted together in one bulkInsert.
		ContentValues[] values = new ContentValues[dataBpList.size()];
		for (int i = 0; i < dataBpList.size(); i++) {
			DataBp mDataBp = dataBpList.get(i);
			values[i] = new ContentValues(12);
			values[i].put("id", mDataBp.getId());
			values[i].put("sbp", mDataBp.getSbp());
			values[i].put("dbp", mDataBp.getDbp());
			values[i].put("dp", mDataBp.getDp());
			values[i].put("hr", mDataBp.getHr());
			values[i].put("map", mDataBp.getMap());
			values[i].put("blood_type", mDataBp.getBlood_type());
			values[i].put("warning", mDataBp.getWarning());
			values[i].put("remark", mDataBp.getRemark());
			values[i].put("datetime", mDataBp.datetime);
			values[i].put("savetime", mDataBp.savetime);
			values[i].put("did", mDataBp.did);
			values[i].put("discrible", mDataBp.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.Bloodp.CONTENT_URI, values);
	}

	public void deleteBloodpById(long id) {
		Uri mUri = ContentUris.withAppendedId(HealthSettings.Bloodp.CONTENT_URI,
				id);
		mContentResolver.delete(mUri, null, null);
	}

	public Cursor quireBloodpByDevId(String strSelection) {
		// strSelection picks the rows, which come back newest first.
		Cursor cursor = mContentResolver.query(HealthSettings.Bloodp.CONTENT_URI,
				HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS, strSelection, null,
				"datetime DESC");
		return cursor;
	}

	public Cursor quireBloodgByDevId(String strSelection) {
		Cursor cursor = mContentResolver.query(
				HealthSettings.BloodGlucose.CONTENT_URI,
				HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS, strSelection,
				null, "datetime DESC");
		return cursor;
	}

	// /////////////////////////////////////////////////////////
	// Settings

	/**
	 * 添加信息
	 * 
	 * @param mWSettings
	 */
	public void addWSettings(WSettings mWSettings) {
		// Upsert keyed on did. When a settings row exists, its _id is written into the caller's
		// WSettings and the full update runs instead of an insert. A null cursor falls through to
		// the insert.
		Cursor mCursor = mContentResolver.query(HealthSettings.Settings.CONTENT_URI,
				new String[] { "_id" },
				"did=" + mWSettings.getDid(), null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				mWSettings.setId(mCursor.getLong(mCursor
						.getColumnIndex("_id")));
				updateWSettingsByWS(mWSettings);
				mCursor.close();
				return;
			}
			mCursor.close();
		}
		// Column names differ from getter names in places, for example sbp_up comes from
		// getBpSysUp and dbp_low from getBpDisaLow. updateWSettingsByWS repeats the same mapping,
		// so the two lists must change together.
		ContentValues cv = new ContentValues();
		cv.put("did", mWSettings.getDid());
		cv.put("daily_alarm", mWSettings.getDailyAlarm());
		cv.put("weekly_alarm", mWSettings.getWeeklyAlarm());
		cv.put("hr_start", mWSettings.getHrStart());
		cv.put("hr_end", mWSettings.getHrEnd());
		cv.put("hr_span", mWSettings.getHrSpan());
		cv.put("hr_up", mWSettings.getHrUp());
		cv.put("hr_low", mWSettings.getHrLow());
		cv.put("hr_alarm", mWSettings.getHrAlarm());
		cv.put("te_up", mWSettings.getTeUp());
		cv.put("te_low", mWSettings.getTeLow());
		cv.put("te_alarm", mWSettings.getTeAlarm());
		cv.put("bg_up", mWSettings.getBgUp());
		cv.put("bg_low", mWSettings.getBgLow());
		cv.put("bg_alarm", mWSettings.getBgAlarm());
		cv.put("sbp_up", mWSettings.getBpSysUp());
		cv.put("sbp_low", mWSettings.getBpSysLow());
		cv.put("dbp_up", mWSettings.getBpDisaUp());
		cv.put("dbp_low", mWSettings.getBpDisaLow());
		cv.put("bp_alarm", mWSettings.getBpAlarm());
		cv.put("pe_start", mWSettings.getPeStart());
		cv.put("pe_end", mWSettings.getPeEnd());
		cv.put("pe_span", mWSettings.getPeSpan());
		cv.put("pe_goal", mWSettings.getPeGoal());
		cv.put("locate_start", mWSettings.getLocateStart());
		cv.put("locate_end", mWSettings.getLocateEnd());
		cv.put("locate_span", mWSettings.getLocateSpan());
		cv.put("locate_mode", mWSettings.getLocateMode());
		cv.put("sleep_start", mWSettings.getSleepStart());
		cv.put("sleep_end", mWSettings.getSleepEnd());
		cv.put("sleep_enable", mWSettings.getSleepEnable());
		cv.put("sos1", mWSettings.getSosNum1());
		cv.put("sos2", mWSettings.getSosNum2());
		cv.put("sos3", mWSettings.getSosNum3());
		cv.put("sos_sms", mWSettings.getSosSms());
		cv.put("sdnum1", mWSettings.getSdNum1());
		cv.put("sdnum2", mWSettings.getSdNum2());
		cv.put("sdnum3", mWSettings.getSdNum3());
		cv.put("sdnum4", mWSettings.getSdNum4());
		cv.put("sed_start", mWSettings.getSedStart());
		cv.put("sed_end", mWSettings.getSedEnd());
		cv.put("sed_enable", mWSettings.getSedEnable());
		cv.put("discrible", mWSettings.getDesc());
		cv.put("headimg1", mWSettings.getHead1());
		cv.put("headimg2", mWSettings.getHead2());
		cv.put("headimg3", mWSettings.getHead3());
		cv.put("headimg4", mWSettings.getHead4());
		cv.put("nickname1", mWSettings.getNickname1());
		cv.put("nickname2", mWSettings.getNickname2());
		cv.put("nickname3", mWSettings.getNickname3());
		cv.put("nickname4", mWSettings.getNickname4());
		mContentResolver.insert(HealthSettings.Settings.CONTENT_URI, cv);
	}

	public void updateWSettingsByWS(WSettings mWSettings) {
		// Writes every settings column, did included, so each stored field takes whatever the
		// bean's getter returns.
		ContentValues cv = new ContentValues();
		cv.put("did", mWSettings.getDid());
		cv.put("daily_alarm", mWSettings.getDailyAlarm());
		cv.put("weekly_alarm", mWSettings.getWeeklyAlarm());
		cv.put("hr_start", mWSettings.getHrStart());
		cv.put("hr_end", mWSettings.getHrEnd());
		cv.put("hr_span", mWSettings.getHrSpan());
		cv.put("hr_up", mWSettings.getHrUp());
		cv.put("hr_low", mWSettings.getHrLow());
		cv.put("hr_alarm", mWSettings.getHrAlarm());
		cv.put("te_up", mWSettings.getTeUp());
		cv.put("te_low", mWSettings.getTeLow());
		cv.put("te_alarm", mWSettings.getTeAlarm());
		cv.put("bg_up", mWSettings.getBgUp());
		cv.put("bg_low", mWSettings.getBgLow());
		cv.put("bg_alarm", mWSettings.getBgAlarm());
		cv.put("sbp_up", mWSettings.getBpSysUp());
		cv.put("sbp_low", mWSettings.getBpSysLow());
		cv.put("dbp_up", mWSettings.getBpDisaUp());
		cv.put("dbp_low", mWSettings.getBpDisaLow());
		cv.put("bp_alarm", mWSettings.getBpAlarm());
		cv.put("pe_start", mWSettings.getPeStart());
		cv.put("pe_end", mWSettings.getPeEnd());
		cv.put("pe_span", mWSettings.getPeSpan());
		cv.put("pe_goal", mWSettings.getPeGoal());
		cv.put("locate_start", mWSettings.getLocateStart());
		cv.put("locate_end", mWSettings.getLocateEnd());
		cv.put("locate_span", mWSettings.getLocateSpan());
		cv.put("locate_mode", mWSettings.getLocateMode());
		cv.put("sleep_start", mWSettings.getSleepStart());
		cv.put("sleep_end", mWSettings.getSleepEnd());
		cv.put("sleep_enable", mWSettings.getSleepEnable());
		cv.put("sos1", mWSettings.getSosNum1());
		cv.put("sos2", mWSettings.getSosNum2());
		cv.put("sos3", mWSettings.getSosNum3());
		cv.put("sos_sms", mWSettings.getSosSms());
		cv.put("sdnum1", mWSettings.getSdNum1());
		cv.put("sdnum2", mWSettings.getSdNum2());
		cv.put("sdnum3", mWSettings.getSdNum3());
		cv.put("sdnum4", mWSettings.getSdNum4());
		cv.put("sed_start", mWSettings.getSedStart());
		cv.put("sed_end", mWSettings.getSedEnd());
		cv.put("sed_enable", mWSettings.getSedEnable());
		cv.put("discrible", mWSettings.getDesc());
		cv.put("headimg1", mWSettings.getHead1());
		cv.put("headimg2", mWSettings.getHead2());
		cv.put("headimg3", mWSettings.getHead3());
		cv.put("headimg4", mWSettings.getHead4());
		cv.put("nickname1", mWSettings.getNickname1());
		cv.put("nickname2", mWSettings.getNickname2());
		cv.put("nickname3", mWSettings.getNickname3());
		cv.put("nickname4", mWSettings.getNickname4());

		// The row is chosen only by getId, so the bean must carry the stored _id, as addWSettings
		// sets it before calling here.
		Uri mUri = ContentUris.withAppendedId(HealthSettings.Settings.CONTENT_URI,
				mWSettings.getId());
		mContentResolver.update(mUri, cv, null, null);
	}

	public void deleteWSettingsById(long id) {
		Uri mUri = ContentUris.withAppendedId(HealthSettings.Settings.CONTENT_URI,
				id);
		mContentResolver.delete(mUri, null, null);
	}

	public void deleteWSettingsByDevId(int did) {
		mContentResolver.delete(HealthSettings.Settings.CONTENT_URI,
				"did=" + did, null);
	}

	/**
	 * 删除所有数据
	 */
	public void deleteAllWSettings() {
		// _id>0 matches every row with a positive id, which empties the settings table.
		mContentResolver.delete(HealthSettings.Settings.CONTENT_URI, "_id>0", null);
	}

	public Cursor queryWSettingsById(long id) {
		Cursor cursor = mContentResolver.query(ContentUris.withAppendedId(
				HealthSettings.Settings.CONTENT_URI, id),
				HealthSettings.Settings.SETTINGS_QUERY_COLUMNS, null, null, null);
		return cursor;
	}

	public Cursor queryWSettingsByDevId(int did) {
		Cursor cursor = mContentResolver.query(HealthSettings.Settings.CONTENT_URI,
				HealthSettings.Settings.SETTINGS_QUERY_COLUMNS, "did=" + did, null,
				null);
		return cursor;
	}

	// /////////////////////////////////////////////////////////
	// todo

	public void deleteAllTodo(int did) {
		mContentResolver.delete(HealthSettings.Todo.CONTENT_URI, "_id>0 and did="
				+ did, null);
	}

	public void deleteTodoByID(long id) {
		mContentResolver.delete(ContentUris.withAppendedId(
				HealthSettings.Todo.CONTENT_URI, id), "", null);
	}

	public Cursor queryTodoByID(long id) {
		Cursor cursor = mContentResolver.query(ContentUris.withAppendedId(
				HealthSettings.Todo.CONTENT_URI, id),
				HealthSettings.Todo.TODO_QUERY_COLUMNS, null, null, null);
		return cursor;
	}

	/**
	 * 设置iTodo
	 * 
	 * @param did
	 * 
	 * @param id
	 * @param enabled
	 * @param hour
	 * @param minutes
	 * @param date
	 * @param daysOfWeek
	 * @param vibrate
	 * @param message
	 * @param alert
	 */
	public void setTodo(int did, int id, boolean enabled, int hour, int minutes,
			long date, int daysOfWeek, boolean vibrate, String message,
			String alert, String amr_path, String server_id) {

		// The columns shared by insert and update are built once; did is added only when
		// inserting.
		ContentValues values = new ContentValues();
		values.put("enabled", enabled ? 1 : 0);
		values.put("hour", hour);
		values.put("minutes", minutes);
		values.put("date", date);
		values.put("daysofweek", daysOfWeek);
		// enabled is stored as 1 or 0, while vibrate goes in as a Boolean value.
		values.put("vibrate", vibrate);
		values.put("message", message);
		values.put("alert", alert);
		values.put("amr_path", amr_path);
		values.put("server_id", server_id);
		if (id < 0) {
			values.put("did", did);
			mContentResolver
					.insert(HealthSettings.Todo.CONTENT_URI, values);
		} else {
			mContentResolver.update(ContentUris.withAppendedId(
					HealthSettings.Todo.CONTENT_URI, id), values, null, null);
		}
	}

	public void addTodo(int did, DataTodo mDataTodo) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("enabled", mDataTodo.getEnabled());
		values.put("hour", mDataTodo.getHour());
		values.put("minutes", mDataTodo.getMinutes());
		values.put("date", mDataTodo.getDate());
		values.put("daysofweek", mDataTodo.getDaysofweek());
		values.put("vibrate", mDataTodo.getVibrate());
		values.put("message", mDataTodo.getMessage());
		values.put("alert", mDataTodo.getAlert());
		values.put("amr_path", mDataTodo.getAmrPath());
		// server_id goes through Long.valueOf here, while the other addTodo and setTodo store the
		// String they are given.
		values.put("server_id", Long.valueOf(mDataTodo.getServerId()));
		mContentResolver.insert(HealthSettings.Todo.CONTENT_URI, values);
	}

	public void addTodo(int did, boolean enabled, int hour, int minutes,
			long date, int daysOfWeek, boolean vibrate, String message,
			String alert, String amr_path, String server_id) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("enabled", enabled ? 1 : 0);
		values.put("hour", hour);
		values.put("minutes", minutes);
		values.put("date", date);
		values.put("daysofweek", daysOfWeek);
		values.put("vibrate", vibrate);
		values.put("message", message);
		values.put("alert", alert);
		values.put("amr_path", amr_path);
		values.put("server_id", server_id);
		mContentResolver.insert(HealthSettings.Todo.CONTENT_URI, values);
	}

	public Cursor getTodosByDevId(int did) {
		Cursor cursor = mContentResolver.query(HealthSettings.Todo.CONTENT_URI,
				HealthSettings.Todo.TODO_QUERY_COLUMNS, "did=" + did,
				null, "server_id DESC");
		return cursor;
	}

	public void deleteLocationByID(long id) {
		mContentResolver.delete(ContentUris.withAppendedId(
				HealthSettings.Locations.CONTENT_URI, id), "", null);
	}

	public Cursor queryLocationById(long id) {
		Cursor cursor = mContentResolver.query(ContentUris.withAppendedId(
				HealthSettings.Locations.CONTENT_URI, id),
				HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS, null, null,
				null);
		return cursor;
	}

	public Cursor queryNoLocateAddress() {
		// Rows whose location is the empty string, newest first. updateNoLocateAddress or
		// updateNoLocateLatLoc then fill those rows in by _id.
		Cursor cursor = mContentResolver.query(
				HealthSettings.Locations.CONTENT_URI,
				HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
				"location=''", null, "datetime DESC");
		return cursor;
	}

	public Cursor queryLBSGLocate() {
		// Rows with type 1, newest first; queryLBSGPSLocate does the same for type 2.
		Cursor cursor = mContentResolver.query(
				HealthSettings.Locations.CONTENT_URI,
				HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
				"type=1", null, "datetime DESC");
		return cursor;
	}

	public Cursor queryLBSGPSLocate() {
		Cursor cursor = mContentResolver.query(
				HealthSettings.Locations.CONTENT_URI,
				HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
				"type=2", null, "datetime DESC");
		return cursor;
	}

	public void updateNoLocateAddress(DataPos mDataPos) {
		Uri mUri = null;
		ContentValues cv = new ContentValues(1);
		// Only location changes, on the row named by the bean's _id.
		cv.put("location", mDataPos.getAddress());
		mUri = ContentUris.withAppendedId(HealthSettings.Locations.CONTENT_URI,
				mDataPos.get_id());
		mContentResolver.update(mUri, cv, null, null);
	}

	public void updateNoLocateLatLoc(long id, double lat, double loc) {
		Uri mUri = null;
		ContentValues cv = new ContentValues(2);
		// Writes the two coordinates and leaves location as stored.
		cv.put("latitude", lat);
		cv.put("longitude", loc);
		mUri = ContentUris.withAppendedId(HealthSettings.Locations.CONTENT_URI,
				id);
		mContentResolver.update(mUri, cv, null, null);
	}

	public void updateNoLocateLatLoc(long id, double lat, double loc,
			String address) {
		Uri mUri = null;
		// Same as the two-coordinate version plus location, so a single update fills all three
		// columns.
		ContentValues cv = new ContentValues(3);
		cv.put("latitude", lat);
		cv.put("longitude", loc);
		cv.put("location", address);
		mUri = ContentUris.withAppendedId(HealthSettings.Locations.CONTENT_URI,
				id);
		mContentResolver.update(mUri, cv, null, null);
	}

	public void addLocations(int did, List<DataPos> dataPosList) {
		ContentValues[] values = new ContentValues[dataPosList.size()];
		for (int i = 0; i < dataPosList.size(); i++) {
			DataPos mDataPos = dataPosList.get(i);
			values[i] = new ContentValues(15);
			values[i].put("id", mDataPos.id);
			values[i].put("type", mDataPos.type);
			values[i].put("coordtype", mDataPos.coordtype);
			values[i].put("direct", mDataPos.direct);
			values[i].put("speed", mDataPos.speed);
			values[i].put("satellites", mDataPos.satellites);
			values[i].put("warning", mDataPos.warning);
			values[i].put("multilbs", mDataPos.multilbs);
			// The bean's address goes into the location column, which queryNoLocateAddress tests
			// for the empty string.
			values[i].put("location", mDataPos.address);
			values[i].put("latitude", mDataPos.latitude);
			values[i].put("longitude", mDataPos.longitude);
			values[i].put("datetime", mDataPos.datetime);
			values[i].put("savetime", mDataPos.savetime);
			values[i].put("did", mDataPos.did);
			values[i].put("discrible", mDataPos.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.Locations.CONTENT_URI, values);
	}

	// ///////////////////////////////////////////////////////
	// spo2
	public void addSpo2s(int did, List<DataSpo2> dataSpo2List) {
		ContentValues[] values = new ContentValues[dataSpo2List.size()];
		for (int i = 0; i < dataSpo2List.size(); i++) {
			DataSpo2 mDataSpo2 = dataSpo2List.get(i);
			values[i] = new ContentValues(8);
			values[i].put("id", mDataSpo2.getId());
			values[i].put("spo2", mDataSpo2.getSpo2());
			values[i].put("pi", mDataSpo2.getPi());
			values[i].put("pulse", mDataSpo2.getPulse());
			values[i].put("datetime", mDataSpo2.getDatetime());
			values[i].put("savetime", mDataSpo2.getSavetime());
			values[i].put("did", mDataSpo2.getDid());
			values[i].put("discrible", mDataSpo2.getDesc());
		}
		mContentResolver.bulkInsert(HealthSettings.Oxygen.CONTENT_URI, values);
	}

	public void deleteById(Uri uri, long id) {
		// Works for any table URI: the id is appended and that single row is deleted.
		Uri mUri = ContentUris.withAppendedId(uri, id);
		mContentResolver.delete(mUri, null, null);
	}

	// ///////////////////////////////////////////////////////////
	public void addWth(int did, List<DataWth> dataWthList) {
		ContentValues[] values = new ContentValues[dataWthList.size()];
		for (int i = 0; i < dataWthList.size(); i++) {
			DataWth mDataWth = dataWthList.get(i);
			values[i] = new ContentValues(13);
			values[i].put("id", mDataWth.getId());
			values[i].put("weight", mDataWth.getWeight());
			values[i].put("fat", mDataWth.getFat());
			values[i].put("water", mDataWth.getWater());
			values[i].put("muscle", mDataWth.getMuscle());
			values[i].put("bone", mDataWth.getBone());
			values[i].put("bmr", mDataWth.getBmr());
			values[i].put("entralis", mDataWth.getEntralis());
			values[i].put("age", mDataWth.getAge());
			values[i].put("datetime", mDataWth.getDatetime());
			values[i].put("savetime", mDataWth.getSavetime());
			values[i].put("did", mDataWth.getDid());
			values[i].put("discrible", mDataWth.getDesc());
		}
		mContentResolver.bulkInsert(HealthSettings.BodyWth.CONTENT_URI, values);
	}

	// ///////////////////////////////////////////////////////////
	public void updateDataDesc(Uri uri, String desc, String strSelection) {
		// Sets discrible on every row strSelection matches; strSelection is passed without
		// arguments.
		ContentValues cv = new ContentValues(1);
		cv.put("discrible", desc);
		mContentResolver.update(uri, cv, strSelection, null);
	}

	// ///////////////////////////////////////////////////////////////////////
	// member
	public int getMemberDeviceType(int did) {
		// Returns devType of the first member row with this did, or 0 when no row matches.
		Cursor cursor = mContentResolver.query(HealthSettings.Members.CONTENT_URI,
				new String[] { "devType" },
				"did=" + did, null, null);
		int deviceType = 0;
		if (cursor.moveToFirst()) {
			deviceType = cursor.getInt(cursor
					.getColumnIndex("devType"));
		}
		cursor.close();
		return deviceType;
	}
	/**
	 * 添加member
	 * 
	 * @param member
	 * @return
	 */
	public Uri addMember(MemberBean member) {
		// Twenty-three columns are built once; the same map feeds either the insert or the update
		// below.
		ContentValues contentValues = new ContentValues(23);
		contentValues.put("admin", member.getAdmin());
		contentValues.put("name", member.getName());
		contentValues.put("phone", member.getPhone());
		contentValues.put("age", member.getAge());
		contentValues.put("height", member.getHeight());
		contentValues.put("step", member.getStep());
		contentValues.put("weight", member.getWeight());
		contentValues.put("sex", member.getSex());
		contentValues.put("head", member.getHead());
		contentValues.put("deviceId",
				member.getImei());
		contentValues.put("did", member.getDid());
		contentValues.put("discrible",
				member.getDiscrible());
		contentValues.put("idnumber",
				member.getIdnumber());
		contentValues.put("fullname",
				member.getFullname());
		contentValues.put("birthdate",
				member.getBirthdate());
		contentValues.put("bloodgroup",
				member.getBloodgroup());
		contentValues.put("profession",
				member.getProfession());
		contentValues.put("address",
				member.getAddress());
		contentValues
				.put("lat", member.getLat());
		contentValues
				.put("lng", member.getLng());
		contentValues.put("one", member.getOne());
		contentValues.put("two", member.getTwo());
		contentValues
				.put("devType", member.getDevicetype());
		contentValues.put("communityId",
				member.getCommunityid());

		// 已存在则更新，否则插入
		String selection = "did=" + member.getDid();
		// Upsert on did. An existing row with that did is updated in place and the method returns
		// null; only an insert returns the new row's Uri.
		Cursor cursor = mContentResolver.query(
				HealthSettings.Members.CONTENT_URI,
				new String[] { "_id" }, selection, null,
				null);
		boolean isExist = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				isExist = true;
			}
			cursor.close();
		}
		if (!isExist) {
			return mContentResolver.insert(
					HealthSettings.Members.CONTENT_URI, contentValues);
		} else {
			mContentResolver.update(HealthSettings.Members.CONTENT_URI,
					contentValues, selection, null);
		}
		return null;
	}

	/**
	 * 添加Member
	 * 
	 * @param memberList
	 * @return
	 */
	public int addMember(List<MemberBean> memberList) {
		// Inserts every bean as a new row without looking up its did, and without the communityId
		// column. Returns the count bulkInsert reports.
		ContentValues[] values = new ContentValues[memberList.size()];
		for (int i = 0; i < memberList.size(); i++) {
			values[i] = new ContentValues(23);
			MemberBean member = memberList.get(i);
			values[i].put("admin", member.getAdmin());
			values[i].put("name", member.getName());
			values[i].put("phone", member.getPhone());
			values[i].put("age", member.getAge());
			values[i].put("height", member.getHeight());
			values[i].put("step", member.getStep());
			values[i].put("weight", member.getWeight());
			values[i].put("sex", member.getSex());
			values[i].put("head", member.getHead());
			values[i].put("deviceId",
					member.getImei());
			values[i].put("did", member.getDid());
			values[i].put("discrible",
					member.getDiscrible());
			values[i].put("idnumber",
					member.getIdnumber());
			values[i].put("fullname",
					member.getFullname());
			values[i].put("birthdate",
					member.getBirthdate());
			values[i].put("bloodgroup",
					member.getBloodgroup());
			values[i].put("profession",
					member.getProfession());
			values[i].put("address",
					member.getAddress());
			values[i]
					.put("lat", member.getLat());
			values[i]
					.put("lng", member.getLng());
			values[i].put("one", member.getOne());
			values[i].put("two", member.getTwo());
			values[i].put("devType",
					member.getDevicetype());
		}
		return mContentResolver.bulkInsert(HealthSettings.Members.CONTENT_URI, values);
	}

	public void deleteAllMembers() {
		// _id>0 matches every row with a positive id, so every member row is deleted.
		mContentResolver.delete(HealthSettings.Members.CONTENT_URI, "_id>0", null);
	}

	public void deleteMemberById(long id) {
		Uri mUri = ContentUris.withAppendedId(HealthSettings.Members.CONTENT_URI,
				id);
		mContentResolver.delete(mUri, null, null);
	}

	public void deleteMemberByDid(int did) {
		// Deletes every member row with this did.
		mContentResolver.delete(HealthSettings.Members.CONTENT_URI,
				"did=" + did, null);
	}

	/**
	 * 获取所有member信息
	 * 
	 * @return
	 */
	public Cursor getMembers() {
		Cursor cursor = mContentResolver.query(HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS, null, null, null);
		return cursor;
	}

	public Cursor getMembersByDevId(String imei) {
		// deviceId holds the value addMember takes from getImei; imei is bound as an argument
		// rather than inlined.
		Cursor cursor = mContentResolver.query(HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS,
				"deviceId=?", new String[] { String.valueOf(imei) }, null);
		return cursor;
	}

	public Cursor getMembersByDid(int did) {
		Cursor cursor = mContentResolver.query(HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS,
				"did=" + did, null, null);
		return cursor;
	}

	public Cursor getMembersById(long id) {
		Cursor cursor = mContentResolver.query(HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS,
				"_id=" + id, null, null);
		return cursor;
	}

	/**
	 * 通过imei得到是否存在该设备
	 * 
	 * @param imei
	 * @return
	 */
	public boolean isDeviceExist(String imei) {
		String selection = "deviceId=?";
		Cursor cursor = mContentResolver.query(HealthSettings.Members.CONTENT_URI,
				new String[] { "deviceId" }, selection,
				new String[] { String.valueOf(imei) }, null);
		boolean isExist = false;
		if (cursor != null) {
			// True when any member row has this deviceId. False when none does or when the query
			// returns no cursor.
			if (cursor.getCount() > 0) {
				isExist = true;
			}
			cursor.close();
		}
		return isExist;
	}

	/**
	 * 修改member信息
	 * 
	 * @param member
	 */
	public void updateMember(MemberBean member) {
		// Same columns as addMember except communityId, which this update leaves as stored.
		ContentValues contentValues = new ContentValues(23);
		contentValues.put("admin", member.getAdmin());
		contentValues.put("name", member.getName());
		contentValues.put("phone", member.getPhone());
		contentValues.put("age", member.getAge());
		contentValues.put("height", member.getHeight());
		contentValues.put("step", member.getStep());
		contentValues.put("weight", member.getWeight());
		contentValues.put("sex", member.getSex());
		contentValues.put("head", member.getHead());
		contentValues.put("deviceId",
				member.getImei());
		contentValues.put("did", member.getDid());
		contentValues.put("discrible",
				member.getDiscrible());
		contentValues.put("idnumber",
				member.getIdnumber());
		contentValues.put("fullname",
				member.getFullname());
		contentValues.put("birthdate",
				member.getBirthdate());
		contentValues.put("bloodgroup",
				member.getBloodgroup());
		contentValues.put("profession",
				member.getProfession());
		contentValues.put("address",
				member.getAddress());
		contentValues
				.put("lat", member.getLat());
		contentValues
				.put("lng", member.getLng());
		contentValues.put("one", member.getOne());
		contentValues.put("two", member.getTwo());
		contentValues
				.put("devType", member.getDevicetype());
		// The row is chosen by the bean's _id, not by did, so the bean must carry its stored id.
		mContentResolver.update(HealthSettings.Members.CONTENT_URI,
				contentValues, "_id="
						+ member.getId(), null);
	}

	/**
	 * 修改member 的头像
	 * 
	 * @param id
	 * @param headUrl
	 */
	public void updateMemberHeadById(long id, String headUrl) {
		ContentValues cv = new ContentValues(1);
		cv.put("head", headUrl);
		// Only head changes, on the row with this _id.
		mContentResolver.update(HealthSettings.Members.CONTENT_URI, cv,
				"_id=" + id, null);
	}

	// ///////////////////////////////////////////////////////////////////////
	// daily
	/**
	 * 添加dailyreport
	 * 
	 * @param dailyReport
	 * @return
	 */
	public boolean addDailyReport(DailyReport dailyReport) {
		// Insert-once on did plus day. If a report for that pair exists, nothing is written and
		// false comes back; day is bound as a string argument.
		Cursor cursor = mContentResolver.query(HealthSettings.Daily.CONTENT_URI,
				new String[] { "_id" },
				"did=" + dailyReport.getDid()
						+ " and day=?",
				new String[] { String.valueOf(dailyReport.getDay()) }, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.close();
				return false;
			}
			cursor.close();
		}
		// 不存在数据， 进行添加
		ContentValues contentValues = new ContentValues(26);
		contentValues.put("did", dailyReport.getDid());
		contentValues.put("day", dailyReport.getDay());
		contentValues.put("datetime",
				dailyReport.getDatetime());
		contentValues.put("hraverage",
				dailyReport.getHraverage());
		contentValues.put("hrinfo",
				dailyReport.getHrinfo());
		contentValues.put("hrcontet",
				dailyReport.getHrcontet());
		contentValues.put("stepcount",
				dailyReport.getStepcount());
		contentValues.put("scinfo",
				dailyReport.getScinfo());
		contentValues.put("sccontet",
				dailyReport.getSccontet());
		contentValues.put("temperture",
				dailyReport.getTemperture());
		contentValues.put("teinfo",
				dailyReport.getTemperinfo());
		contentValues.put("tecontet",
				dailyReport.getTeContent());
		contentValues.put("bloodsugar",
				dailyReport.getBloodsugar());
		contentValues.put("bginfo",
				dailyReport.getBsinfo());
		contentValues.put("bgcontet",
				dailyReport.getBscontet());
		// getSbp's value is stored in the column named sdp, so readers of this table look it up
		// under that name.
		contentValues.put("sdp",
				dailyReport.getSbp());
		contentValues.put("dbp",
				dailyReport.getDbp());
		contentValues.put("bloodinfo",
				dailyReport.getBloodinfo());
		contentValues.put("bloodcontet",
				dailyReport.getBloodcontet());
		contentValues.put("sleep",
				dailyReport.getSleep());
		contentValues.put("sleepinfo",
				dailyReport.getSleepinfo());
		contentValues.put("sleepcontet",
				dailyReport.getSleepcontet());
		contentValues.put("location",
				dailyReport.getLocation());
		contentValues.put("locationinfo",
				dailyReport.getLocationinfo());
		contentValues.put("locationcontet",
				dailyReport.getLocationcontet());
		contentValues.put("status",
				dailyReport.getStatus());
		contentValues.put("discrible",
				dailyReport.getDiscrible());

		mContentResolver.insert(HealthSettings.Daily.CONTENT_URI, contentValues);
		return true;
	}

	/**
	 * 删除所有
	 */
	public void deleteAllDailyReport() {
		mContentResolver.delete(HealthSettings.Daily.CONTENT_URI, "_id>0", null);
	}

	/**
	 * 根据id删除dailyreport
	 * 
	 * @param id
	 */
	public void deleteDailyById(long id) {
		Uri mUri = ContentUris.withAppendedId(HealthSettings.Daily.CONTENT_URI,
				id);
		mContentResolver.delete(mUri, null, null);
	}

	/**
	 * 删除did的所有记录
	 * 
	 * @param did
	 */
	public void deleteDailyByDid(int did) {
		mContentResolver.delete(HealthSettings.Daily.CONTENT_URI,
				"did=" + did, null);
	}

	/**
	 * 
	 * @param did
	 * @param date
	 * @return
	 */
	public Cursor getDailyReport(int did, long date) {
		// The report of the day that holds date.
		long[] day = Util.queryDayView(new Date(date));
		// Lower bound inclusive and upper bound exclusive, over the two values Util.queryDayView
		// returns. did and both bounds are bound as arguments.
		String selection = "did=? and datetime>=? and datetime<?";
		Cursor mCursor = null;
		mCursor = mContentResolver.query(HealthSettings.Daily.CONTENT_URI,
				HealthSettings.Daily.DAILY_QUERY_COLUMNS, selection,
				new String[]{String.valueOf(did), String.valueOf(day[0]), String.valueOf(day[1])}, null);
		return mCursor;
	}

	/**
	 * 
	 * @param did
	 * @return
	 */
	public Cursor getDailyReport(int did) {
		// Every report of the did, newest first by datetime.
		String selection = "did=" + did;

		Cursor mCursor = null;
		mCursor = mContentResolver.query(HealthSettings.Daily.CONTENT_URI,
				HealthSettings.Daily.DAILY_QUERY_COLUMNS, selection, null,
				"datetime DESC");
		return mCursor;
	}

	public Cursor getDailyReportById(long id) {
		// One report chosen by _id.
		String selection = "_id=" + id;

		Cursor mCursor = null;
		mCursor = mContentResolver.query(HealthSettings.Daily.CONTENT_URI,
				HealthSettings.Daily.DAILY_QUERY_COLUMNS, selection, null, null);
		return mCursor;
	}

	/**
	 * 删除所有weekly
	 */
	public void deleteAllWeeklyReport() {
		// _id>0 matches every row with a positive id, so all weekly reports are deleted.
		mContentResolver.delete(HealthSettings.Weekly.CONTENT_URI, "_id>0", null);
	}

	/**
	 * 根据id删除weekly
	 * 
	 * @param id
	 */
	public void deleteWeeklyById(long id) {
		Uri mUri = ContentUris.withAppendedId(HealthSettings.Weekly.CONTENT_URI,
				id);
		mContentResolver.delete(mUri, null, null);
	}

	/**
	 * 删除该设备的所有记录
	 * 
	 * @param devId
	 */
	public void deleteWeeklyByDevId(String devId) {
		// Deletes weekly rows by their deviceId column, bound as an argument.
		mContentResolver.delete(HealthSettings.Weekly.CONTENT_URI,
				"deviceId=?", new String[] { String.valueOf(devId) });
	}

	/**
	 * Keeps a weekly report the list got, once per did and week.
	 */
	public void addWeeklyReport(int did, long datetime, String uri) {
		// A null cursor skips the check and goes straight to the insert. Otherwise an existing did
		// and datetime pair returns early with no write.
		Cursor cursor = mContentResolver.query(HealthSettings.Weekly.CONTENT_URI, new String[] { "_id" },
				"did=? and datetime=?", new String[] { String.valueOf(did), String.valueOf(datetime) }, null);
		if (cursor != null) {
			boolean stored = cursor.moveToFirst();
			cursor.close();
			if (stored) {
				return;
			}
		}
		ContentValues contentValues = new ContentValues(3);
		contentValues.put("did", did);
		contentValues.put("datetime", datetime);
		contentValues.put("uri", uri);
		mContentResolver.insert(HealthSettings.Weekly.CONTENT_URI, contentValues);
	}

	/**
	 * The did's weekly reports, the latest first.
	 */
	public Cursor getWeeklyReport(int did) {
		return mContentResolver.query(HealthSettings.Weekly.CONTENT_URI,
				HealthSettings.Weekly.WEEKLY_QUERY_COLUMNS, "did=?",
				new String[] { String.valueOf(did) }, "datetime DESC");
	}

	/**
	 * 
	 * @param devId
	 * @param date
	 * @return
	 */
	public Cursor getWeeklyReport(String devId, long date) {
		// Matches the deviceId column and an exact datetime; date is inlined as a number.
		String selection = "deviceId=? and datetime=" + date;
		Cursor mCursor = null;
		mCursor = mContentResolver.query(HealthSettings.Weekly.CONTENT_URI,
				HealthSettings.Weekly.WEEKLY_QUERY_COLUMNS, selection,
				new String[] { String.valueOf(devId) }, null);
		return mCursor;
	}

	/**
	 * 
	 * @param devId
	 * @return
	 */
	public Cursor getWeeklyReport(String devId) {
		String selection = "deviceId=?";

		Cursor mCursor = null;
		mCursor = mContentResolver.query(HealthSettings.Weekly.CONTENT_URI,
				HealthSettings.Weekly.WEEKLY_QUERY_COLUMNS, selection,
				new String[] { String.valueOf(devId) },
				"datetime DESC");
		return mCursor;
	}

	public Cursor getWeeklyReportById(long id) {
		String selection = "_id=" + id;
		Cursor mCursor = null;
		mCursor = mContentResolver.query(HealthSettings.Weekly.CONTENT_URI,
				HealthSettings.Weekly.WEEKLY_QUERY_COLUMNS, selection, null, null);
		return mCursor;
	}

	public Cursor getHrDataByURI(int did, long lFormDate, long lToDate,
			String item) {
		Uri uri = HealthSettings.Heartbeat.CONTENT_URI;
		Cursor mCursor = null;
		// item names the column for both the projection and the item>1 filter, so only values
		// above 1 come back. item is spliced into the SQL as text.
		mCursor = mContentResolver.query(uri, new String[] { item, "datetime",
				"discrible" }, "datetime>" + lFormDate + " and datetime<"
				+ lToDate + " and " + item + ">1" + " and did=" + did, null,
				null);
		return mCursor;
	}

	public Cursor getTeDataByURI(int did, long lFormDate, long lToDate,
			String item) {
		Uri uri = HealthSettings.Temperature.CONTENT_URI;
		Cursor mCursor = null;
		// Same shape as getHrDataByURI on the temperature table: exclusive bounds, one did, item
		// above 1.
		mCursor = mContentResolver.query(uri, new String[] { item, "datetime",
				"discrible" }, "datetime>" + lFormDate + " and datetime<"
				+ lToDate + " and " + item + ">1" + " and did=" + did, null,
				null);
		return mCursor;
	}

	public Cursor getWthDataByURI(int did, long lFormDate, long lToDate,
			String item) {
		Uri uri = HealthSettings.BodyWth.CONTENT_URI;
		Cursor mCursor = null;
		// Same shape as getHrDataByURI on the body-weight table.
		mCursor = mContentResolver.query(uri, new String[] { item, "datetime",
				"discrible" }, "datetime>" + lFormDate + " and datetime<"
				+ lToDate + " and " + item + ">1" + " and did=" + did, null,
				null);
		return mCursor;
	}

	public Cursor getSpo2DataByURI(int did, long lFormDate, long lToDate,
			String item) {
		Uri uri = HealthSettings.Oxygen.CONTENT_URI;
		Cursor mCursor = null;
		// Same shape as getHrDataByURI on the oxygen table.
		mCursor = mContentResolver.query(uri, new String[] { item, "datetime",
				"discrible" }, "datetime>" + lFormDate + " and datetime<"
				+ lToDate + " and " + item + ">1" + " and did=" + did, null,
				null);
		return mCursor;
	}

	public Cursor getBpDataByURI(int did, long lFormDate, long lToDate) {
		Uri uri = HealthSettings.Bloodp.CONTENT_URI;
		Cursor mCursor = null;
		// Full blood-pressure columns in the window. Bounds are exclusive and there is no value
		// filter.
		mCursor = mContentResolver.query(uri,
				HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS, "datetime>" + lFormDate
						+ " and datetime<" + lToDate + " and did=" + did, null,
				null);
		return mCursor;
	}

	public Cursor getBgDataByURI(int did, long lFormDate, long lToDate) {
		Uri uri = HealthSettings.BloodGlucose.CONTENT_URI;
		Cursor mCursor = null;
		// Full glucose columns for one did in the window, with exclusive bounds.
		mCursor = mContentResolver.query(uri, HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS,
				"datetime>" + lFormDate + " and datetime<" + lToDate
				+ " and did=" + did, null, null);
		return mCursor;
	}

	// *****************************************************
	// 聊天记录
	// *****************************************************

	public boolean addChatMsg(ChatMsgEntity chatMsg) {
		// Fourteen columns copied from the entity, built before the duplicate check.
		ContentValues cv = new ContentValues(14);
		cv.put("msgUid", chatMsg.getMsgUid());
		cv.put("serverId", chatMsg.getServerId());
		cv.put("userUid", chatMsg.getUserUid());
		cv.put("userType", chatMsg.getUserType());
		cv.put("did", chatMsg.getDid());
		cv.put("sendDate", chatMsg.getSendDate());
		cv.put("saveDate", chatMsg.getSaveDate());

		cv.put("msgType", chatMsg.getMsgType());
		cv.put("msgContent", chatMsg.getMsgContent());
		cv.put("audiolen", chatMsg.getAudiolen());
		cv.put("msgUrl", chatMsg.getMsgUrl());
		cv.put("sendState", chatMsg.getSendState());
		cv.put("readState", chatMsg.getReadState());
		cv.put("discrible", chatMsg.getDesc());

		// Deduplication applies only to messages with a positive serverId. One already stored for
		// the same did, serverId and userUid makes the method return false without inserting.
		// Messages without a positive serverId are always inserted.
		if (chatMsg.getServerId() > 0) {
			Cursor cursor = mContentResolver.query(
					HealthSettings.ChatMsg.CONTENT_URI,
					new String[] { "_id" },
					"did=" + chatMsg.getDid()
							+ " and serverId="
							+ chatMsg.getServerId() + " and userUid="
							+ chatMsg.getUserUid(), null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					Log.i("chatmsg",
							"====addChatMsg=====ididid==="
									+ cursor.getLong(0));
					cursor.close();
					return false;
				}
				cursor.close();
			}
		}
		mContentResolver.insert(HealthSettings.ChatMsg.CONTENT_URI, cv);
		return true;
	}

	public void updateMsgContent(ChatMsgEntity chatMsg) {
		// Looks the message up by msgUid and rewrites only msgContent on the first match; no match
		// writes nothing.
		Cursor cursor = mContentResolver.query(
				HealthSettings.ChatMsg.CONTENT_URI,
				new String[] { "_id" },
				"msgUid=?",
				new String[] { String.valueOf(chatMsg.getMsgUid()) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				ContentValues cv = new ContentValues(1);
				cv.put("msgContent",
						chatMsg.getMsgContent());
				mContentResolver.update(ContentUris.withAppendedId(
						HealthSettings.ChatMsg.CONTENT_URI, id), cv, null, null);
			}
			cursor.close();
		}
	}

	public void updateMsgSendState(ChatMsgEntity chatMsg) {
		// Same lookup by msgUid; only sendState changes, on the first matching row.
		Cursor cursor = mContentResolver.query(
				HealthSettings.ChatMsg.CONTENT_URI,
				new String[] { "_id" },
				"msgUid=?",
				new String[] { String.valueOf(chatMsg.getMsgUid()) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				ContentValues cv = new ContentValues(1);
				cv.put("sendState", chatMsg.getSendState());
				mContentResolver.update(ContentUris.withAppendedId(
						HealthSettings.ChatMsg.CONTENT_URI, id), cv, null, null);
			}
			cursor.close();
		}
	}

	public void updateMsgSendFail(String msgId) {
		ContentValues cv = new ContentValues(1);
		cv.put("sendState", 0);
		// Only rows still in sendState 2 move to 0; rows already at 0 or 1 are left alone.
		mContentResolver.update(HealthSettings.ChatMsg.CONTENT_URI, cv,
				"msgUid=? and sendState=2",
				new String[] { String.valueOf(msgId) });
	}

	public void updateMsgSendSuccess(String mid, long serverid, long savetime) {
		ContentValues cv = new ContentValues(1);
		cv.put("sendState", 1);
		cv.put("saveDate", savetime);
		cv.put("serverId", serverid);
		// Moves a sendState 2 row to 1 and records the server's id and save time in the same
		// update; rows in any other state stay unchanged.
		mContentResolver.update(HealthSettings.ChatMsg.CONTENT_URI, cv,
				"msgUid=? and sendState=2",
				new String[] { String.valueOf(mid) });
	}

	public void updateMsgReadState(int did) {
		ContentValues cv = new ContentValues(1);
		cv.put("readState", 1);
		// Marks every message of the did as read.
		mContentResolver.update(HealthSettings.ChatMsg.CONTENT_URI, cv,
				"did=" + did, null);
	}

	public Cursor getChatMsgsBySelection(String selection) {
		Cursor cursor = mContentResolver.query(
				HealthSettings.ChatMsg.CONTENT_URI,
				HealthSettings.ChatMsg.CHATMSG_QUERY_COLUMNS, selection,
				null, "sendDate desc");
		return cursor;
	}

	/**
	 * 
	 * @param selection
	 * @param sort
	 *            asc or desc
	 * @return
	 */
	public Cursor getChatMsgs(String selection, String sort) {
		// sort is passed straight through as the order clause, for example sendDate asc.
		Cursor cursor = mContentResolver.query(
				HealthSettings.ChatMsg.CONTENT_URI,
				HealthSettings.ChatMsg.CHATMSG_QUERY_COLUMNS, selection,
				null, sort);
		return cursor;
	}

	public Cursor getChatMsgs(int did) {
		// The did's messages oldest first by sendDate.
		Cursor cursor = mContentResolver.query(
				HealthSettings.ChatMsg.CONTENT_URI,
				HealthSettings.ChatMsg.CHATMSG_QUERY_COLUMNS, "did=" + did,
				null, "sendDate ASC");
		return cursor;
	}

	public void deleteAllChatMsgs() {
		mContentResolver.delete(HealthSettings.ChatMsg.CONTENT_URI, "_id>0", null);
	}

	// ///
	/**
	 * 存储用户信息
	 * 
	 * @param userinfo
	 */
	public boolean addUserInfo(UserInfo userinfo) {

		ContentValues cv = new ContentValues(10);
		cv.put("username", userinfo.getUseraccount());
		cv.put("did", userinfo.getDid());
		cv.put("uid", userinfo.getUid());
		cv.put("type", userinfo.getType());
		cv.put("name", userinfo.getName());
		cv.put("sex", userinfo.getSex());
		cv.put("head", userinfo.getHead());
		cv.put("idnumber", userinfo.getIdnumber());
		cv.put("realname", userinfo.getFullname());
		cv.put("discrible", userinfo.getDesc());

		// Upsert on did plus uid. An existing row is overwritten and false is returned; true comes
		// back only when a new row was inserted.
		Cursor cursor = mContentResolver.query(
				HealthSettings.UserInfo.CONTENT_URI,
				new String[] { "_id" },
				"did=" + userinfo.getDid()
						+ " and uid="
						+ userinfo.getUid(), null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				mContentResolver.update(ContentUris.withAppendedId(
						HealthSettings.UserInfo.CONTENT_URI, id), cv, null,
						null);
				cursor.close();
				return false;
			}
			cursor.close();
		}

		mContentResolver.insert(HealthSettings.UserInfo.CONTENT_URI, cv);
		return true;
	}

	public Cursor getUserInfoByImei(int did) {
		Cursor cursor = mContentResolver.query(
				HealthSettings.UserInfo.CONTENT_URI,
				HealthSettings.UserInfo.USERINFO_QUERY_COLUMNS,
				"did=" + did, null, null);
		return cursor;
	}

	public void deleteUserInfoByDid(int did) {
		// Deletes the did's user-info rows.
		mContentResolver.delete(HealthSettings.UserInfo.CONTENT_URI,
				"_id>0 and did=" + did, null);
	}

	public Cursor getPosByImeiGroup() {
		String selection = 
				"0=0) group by (user";

		Cursor cursor = mContentResolver.query(
				HealthSettings.Locations.CONTENT_URI,
				HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS, selection,
				null, "datetime desc");
		return cursor;
	}

	/*************************************************************************
	 * 留言聊天记录 *
	 *************************************************************************/
	public boolean addLeaveChatMsg(LeaveMsg leaveMsg) {
		// Thirteen columns; compared with addChatMsg there is a type column and no discrible.
		ContentValues cv = new ContentValues();
		cv.put("msgUid", leaveMsg.msgUid);
		cv.put("serverId", leaveMsg.serverId);
		cv.put("userUid", leaveMsg.userUid);
		cv.put("userType", leaveMsg.userType);
		cv.put("did", leaveMsg.did);
		cv.put("audiolen", leaveMsg.audiolen);
		cv.put("msgType", leaveMsg.msgType);
		cv.put("msgContent", leaveMsg.msgContent);
		cv.put("sendDate", leaveMsg.sendDate);
		cv.put("saveDate", leaveMsg.saveDate);
		cv.put("sendState", leaveMsg.sendState);
		cv.put("readState", leaveMsg.readState);
		cv.put("type", leaveMsg.type);
		Log.i("addLeaveChatMsg", "====addLeaveChatMsg=====ididid==="
				+ leaveMsg.did + "===" + leaveMsg.msgUid);
		// Same duplicate rule as addChatMsg, on the leave-message table: only a positive serverId
		// triggers the did, serverId and userUid lookup.
		if (leaveMsg.serverId > 0) {
			Cursor cursor = mContentResolver.query(
					HealthSettings.ChatLeaveMsg.CONTENT_URI,
					new String[] { "_id" },
					"did=" + leaveMsg.did
							+ " and serverId="
							+ leaveMsg.serverId + " and userUid="
							+ leaveMsg.userUid, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					Log.i("addLeaveChatMsg", "====addLeaveChatMsg=====ididid==="
							+ cursor.getLong(0));
					cursor.close();
					return false;
				}
				cursor.close();
			}
		}
		mContentResolver.insert(HealthSettings.ChatLeaveMsg.CONTENT_URI, cv);
		return true;
	}

	public Cursor getChatLeaveMsgs(int did) {
		// The did's leave messages, oldest first by sendDate.
		Cursor cursor = mContentResolver.query(
				HealthSettings.ChatLeaveMsg.CONTENT_URI,
				HealthSettings.ChatLeaveMsg.CHATMSG_QUERY_COLUMNS,
				"did=" + did, null, "sendDate ASC");

		return cursor;
	}

	public void updateLeaveMsgSendStatus(LeaveMsg leaveMsg) {
		Cursor cursor = mContentResolver.query(
				HealthSettings.ChatLeaveMsg.CONTENT_URI,
				new String[] { "_id" },
				"msgUid=?",
				new String[] { String.valueOf(leaveMsg.msgUid) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				ContentValues cv = new ContentValues();
				cv.put("sendState", leaveMsg.sendState);
				cv.put("serverId", leaveMsg.serverId);
				cv.put("saveDate", leaveMsg.saveDate);
				// Besides state, serverId and saveDate, messages with msgType 3 also get their
				// msgContent replaced.
				if (leaveMsg.msgType == 3) {
					cv.put("msgContent", leaveMsg.msgContent);
				}
				mContentResolver.update(ContentUris.withAppendedId(
						HealthSettings.ChatLeaveMsg.CONTENT_URI, id), cv, null, null);
			}
			cursor.close();
		}
	}

	public void updateLeaveMsgSendSuccess(String mid, long serverId,
			long savetime) {
		ContentValues cv = new ContentValues(1);
		cv.put("sendState", 1);
		cv.put("saveDate", savetime);
		cv.put("serverId", serverId);
		// Moves only sendState 2 rows to 1, storing the server id and save time with it.
		mContentResolver.update(HealthSettings.ChatLeaveMsg.CONTENT_URI, cv,
				"msgUid=? and sendState=2", new String[] { String.valueOf(mid) });
	}

	public void updateLeaveMsgSendFail(String msgId) {
		ContentValues cv = new ContentValues(1);
		cv.put("sendState", 0);
		// Only rows still in sendState 2 fall back to 0.
		mContentResolver.update(HealthSettings.ChatLeaveMsg.CONTENT_URI, cv,
				"msgUid=? and sendState=2", new String[] { String.valueOf(msgId) });
	}

	public Cursor getLeaveMsgsBySelection(String selection) {
		Cursor cursor = mContentResolver.query(
				HealthSettings.ChatLeaveMsg.CONTENT_URI,
				HealthSettings.ChatLeaveMsg.CHATMSG_QUERY_COLUMNS, selection,
				null, "sendDate desc");
		return cursor;
	}

	/**
	 * 
	 * @param did
	 * @return 最大保存时间的那个记录
	 */
	public long getChatLeaveMsgLastTime(int did) {
		// Sorted by saveDate descending, so the first row's saveDate is the did's latest. The
		// method returns 0 when the did has no leave messages.
		Cursor cursor = mContentResolver.query(
				HealthSettings.ChatLeaveMsg.CONTENT_URI,
				HealthSettings.ChatLeaveMsg.CHATMSG_QUERY_COLUMNS,
				"did=" + did, null, "saveDate DESC");

		if (cursor.moveToFirst()) {
			long savedTime = cursor.getLong(cursor
					.getColumnIndex("saveDate"));
			cursor.close();
			return savedTime;
		}
		cursor.close();
		return 0;
	}

	/**
	 * 获取最近一条聊天记录
	 * 
	 * @param did
	 * @return
	 */
	public Cursor getLastChatLeaveMsg(int did) {
		// LIMIT 1 rides at the end of the sort-order text, so at most the newest message by
		// sendDate comes back.
		Cursor cursor = mContentResolver.query(
				HealthSettings.ChatLeaveMsg.CONTENT_URI,
				HealthSettings.ChatLeaveMsg.CHATMSG_QUERY_COLUMNS,
				"did=" + did, null, "sendDate DESC LIMIT 1 ");
		return cursor;
	}

	public void updateLeaveMsgReadState(int did) {
		ContentValues cv = new ContentValues(1);
		cv.put("readState", 1);
		// Marks every leave message of the did as read.
		mContentResolver.update(HealthSettings.ChatLeaveMsg.CONTENT_URI, cv,
				"did=" + did, null);
	}

	/*************************************************************************
	 * 推送消息记录 *
	 *************************************************************************/
	public boolean addPushMsg(PushMsg pushMsg) {
		// Inserted with no duplicate check; true is returned whatever insert gives back.
		ContentValues values = new ContentValues();
		values.put("did", pushMsg.getDid());
		values.put("seqnum", pushMsg.getSeqnum());
		values.put("subcmd", pushMsg.getSubcmd());
		values.put("upCmd", pushMsg.getUpCmd());
		values.put("comeCmd", pushMsg.getComeCmd());
		values.put("upBody", pushMsg.getUpBody());
		values.put("comeBody", pushMsg.getComeBody());
		values.put("title", pushMsg.getTitle());
		values.put("body", pushMsg.getBody());
		values.put("upTime", pushMsg.getUpTime());
		values.put("comeTime", pushMsg.getComeTime());
		values.put("status", pushMsg.getStatus());
		values.put("discrible", pushMsg.getDesc());

		mContentResolver.insert(HealthSettings.PushMsgBody.CONTENT_URI, values);
		return true;
	}

	public Cursor getPushMsgs(int did) {
		// The did's push messages, newest upTime first.
		Cursor cursor = mContentResolver.query(
				HealthSettings.PushMsgBody.CONTENT_URI,
				HealthSettings.PushMsgBody.PUSHMSG_QUERY_COLUMNS,
				"did=" + did, null,
				"upTime DESC");
		return cursor;
	}

}
