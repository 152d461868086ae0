package com.dalvevo.android.ui;

import core.AnimCompat;
import core.BlockList;
import core.ConfigProvider;
import core.CallerIdStore;
import core.Logger;

import com.dalvevo.android.ui.Dialogs.DialogHandler;
import com.dalvevo.android.ui.views.SvgFontView;

/**
 * Confirmed block from the block dialog: the number is added to the block list in both its
 * formatted and its cleaned form, the caller's name is stored under the contact key, and the
 * block button is dimmed.
 */
final class CallerIdActivity$6$1 implements DialogHandler.BlockCallback {
   final CallerIdActivity$6 this$1;
   final SvgFontView view;

   CallerIdActivity$6$1(CallerIdActivity$6 listener, SvgFontView view) {
      this.this$1 = listener;
      this.view = view;
   }

   @Override
   public void onBlock() {
      CallerIdActivity activity = this.this$1.this$0;
      BlockList blockList = ConfigProvider.getInstance(CallerIdActivity.context).getBlockList();
      String name = activity.getDisplayName(0);
      blockList.getNumbers().put(activity.formattedPhoneNumber, name);
      blockList.getNumbers().put(CallerIdActivity.cleanPhoneNumber(activity, activity.formattedPhoneNumber), name);
      Logger.log(CallerIdActivity.TAG, "onBlock()    blocked formattedPhoneNumber: " + activity.formattedPhoneNumber);
      blockList.save(blockList.getNumbers());
      CallerIdStore.putString(CallerIdActivity.context, activity.contactKey, name);
      // Half opacity marks the button as blocked.
      if(AnimCompat.supported) {
         AnimCompat.animate(this.view).alpha(0.5F);
      } else {
         this.view.setAlpha(0.5F);
      }
   }
}
