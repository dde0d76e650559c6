/*
 * Checks that DataShare's stub and proxy carry each call. asInterface returns a local stub itself,
 * returns null for null, and wraps a non-local binder in DataShareProxy. Served records the calls
 * it receives. Remote forwards transactions to its own Served, so the test can compare what went
 * through the proxy with what arrived, including a null Bundle.
 */
package cn.jiguang.privates.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataShareTest {
    /** The caller's implementation, as a library's caller supplies it. */
    static class Served extends DataShare.DataShareStub {
        /**
         * Holds, in arrival order, each namespace pair and each action name followed by the
         * bundle's k value.
         */
        final List<Object> calls = new ArrayList<>();
        final IBinder binder = new Binder();

        @Override
        public IBinder getBinderByType(String productBusinessKey, String namespaceKey) {
            calls.add(productBusinessKey + "/" + namespaceKey);
            return binder;
        }

        @Override
        public boolean isPushLoggedIn() {
            return true;
        }

        @Override
        public void onAction(String api, Bundle data) {
            calls.add(api);
            calls.add(data == null ? null : data.getString("k"));
        }
    }

    /** A binder that is not local, so asInterface must wrap it in the proxy that parcels each call. */
    static class Remote extends Binder {
        final Served served = new Served();

        @Override
        public android.os.IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
            // Rewinds the parcel the proxy wrote, so the stub's reads begin at its first value.
            data.setDataPosition(0);
            return served.onTransact(code, data, reply, flags);
        }
    }

    @Test
    public void stubAndProxyCarryEachCall() throws Exception {
        Served local = new Served();
        assertSame(local, DataShare.DataShareStub.asInterface(local));
        assertNull(DataShare.DataShareStub.asInterface(null));

        Remote remote = new Remote();
        DataShare proxy = DataShare.DataShareStub.asInterface(remote);
        assertTrue(proxy instanceof DataShare.DataShareStub.DataShareProxy);
        // isPushLoggedIn records nothing, so the calls list begins with the getBinderByType entry.
        assertTrue(proxy.isPushLoggedIn());
        assertSame(remote.served.binder, proxy.getBinderByType("push", "ns"));
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        proxy.onAction("report", bundle);
        // The null Bundle must survive the trip; it arrives as null, checked at index 4.
        proxy.onAction("empty", null);
        assertEquals(List.of("push/ns", "report", "v", "empty"), remote.served.calls.subList(0, 4));
        assertNull(remote.served.calls.get(4));
    }
}
