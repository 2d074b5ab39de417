/*
 * Presents ticket checks: it can build a local list of every ticket code an event allows, and
 * sends codes to the ticket verification API, reporting the outcome to the view. The API call is
 * asynchronous through Retrofit's enqueue, and each of its paths ends in exactly one call to
 * onValidTicket or onInValidTicket.
 */
package brimedex.tech.thryll_organiser.qr_scanner;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.data.models.events.EventDate;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;
import brimedex.tech.thryll_organiser.data.models.tickets.VerifyTicketData;
import brimedex.tech.thryll_organiser.data.models.tickets.VerifyTicketResponse;
import brimedex.tech.thryll_organiser.data.source.api.APIService;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;

import tech.brimedex.trotro_diaries.login.QRViewContracts;

public class QRActivityPresenter implements QRViewContracts.UserActionsListener {
    private static final String TAG = QRActivityPresenter.class.getSimpleName();
    private QRViewContracts.View mView;
    private APIService api;
    /**
     * Filled by prepareDictionary; null until that first runs.
     */
    List<String> dictionary;

    public QRActivityPresenter(QRViewContracts.View view) {
        this.mView = view;
        api = ApiClient.getApi();
    }

    @Override
    public void prepareDictionary(Event event) {
        if (dictionary == null) {
            dictionary = new ArrayList<>();
        }
        // Cleared so that preparing for another event replaces the old codes instead of adding to
        // them.
        dictionary.clear();
        for (EventDate date : event.getEventdates()) {
            for (long time : date.getTimes()) {
                for (TicketOption ticket : event.getTickets()) {
                    // Event code-Ticket name-Event date-Event time
                    String code = event.getEventCode() + "-" + ticket.getName() + "-" + date.getDate() + "-" + time;
                    // One entry per date, time and ticket option: an event with two dates of three
                    // times each and two ticket options gives 2 × 3 × 2 = 12 entries, and
                    // duplicates are kept.
                    dictionary.add(code);
                }
            }
        }
        Log.d(TAG, "Ticket dictionary size: " + dictionary.size());
    }

    @Override
    public void connectWithUser(String userName) {
    }

    @Override
    public void verifyTicket(String secretCode, String eventCode, String ticketCode) {
        // enqueue returns at once; Retrofit on Android calls back on the main thread, so the view
        // methods may update the UI.
        api.verifyTicket(new VerifyTicketData(eventCode, secretCode, ticketCode)).enqueue(new Callback<VerifyTicketResponse>() {
            @Override
            public void onResponse(Call<VerifyTicketResponse> call, Response<VerifyTicketResponse> response) {
                // Valid only when the HTTP call succeeded and the body itself reports success; a
                // 2xx response whose body says otherwise falls through to the branches below.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    mView.onValidTicket(response.body().getData());
                } else if (response.body() != null && response.body().getMessage() != null) {
                    // Retrofit gives a body only for a 2xx response, so this is a rejection
                    // reported by the server with its own message.
                    mView.onInValidTicket(response.body().getMessage(), response.body().getData());

                } else {
                    // No body or no message: falls back to the HTTP status text, so a 404 reads
                    // like "Error verifying ticket: Not Found".
                    mView.onInValidTicket("Error verifying ticket: " + response.message(),
                            response.body() != null ? response.body().getData() : null);
                }
            }

            @Override
            public void onFailure(Call<VerifyTicketResponse> call, Throwable t) {

                Log.e(TAG, "Error verifying ticket: " + t.getMessage());
                // Network or parsing failures end here, with no ticket data for the view.
                mView.onInValidTicket("Error verifying ticket. Please check your connection", null);
            }
        });

    }
}
