package com.dalvevo.android.ui;

final class CallerIdActivity$9 implements TabBarView.OnTabBarClickCallback {
   final CallerIdActivity this$0;

   CallerIdActivity$9(CallerIdActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void onTab1Selected() {
      // Clearing the adapter first drops the previous tab's pages before the new tab is shown.
      this.this$0.pager.setAdapter(null);
      this.this$0.showFirstTab();
   }

   @Override
   public void onTab2Selected() {
      this.this$0.pager.setAdapter(null);
      this.this$0.showSecondTab();
   }
}
