package com.teldatix.guardiancloud.jni;

import android.content.Context;
import android.util.Log;

/**
 * Java code here never assigns mParentPid or mContext, so the getters return what the native side
 * leaves in them.
 */
public abstract class Subprocess {

    private int mParentPid;    // parent pid
    private Context mContext;    // parent context

    /**
     * Creates a subprocess running an instance of the given class.
     *
     * @param context the current app context
     * @param cls     the {@link Subprocess} class to instantiate
     */
    public static native void create(Context context, Class<? extends Subprocess> cls);

    /**
     * Creates a new subproc.
     */
    public Subprocess() {
        // The logged mContext value is whether the context is null, not the context itself.
        Log.d(getClass().getSimpleName(), "mParentPid=" + mParentPid
                + ", mContext=" + (mContext == null));
    }

    /**
     * Returns the parent pid.
     */
    public final int getParentPid() {
        return mParentPid;
    }

    /**
     * Returns the parent process's context.
     */
    public final Context getContext() {
        return mContext;
    }

    /**
     * Called in the subprocess.
     */
    public abstract void runOnSubprocess();
}
