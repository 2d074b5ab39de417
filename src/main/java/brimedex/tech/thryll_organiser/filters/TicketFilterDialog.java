/*
 * Shows ticket options as a bottom-sheet list and reports the one the user taps. The caller
 * registers a listener and then calls the three-argument show, which stores the options before the
 * sheet is created. setupDialog then inflates the layout and gives that stored list to a
 * TicketFilterAdapter. When a row is tapped, the adapter calls back into onTicketOptionSelected,
 * which forwards the option to the listener and closes the sheet.
 */
package brimedex.tech.thryll_organiser.filters;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;
import brimedex.tech.thryll_organiser.filters.adapters.TicketFilterAdapter;

public class TicketFilterDialog extends BottomSheetDialogFragment {

    public interface OnTicketSelectedListener {
        void onTicketSelected(TicketOption option);
    }

    RecyclerView options;
    TicketFilterAdapter adapter;
    private OnTicketSelectedListener actionCallback;
    /**
     * This starts as an empty list so that setupDialog still has a list to bind if the plain
     * show(FragmentManager, String) is used without options.
     */
    private List<TicketOption> ticketOptions = new ArrayList<>();


    /**
     * This must be set before any row is tapped, because onTicketOptionSelected calls the callback
     * without a null check.
     */
    public void setListener(OnTicketSelectedListener callback) {
        this.actionCallback = callback;
    }
        
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.fragment_ticket_filters, null);
        dialog.setContentView(view);
        options = view.findViewById(R.id.intent_chooser_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager((getContext()));
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The adapter holds a reference to this dialog so that row clicks can reach
        // onTicketOptionSelected.
        adapter = new TicketFilterAdapter(this, ticketOptions);
        options.setLayoutManager(layoutManager);
        options.setAdapter(adapter);
    }

    public void show(List<TicketOption> ticketOptions, FragmentManager fragmentManager, String tag) {
        // The list is assigned before show so that it is already in place when setupDialog runs.
        // Assigning it after show would leave the adapter bound to the old list.
        this.ticketOptions = ticketOptions;
        show(fragmentManager, tag);
    }

    /**
     * This is called by TicketFilterAdapter on a row click. It notifies the listener first and
     * then dismisses the sheet, so each tap closes the sheet.
     */
    public void onTicketOptionSelected(TicketOption option){
        actionCallback.onTicketSelected(option);
        dismiss();
    }
}
