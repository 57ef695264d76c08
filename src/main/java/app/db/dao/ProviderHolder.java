/*
 * Holds three untyped slots whose meaning depends on the constructor and on type. In the Wi-Fi
 * role, primary is a CRPWifiChangeListener and secondary a SourceType, and both notify methods
 * forward events to that listener. When primary is null, the listener call is skipped.
 */
package app.db.dao;

import app.model.types.SourceType;
import app.p2p.NetworkBinder;


import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.glasses.conn.listener.CRPWifiChangeListener;

import java.util.Timer;

public final class ProviderHolder {
   // selects which role this instance plays
   public final int type;
   public Object primary;
   public Object secondary;
   public Object tertiary;

   public ProviderHolder(int type) {
      this.type = type;
   }

   public ProviderHolder(Object primary, Object secondary, Object tertiary, int type) {
      this.type = type;
      this.primary = primary;
      this.secondary = secondary;
      this.tertiary = tertiary;
   }

   /**
    * Database role: secondary holds an insert adapter of kind 1 and tertiary a statement adapter;
    * the kind 0 insert adapter built first is not stored.
    */
   public ProviderHolder(AppDatabase_Impl database) {
      this.type = 0;
      this.primary = database;
      new RecordInsertAdapter(database, 0);
      this.secondary = new RecordInsertAdapter(database, 1);
      this.tertiary = new RecordStatementAdapter(database, 0);
   }

   public void notifyWifiConnectionChanged(boolean connected) {
      CRPWifiChangeListener listener = (CRPWifiChangeListener)this.primary;
      if (listener != null) {
         listener.onWifiConnectionStateChanged(connected);
      }

   }

   public void notifyWifiStateChange(int state) {
      // The shared liveUrlHolder's tertiary slot holds a Timer that is cancelled and cleared
      // before the state is forwarded, so a later call finds null and skips the cancel.
      ProviderHolder holder = NetworkBinder.liveUrlHolder;
      Timer timer = (Timer)holder.tertiary;
      if (timer != null) {
         timer.cancel();
         holder.tertiary = null;
      }

      CRPWifiChangeListener listener = (CRPWifiChangeListener)this.primary;
      if (listener != null) {
         listener.onWifiStateChange((SourceType)this.secondary, state);
      }

   }

}
