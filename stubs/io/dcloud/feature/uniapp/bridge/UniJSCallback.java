// Stand-in for the uni-app bridge callback of the mini-program SDK, which is not served by any registry.
// It is a weex JSCallback, as the host's is; the host hands in the implementation.
package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

public interface UniJSCallback extends JSCallback {
}
