/*
 * Collects a ticket option's name, price, quantity, free flag and perks in a form, and hands the
 * built TicketOption back to the launching activity as the "ticket" result extra. When the
 * activity is started with a "ticket" extra, the form is pre-filled from it so an existing option
 * can be edited. Perks build up in the list adapter as the user saves each one, and createTicket
 * reads them back from the adapter only when the ticket is saved. Leaving through back or the
 * toolbar up arrow ends with RESULT_CANCELED and no ticket.
 */
package brimedex.tech.thryll_organiser.add_ticket;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.create_event.adapters.TicketPerkListAdapter;
import brimedex.tech.thryll_organiser.data.models.tickets.Perk;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;

public class BuildTicketActivity extends AppCompatActivity {
    private static final String TAG = BuildTicketActivity.class.getSimpleName();
    EditText name, price, quantity, perkTitle, perkDescription;
    Button savePerk, done;
    TextView priceLabel, quantityLabel;
    CheckBox freeTicketCb;
    ListView perkList;
    TicketPerkListAdapter perkListAdapter;
    /**
     * Built by createTicket and sent back by returnData, so it must be assigned before returnData
     * runs.
     */
    TicketOption option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ticket);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        name = findViewById(R.id.edit_name);
        price = findViewById(R.id.edit_price);
        priceLabel = findViewById(R.id.label_price);
        quantity = findViewById(R.id.edit_quantity);
        quantityLabel = findViewById(R.id.label_quantity);
        perkTitle = findViewById(R.id.edit_perk_title);
        perkDescription = findViewById(R.id.edit_perk_details);
        savePerk = findViewById(R.id.btn_save_perk);
        done = findViewById(R.id.btn_save_ticket);
        freeTicketCb = findViewById(R.id.checkbox_free_ticket);
        perkList = findViewById(R.id.list_view_perks);

        // The adapter starts empty. Both the save-perk button and fillViews add to it, and its
        // getPerks list becomes the saved ticket's perks.
        perkListAdapter = new TicketPerkListAdapter(BuildTicketActivity.this, new ArrayList<>());
        perkList.setAdapter(perkListAdapter);

        savePerk.setOnClickListener(view -> {
            String title = perkTitle.getText().toString();
            String description = perkDescription.getText().toString();

            // A perk needs both a title and a description. Focus goes to the first empty field,
            // checking the title before the description.
            if (title.isEmpty() || description.isEmpty()) {
                toast("Please fill all fields", Toast.LENGTH_LONG);
                if (title.isEmpty())
                    perkTitle.requestFocus();
                else
                    perkDescription.requestFocus();
            } else {
                Perk perk = new Perk(title, description);
                perkListAdapter.addPerk(perk);
                perkTitle.setText("");
                perkDescription.setText("");
                // The list is switched to VISIBLE when the first perk is added, if it was GONE
                // until then.
                if (perkList.getVisibility() == View.GONE)
                    perkList.setVisibility(View.VISIBLE);
            }
        });
        done.setOnClickListener(view -> createTicket());
        freeTicketCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Putting "0" in the hidden price field lets createTicket's empty-field check
                    // and parseDouble pass for free tickets. Unchecking shows the field again but
                    // leaves the "0" in it.
                    price.setText("0");
                    priceLabel.setVisibility(View.GONE);
                    price.setVisibility(View.GONE);
                    quantityLabel.setText("* Attendance Limit");
                } else {
                    priceLabel.setVisibility(View.VISIBLE);
                    price.setVisibility(View.VISIBLE);
                    quantityLabel.setText("* Quantity");
                }
            }
        });

        // Present only when an existing option is being edited. It is read into a local variable,
        // so the option field stays null until createTicket.
        TicketOption option = (TicketOption) getIntent().getSerializableExtra("ticket");
        if (option != null) {
            fillViews(option);
        }
    }

    private void fillViews(TicketOption option) {
        name.setText(option.getName());
        price.setText(String.valueOf(option.getPrice()));
        quantity.setText(String.valueOf(option.getQuantity()));
        // If the option is free, the checkbox changes state and fires the listener above, which
        // hides the price field and sets it to "0", just as a user tick would.
        freeTicketCb.setChecked(option.isFree());

        // Options with a null or empty perk list add nothing, and the adapter stays empty.
        if (option.getPerks() != null && !option.getPerks().isEmpty()) {
            for (Perk p : option.getPerks()) {
                perkListAdapter.addPerk(p);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed has already finished the activity with RESULT_CANCELED. The super call
        // only supplies the return value.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        this.finish();
    }

    private void createTicket() {
        String nameStr = name.getText().toString();
        String quantityStr = quantity.getText().toString();
        String priceStr = price.getText().toString();

        // Only emptiness is checked here. Text such as "12abc" passes this check and then fails in
        // the parse step below.
        if (nameStr.isEmpty() || quantityStr.isEmpty() || priceStr.isEmpty()) {
            toast("Please fill all fields", Toast.LENGTH_SHORT);
            return;
        }

        option = new TicketOption();

        // Any parse failure, for example a price of "1,50" or a quantity of "2.5", is logged and
        // reported, and the activity stays open. Each attempt starts from a new TicketOption, so a
        // half-filled one from a failed attempt is never returned.
        try {
            option.setName(nameStr);
            option.setPrice(Double.parseDouble(priceStr));
            option.setQuantity(Integer.parseInt(quantityStr));
            // The checkbox picks one of two type codes, 3 when the ticket is free and 1 otherwise,
            // and the free flag is set to match.
            option.setType(freeTicketCb.isChecked() ? 3 : 1);
            option.setFree(freeTicketCb.isChecked());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            toast("Please make sure all inputs are valid", Toast.LENGTH_SHORT);
            return;
        }

        // Perks are attached only after every field has parsed.
        option.setPerks(perkListAdapter.getPerks());

        returnData();
    }

    private void returnData() {
        Intent intent = new Intent();
        // Uses the same "ticket" key that onCreate reads, so the caller can send the result back
        // in for editing.
        intent.putExtra("ticket", option);
        setResult(RESULT_OK, intent);
        finish();
    }

    // A requested LENGTH_SHORT is shown long, anything else is shown short
    private void toast(String message, int length) {
        Toast.makeText(this, message, length == Toast.LENGTH_SHORT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
