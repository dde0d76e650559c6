// Stand-in for the weex bridge's JSCallback (the mini-program host's callback into JavaScript), which
// is not served by any registry. The host hands in the implementation.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
