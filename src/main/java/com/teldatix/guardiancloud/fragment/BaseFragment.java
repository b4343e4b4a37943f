/*
 * Gives fragments a progress dialog driven through a Handler, toasts that are skipped once the
 * fragment is detached, and a mapping from server status codes to messages. Subclasses create
 * mHandler themselves; showProgressDialog, dismissDialog and onDestroy do nothing while it is
 * null. The dialog is built, shown and dismissed only inside MyHandler.handleMessage, so callers
 * just send SHOW, DIS or UPDATE messages.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment {
    public static final int     SHOW_PROGRESS_DIALOG = 1;
    public static final int     DIS_PROGRESS_DIALOG = 2;
    public static final int     UPDATE_PROGRESS_DIALOG_MSG = 3;
    /**
     * Public and not created here; subclasses assign it, as EnvoyMineFragment does in
     * onCreateView.
     */
    public MyHandler        mHandler;

    protected void showProgressDialog() {
        if (mHandler != null) {
            // The earlier dialog closes at once: a queued DIS message would also drop the SHOW below.
            mHandler.releaseDialog();
            mHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
        }
    }


    /**
     * Queued behind any message already sent, so it closes a dialog that an earlier SHOW opened.
     */
    public void dismissDialog() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
        }
    }

    @Override
    public void onDestroy() {
        // Queued messages and posted runnables, including the UPDATE timeout, are removed before
        // the dialog is cancelled, so nothing reopens it after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.releaseDialog();
        }
        super.onDestroy();
    }

    public void showToast(int resId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String strToast) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, strToast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a toast for a known status code; any other code shows the raw number after a fixed
     * prefix, so status 7 shows that prefix followed by 7. Status 18 also exits the app through
     * AppExit(true). Nothing happens while the fragment is detached.
     */
    public void handleStatus(int status) {
        if (getActivity() != null) {
            if (status == 2) {
                showToast(getString(R.string.system_error));
            } else if (status == 15) {
                showToast(getString(R.string.user_not_exist));
            } else if (status == 23) {
                showToast(getString(R.string.verifycode_error));
            } else if (status == 21) {
                showToast(getString(R.string.verifycode_be_overdue));
            } else if (status == 12) {
                showToast(getString(R.string.watch_not_online));
            } else if (status == 4) {
                showToast(getString(R.string.not_online_device));
            }else if(status == 201) {
                showToast(getString(R.string.bind_failed)+" 设备取消绑定");
            }else if (status == 18) {
                showToast(R.string.login_in_other);
                HealthDayApplication.getInstance().AppExit(true);
            } else {
                showToast("状态码：" +  status);
            }
        }
    }


    /**
     * Holds at most one ProgressDialog, created when first needed. It holds its context weakly and
     * ignores every message once that context has been collected. It runs on the looper of the
     * thread that creates it.
     */
    public class MyHandler extends Handler {
        ProgressDialog dialog = null;
        private final WeakReference<Context> mActivity;

        public MyHandler(Context activity) {
            HealthDayLog.i("BaseFragment", "MyHandler===>" + activity);
            mActivity = new WeakReference<Context>(activity);
        }

        /**
         * Cancels the dialog and clears the field, so the next SHOW or UPDATE builds a new one.
         */
        public void releaseDialog() {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }

        }

        public void handleMessage(Message msg) {
            HealthDayLog.i("BaseFragment", "handleMessage===>" + msg.what);
            if (mActivity.get() == null) {
                return;
            }

            switch (msg.what) {

                case SHOW_PROGRESS_DIALOG:
                    if (dialog == null) {
                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage(mActivity.get().getText(R.string.wait_for_moment));
                    }
                    dialog.show();

                    break;
                case DIS_PROGRESS_DIALOG:
                    // SHOW messages still in the queue are dropped, so the dialog stays closed
                    // after this.
                    removeMessages(SHOW_PROGRESS_DIALOG);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                case UPDATE_PROGRESS_DIALOG_MSG:
                    // Reuses an open dialog and only replaces its text. MSG_TIME_OUT defaults to
                    // 60000 ms; with 5000, a DIS is sent five seconds later if the dialog is still
                    // showing then.
                    String msg_content = msg.getData().getString("MSG_CONTENT");
                    if (dialog == null) {
                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                    }
                    dialog.setMessage(msg_content);
                    dialog.show();
                    int msgTimeOut = msg.getData().getInt("MSG_TIME_OUT", 1000*60);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                            }
                        }
                    }, msgTimeOut);
                // UPDATE has no break and falls through to here, which only breaks.
                default:
                    break;
            }

        }
    }

}
