// Stand-in for the weex engine's module registry of the mini-program host, which is not served by any
// registry. It keeps the module classes the app registers, so that the host can instantiate them by name.
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<?>> sModules = new HashMap<>();

    public static boolean registerModule(String moduleName, Class<?> moduleClass) {
        sModules.put(moduleName, moduleClass);
        return true;
    }

    /** What the host looks up when a mini-program calls a module by name. */
    public static Class<?> getModuleClass(String moduleName) {
        return sModules.get(moduleName);
    }
}
