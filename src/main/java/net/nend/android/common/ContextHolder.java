/*
 * Keeps one process-wide Context behind a weak reference, so holding it here never stops that
 * Context from being garbage collected. getContext returns null before any setContext call or once
 * the Context has been collected.
 */
package net.nend.android.common;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * nend内でContextを弱参照で保持するためのクラスです.
 */
public final class ContextHolder {
    public static final ContextHolder INSTANCE = new ContextHolder();
    private static WeakReference<Context> contextRef = new WeakReference<>(null);

    private ContextHolder() {
    }

    /**
     * @return 保持しているContextを返します.
     */
    public static final Context getContext() {
        return contextRef.get();
    }

    /**
     * 保持するContextを設定します.
     *
     * @param context 保持するContext
     */
    public static final void setContext(Context context) {
        ContextHolder.contextRef = new WeakReference<>(context);
    }
}
