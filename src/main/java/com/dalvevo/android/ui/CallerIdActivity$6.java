package com.dalvevo.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import core.AnimCompat;
import core.BlockList;
import core.CallerIdStore;
import core.ConfigProvider;
import core.Logger;
import core.PermissionInfo;
import core.PhoneCallLauncher;
import core.StatsEvent;
import core.StringResources;
import core.ViewUtils;

import com.dalvevo.analytics.ESDKStatsReceiver;
import com.dalvevo.android.ui.Dialogs.DialogHandler;
import com.dalvevo.android.ui.views.SvgFontView;

import java.util.ArrayList;

/**
 * Handles the quick-action buttons. Every action sends a stats event, using the EXT variant when
 * the screen is an after-call screen.
 */
final class CallerIdActivity$6 implements QuickActionView.QuickActionListener {
   final CallerIdActivity this$0;

   CallerIdActivity$6(CallerIdActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void onBlock(SvgFontView view) {
      BlockList blockList = ConfigProvider.getInstance(CallerIdActivity.context).getBlockList();
      boolean isBlocked;
      // A number counts as blocked if either its formatted form or its cleaned form is a key in
      // the block list.
      if(!blockList.getNumbers().containsKey(this.this$0.formattedPhoneNumber) && !blockList.getNumbers().containsKey(CallerIdActivity.cleanPhoneNumber(this.this$0, this.this$0.formattedPhoneNumber))) {
         isBlocked = false;
      } else {
         isBlocked = true;
      }

      Logger.log(CallerIdActivity.TAG, "onBlock()   isBlocked = " + isBlocked + ",       block.getCallLogAndContactNumberMap().containsKey(phoneNumber) = " + blockList.getNumbers().containsKey(this.this$0.formattedPhoneNumber) + "    block.getCallLogAndContactNumberMap().containsKey(getCleanPhoneNo(phoneNumber) = " + blockList.getNumbers().containsKey(CallerIdActivity.cleanPhoneNumber(this.this$0, this.this$0.phoneNumber)));
      String name;
      if(!isBlocked) {
         if(TextUtils.isEmpty(this.this$0.getDisplayName(0))) {
            name = this.this$0.formattedPhoneNumber;
         } else {
            name = this.this$0.getDisplayName(0);
         }

         // The dialog callback does the blocking. The click event below is sent when the dialog
         // opens, whether or not the user confirms.
         DialogHandler.showBlockDialog(CallerIdActivity.context, name, new CallerIdActivity$6$1(this, view), this.this$0.contactKey, false);
         if(this.this$0.isAftercall) {
            ESDKStatsReceiver.broadcastAftercallClick(this.this$0, StatsEvent.BLOCK_CLICK_EXT);
         } else {
            ESDKStatsReceiver.broadcastAftercallClick(this.this$0, StatsEvent.BLOCK_CLICK);
         }
      } else {
         // On unblock, both forms are checked and removed separately, so neither form can leave
         // the number blocked.
         if(blockList.getNumbers().containsKey(this.this$0.formattedPhoneNumber)) {
            Logger.log(CallerIdActivity.TAG, "handleBlock()    removing from blocked list formattedPhoneNumber: " + this.this$0.formattedPhoneNumber);
            blockList.getNumbers().remove(this.this$0.formattedPhoneNumber);
         }

         if(blockList.getNumbers().containsKey(CallerIdActivity.cleanPhoneNumber(this.this$0, this.this$0.formattedPhoneNumber))) {
            Logger.log(CallerIdActivity.TAG, "handleBlock()    removing from blocked list formattedPhoneNumber: " + CallerIdActivity.cleanPhoneNumber(this.this$0, this.this$0.formattedPhoneNumber));
            blockList.getNumbers().remove(CallerIdActivity.cleanPhoneNumber(this.this$0, this.this$0.formattedPhoneNumber));
         }

         // Saved once, after both removals, so the stored list has the final state.
         blockList.save(blockList.getNumbers());
         // The stored name for this contact key goes back to the default name.
         CallerIdStore.putString(CallerIdActivity.context, this.this$0.contactKey, StringResources.getInstance().defaultName);
         // Full opacity marks the button as not blocked.
         if(AnimCompat.supported) {
            AnimCompat.animate(view).alpha(1.0F);
         } else {
            view.setAlpha(1.0F);
         }

         if(this.this$0.isAftercall) {
            ESDKStatsReceiver.broadcastAftercallClick(this.this$0, StatsEvent.UNBLOCK_CLICK_EXT);
         } else {
            ESDKStatsReceiver.broadcastAftercallClick(this.this$0, StatsEvent.UNBLOCK_CLICK);
         }
      }

   }

   @Override
   public void onCall() {
      Logger.log(CallerIdActivity.TAG, "oncall clicked " + "phoneNumber=" + this.this$0.phoneNumber);

      int targetSdkVersion;
      try {
         // If the package lookup fails, 23 is assumed, so on API 23 or later the
         // runtime-permission branch is taken.
         targetSdkVersion = this.this$0.getPackageManager().getPackageInfo(this.this$0.getPackageName(), 0).applicationInfo.targetSdkVersion;
      } catch (PackageManager.NameNotFoundException e) {
         Logger.log(CallerIdActivity.TAG, "NameNotFoundException: " + e.getMessage());
         targetSdkVersion = 23;
      }

      // Both branches check READ_PHONE_STATE before placing the call.
      if(Build.VERSION.SDK_INT < 23 || targetSdkVersion < 23) {
         Logger.log(CallerIdActivity.TAG, "Under android M");
         if(PermissionInfo.isGranted(this.this$0.getApplicationContext(), "android.permission.READ_PHONE_STATE")) {
            Logger.log(CallerIdActivity.TAG, "Under android M - has permission, phone=" + this.this$0.phoneNumber + " targetSdkVersion=" + targetSdkVersion + ", Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
            PhoneCallLauncher.placeCall(this.this$0, this.this$0.phoneNumber);
            // The activity closes only once a call is placed. After a rationale or a permission
            // request it stays open.
            this.this$0.finish();
         } else if(ActivityCompat.shouldShowRequestPermissionRationale(this.this$0, "android.permission.READ_PHONE_STATE")) {
            ViewUtils.showRationale(this.this$0);
         } else {
            Logger.log(CallerIdActivity.TAG, "Under android M - needs permission");
            ArrayList permissions = new ArrayList();
            permissions.add("android.permission.READ_PHONE_STATE");
            // The request goes through the host activity, so its permission callback receives the
            // result with request code 68.
            ActivityCompat.requestPermissions(CallerIdActivity.getHostActivity(), (String[])permissions.toArray(new String[permissions.size()]), 68);
         }
      } else {
         Logger.log(CallerIdActivity.TAG, "On android M");
         if(PermissionInfo.isGranted(this.this$0.getApplicationContext(), "android.permission.READ_PHONE_STATE")) {
            Logger.log(CallerIdActivity.TAG, "On android M - On has permissions");
            PhoneCallLauncher.placeCall(this.this$0, this.this$0.phoneNumber);
            this.this$0.finish();
         } else if(ActivityCompat.shouldShowRequestPermissionRationale(this.this$0, "android.permission.READ_PHONE_STATE")) {
            ViewUtils.showRationale(this.this$0);
         } else {
            Logger.log(CallerIdActivity.TAG, "On android M - On needs permissions");
            ArrayList permissions = new ArrayList();
            permissions.add("android.permission.READ_PHONE_STATE");
            ActivityCompat.requestPermissions(CallerIdActivity.getHostActivity(), (String[])permissions.toArray(new String[permissions.size()]), 68);
         }
      }

      // Sent on every click, even when no call was placed.
      if(this.this$0.isAftercall) {
         ESDKStatsReceiver.broadcastAftercallClick(this.this$0, StatsEvent.CALL_CLICK_EXT);
      } else {
         ESDKStatsReceiver.broadcastAftercallClick(this.this$0, StatsEvent.CALL_CLICK);
      }

   }

   @Override
   public void onEdit() {
      CallerIdActivity.handleEdit(this.this$0);
      if(this.this$0.isAftercall) {
         ESDKStatsReceiver.broadcastAftercallClick(this.this$0, StatsEvent.EDIT_CLICK_EXT);
      } else {
         ESDKStatsReceiver.broadcastAftercallClick(this.this$0, StatsEvent.EDIT_CLICK);
      }

   }

   @Override
   public void onSave() {
      int targetSdkVersion;
      try {
         targetSdkVersion = this.this$0.getPackageManager().getPackageInfo(this.this$0.getPackageName(), 0).applicationInfo.targetSdkVersion;
      } catch (PackageManager.NameNotFoundException e) {
         Logger.log(CallerIdActivity.TAG, "NameNotFoundException: " + e.getMessage());
         targetSdkVersion = 23;
      }

      // Below API 23 on the device or as target, no runtime permission is requested before saving.
      if(Build.VERSION.SDK_INT < 23 || targetSdkVersion < 23) {
         this.this$0.saveContact();
      } else if(!PermissionInfo.isGranted(this.this$0.getApplicationContext(), "android.permission.WRITE_CONTACTS")) {
         this.this$0.requestWriteContactsPermission("fromSaveButton");
      } else {
         this.this$0.saveContact();
      }

      if(this.this$0.isAftercall) {
         ESDKStatsReceiver.broadcastAftercallClick(this.this$0, StatsEvent.SAVE_CLICK_EXT);
      } else {
         ESDKStatsReceiver.broadcastAftercallClick(this.this$0, StatsEvent.SAVE_CLICK);
      }

   }

   @Override
   public void onSms() {
      try {
         // If no app handles the sms URI, the failure is only logged and the click event is still
         // sent.
         this.this$0.startActivity(new Intent("android.intent.action.VIEW", Uri.fromParts("sms", this.this$0.phoneNumber, (String)null)));
      } catch (ActivityNotFoundException e) {
         Logger.log(CallerIdActivity.TAG, "Exception in onSMS(). e = " + e.getMessage());
      }

      if(this.this$0.isAftercall) {
         ESDKStatsReceiver.broadcastAftercallClick(this.this$0, StatsEvent.SMS_CLICK_EXT);
      } else {
         ESDKStatsReceiver.broadcastAftercallClick(this.this$0, StatsEvent.SMS_CLICK);
      }

   }

   /**
    * These three callbacks do nothing here.
    */
   @Override
   public void onWicHangup() {
   }

   @Override
   public void onWicMute() {
   }

   @Override
   public void onWicReminder() {
   }
}
