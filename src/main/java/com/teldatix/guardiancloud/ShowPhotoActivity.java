/*
 * Shows one picture, whose address comes from the "MSG_CONTENT" intent extra, in a zoomable view.
 * init reads the extras, initView finds the image and progress views, and initData hands the
 * address to ImageUtil. Its callback finishes the setup: on success it attaches a
 * PhotoViewAttacher with tap listeners, and on failure it shows a load-failure toast. In both
 * cases the progress bar is hidden. A tap beside the photo closes the screen.
 */
package com.teldatix.guardiancloud;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.teldatix.guardiancloud.activity.BaseActivity;
import com.teldatix.guardiancloud.util.ImageUtil;

import com.squareup.picasso.Callback;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPhotoActivity extends BaseActivity
{
    private static final String TAG = "ShowPhotoActivity";

    String msgPicUrl;
    String msgPicPath;
    ImageView mImageView;

    PhotoViewAttacher mAttacher;
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_photo_layout);
    }

    @Override
    protected void init() {
        super.init();
        msgPicUrl = getIntent().getStringExtra("MSG_CONTENT");
        msgPicPath = getIntent().getStringExtra("MSG_URL");
    }

    @Override
    protected void initView() {
        mImageView = (ImageView) findViewById(R.id.imageview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void initData() {
        // The load is asynchronous, and both callbacks touch mImageView and mProgressBar, so
        // initView must have set them before this runs.
        ImageUtil.getInstance().loadImage(this, msgPicUrl, mImageView, new Callback() {
            @Override
            public void onSuccess() {
                HealthDayLog.i(TAG, "==onLoadingComplete=imageUri=" + msgPicUrl);
                // The attacher is created only after the drawable is in place, so zooming acts on
                // the loaded image rather than on an empty view.
                mAttacher = new PhotoViewAttacher(mImageView);
                PhotoTapListener tapListener = new PhotoTapListener();
                mAttacher.setOnPhotoTapListener(tapListener);
                mAttacher.setOnViewTapListener(tapListener);
                mProgressBar.setVisibility(ProgressBar.GONE);
            }

            // Both onError overloads are present so the anonymous class fits a Picasso Callback
            // that declares either form; this one does nothing.
            public void onError() {
            }

            @Override
            public void onError(Exception e) {
                HealthDayLog.i(TAG, "==onLoadingFailed=imageUri=" + msgPicUrl);
                mProgressBar.setVisibility(ProgressBar.GONE);
                showToast("加载失败...");
            }
        });
    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener,
            PhotoViewAttacher.OnViewTapListener {

        /**
         * Taps on the photo itself are ignored.
         */
        @Override
        public void onPhotoTap(View view, float x, float y) {
        }

        // With a photo tap listener set, view taps are delivered only for taps outside the photo
        @Override
        public void onViewTap(View view, float x, float y) {
            onOutsidePhotoTap();
        }

        // not a callback of PhotoView 1.2.4, the 1.x version Maven Central serves
        public void onOutsidePhotoTap() {
            finish();
        }

    }

}
