/*
 * Reacts to connectivity broadcasts by reloading the current screen when a network is up. It reads
 * the current activity from the base activity's static getContext(). If that screen is one of five
 * known activity classes, it calls that screen's reload().
 */
package no.fp.prod.mobilbank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import no.fp.prod.mobilbank.activities.AccountsActivity;
import no.fp.prod.mobilbank.activities.ConfirmOrderActivity;
import no.fp.prod.mobilbank.activities.ContactInfoActivity;
import no.fp.prod.mobilbank.activities.HelpActivity;
import no.fp.prod.mobilbank.activities.BrivovelBaseActivity;
import no.fp.prod.mobilbank.activities.ProductInfoActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {

  private ConnectivityManager cm;


  @Override
  public void onReceive(final Context context, final Intent intent) {
    // The ConnectivityManager is fetched on the first broadcast and reused afterwards.
    if(cm == null){
      cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    NetworkInfo info = cm.getActiveNetworkInfo();
    
    // getActiveNetworkInfo returns null when there is no default network, so losing the connection
    // reloads nothing. Classes are compared exactly, so subclasses of these activities and any
    // other screen are left untouched.
    if(info != null && info.isConnectedOrConnecting() && BrivovelBaseActivity.getContext() != null) {
      
      //Hjelp
      if(BrivovelBaseActivity.getContext().getClass() == HelpActivity.class){
        ((HelpActivity)BrivovelBaseActivity.getContext()).reload();
      }
      //Prod
      else if(BrivovelBaseActivity.getContext().getClass() == ProductInfoActivity.class){
        ((ProductInfoActivity)BrivovelBaseActivity.getContext()).reload();
      }
      //Kontakt
      else if(BrivovelBaseActivity.getContext().getClass() == ContactInfoActivity.class){
        ((ContactInfoActivity)BrivovelBaseActivity.getContext()).reload();
      }
      //Bekreft
      else if(BrivovelBaseActivity.getContext().getClass() == ConfirmOrderActivity.class){
        ((ConfirmOrderActivity)BrivovelBaseActivity.getContext()).reload();
      }
      //Konto
      else if(BrivovelBaseActivity.getContext().getClass() == AccountsActivity.class){
        ((AccountsActivity)BrivovelBaseActivity.getContext()).reload();
      }
    }
  }

}
