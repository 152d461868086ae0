/*
 * Checks, through the Play Store in-app billing service, whether the user owns any product id
 * listed in the client config, and turns ads off when one is found. onStartCommand loads the
 * config and binds to the billing service. The connection callback then reads one-time purchases,
 * and subscriptions only if none of those matched. It sets showAds to the opposite of the result,
 * fires an opt-in trigger on a match and unbinds. config must be loaded before the bind because
 * the callback reads it.
 */
package com.dalvevo.android;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import core.ConfigProvider;
import c.IInAppBillingService;
import core.Logger;
import core.OptInTrigger;

import java.util.ArrayList;
import java.util.List;

public class GoogleSyncService extends Service
{
    private static final String TAG = GoogleSyncService.class.getSimpleName();
    List<String> skus;
    IInAppBillingService billingService;

    /**
     * Set in onStartCommand and read later in onServiceConnected.
     */
    ClientConfig config = null;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding to this service is not offered; it only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        config = ConfigProvider.getInstance(getApplicationContext()).getConfig();

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the billing service if needed; the result arrives later,
        // asynchronously, in serviceConnection.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // START_NOT_STICKY means a killed process does not bring this service back until another
        // startService call.
        return Service.START_NOT_STICKY;
    }

    ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            billingService = IInAppBillingService.Stub.asInterface(service);

            // The configured list is treated as the product ids that count as owned; each
            // purchased id is compared against it.
            skus = config.getBillingUrls();
            Boolean active = false;

            try {
                // Billing API version 3 with a null continuation token fetches only the first page
                // of owned one-time items.
                Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");

                Logger.d("Test", "response = " + response + " : package = " + getPackageName());

                // RESPONSE_CODE 0 means the query succeeded; any other code leaves active false
                // for this step.
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                    Logger.d("Test", "ownedSkus.size = " + ownedSkus.size());

                    for (int i = 0; i < ownedSkus.size(); ++i) {
                        Logger.d("Test", "skuBought = " + ownedSkus.get(i));
                        String skuId = ownedSkus.get(i);

                        for (String s : skus)
                        {
                            // This break leaves only the inner loop; the outer scan goes on, but
                            // active stays true.
                            if (skuId.equals(s)) {
                                active = true;
                                break;
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


            // Subscriptions are queried only when no one-time purchase matched.
            if (!active)
            {
                try {
                    Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "subs", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");

                    if (response == 0) {
                        ArrayList<String> ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                        for (int i = 0; i < ownedSkus.size(); ++i) {
                            String skuId = ownedSkus.get(i);

                            for (String s : skus)
                            {
                                if (skuId.equals(s)) {
                                    active = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // For example, owning an id that is in the configured list makes active true, so
            // showAds becomes false.
            config.setShowAds(!active);

            if(active)
            {
                new OptInTrigger().trigger(GoogleSyncService.this, TAG);
            }

            // Unbinding here ends the connection after a single check, so each start request
            // binds, checks once and lets go.
            if(billingService != null)
            {
                unbindService(serviceConnection);
            }
        }
    };
}
