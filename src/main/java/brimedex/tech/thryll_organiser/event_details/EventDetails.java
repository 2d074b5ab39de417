/*
 * Shows one event in a tabbed pager of scanner, details, guests and, when allowed, stats pages.
 * The event comes as a serialized extra; when that is absent, it is loaded by id through the view
 * model. Because the page count depends on the event's tickets, the adapter and tab strip are
 * attached only after the event is set or has arrived. The pager opens on the details page, and
 * the scanner fragment is resumed when page 0 is selected and paused when any other page is.
 */
package brimedex.tech.thryll_organiser.event_details;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager;
import brimedex.tech.thryll_organiser.customviews.PagerSlidingTabStrip;
import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.event_details.fragments.EventAudienceFragment;
import brimedex.tech.thryll_organiser.event_details.fragments.EventInfoFragment;
import brimedex.tech.thryll_organiser.event_details.fragments.EventStatsFragment;
import brimedex.tech.thryll_organiser.qr_scanner.QrScannerFragment;

public class EventDetails extends AppCompatActivity {
    private String TAG = EventDetails.class.getSimpleName();

    ViewPager viewPager;

    public Event event;
    private EventDetailsViewModel viewModel;

    EventInfoFragment infoFragment;
    EventStatsFragment statsFragment;
    EventAudienceFragment audienceFragment;
    QrScannerFragment scannerFragment;

    /**
     * The page fragments are created once per activity instance; the scanner is made later in
     * onCreate, because its factory takes the event.
     */
    public EventDetails() {
        infoFragment = new EventInfoFragment();
        statsFragment = new EventStatsFragment();
        audienceFragment = new EventAudienceFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        event = (Event) getIntent().getSerializableExtra("event");

        viewModel = ViewModelProviders.of(this).get(EventDetailsViewModel.class);

        // This must exist before the adapter is set, because getItem(0) returns it and the page
        // listener pauses and resumes it. After a recreation the pager shows the scanner page that
        // the system restored, so that one is taken.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_event_details + ":0");
        scannerFragment = restored != null ? (QrScannerFragment) restored : QrScannerFragment.getInstance(event);

        viewPager = findViewById(R.id.view_pager_event_details);
        FragmentPagerAdapter pages = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Index 2 depends on the page count: with three pages it is the guests page, and with
            // four it is stats, with guests at index 3.
            @Override
            public Fragment getItem(int i) {
                switch (i) {
                    case 0:
                        return scannerFragment;
                    case 1:
                        return infoFragment;
                    case 2:
                        if (getCount() == 3)
                            return audienceFragment;
                        return statsFragment;
                    default:
                        return audienceFragment;
                }
            }

            // Titles follow the same index mapping as getItem, so each tab matches its page.
            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return "Scanner";
                    case 1:
                        return "Details";
                    case 2:
                        if (getCount() == 3)
                            return "Guests";
                        return "Stats";
                    default:
                        return "Guests";
                }
            }

            @Override
            public int getCount() {
                // The stats page is only shown for ticketed events to roles 0 and 1
                if (event != null && event.getTickets() != null && !event.getTickets().isEmpty() && (AccountsManager.getRoleInActiveAccount() == 0 || AccountsManager.getRoleInActiveAccount() == 1))
                    return 4;

                return 3;
            }
        };
        // pause is called whenever a page other than 0 is selected, and resume when page 0 is
        // selected again.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    scannerFragment.resume();
                } else {
                    if (scannerFragment != null)
                        scannerFragment.pause();
                }
            }
        });

        // An event loaded by id decides the pages once it is there, as one from the list does.
        if (event == null) {
            String event_id = getIntent().getStringExtra("event_id");
            viewModel.loadEvent(event_id);
            // Once a non-null event has arrived, event is set, so later emissions no longer
            // reattach the adapter.
            viewModel.getEvent().observe(this, loaded -> {
                QrScannerFragment.getInstance(loaded);
                if (event == null) {
                    event = loaded;
                    showPages(pages);
                }
            });
        } else {
            // The passed event is stored in the view model instead of being loaded by id.
            viewModel.setEvent(event);
            showPages(pages);
        }
    }

    /**
     * Must run after event is set, because setAdapter makes the pager read getCount; opening on
     * index 1 shows the details page and selects away from the scanner.
     */
    private void showPages(FragmentPagerAdapter pages) {
        viewPager.setAdapter(pages);
        ((PagerSlidingTabStrip) findViewById(R.id.tabs_event_details)).setViewPager(viewPager);

        viewPager.setCurrentItem(1);
    }

    /**
     * Up navigation is routed to the back action.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * The flag picks the long or short toast duration.
     */
    private void toast(String message, boolean longer) {
        if (longer)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
