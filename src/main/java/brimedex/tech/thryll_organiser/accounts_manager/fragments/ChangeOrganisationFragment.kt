/*
 * Lists the signed-in user's accounts in a pull-to-refresh list and lets the user pick one as the
 * active account. The account list comes from AccountsManager through setAccountData, which runs
 * once when the view is created and again on each swipe. Both outcomes stop the refresh spinner. A
 * tapped row's id goes from the adapter listener to setActiveAccount, which stores it and finishes
 * the hosting activity. The add button opens GetAccounts.
 */
package brimedex.tech.thryll_organiser.accounts_manager.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.accounts_manager.AccountsActivity
import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager
import brimedex.tech.thryll_organiser.accounts_manager.AccountsManagerCallbacks
import brimedex.tech.thryll_organiser.accounts_manager.AccountsRecyclerAdapter
import brimedex.tech.thryll_organiser.accounts_manager.AccountsViewModel
import brimedex.tech.thryll_organiser.create_account.GetAccounts
import brimedex.tech.thryll_organiser.data.models.account.AccountData
import brimedex.tech.thryll_organiser.data.models.user.UserUtils

class ChangeOrganisationFragment : Fragment() {
    private val TAG = ChangeOrganisationFragment::class.java
    private lateinit var viewModel: AccountsViewModel
    private lateinit var adapter: AccountsRecyclerAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Uses the activity as the ViewModel scope, so this fragment shares one AccountsViewModel
        // with other fragments of the same activity. getActivity()!! needs the fragment to be
        // attached.
        viewModel = ViewModelProviders.of(getActivity()!!).get(AccountsViewModel::class.java)

        return inflater.inflate(R.layout.fragment_user_organisations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (getActivity() as AccountsActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        (getActivity() as AccountsActivity).getSupportActionBar()!!.setTitle(null)
        (getActivity() as AccountsActivity).getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)

        // Ties Glide's requests to this fragment's lifecycle, so image loads stop with the
        // fragment.
        adapter = AccountsRecyclerAdapter(Glide.with(this))
        adapter.setListener(object : AccountsRecyclerAdapter.OnAccountSelectedListener {
            override fun onAccountSelected(id: String) {
                setActiveAccount(id)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_accounts).setAdapter(adapter)
        requireView().findViewById<RecyclerView>(R.id.rv_accounts).setLayoutManager(LinearLayoutManager(requireContext()))

        requireView().findViewById<Button>(R.id.btn_add_account).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Plain startActivity returns no result here, so the list reloads only on a swipe
                // or a new view.
                startActivity(Intent(requireContext(), GetAccounts::class.java))
            }
        })


        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_organisations).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                setAccountData()
            }
        })

        // The initial load shows no spinner, so the setRefreshing(false) calls in the callbacks
        // have nothing to hide on this first run.
        setAccountData()
    }

    private fun setAccountData() {

        AccountsManager.getUserAccounts(UserUtils.GetLocalUser(requireContext()).getId(), object : AccountsManagerCallbacks.GetUserAccounts {
            override fun onAccountsLoaded(accounts: List<AccountData?>?) {
                // A null list leaves whatever the adapter already holds.
                if (accounts != null) {
                    adapter.setAccountList(accounts)
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_organisations).setRefreshing(false)
            }

            override fun onFailed(reason: String) {
                Toast.makeText(requireContext(), reason, Toast.LENGTH_SHORT).show()
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_organisations).setRefreshing(false)
            }
        })

    }

    /**
     * Saves the chosen id as active and finishes the activity, returning to whatever screen
     * started it.
     */
    private fun setActiveAccount(identifier: String) {
        AccountsManager.setActiveAccount(identifier, requireContext())
        getActivity()!!.finish()
    }
}
