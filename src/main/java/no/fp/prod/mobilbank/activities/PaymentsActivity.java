package no.fp.prod.mobilbank.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Locale;

import no.fp.prod.mobilbank.AccountOperations;
import no.fp.prod.mobilbank.PaymentDue;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.adapters.EmptyAdapter;
import no.fp.prod.mobilbank.adapters.PaymentsListAdapter;

/**
 * Lists due payments in a pull-to-refresh list and opens PaymentDetailsActivity for the tapped
 * one.
 */
public class PaymentsActivity extends BrivovelBaseActivity {

    private PullToRefreshListView paymentsView;
    private List<PaymentDue> payments = null;
    private EmptyAdapter noPaymentsMessageAdapter;
    /**
     * This is static, so every instance shares it and it survives activity recreation. True means
     * the running load came from a pull, so no progress dialog is shown. It is reset only after a
     * successful load, so after a failure later loads also skip the dialog until one succeeds.
     */
    private static boolean REFRESH;
    /**
     * The first load's dialog. It belongs to this activity, so onDestroy dismisses it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);

        this.paymentsView = (PullToRefreshListView) findViewById(R.id.payments_view);
        paymentsView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // When pulling the list we want to connect and download new data
                getRefreshedPayments();
            }
        });

        // Only these Norwegian language codes get this label; other languages keep the list's own
        // default refreshing text.
        if (Locale.getDefault().getLanguage().equals("nb") || Locale.getDefault().getLanguage().equals("no") || Locale.getDefault().getLanguage().equals("nn")) {
            paymentsView.setRefreshingLabel(getString(R.string.refreshing_payments_label));
        }

        // When entering the activity we want to connect and download new data
        getPayments();
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        super.onDestroy();
    }

    //Gets payments and updates list accordingly
    public void getPayments() {
        paymentsView.setRefreshing(true); //Show the refresh indicator while loading
        new PaymentsTask().execute();
    }

    //Gets payments and updates list accordingly
    private void getRefreshedPayments() {
        REFRESH = true;
        removeNoPaymentsMessage();
        // The menu button is re-enabled in onPostExecute on both success and failure.
        setMenuButtonEnabled(false); //disable options menu while refreshing payments
        paymentsView.setRefreshing(true);
        new PaymentsTask().execute();
    }

    //Navigate to payment details after user selects a payment
    private void navigateToPaymentInfo(PaymentDue payment) {
        Intent intent = new Intent(this, PaymentDetailsActivity.class);
        // The key "payment" and the Serializable PaymentDue must match what PaymentDetailsActivity
        // reads with getSerializable.
        intent.putExtra("payment", payment);
        startActivity(intent);
    }

    private void setNoPaymentsMessage() {
        // The adapter is created once and reused for later empty results.
        if (noPaymentsMessageAdapter == null)
            noPaymentsMessageAdapter = new EmptyAdapter(this, getResources().getString(R.string.no_payments_message));
        paymentsView.setAdapter(noPaymentsMessageAdapter);
        // The message row is no payment, so a tap on it opens nothing.
        paymentsView.setOnItemClickListener(null);
    }

    private void removeNoPaymentsMessage() {
        // Id of the view showing the empty message
        TextView noPaymentsMessage = (TextView) findViewById(EmptyAdapter.id);
        if (noPaymentsMessage != null)
            paymentsView.setAdapter(null);
    }

    //AsyncTask to get payments
    private class PaymentsTask extends AsyncTask<String, Void, List<PaymentDue>> {

        private Exception exception = null;
        @Override
        protected void onPreExecute() {
            if (!REFRESH)
                mProgressDialog = ProgressDialog.show(PaymentsActivity.this, "", getResources().getString(R.string.please_wait));
        }

        @Override
        protected List<PaymentDue> doInBackground(String... arg0) {
            try {
                // The list is handed to onPostExecute, which stores it on the UI thread where the
                // click handler reads it.
                List<PaymentDue> refreshed = AccountOperations.getRefreshedPayments();
                REFRESH = false;
                return refreshed;
            } catch (Exception e) {
                exception = e;
            }
            // On failure this returns the previous list, or null before any load. onPostExecute
            // reads it only when no exception was caught.
            return payments;
        }

        @Override
        protected void onPostExecute(List<PaymentDue> payments) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();

            if (paymentsView != null)
                paymentsView.onRefreshComplete();
            PaymentsActivity.this.setMenuButtonEnabled(true); //Enable options menu button

            if (exception == null) {
                PaymentsActivity.this.payments = payments;
                if (payments.size() == 0)
                    setNoPaymentsMessage();
                else {
                    if (paymentsView == null) //sanity
                        paymentsView = (PullToRefreshListView) findViewById(R.id.payments_view);
                    paymentsView.setAdapter(new PaymentsListAdapter(PaymentsActivity.this, PaymentsActivity.this.payments));

                    removeNoPaymentsMessage();

                    // Open the details of the selected payment
                    paymentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // The list header takes the first position
                            int idx = position - 1;
                            // Position 0 is the list header, so position 3 maps to index 2. An
                            // index outside the list, including the header's -1, opens nothing.
                            if (idx >= PaymentsActivity.this.payments.size() || idx < 0)
                                return;
                            if (PaymentsActivity.this.payments.get(idx) != null)
                                navigateToPaymentInfo(PaymentsActivity.this.payments.get(idx));
                        }
                    });
                }
            } else {
                setNoPaymentsMessage();
                PaymentsActivity.this.displayMessage(exception);
            }
        }
    }
}
