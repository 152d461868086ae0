// Local stand-in for the Play billing AIDL interface (IInAppBillingService), not vendor code:
// written from the project's callers.
package c;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IInAppBillingService extends IInterface {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * asInterface gives a local service for any binder. It answers "unpaid": RESPONSE_CODE 0 and an
     * empty INAPP_PURCHASE_ITEM_LIST, for every item type.
     */
    abstract class Stub extends Binder implements IInAppBillingService {

        /**
         * Test hook only: the item ids a test marks as owned. Empty by default, so everything is
         * unpaid; no project code fills it.
         */
        public static final List<String> TEST_OWNED_ITEMS = new ArrayList<String>();

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new Stub() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) {
                    Bundle reply = new Bundle();
                    reply.putInt("RESPONSE_CODE", 0);
                    reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(TEST_OWNED_ITEMS));
                    return reply;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
