/*
 * Shows the active organisation account, its members and event count, and offers editing, member
 * management, switching accounts, settings and logout. The fragment gets a MainViewModel scoped to
 * its host activity in onCreateView, then onViewCreated wires the views and adapters before
 * setupDataObservers subscribes to the view model's LiveData streams and asks for the active
 * account. When a new account arrives, its observer asks for members and events, whose own
 * observers fill the counts and the member list. Edit and add-member actions check the user's role
 * in the active account through AccountsManager first, and logout clears stored user data before
 * opening Login.
 */
package brimedex.tech.thryll_organiser.home.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.accounts_manager.AccountsActivity
import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager
import brimedex.tech.thryll_organiser.customviews.SquareImageView
import brimedex.tech.thryll_organiser.data.FirebaseEnums.UserRole
import brimedex.tech.thryll_organiser.data.models.account.AccountData
import brimedex.tech.thryll_organiser.data.models.account.EventAccount
import brimedex.tech.thryll_organiser.data.models.events.Event
import brimedex.tech.thryll_organiser.data.models.members_roles.MemberData
import brimedex.tech.thryll_organiser.data.models.user.UserUtils
import brimedex.tech.thryll_organiser.edit_account.EditOrganisation
import brimedex.tech.thryll_organiser.home.MainActivity
import brimedex.tech.thryll_organiser.home.MainViewModel
import brimedex.tech.thryll_organiser.home.adapters.AccountCategoriesAdapter
import brimedex.tech.thryll_organiser.home.adapters.AccountMembersRecyclerAdapter
import brimedex.tech.thryll_organiser.home.dialogs.AddMemberDialog
import brimedex.tech.thryll_organiser.home.dialogs.EditMemberDialog
import brimedex.tech.thryll_organiser.login.Login
import brimedex.tech.thryll_organiser.user_profile.EditAccount
import brimedex.tech.thryll_organiser.user_profile.SettingsActivity
import brimedex.tech.thryll_organiser.utils.GlideLoader

class OrganisationDetailsFragment : Fragment(), AccountMembersRecyclerAdapter.OnClickListener {
    private val TAG = "AccountFragment"
    /**
     * Stays null until onCreateView runs; every later use dereferences it with !!, so it must be
     * set before onViewCreated or any click handler runs.
     */
    private var mainViewModel: MainViewModel? = null
    private var membersAdapter: AccountMembersRecyclerAdapter? = null
    private var categoriesAdapter: AccountCategoriesAdapter? = null

    /**
     * The account last rendered; the account observer compares each new emission with it to decide
     * whether members and events must be fetched again.
     */
    private var activeAccount: EventAccount? = null

    override fun onResume() {
        super.onResume()
        // Refreshes the account whenever the fragment comes back to the foreground, such as after
        // returning from EditOrganisation; on first display this is a second request after the one
        // made at the end of setupDataObservers.
        if (mainViewModel != null) {
            mainViewModel!!.getActiveEventAccount()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The provider is keyed on the activity, so this fragment gets the same view model
        // instance as anything else that asks with the same activity.
        mainViewModel = ViewModelProviders.of(requireActivity()).get(
            MainViewModel::class.java
        )

        return inflater.inflate(R.layout.fragment_organisation_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.txt_user_name).text = UserUtils.GetUsername(requireContext())
        (requireActivity() as MainActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        (requireActivity() as MainActivity).supportActionBar!!.title = null
        requireView().findViewById<ImageView>(R.id.menu).setOnClickListener { v: View -> createMenu(v) }
        // Passing Glide.with(this) ties the adapter's image requests to this fragment's lifecycle.
        membersAdapter = AccountMembersRecyclerAdapter(context, Glide.with(this))
        // Registers this fragment so row actions arrive in onEditItem and onDeleteItem.
        membersAdapter!!.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_members).adapter = membersAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_members).layoutManager = LinearLayoutManager(requireContext())
        categoriesAdapter = AccountCategoriesAdapter(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_account_categories).adapter = categoriesAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_account_categories).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // The icon only becomes visible through the accountResponseMessage observer; tapping it
        // requests the account again and does not hide the icon.
        requireView().findViewById<SquareImageView>(R.id.img_retry_loading_account).setOnClickListener { v: View? ->
            mainViewModel!!.getActiveEventAccount()
        }

        requireView().findViewById<Button>(R.id.btn_edit_account).setOnClickListener(View.OnClickListener {
            // Only the MEMBER role is blocked; any other value returned, including one that
            // matches no role, lets editing go ahead.
            if (AccountsManager.getRoleInActiveAccount() == UserRole.MEMBER) {
                toast("You don't have permissions to edit this account")
                return@OnClickListener
            }

            editOrganisation()
        })
        requireView().findViewById<TextView>(R.id.add_member).setOnClickListener {
            if (AccountsManager.getRoleInActiveAccount() == UserRole.MEMBER) {
                toast("You don't have permissions to add members to this account")
                return@setOnClickListener
            }

            // The dialog is attached to the child fragment manager, so it belongs to this fragment
            // rather than to the activity.
            AddMemberDialog().show(childFragmentManager, "add_member")
        }
        requireView().findViewById<TextView>(R.id.txt_user_name).setOnClickListener { v: View? ->
            startActivity(
                Intent(requireContext(), EditAccount::class.java)
            )
        }
        // Must run after both adapters are created, since the observers use them through !! and
        // may fire as soon as they are registered.
        setupDataObservers()
    }

    private fun setupDataObservers() {
        // Any emitted message, whatever its text, shows the retry icon; nothing in this fragment
        // hides it again.
        mainViewModel!!.accountResponseMessage().observe(this, {
            requireView().findViewById<SquareImageView>(R.id.img_retry_loading_account).visibility = View.VISIBLE
        })
        // False hides the spinner and reveals the content; the content is never hidden again, so
        // later reloads show the spinner over the existing data.
        mainViewModel!!.loadingAccountStatus().observe(this, {
            if (it == true) {
                requireView().findViewById<ProgressBar>(R.id.progress_loading_account).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ProgressBar>(R.id.progress_loading_account).visibility = View.GONE
                requireView().findViewById<NestedScrollView>(R.id.content).visibility = View.VISIBLE
            }
        })
        mainViewModel!!.activeAccount().observe(
            this,
            { data: AccountData ->
                Log.i(TAG, "Account data loaded. Setting up views.")
                // Reload members and events only when the active account has changed
                if (activeAccount == null || activeAccount != data.accountData) {
                    mainViewModel!!.getAccountMembers()
                    mainViewModel!!.fetchAccountEvents()
                }
                // Stored after the comparison so the next emission is checked against this one; if
                // the same account is emitted twice, the second emission only redraws the fields
                // and makes no fetches.
                activeAccount = data.accountData
                requireView().findViewById<TextView>(R.id.account_name).text = activeAccount!!.accountName
                requireView().findViewById<TextView>(R.id.account_bio).text = activeAccount!!.accountBio
                // A null or blank bio hides the view; any other bio shows it again.
                if (activeAccount!!.accountBio == null || activeAccount!!.accountBio!!.isBlank()) {
                    requireView().findViewById<TextView>(R.id.account_bio).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.account_bio).visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.txt_account_mail).text = activeAccount!!.accountMail
                if (activeAccount!!.accountMail == null || activeAccount!!.accountMail!!.isBlank()) {
                    // Overrides the text just set, so a null or blank mail shows "not set" instead
                    // of an empty line.
                    requireView().findViewById<TextView>(R.id.txt_account_mail).text = "not set"
                }
                requireView().findViewById<TextView>(R.id.txt_account_number).text = activeAccount!!.accountNumber
                if (activeAccount!!.accountNumber == null || activeAccount!!.accountNumber!!.isBlank()) {
                    requireView().findViewById<TextView>(R.id.txt_account_number).text = "not set"
                }
                // With a null URL no load is started, so the image view keeps whatever it showed
                // before; a failed load falls back to the empty_photo drawable.
                if (activeAccount!!.accountImageUrl != null) {
                    GlideLoader.loadImage(
                        Glide.with(this),
                        activeAccount!!.accountImageUrl,
                        null,
                        R.drawable.empty_photo,
                        requireView().findViewById<RoundedImageView>(R.id.img_account_picture)
                    )
                }
                // Categories are replaced from each emission, even when the account itself did not
                // change.
                categoriesAdapter!!.setCategories(activeAccount!!.eventCategories)
            })
        // The count is written as text; a list of three events shows "3", and null or empty shows
        // "0".
        mainViewModel!!.events().observe(this, { list: List<Event?>? ->
            if (list == null || list.isEmpty()) {
                requireView().findViewById<TextView>(R.id.account_event_count).text = "0"
            } else {
                requireView().findViewById<TextView>(R.id.account_event_count).text = "" + list.size
            }
        })
        // A null or empty member list resets the count and empties the adapter.
        mainViewModel!!.accountMembers().observe(this, { list: List<MemberData>? ->
            if (list == null || list.isEmpty()) {
                requireView().findViewById<TextView>(R.id.account_member_count).text = "0"
                membersAdapter!!.add(emptyList())
            } else {
                requireView().findViewById<TextView>(R.id.account_member_count).text = "" + list.size
                membersAdapter!!.add(list)
            }
        })
        // Only a true status triggers a fresh member fetch, which then reaches the accountMembers
        // observer above; false is ignored.
        mainViewModel!!.membersUpdateStatus().observe(
            this,
            { status: Boolean -> if (status) mainViewModel!!.getAccountMembers() })
        // The first request is made only after every observer is registered, so its results reach
        // all of them.
        mainViewModel!!.getActiveEventAccount()
    }

    private fun createMenu(v: View) {
        // The popup is anchored to the tapped menu icon and its items come from profile_menu.
        val menu = PopupMenu(activity, v)
        menu.setOnMenuItemClickListener { item: MenuItem -> onMenuItemClicked(item) }
        menu.inflate(R.menu.profile_menu)
        menu.show()
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.change_organisation -> changeOrganisation()
            R.id.edit_account -> editAccount()
            R.id.logout -> confirmLogout()
            R.id.settings -> openSettings()
        }
        // Returns true for every item, including ids not matched above, so each click counts as
        // handled.
        return true
    }

    override fun onEditItem(data: MemberData, position: Int) {
        val dialog = EditMemberDialog()
        // The member is passed straight to the dialog's show call along with the child fragment
        // manager.
        dialog.show(childFragmentManager, data)
    }

    override fun onDeleteItem(data: MemberData, position: Int) {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so
        // only Yes or Cancel can close it.
        val dialog = AlertDialog.Builder(requireContext())
            .setMessage(
                "Are you sure you want to remove " + data.details!!.username + " from " +
                        "this account?"
            )
            .setCancelable(false)
            .setPositiveButton(
                "Yes"
            ) { di: DialogInterface, id: Int ->
                mainViewModel!!.removeMember(data.details!!.id)
                // The removal request goes to the view model using the member's details id before
                // the dialog closes.
                di.dismiss()
            }
            .setNegativeButton(
                "Cancel"
            ) { di: DialogInterface, id: Int -> di.cancel() }.create()
        dialog.setTitle("Remove User?")
        dialog.show()
    }

    private fun changeOrganisation() {
        // The "page" extra tells AccountsActivity which page to open; this fragment stays in the
        // back stack underneath.
        startActivity(
            Intent(
                requireContext(),
                AccountsActivity::class.java
            ).putExtra("page", 2)
        )
    }

    private fun editOrganisation() {
        // Started with request code 2; the account is refreshed when the fragment resumes after
        // the edit screen closes.
        startActivityForResult(
            Intent(context, EditOrganisation::class.java),
            2
        )
    }

    private fun openSettings() {
        startActivity(
            Intent(
                requireContext(),
                SettingsActivity::class.java
            )
        )
    }

    private fun editAccount() {
        startActivity(
            Intent(
                requireContext(),
                EditAccount::class.java
            )
        )
    }

    private fun confirmLogout() {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("Confirm Logout")
            .setMessage("Are you sure you want to logout of this account?")
            .setPositiveButton(
                "Yes"
            ) { di: DialogInterface, id: Int ->
                di.dismiss()
                // The dialog is dismissed first, then logout runs, which finishes the activity.
                logout()
            }
            .setNegativeButton("No") { di: DialogInterface,
                                       id: Int -> di.dismiss() }.create()
        dialog.show()
    }

    private fun logout() {
        // Stored user data and the active account are cleared before Login starts, so the next
        // screen finds no signed-in state.
        UserUtils.clearUserData(requireContext())
        AccountsManager.setActiveAccount(null, requireContext())
        startActivity(
            Intent(
                requireContext(),
                Login::class.java
            )
        )
        // Finishing the host activity removes it from the back stack, so pressing back from Login
        // cannot return to this account.
        requireActivity().finish()
    }

    private fun toast(message: String) {
        // Uses the nullable context, and LENGTH_LONG keeps permission messages on screen longer.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
