/*
 * Shows an image thumbnail inside a parent LinearLayout and uploads its bitmap as soon as the item
 * is attached. The constructor keeps the bitmap and the parent's add control. On attach, the item
 * hides the add control once the parent holds five children and then starts uploadFile. uploadFile
 * shows a progress bar, runs the upload through NetworkHandleUtil, and either records the returned
 * path or shows a retry link. Closing the item removes it and shows the add control again.
 */
package com.teldatix.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.util.FileUtil;
import com.teldatix.guardiancloud.util.NetworkHandleUtil;

public class ImgUploadItem extends RelativeLayout {

	/**
	 * Holds the path returned by the last successful upload; it is set back to empty when an
	 * upload fails.
	 */
	public String mTempUploadPath = "";
	
	private Context mContext;
	private ImageView add_img;
	private ImageView close_img;
	LinearLayout parentLL;
	ImageView addControlImg;
	private Bitmap bitmap;
	private ProgressBar up_pb;
	TextView mReUploadTxt;
	
	public ImgUploadItem(Context context, final Bitmap bit, final LinearLayout parent) {
		super(context, null);
		mContext = context;
		parentLL = parent;
		// The add control is looked up in the parent, so the parent must contain a view with id
		// add_img_control.
		addControlImg = (ImageView) parentLL.findViewById(R.id.add_img_control);
		bitmap = bit;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.img_upload_layout, this);
		add_img = (ImageView) findViewById(R.id.add_img);
		add_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		add_img.setImageBitmap(bitmap);
		
		close_img = (ImageView) findViewById(R.id.close_img);
		close_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteView();
			}
		});
		
		mReUploadTxt = (TextView) findViewById(R.id.recomit);
		// Retries the upload using the bitmap kept from the constructor.
		mReUploadTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bitmap != null) {
					try {
						uploadFile(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		up_pb = (ProgressBar) findViewById(R.id.up_pb);
	}
	
	public ImgUploadItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Removing an item frees a slot for another image, so the add control is shown again.
	 */
	public void deleteView() {
		parentLL.removeView(this);
		addControlImg.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// This runs each time the view is attached, so every attach starts a new upload.
			if (parentLL.getChildCount() == 5) {
				addControlImg.setVisibility(View.GONE);
			}
			uploadFile(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * On failure mTempUploadPath is emptied and the retry text is made visible, so readers of the
	 * path see an empty string until a retry succeeds.
	 */
	public void uploadFile(final Bitmap bitmap) throws Exception{
		//开始上传
		up_pb.setVisibility(View.VISIBLE);
		NetworkHandleUtil.executeAsync(() -> {
			String upPath = FileUtil.uploadPicWithBitmapAndFileType(
					bitmap, 7);
			return upPath;
		}, new NetworkHandleUtil.NetworkCallback<String>() {
			@Override
			public void onComplete(String upPath) {
				up_pb.setVisibility(View.INVISIBLE);
				mReUploadTxt.setVisibility(View.INVISIBLE);
				mTempUploadPath = upPath;
				add_img.setImageBitmap(bitmap);
			}

			@Override
			public void onError(Exception e) {
				up_pb.setVisibility(View.INVISIBLE);
				showToast("系统出现了点问题");
				HealthDayLog.e("", "", e);
				mTempUploadPath = "";
				mReUploadTxt.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void showToast(int id) {
		Toast.makeText(mContext, id, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}
	
}
