/*
 * Shows one member's avatar image and name, built through the constructor that takes a MemberBean
 * and inflates head_view_layout into this layout. Each time it is attached to a window it draws
 * the avatar and starts watching the members content URI, so any change to member data redraws it.
 * Detaching stops the watching. The avatar comes from a file in the local profile folder. When
 * that file is missing, a default image shows while the picture is fetched over HTTP, saved to
 * that folder if storage allows, and displayed. Selection resizes the image, and tapping it opens
 * the wearer-info screen for the member's IMEI.
 */
package com.teldatix.guardiancloud;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.activity.InputWearerInfoActivity;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.http.Header;

/**
 * @Description:	自定义头像View类，
 * 					包括头像信息的显示更新，图像的选择、下载等操作
 */
public class HeadView extends RelativeLayout {
	private static final String TAG= "HeadView";
	private ImageView imageView;
	private TextView textView;
	/**
	 * Set only by the member constructor; updateHeadView and the observer dereference it without a
	 * null check.
	 */
	private MemberBean memberBean = null;
	private Context mContext;

	/**
	 * Only calls super, so imageView, textView, mContext and memberBean stay null; the layout is
	 * inflated only by the member constructor.
	 */
	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadView(Context context, MemberBean member) {
		super(context, null);
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this RelativeLayout, which
		// lets the findViewById calls below find them.
		factory.inflate(R.layout.head_view_layout, this);
		imageView = (ImageView) this.findViewById(R.id.imageview);
		imageView.setOnClickListener(mHeadViewClickListener);
		textView =  (TextView) this.findViewById(R.id.textview);
		// The label starts hidden; onSelected, onUnSelected and setTextViewText change its color
		// or text but never its visibility.
		textView.setVisibility(View.GONE);
		mContext = context;
		memberBean = member;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Draws first and then registers, and onDetachedFromWindow unregisters, so each attach
		// holds exactly one registration of mMemberObserver.
		updateHeadView();
		registObserver();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unRegistObserver();
	}
	
	public void registObserver() {
		// With notifyForDescendants true, a change to any URI under the members URI, such as a
		// single member row, also triggers onChange.
		mContext.getContentResolver().registerContentObserver(HealthSettings.Members.CONTENT_URI, true, mMemberObserver);
	}

	public void unRegistObserver() {
		mContext.getContentResolver().unregisterContentObserver(mMemberObserver);
	}
	/**
	 * @Description:成员信息数据库变化监听
	 */
	private final ContentObserver mMemberObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateHeadView();
		}
	};
	
	public void onSelected() {
		textView.setTextColor(Color.WHITE);
		ViewGroup.LayoutParams para;
		para = imageView.getLayoutParams();
		// The selected size is 45 dp converted to pixels; copying it into the width keeps the
		// image square.
		para.height = Util.dip2px(mContext, 45);
		para.width= para.height;
		imageView.setLayoutParams(para);
	}
	public void onUnSelected() {
		// Opaque ARGB color for the unselected label; the image shrinks to a 35 dp square.
		textView.setTextColor(0xff80DCDA);
		ViewGroup.LayoutParams para;
		para = imageView.getLayoutParams();
		para.height = Util.dip2px(mContext, 35);
		para.width= para.height;
		imageView.setLayoutParams(para);
	}
	
	/**
	 * @Description: 更新头像界面
	 */
	private void updateHeadView() {
		// Picks the avatar source. If there is no picture name, the default image is shown. If the
		// named file exists, it is decoded. Otherwise the default is shown and the picture is
		// downloaded from getHead(), which is a separate field from the file name checked here.
		textView.setText(memberBean.getName());
		String hdName = memberBean.getHeadPicName();
		if(hdName != null) {
			File hdFile = new File(Util.LOCAL_PIC_PROFILE_PATH, hdName);
			if(hdFile.exists()) {		// 本地存储有相关头像图像
				Bitmap bt = getLoacalBitmap(hdFile.getPath());
				// decodeStream yields null for a file that is not a readable image, so the default
				// image covers a corrupt cache file.
				if (bt != null) {
					imageView.setImageBitmap(bt);
				}else{ 
					imageView.setImageResource(R.drawable.default_man_img);
				}
			}else {
				imageView.setImageResource(R.drawable.default_man_img);
				downloadHeadImage(memberBean.getHead());	// 服务器读取头像图片
			}
		}else{ 
			imageView.setImageResource(R.drawable.default_man_img);
		}
	}
	
	/**
	 * @Description:	下载头像预览图
	 */
	public void downloadHeadImage(final String headPath) {
		HttpUtil.get(headPath, new BinaryHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");
				// Saving is skipped when there is no SD card or not enough space, but the image
				// below is still shown.
				if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
					File imageDir = new File(Util.LOCAL_PIC_PROFILE_PATH);
					// 如果目录不存在，则创建目录
					if (!imageDir.exists()) {
						imageDir.mkdirs();
					}
					if (imageDir.canWrite()) {
						int pos = headPath.lastIndexOf("/");
						// The name is taken from the last '/' onward, slash included. For
						// "a/b/c.png", pos is 3 and the name is "/c.png", which File resolves as a
						// child of imageDir.
						String headFileName = headPath.substring(pos);
						File headFile = new File(imageDir.getAbsolutePath(), headFileName);
						FileOutputStream fou = null;
						try {
							fou = new FileOutputStream(headFile);
							fou.write(binaryData);
							fou.flush();
						} catch (Exception e) {
							// A failed write is only logged; the bytes already in memory are still
							// displayed below.
							HealthDayLog.e(TAG, "==downloadHeadImage=="+e);
						} finally {
							if (fou != null) {
								try {
									fou.close();
								} catch (Exception e) {
									HealthDayLog.e(TAG, "==downloadHeadImage=="+e);
								}
							}
						}
					}
				}
				// Decodes the downloaded bytes directly, whether or not saving worked; data that
				// cannot be decoded gives a null bitmap, which clears the image.
				Bitmap bt = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
				imageView.setImageBitmap(bt);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				// On failure the default image set by updateHeadView stays in place.
				HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode"+statusCode);
			}
		});
	}

	public void setImageResource(int id) {
		imageView.setImageResource(id);
	}

	public void setTextViewText(String text) {
		textView.setText(text);
	}

	public MemberBean getMemberBean() {
		return memberBean;
	}
	
	/**
	 * Returns null when the file cannot be opened, and decodeStream returns null for data that is
	 * not an image.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Drops the alpha channel. A 100x100 avatar then takes 20,000 bytes instead of 40,000
			// with four bytes per pixel.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;// 每个像素占两个字节
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			return BitmapFactory.decodeStream(fis, null, opts);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed after decodeStream has returned or the open has failed, on
			// every path.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private View.OnClickListener mHeadViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the image view registers this listener, so the default branch is not reached
			// from this class.
			switch (v.getId()) {
			case R.id.imageview:
				clickImageView();
				break;

			default:
				break;
			}
		}
	};

	private void clickImageView() {
		// A view made with the AttributeSet constructor has no member, so the tap does nothing.
		if(memberBean != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, InputWearerInfoActivity.class);
			Bundle bundle = new Bundle();
			// The IMEI and the JUMPPAGE value "MM" both end up in the intent's extras, because
			// putExtras merges the bundle into them.
			bundle.putString("IMEI", memberBean.getImei());
			intent.putExtra("JUMPPAGE", "MM");
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}
}
