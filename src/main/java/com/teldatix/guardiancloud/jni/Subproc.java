package com.teldatix.guardiancloud.jni;

import android.content.Context;
import android.util.Log;

/**
 * The static block loads the native "subprocess" library when the class is initialised. If loading
 * fails, the class cannot be used, including create.
 */
public abstract class Subproc {
    static {
        System.loadLibrary("subprocess");
    }

    private int mParentPid;    // parent pid
    private Context mContext;    // parent context

    /**
     * Creates a subprocess running an instance of the given class.
     *
     * @param context the current app context
     * @param cls the {@link Subprocess} class to instantiate
     */
    public static native void create(Context context, Class<? extends Subprocess> cls);

    /**
     * Creates a new subproc.
     */
    public Subproc() {
        // The logged mContext value is whether the context is null, not the context itself. No
        // Java code here assigns either field.
        Log.d(getClass().getSimpleName(), "mParentPid=" + mParentPid
                + ", mContext=" + (mContext == null));
    }

    /** Returns the parent pid. */
    public final int getParentPid() {
        return mParentPid;
    }

    /** Returns the parent process's context. */
    public final Context getContext() {
        return mContext;
    }

    /** Called in the subprocess. */
    public abstract void runOnSubprocess();
}
