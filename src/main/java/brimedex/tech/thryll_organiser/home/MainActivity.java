/*
 * Hosts the home screen as a two-page pager kept in step with a bottom navigation bar, and asks
 * for a second back press before leaving. Selecting a tab moves the pager. Swiping the pager
 * selects the matching tab, which calls back into onNavigationItemSelected with the page already
 * shown. The pager's adapter creates each page fragment once and then reuses it. An exit flag is
 * set by the first back press and cleared whenever the activity resumes.
 */
package brimedex.tech.thryll_organiser.home;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.BetterViewPager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.user.User;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;
import brimedex.tech.thryll_organiser.home.fragments.EventsFragment;
import brimedex.tech.thryll_organiser.home.fragments.OrganisationDetailsFragment;
import brimedex.tech.thryll_organiser.home.fragments.ScannerFragment;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * EVENTS and ACCOUNT are pager positions, and they must match the order used in getItem and
     * getCount.
     */
    private final int EVENTS = 0;
    private final int ACCOUNT = 1;
    private final int SCANNER = 0;
    
    EventsFragment fragmentEvents;
    OrganisationDetailsFragment fragmentAccount;
    ScannerFragment fragmentScanner;
    private BottomNavigationView navigation;
    private MainViewModel mainViewModel;

    BetterViewPager viewPager;
    User user;
    int currentPage;

    @Override
    protected void onResume() {
        super.onResume();
        exit = false;
    }

    /**
     * This is false after every onResume. Only a back press made while it is true finishes the
     * activity.
     */
    boolean exit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        viewPager = findViewById(R.id.fragment_holder);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is moved to the
        // resumed state, and the other page stays started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                // Any position other than EVENTS gets the account fragment. With a count of 2,
                // that means position 1.
                if (position == EVENTS) {
                    // Each fragment is cached in a field, so that repeated getItem calls return
                    // the same instance instead of a new one.
                    if (fragmentEvents == null) {
                        fragmentEvents = new EventsFragment();
                    }
                    fragment = fragmentEvents;
                } else {
                    if (fragmentAccount == null) {

                        fragmentAccount = new OrganisationDetailsFragment();
                    }
                    fragment = fragmentAccount;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This keeps the bottom bar in step with swipes. The tab change calls
                // setCurrentItem again, but with the page that is already selected.
                if (position == EVENTS) {
                    navigation.setSelectedItemId(R.id.events);
                } else if (position == ACCOUNT) {
                    navigation.setSelectedItemId(R.id.account);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is set before the initial selection, so selecting the events tab here also
        // runs onNavigationItemSelected and puts the pager on page 0.
        navigation = findViewById(R.id.bottom_nav);
        navigation.setOnNavigationItemSelectedListener(this);
        navigation.setSelectedItemId(R.id.events);
        user = UserUtils.GetLocalUser(this);
    }

    @Override
    public void onBackPressed() {
        // On the first press, the flag is set and a toast is shown. On a second press before the
        // activity resumes again, the normal back behaviour runs.
        if (exit){
            super.onBackPressed();
        }else {
            exit = true;
            toast("Tap again to exit");
        }
    }


    private void toast(String toast){
        Toast.makeText(this,toast,Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Item ids other than events and account leave the pager unchanged. True is still
        // returned, so the tab is shown as selected.
        switch (item.getItemId()) {
            case R.id.events:
                viewPager.setCurrentItem(EVENTS);
                break;
            case R.id.account:
                viewPager.setCurrentItem(ACCOUNT);
                break;
        }
        return true;
    }
}
