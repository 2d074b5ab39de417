/*
 * Drives the organisation flows end to end under Robolectric against a server object that the
 * tests load and reset: getting ready after login, the home pager, the account page with its
 * members, switching, creating and editing organisations, and adding, changing and removing
 * members. Each test works through the real screens. It checks what they show through screenText,
 * which joins their texts with newlines, and also what the server holds, read back through the
 * app's own ApiClient by accountOf and members. The helpers find rows by their name text, pick
 * popup menu items through the menu's listener, and fetch the account page's member sheets by
 * fragment tag. They also fill the create and edit forms, which share field ids.
 */
package brimedex.tech.thryll_organiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;


import brimedex.tech.thryll_organiser.accounts_manager.AccountsActivity;
import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager;
import brimedex.tech.thryll_organiser.create_account.GetAccounts;
import brimedex.tech.thryll_organiser.data.models.account.AccountData;
import brimedex.tech.thryll_organiser.data.models.account.EventAccount;
import brimedex.tech.thryll_organiser.data.models.members_roles.MemberData;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;
import brimedex.tech.thryll_organiser.data.source.repository.DataSource;
import brimedex.tech.thryll_organiser.data.source.repository.LocalDataSource;
import brimedex.tech.thryll_organiser.edit_account.EditOrganisation;
import brimedex.tech.thryll_organiser.home.MainActivity;
import brimedex.tech.thryll_organiser.home.fragments.OrganisationDetailsFragment;
import brimedex.tech.thryll_organiser.login.Login;
import brimedex.tech.thryll_organiser.login.Signup;
import brimedex.tech.thryll_organiser.splashScreen.SplashActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Getting ready, the home screen, and organisations with their members. */
public class OrganisationsTest extends AppTest {

    @Test
    public void gettingReadyOpensHomeAndReloadsAfterAFailedLoad() {
        Login login = loggedIn("ama@example.com", "ama12345");
        // Loading null into the server before the accounts screen is built makes its load fail.
        // The failure shows the reload button and error text without the progress bar, and
        // server.reset() then lets the retry succeed.
        server.load(null);
        AccountsActivity accounts = next(login, AccountsActivity.class);
        waitFor(() -> accounts.findViewById(R.id.btn_reload).isShown());
        assertFalse(accounts.findViewById(R.id.progress_bar).isShown());
        assertEquals(accounts.getString(R.string.error_loading_accounts), text(accounts, R.id.info_text));
        server.reset();
        // The retry leads to MainActivity and finishes the accounts screen, with a1 as the active
        // organisation.
        click(accounts, R.id.btn_reload);
        waitFor(() -> shadowOf(accounts).peekNextStartedActivity() != null);
        next(accounts, MainActivity.class);
        assertTrue(accounts.isFinishing());
        assertEquals("a1", AccountsManager.getActiveAccountId());
    }

    @Test
    public void homePagesFollowTheNavigationAndBackTwiceLeaves() {
        MainActivity main = home("ama@example.com", "ama12345");
        ViewPager pager = main.findViewById(R.id.fragment_holder);
        assertEquals(0, pager.getCurrentItem());
        // Navigation and pager are linked both ways: the account item moves the pager to page 1,
        // and setting page 0 selects the events item.
        click(main, R.id.account);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(R.id.events, ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getSelectedItemId());
        // The first back press only shows a toast and keeps the activity; the second finishes it.
        main.onBackPressed();
        assertEquals("Tap again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void accountPageShowsTheOrganisationAndItsMembers() {
        MainActivity main = home("ama@example.com", "ama12345");
        click(main, R.id.account);
        // Waits until both the last member row and the events count are on screen before reading
        // the page as a whole.
        waitFor(() -> accountText(main).contains("esi\nMember\n") && accountText(main).contains("3\nEvents\n"));
        // The screen text is an exact sequence: header, bio, category names, counts, contact
        // details, then members in role order owner, admin, member.
        assertTrue(accountText(main).contains("ama\nAccra Live Events\nConcerts and parties in Accra\nParty\nFestival\n"
                + "3\nEvents\n3\nMembers\nEmail\nhello@accralive.example\nPhone number\n+233201234567\n"));
        assertTrue(accountText(main).endsWith("ama\nOwner\nkofi\nAdmin\nesi\nMember\n"));
        List<String> kept = new ArrayList<>();
        // The members shown are also kept locally. LocalDataSource returns them for a1 in the same
        // order, each as a username followed by its numeric role, where 0 is Owner, 1 Admin and 2
        // Member. The callback has run by the time of the assertion, so this read completes before
        // getAccountMembers returns.
        new LocalDataSource().getAccountMembers(main, "a1", new DataSource.GetMembersCallback() {
            public void onMembersLoaded(List<MemberData> members) {
                for (MemberData m : members) kept.add(m.getDetails().getUsername() + m.getUserRole());
            }

            public void onFailed(int code, String reason) {
                kept.add(reason);
            }
        });
        assertEquals("[ama0, kofi1, esi2]", kept.toString());
    }

    @Test
    public void savedMembersOfOtherOrganisationsOutliveARestart() throws Exception {
        showAccount(home("ama@example.com", "ama12345"));
        newProcess();
        LocalDataSource local = new LocalDataSource();
        // Saving an empty list for a2 after the restart must leave a1's saved members alone, so a1
        // still reads back three.
        local.saveAccountMembers(homeScreen.get(), "a2", new ArrayList<>());
        List<Integer> kept = new ArrayList<>();
        local.getAccountMembers(homeScreen.get(), "a1", new DataSource.GetMembersCallback() {
            public void onMembersLoaded(List<MemberData> members) { kept.add(members.size()); }
            // A failure is recorded as the negated code, so it shows up in the list instead of
            // matching the single count expected.
            public void onFailed(int code, String reason) { kept.add(-code); }
        });
        assertEquals(List.of(3), kept);
    }

    @Test
    public void switchingMakesTheChosenOrganisationActive() throws Exception {
        ActivityController<MainActivity> home = start("ama@example.com", "ama12345");
        MainActivity main = home.get();
        showAccount(main);
        AccountsActivity accounts = organisations(home);
        RecyclerView list = accounts.findViewById(R.id.rv_accounts);
        // The list holds ama's two organisations, and only the active one has its radio button
        // checked.
        assertEquals("Accra Live Events\nKumasi Arts Collective\n", screenText(list));
        assertTrue(active(list, "Accra Live Events") && !active(list, "Kumasi Arts Collective"));
        // Clicking a row switches organisations and finishes the list. The home screen, stopped by
        // organisations(), is brought back with restart().resume() to show the new one.
        row(list, R.id.acc_name_text, "Kumasi Arts Collective").performClick();
        assertTrue(accounts.isFinishing());
        home.restart().resume();
        waitFor(() -> accountText(main).contains("kofi\nOwner\nama\nMember\n")
                && accountText(main).contains("Kumasi Arts Collective\nPoetry, theatre and art in Kumasi\nSports\n1\nEvents\n2\nMembers\n"));
        // A plain member here may change no one, herself included, whatever the rows showed before.
        PopupMenu shown = ShadowPopupMenu.getLatestPopupMenu();
        // The last popup is captured before the click and found unchanged after it, so the click
        // opened no menu.
        memberRow(main, "ama").performClick();
        assertSame(shown, ShadowPopupMenu.getLatestPopupMenu());
        // The choice is kept: the app's next start opens it.
        for (String name : new String[]{"activeAccountId", "associatedAccounts", "instance"}) setStatic(AccountsManager.class, name, null);
        // Clearing the three static fields and calling Initialize again makes AccountsManager
        // start from nothing, so a2 and its role 2 have to come from what was saved.
        AccountsManager.Initialize(main.getApplication());
        // Follows the app's own start, Splash to Login to AccountsActivity, then waits for that
        // screen to choose where to go next.
        AccountsActivity again = next(next(Robolectric.buildActivity(SplashActivity.class).setup().get(), Login.class), AccountsActivity.class);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("a2", AccountsManager.getActiveAccountId());
        assertEquals(2, AccountsManager.getRoleInActiveAccount());
    }

    @Test
    public void createdOrganisationIsOwnedByTheUserAndActive() throws Exception {
        ActivityController<MainActivity> home = start("ama@example.com", "ama12345");
        AccountsActivity accounts = organisations(home);
        click(accounts, R.id.btn_add_account);
        GetAccounts create = next(accounts, GetAccounts.class);
        fill(create, "Tema Food Fair", "Street food weekends", "020 111 2223", "food@tema.example");
        // Tick positions are indices into the categories list; 1 and 3 come back as [1, 3] on the
        // server and are shown on the home page as Concert and Conference.
        tick(create, 1, 3);
        click(create, R.id.profile_pic_button);
        File picture = crop(create);
        click(create, R.id.btn_continue);
        waitFor(create::isFinishing);
        AccountData made = accountOf("u1", "Tema Food Fair");
        EventAccount a = made.getAccountData();
        // The number typed as 020 111 2223 is stored as 233201112223, the spaces and the leading 0
        // replaced by the 233 prefix. Role 0 makes the creator its owner.
        assertEquals("0|u1|Street food weekends|233201112223|food@tema.example|[1, 3]", made.getUserRole() + "|" + a.getCreatorId()
                + "|" + a.getAccountBio() + "|" + a.getAccountNumber() + "|" + a.getAccountMail() + "|" + a.getEventCategories());
        assertPicture(picture, a);
        assertEquals(a.getId(), AccountsManager.getActiveAccountId());
        // Pulled down, the list shows it, marked active.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(accounts.findViewById(R.id.refresh_organisations), "mListener")).onRefresh();
        RecyclerView list = accounts.findViewById(R.id.rv_accounts);
        // Three rows now: ama's two earlier organisations and the new one.
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(active(list, "Tema Food Fair") && !active(list, "Accra Live Events"));
        accounts.onBackPressed();
        home.restart().resume();
        // After leaving the list, the restarted home screen shows the new organisation with 0
        // events and 1 member, ama as its owner.
        waitFor(() -> accountText(home.get()).contains("Tema Food Fair\nStreet food weekends\nConcert\nConference\n0\nEvents\n1\nMembers\n"));
        assertTrue(accountText(home.get()).endsWith("ama\nOwner\n"));
    }

    @Test
    public void newUserCreatesAFirstOrganisationAndGoesHome() {
        Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
        fillSignup(signup, "Yaw", "yaw", "yaw@example.com", "yaw12345", "yaw12345");
        click(signup, R.id.btn_skip);
        waitFor(signup::isFinishing);
        // Once signup finishes it leads to AccountsActivity, and the wait for btn_create_account
        // covers that screen's load for a user with no organisation.
        AccountsActivity accounts = next(signup, AccountsActivity.class);
        waitFor(() -> accounts.findViewById(R.id.btn_create_account) != null);
        // Runs the create screen twice. The first run is cancelled with the up button and must
        // leave the accounts screen open; the second completes and must finish it. The request
        // intent is peeked before next() builds the create screen, so receiveResult can hand the
        // result back to that request.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            click(accounts, R.id.btn_create_account);
            Intent request = shadowOf(accounts).peekNextStartedActivityForResult().intent;
            GetAccounts create = next(accounts, GetAccounts.class);
            if (result == Activity.RESULT_CANCELED) {
                create.onSupportNavigateUp();
            } else {
                // An empty email is accepted here, unlike an empty name, bio or number.
                fill(create, "Yaw Events", "Parties", "0201112223", "");
                tick(create, 0);
                click(create, R.id.btn_continue);
            }
            waitFor(create::isFinishing);
            assertEquals(result, shadowOf(create).getResultCode());
            shadowOf(accounts).receiveResult(request, result, shadowOf(create).getResultIntent());
            assertEquals(result == Activity.RESULT_OK, accounts.isFinishing());
        }
        MainActivity main = next(accounts, MainActivity.class);
        click(main, R.id.account);
        // Position 0 is shown as Party, and the new user is the sole member, as owner.
        waitFor(() -> accountText(main).contains("Yaw Events\nParties\nParty\n0\nEvents\n1\nMembers\n"));
        assertTrue(accountText(main).endsWith("yaw\nOwner\n"));
    }

    @Test
    public void createChecksEachFieldAndTheCategoryLimit() {
        GetAccounts create = Robolectric.buildActivity(GetAccounts.class).setup().get();
        // Each case blanks exactly one of name, bio and number and gives the toast it must
        // produce; email stays empty in all of them.
        String[][] cases = {
                {"", "Bio", "0201112223", "Name required."},
                {"Name", "", "0201112223", "Don't leave your bio blank."},
                {"Name", "Bio", "", "Please provide a contact number"},
        };
        for (String[] c : cases) {
            fill(create, c[0], c[1], c[2], "");
            click(create, R.id.btn_continue);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        fill(create, "Name", "Bio", "0201112223", "");
        // Five ticks exceed the limit of four and the toast appears at once.
        tick(create, 0, 1, 2, 3, 4);
        assertEquals("Account can only have 4 categories", ShadowToast.getTextOfLatestToast());
        // The reset clears that toast, so seeing it again after continue proves the submit checks
        // the limit itself and keeps the screen open.
        ShadowToast.reset();
        click(create, R.id.btn_continue);
        assertEquals("Account can only have 4 categories", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void editedOrganisationIsSavedAndShown() throws Exception {
        ActivityController<MainActivity> home = start("ama@example.com", "ama12345");
        MainActivity main = home.get();
        click(main, R.id.account);
        waitFor(() -> accountText(main).contains("Accra Live Events"));
        click(main, R.id.btn_edit_account);
        EditOrganisation edit = next(main, EditOrganisation.class);
        // The home screen is paused and stopped as the edit screen covers it, so
        // restart().resume() can bring it back later; the form opens filled with the current name
        // and website.
        home.pause().stop();
        assertEquals("Accra Live Events|https://accralive.example", text(edit, R.id.edit_name) + "|" + text(edit, R.id.edit_website));
        fill(edit, "Accra Live", "Concerts, parties and fairs", "0209998887", "hi@accralive.example");
        // The organisation already shows Party and Festival, and ticking 0 and 2 leaves the server
        // with no categories, so each click toggles its position.
        tick(edit, 0, 2);
        click(edit, R.id.profile_pic_button);
        File picture = crop(edit);
        click(edit, R.id.submit_button);
        waitFor(edit::isFinishing);
        assertEquals("Account details updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        EventAccount a = accountOf("u1", "Accra Live").getAccountData();
        // The id stays a1, so the edit changed the organisation instead of creating one. The
        // website, which fill doesn't touch, keeps its old value, and 0209998887 becomes
        // 233209998887.
        assertEquals("a1|Concerts, parties and fairs|233209998887|hi@accralive.example|https://accralive.example|[]", a.getId() + "|"
                + a.getAccountBio() + "|" + a.getAccountNumber() + "|" + a.getAccountMail() + "|" + a.getAccountWebsite() + "|" + a.getEventCategories());
        assertPicture(picture, a);
        home.restart().resume();
        waitFor(() -> accountText(main).contains("Accra Live\nConcerts, parties and fairs\n3\nEvents\n"));
        assertTrue(accountText(main).contains("hi@accralive.example\nPhone number\n233209998887\n"));
    }

    @Test
    public void memberWithRole2CanNeitherEditNorAddNorChangeMembers() {
        MainActivity main = home("esi@example.com", "esi12345");
        showAccount(main);
        // esi holds role 2 in a1. Each refusal is a toast and nothing more: no activity started,
        // no add_member sheet in the account page's child fragments, and no popup from a member
        // row.
        click(main, R.id.btn_edit_account);
        assertEquals("You don't have permissions to edit this account", ShadowToast.getTextOfLatestToast());
        click(main, R.id.add_member);
        assertEquals("You don't have permissions to add members to this account", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(accountPage(main).getChildFragmentManager().findFragmentByTag("add_member"));
        memberRow(main, "kofi").performClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void membersAreAddedChangedAndRemoved() throws Exception {
        MainActivity main = home("ama@example.com", "ama12345");
        showAccount(main);

        click(main, R.id.add_member);
        DialogFragment add = sheet(main, "add_member");
        ((Spinner) add.requireView().findViewById(R.id.role_dropdown)).setSelection(0);
        // An unknown email gets the not-found toast and leaves the sheet open, so the same sheet
        // is reused for yaa; success then closes it.
        send(add, "nobody@example.com");
        waitForToast("No user found with this email");
        send(add, "yaa@example.com");
        waitForToast("User added");
        assertFalse(add.isAdded());
        // Spinner position 0 gave yaa the Admin role, and the member count rises from 3 to 4.
        waitFor(() -> accountText(main).contains("4\nMembers\n") && accountText(main).contains("yaa\nAdmin\n"));

        memberRow(main, "kofi").performClick();
        menuItem(R.id.edit);
        DialogFragment change = sheet(main, "EditMemberDialog");
        Spinner role = change.requireView().findViewById(R.id.role_dropdown);
        // kofi's current role, Admin, shows as position 0, so position p maps to role p + 1 and
        // position 1 is Member.
        assertEquals(0, role.getSelectedItemPosition());
        role.setSelection(1);
        // The change reports the same User added toast, so the old toast is cleared first to make
        // sure the one read is new.
        ShadowToast.reset();
        send(change, null);
        waitForToast("User added");
        // Rows are ordered by role, so kofi, now a member, moves below yaa.
        waitFor(() -> accountText(main).endsWith("ama\nOwner\nyaa\nAdmin\nkofi\nMember\nesi\nMember\n"));
        assertEquals("[ama0, yaa1, kofi2, esi2]", members("a1"));

        memberRow(main, "esi").performClick();
        menuItem(R.id.remove_role);
        androidx.appcompat.app.AlertDialog sure = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation can't be dismissed by back or an outside touch; only its buttons close
        // it.
        assertFalse(shadowOf(sure).isCancelable());
        assertEquals("Are you sure you want to remove esi from this account?", message(sure));
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> accountText(main).endsWith("ama\nOwner\nyaa\nAdmin\nkofi\nMember\n"));
        assertEquals("[ama0, yaa1, kofi2]", members("a1"));
    }

    @Test
    public void memberSheetsClosedBeforeTheAnswerStayClosed() throws Exception {
        MainActivity main = home("ama@example.com", "ama12345");
        showAccount(main);
        click(main, R.id.add_member);
        DialogFragment add = sheet(main, "add_member");
        send(add, "yaa@example.com");
        // Each sheet is closed right after sending and before the server's reply is let through.
        // The requests still take effect: yaa is added and kofi becomes a member.
        close(add);
        memberRow(main, "kofi").performClick();
        menuItem(R.id.edit);
        DialogFragment change = sheet(main, "EditMemberDialog");
        ((Spinner) change.requireView().findViewById(R.id.role_dropdown)).setSelection(1);
        send(change, null);
        close(change);
        // The add sheet's role was left untouched, and yaa comes out as role 2. members() groups
        // by role, so yaa follows kofi and esi in the role 2 group.
        assertEquals("[ama0, kofi2, esi2, yaa2]", members("a1"));
    }

    @Test
    public void memberSheetsStayOpenWhenThePhoneTurns() throws Exception {
        ActivityController<MainActivity> home = start("ama@example.com", "ama12345");
        showAccount(home.get());
        memberRow(home.get(), "esi").performClick();
        menuItem(R.id.edit);
        sheet(home.get(), "EditMemberDialog");
        // After recreate the sheet is found again under its tag.
        home.recreate();
        DialogFragment change = sheet(home.get(), "EditMemberDialog");
        Spinner role = change.requireView().findViewById(R.id.role_dropdown);
        // As in send, waitFor with a condition already true gives the restored spinner time to
        // settle before its position, 1 for esi's Member role, is read.
        waitFor(() -> true);
        assertEquals(1, role.getSelectedItemPosition());
        role.setSelection(0);
        send(change, null);
        waitForToast("User added");
        // Position 0 made esi an admin beside kofi.
        assertEquals("[ama0, kofi1, esi1]", members("a1"));
        click(home.get(), R.id.add_member);
        sheet(home.get(), "add_member");
        // The add sheet, too, must come back under its tag after a second recreate.
        home.recreate();
        sheet(home.get(), "add_member");
    }

    @Test
    public void bioHiddenForAnOrganisationWithoutOneShowsForTheNext() throws Exception {
        // Only a1's bio is blanked in the server data before login. Its page then skips the bio
        // line, and after switching, Kumasi's bio shows again.
        server.load(Files.readString(Path.of("stubs/backend/data.json")).replace("Concerts and parties in Accra", ""));
        ActivityController<MainActivity> home = start("ama@example.com", "ama12345");
        showAccount(home.get());
        assertTrue(accountText(home.get()).contains("Accra Live Events\nParty\n"));
        row(organisations(home).findViewById(R.id.rv_accounts), R.id.acc_name_text, "Kumasi Arts Collective").performClick();
        home.restart().resume();
        waitFor(() -> accountText(home.get()).contains("Kumasi Arts Collective\nPoetry, theatre and art in Kumasi\n"));
    }

    @Test
    public void logOutClearsTheUserAndShowsLogin() {
        MainActivity main = home("ama@example.com", "ama12345");
        showAccount(main);
        click(main, R.id.menu);
        menuItem(R.id.logout);
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout of this account?", message(sure));
        ((androidx.appcompat.app.AlertDialog) sure).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !UserUtils.isUserIdSet(main));
        // Logout empties the default shared preferences entirely, the active organisation
        // included.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getAll().isEmpty());
        assertTrue(next(main, Login.class).findViewById(R.id.edit_email).isShown());
        assertTrue(main.isFinishing());
        // The next user to log in gets their own organisations, not the ones cached for the last.
        home("esi@example.com", "esi12345");
        // Role 2 is esi's own role in a1; ama's owner role 0 would show here if the last user's
        // organisations were reused.
        assertEquals(2, AccountsManager.getRoleInActiveAccount());
    }

    /** Through the login form, up to the moment Login has asked for the accounts screen. */
    private static Login loggedIn(String email, String password) {
        // Starts from SplashActivity, as the app does, and follows it to Login.
        Login login = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), Login.class);
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_continue);
        // Returns as soon as Login has queued its next activity, which leaves the caller free to
        // change the server before building that activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** The home screen as home() reaches it, with its controller, so that it can be left and come back to. */
    private static ActivityController<MainActivity> start(String email, String password) {
        // home() leaves its controller in the static homeScreen field, and that controller is
        // returned here.
        home(email, password);
        return homeScreen;
    }

    /** Account page, menu, "Change organisation": the list of the user's organisations. */
    private static AccountsActivity organisations(ActivityController<MainActivity> home) {
        click(home.get(), R.id.account);
        click(home.get(), R.id.menu);
        menuItem(R.id.change_organisation);
        AccountsActivity accounts = next(home.get(), AccountsActivity.class);
        // Stops the home screen as the list covers it, so callers can bring it back with
        // restart().resume() once the list finishes.
        home.pause().stop();
        RecyclerView list = accounts.findViewById(R.id.rv_accounts);
        // Two rows are expected because every caller logs in as ama, who belongs to two
        // organisations.
        waitFor(() -> list.getChildCount() == 2);
        return accounts;
    }

    private static OrganisationDetailsFragment accountPage(MainActivity main) {
        // Finds the account page by type among the activity's fragments and fails the test if it
        // isn't attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrganisationDetailsFragment) return (OrganisationDetailsFragment) f;
        }
        throw new AssertionError("no account page");
    }

    /** Goes to the account page and waits until a1's members are listed. */
    private static void showAccount(MainActivity main) {
        click(main, R.id.account);
        // esi is a1's last member, so her row means the list has filled.
        waitFor(() -> accountText(main).contains("esi\nMember\n"));
    }

    private static String accountText(MainActivity main) {
        return screenText(accountPage(main).requireView());
    }

    /** Picks an item of the popup menu last shown. */
    private static void menuItem(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's own click listener with the item found by id, as a tap on it would. It
        // acts on the latest popup, so the popup must have been opened just before.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static View row(RecyclerView list, int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the exact text of each row's name view, searching only the rows currently
            // laid out as children of the list.
            if (name.equals(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private static View memberRow(MainActivity main, String username) {
        return row(main.findViewById(R.id.rv_members), R.id.member_name_text, username);
    }

    private static boolean active(RecyclerView organisations, String name) {
        return ((RadioButton) row(organisations, R.id.acc_name_text, name).findViewById(R.id.active_status)).isChecked();
    }

    private static DialogFragment sheet(MainActivity main, String tag) {
        // Sheets are child fragments of the account page. The first wait covers the commit that
        // adds the sheet, the second the creation of its view.
        waitFor(() -> accountPage(main).getChildFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment sheet = (DialogFragment) accountPage(main).getChildFragmentManager().findFragmentByTag(tag);
        waitFor(() -> sheet.getView() != null);
        return sheet;
    }

    /** Types the email (if any) into a member sheet, lets its role selection settle and sends it. */
    private static void send(DialogFragment sheet, String email) {
        // A null email skips typing, which the role-change sheet uses since only its role is set.
        if (email != null) ((EditText) sheet.requireView().findViewById(R.id.et_email)).setText(email);
        waitFor(() -> true);
        sheet.requireView().findViewById(R.id.btn_send_invite).performClick();
    }

    /** The user closes the sheet at once (before the app hears the server's answer), and the answer comes. */
    private static void close(DialogFragment sheet) {
        sheet.dismiss();
        // Running the pending transactions makes the dismissal take effect before answerCalls lets
        // the replies through, so they arrive at a sheet that is already gone.
        sheet.getParentFragmentManager().executePendingTransactions();
        answerCalls();
    }

    private static String message(Dialog d) {
        // android.R.id.message is the standard message view of an AlertDialog.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void fill(Activity a, String name, String bio, String number, String mail) {
        type(a, R.id.edit_name, name);
        type(a, R.id.edit_bio, bio);
        type(a, R.id.edit_phone_number, number);
        type(a, R.id.edit_email, mail);
    }

    /** Opens the categories' list, ticks the given positions and closes it. */
    private static void tick(Activity a, int... positions) {
        // The categories spinner opens an AlertDialog list. clickOnItem toggles a position and the
        // positive button applies the choice, with waits before and after so the list fills first
        // and the choice settles.
        a.findViewById(R.id.spinner_event_cats).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> true);
        for (int p : positions) shadowOf(list).clickOnItem(p);
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Answers the crop request the screen made as the cropper would, with a picked 800x600 photo. */
    /** The server serves the picture the screen sent. */
    private static void assertPicture(File picture, EventAccount a) throws Exception {
        // Downloads the picture from the URL the server stored and compares it byte for byte with
        // the file that was sent.
        try (InputStream in = new URL(a.getAccountImageUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
    }

    /** What the server now holds, asked through the app's own API. */
    private static AccountData accountOf(String userId, String name) throws Exception {
        // Runs the API call synchronously with execute() and finds the organisation by name, since
        // a new one's id isn't known in advance.
        for (AccountData a : ApiClient.getApi().getUserAccounts(userId).execute().body().getData()) {
            if (name.equals(a.getAccountData().getAccountName())) return a;
        }
        throw new AssertionError("no organisation " + name);
    }

    /** The server's members of an account, as username and role, role by role. */
    private static String members(String accountId) throws Exception {
        List<String> out = new ArrayList<>();
        // Copying the server's map into a TreeMap orders the role groups by key; within a group
        // the server's order stands. a1 after the changes above reads [ama0, yaa1, kofi2, esi2].
        for (List<MemberData> role : new TreeMap<>(ApiClient.getApi().getAccountMembers(accountId).execute().body().getData()).values()) {
            for (MemberData m : role) out.add(m.getDetails().getUsername() + m.getUserRole());
        }
        return out.toString();
    }
}
