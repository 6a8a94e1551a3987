/*
 * Shows the user's accounts in a pull-to-refresh list and opens an account's transactions when a
 * row is tapped. Fetching runs in AccountsTask, off the UI thread. The static REFRESH flag is set
 * just before each task starts; it chooses between the plain and the refreshed server call and
 * decides whether a blocking progress dialog appears. Results come back in onPostExecute, which
 * filters the accounts, switches the list adapter between the account list and an empty-message
 * adapter, and re-enables the menu button. A refresh starts on pull, and on resume when
 * TransactionsActivity reports a changed balance or disposable amount.
 */
package no.fp.prod.mobilbank.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.fp.prod.mobilbank.Account;
import no.fp.prod.mobilbank.AccountOperations;
import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.adapters.AccountsListAdapter;
import no.fp.prod.mobilbank.adapters.EmptyAdapter;

/**
 * Activity for displaying list of accounts (with balance) and navigation between module views.
 */
public class AccountsActivity extends BrivovelBaseActivity {

    /**
     * Set true after a successful fetch and false after a failed one; being public and static, it
     * outlives this activity instance.
     */
    public static boolean  ACCOUNTS_RETRIEVED;

    /**
     * True selects AccountOperations.getRefreshedAccounts and skips the progress dialog;
     * doInBackground sets it back to false after each fetch.
     */
    private static boolean REFRESH;

    private PullToRefreshListView accountsView;

    private EmptyAdapter noAccountsMessageAdapter;

    /**
     * Holds only the filtered accounts now shown; the click listener looks up tapped positions in
     * it.
     */
    List<Account> accounts = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);

        accountsView = (PullToRefreshListView) findViewById(R.id.account_list_view);
        accountsView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<android.widget.ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<android.widget.ListView> pullToRefreshBase) {
                getRefreshedAccounts();
            }
        });

        // Replaces the refreshing label only for the Norwegian language codes nb, no and nn; other
        // locales keep the library's default label.
        if(Locale.getDefault().getLanguage().equals("nb") || Locale.getDefault().getLanguage().equals("no") || Locale.getDefault().getLanguage().equals("nn")){
            accountsView.setRefreshingLabel(getString(R.string.refreshing_accounts_label));
        }

        // Without a network no fetch is started, and the list shows the empty message instead.
        if(!isNetworkAvailable()){
            showToast(R.string.no_network_message);
            setNoAccountsMessage();
        }else{
            getAccounts();
        }

        if(!AppConfig.bannerAllowed()){
            ImageView imageView = (ImageView)findViewById(R.id.ad_banner);

            if(imageView != null) {
                // Hides the banner by zeroing its height; the null check covers layouts that have
                // no banner view.
                imageView.getLayoutParams().height = 0;
            }
        }

    }

    @Override
    protected void onResume(){
        super.onResume();

        if (TransactionsActivity.balanceHasChanged() || TransactionsActivity.disposableAmountHasChanged()) {
            getRefreshedAccounts();
        }
    }

    /**
     * Callback that navigates the user to the products page.
     */
    public void openProductsPage(View view) {
        navigateToProducts();
    }

    /**
     * Method to fetch accounts from server. This method is called when activity is created and
     * on reload.
     */
    private void getAccounts() {
        REFRESH = false;
        AccountsTask task = new AccountsTask();
        task.execute();

    }

    /**
     * Method to fetch accounts from server with new balance. This method is called for every refresh of list.
     */
    private void getRefreshedAccounts() {
        // No progress dialog appears on refresh, so the list shows its refreshing indicator and
        // the menu button stays disabled until onPostExecute.
        REFRESH = true;
        removeNoAccountsMessage();
        setMenuButtonEnabled(false);
        accountsView.setRefreshing(true);
        AccountsTask task = new AccountsTask();
        task.execute();
    }

    private class AccountsTask extends AsyncTask<String, Void, List<Account>> {

        private Exception exception = null;

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            if (!REFRESH) {
                mProgressDialog = ProgressDialog.show(AccountsActivity.this, "", getResources().getString(R.string.please_wait));
            }
        }

        @Override
        protected List<Account> doInBackground(String... params) {
            // Kept apart from the accounts field, which the click handler reads on the UI thread.
            List<Account> accounts = null;
            try {

                if (REFRESH) {
                    accounts = AccountOperations.getRefreshedAccounts();
                }
                else{
                    accounts = AccountOperations.getAccounts();
                }
                ACCOUNTS_RETRIEVED = true;

            } catch (Exception e) {
                // On failure, null is returned, but onPostExecute checks exception first and
                // ignores it.
                exception = e;
                ACCOUNTS_RETRIEVED = false;
            }
            REFRESH = false;
            return accounts;
        }

        @Override
        protected void onPostExecute(List<Account> result) {

            // The dialog is null for refreshes, since onPreExecute only shows it when REFRESH is
            // false.
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
            }

            if(accountsView != null){
                accountsView.onRefreshComplete();
            }

            setMenuButtonEnabled(true);

            if (exception == null) {

                if(result.size() == 0){
                    setNoAccountsMessage();
                }else{
                    List<Account> showedAccounts =  new ArrayList<Account>();

                    // Keeps only accounts that show a balance or a disposable amount. For example,
                    // of three accounts where one has both flags off, two are listed; if none
                    // qualify, the empty message is shown.
                    for(int i = 0; result.size() > i; i++) {
                        if (result.get(i).getShowBalance() || result.get(i).showDisposableAmount()) {
                            showedAccounts.add(result.get(i));
                        }
                    }

                    if(accountsView == null) {
                       accountsView = (PullToRefreshListView) findViewById(R.id.account_list_view);
                    }

                    if(showedAccounts.size() > 0) {
                        removeNoAccountsMessage();
                        accounts = showedAccounts;
                        accountsView.setAdapter(new AccountsListAdapter(AccountsActivity.this, accounts));
                        accountsView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The list position is shifted down by one to index into accounts,
                                // so a tap at position 3 opens accounts.get(2); any out-of-range
                                // result falls back to the first account.
                                position = position - 1;
                                if (position >= accounts.size() || position < 0) {
                                    position = 0;
                                }
                                if (accounts.size() > 0) {
                                    if (accounts.get(position) != null) {
                                        navigateToTransactions(accounts.get(position));
                                    }
                                }
                            }
                        });

                    }else{
                        setNoAccountsMessage();
                    }
                }

            } else {
                // On a failed fetch the list shows the empty message and the exception is passed
                // to displayMessage.
                setNoAccountsMessage();
                displayMessage(exception);
            }
        }
    }

    /**
     * Method for navigating to TransactionsActivity
     *
     * @param account
     */
    private void navigateToTransactions(Account account) {
        Intent i = new Intent(this, TransactionsActivity.class);
        i.putExtra("account", account);
        startActivity(i);
    }


    private void setNoAccountsMessage() {

        // The empty-message adapter is built once and reused on later calls.
        if(noAccountsMessageAdapter == null) {
            noAccountsMessageAdapter = new EmptyAdapter(AccountsActivity.this, getResources().getString(R.string.no_accounts_message));
        }
        accountsView.setAdapter(noAccountsMessageAdapter);
    }

    private void removeNoAccountsMessage(){
        // view id of the message text shown by the empty adapter
        TextView noAccountsMessage =  (TextView)findViewById(EmptyAdapter.id);
        // The adapter is cleared only while the empty-message view is found, so an account list
        // already on screen is left alone.
        if(noAccountsMessage != null){
            accountsView.setAdapter(null);
        }
    }

    /**
     * Public entry point for a full reload, which, unlike a pull refresh, shows the progress
     * dialog.
     */
    public void reload() {
        getAccounts();
    }

}
