/* Stand-in for the nend ad SDK's initializer (an ad service, not rebuilt here). */
package net.nend.android.core;

import android.content.Context;

import net.nend.android.common.ContextHolder;

public final class SdkInitializer {

    private static final SdkInitializer INSTANCE = new SdkInitializer();

    private boolean initialized;

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(Context context) {
        ContextHolder.setContext(context);
        initialized = true;
    }
}
