/*
 * Hosts the account setup screens in one fragment container and handles launches that come from
 * notifications. onCreate either shows the page chosen by the "page" extra or, when an
 * "organiser_id" extra is present, takes the notification path. showScreen swaps the chosen
 * fragment into fragment_holder and keeps one instance per page for the life of the activity. A
 * child activity that returns RESULT_OK sends the user home and closes this screen.
 */
package brimedex.tech.thryll_organiser.accounts_manager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.accounts_manager.fragments.ChangeOrganisationFragment;
import brimedex.tech.thryll_organiser.accounts_manager.fragments.CreateAccountFragment;
import brimedex.tech.thryll_organiser.accounts_manager.fragments.GettingReadyFragment;
import brimedex.tech.thryll_organiser.data.models.account.AccountData;
import brimedex.tech.thryll_organiser.data.models.user.User;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;
import brimedex.tech.thryll_organiser.event_details.EventDetails;
import brimedex.tech.thryll_organiser.home.MainActivity;
import brimedex.tech.thryll_organiser.login.Login;

public class AccountsActivity extends AppCompatActivity {
    ChangeOrganisationFragment changeOrganisationFragment;
    CreateAccountFragment createAccountFragment;
    GettingReadyFragment gettingReadyFragment;
    private AccountsViewModel mViewModel;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setup);
        this.mViewModel = ViewModelProviders.of(this).get(AccountsViewModel.class);
        // With no "page" extra the default is 0, so the getting-ready screen is shown.
        int page = getIntent().getIntExtra("page", 0);
        this.user = UserUtils.GetLocalUser(this);
        this.manager = getSupportFragmentManager();
        // Only the presence of the key is checked. An "organiser_id" extra holding null still
        // takes this branch, and checkForNotification then sends the user home.
        if (getIntent().hasExtra("organiser_id")) checkForNotification(); else showScreen(page);
    }

    /**
     * Page 0 is getting ready, 1 is create account and 2 is change organisation. Any other value,
     * for example 5, shows a blank new Fragment. Fragments for pages 0 to 2 are created on first
     * use and reused afterwards, so any state they hold carries over between switches.
     */
    public void showScreen(int page) {
        Fragment fragment;
        switch (page) {
            case 0:
                if (this.gettingReadyFragment == null) {
                    this.gettingReadyFragment = new GettingReadyFragment();
                }
                fragment = this.gettingReadyFragment;
                break;
            case 1:
                if (this.createAccountFragment == null) {
                    this.createAccountFragment = new CreateAccountFragment();
                }
                fragment = this.createAccountFragment;
                break;
            case 2:
                if (this.changeOrganisationFragment == null) {
                    this.changeOrganisationFragment = new ChangeOrganisationFragment();
                }
                fragment = this.changeOrganisationFragment;
                break;
            default:
                fragment = new Fragment();
                break;
        }
        // Each call starts a fresh transaction. The new fragment replaces whatever is in the
        // container and is not added to the back stack, so Back does not return to the previous
        // page.
        this.transaction = this.manager.beginTransaction();
        // commit() runs asynchronously on the main thread. Calling this after the activity has
        // saved its state throws IllegalStateException, because it is not commitAllowingStateLoss.
        this.transaction.replace(R.id.fragment_holder, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back handling runs first, then the default up navigation, whose result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code other than RESULT_OK is ignored and the activity stays open;
        // requestCode is not checked.
        if (resultCode == RESULT_OK) goToHome();
    }

    private void processIntent(Intent intent, boolean onCreate) {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(this, pendingDynamicLinkData -> {
            if (pendingDynamicLinkData != null) {
                pendingDynamicLinkData.getLink();
                if (UserUtils.isUserIdSet(this)) {
                    return;
                }
                goToLogin();
                return;
            }
            if (!UserUtils.isUserIdSet(this)) {
                goToLogin();
            }
        }).addOnFailureListener(this, e -> {
            if (!UserUtils.isUserIdSet(this)) {
                goToLogin();
            }
        });
    }

    /**
     * With an organiser id, that account is made active and the user's organisations are loaded
     * before EventDetails opens, so details load under the right organiser and role; this activity
     * stays open. Without one, the user goes home and this activity finishes.
     */
    private void checkForNotification() {
        String org_id = getIntent().getStringExtra("organiser_id");
        if (org_id == null) {
            goToHome();
            return;
        }
        AccountsManager.setActiveAccount(org_id, this);
        // The returned list is not used. The call only makes sure the account cache is loaded, so
        // that the role lookups in EventDetails have data. If the cache is already filled, the
        // callback runs right away and synchronously.
        AccountsManager.getUserAccounts(UserUtils.GetUserId(this), new AccountsManagerCallbacks.GetUserAccounts() {
            @Override
            public void onAccountsLoaded(List<? extends AccountData> accounts) {
                // This also runs when the list is null, which happens for a 204 "no accounts"
                // reply, so EventDetails can open even when the user belongs to no account.
                Intent intent = new Intent(AccountsActivity.this, EventDetails.class);
                // If the intent carries no "event_id", null is passed on.
                intent.putExtra("event_id", getIntent().getStringExtra("event_id"));
                startActivity(intent);
            }

            @Override
            public void onFailed(String reason) {
                // On failure the user only sees the reason in a toast and stays on this empty
                // screen; nothing is opened.
                Toast.makeText(AccountsActivity.this, reason, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void goToLogin() {
        startActivity(new Intent(this, Login.class));
        // finish() keeps this screen from coming back when the user presses Back from the next
        // one.
        finish();
    }

    private void goToHome() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
