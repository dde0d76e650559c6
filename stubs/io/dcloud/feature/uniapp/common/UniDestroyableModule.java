// Stand-in for the mini-program SDK's module that the host destroys with its mini-program (the SDK is not
// served by any registry).
package io.dcloud.feature.uniapp.common;

public abstract class UniDestroyableModule extends UniModule {
    public abstract void destroy();
}
