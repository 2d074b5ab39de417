/*
 * Shows a waiting screen while the shared AccountsViewModel looks up the active event account,
 * then routes on the result. The ViewModel is taken from the host activity, so other fragments of
 * the same activity share its data. Observers are registered in onViewCreated before the lookup
 * starts. A loaded account opens MainActivity and closes the host activity. A null account asks
 * AccountsActivity to show screen 1. Any response message switches the screen to an error state
 * with a reload button that repeats the lookup.
 */
package brimedex.tech.thryll_organiser.accounts_manager.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.accounts_manager.AccountsActivity
import brimedex.tech.thryll_organiser.accounts_manager.AccountsViewModel
import brimedex.tech.thryll_organiser.data.models.account.AccountData
import brimedex.tech.thryll_organiser.home.MainActivity

class GettingReadyFragment : Fragment() {

    private val TAG = "GettingReady"
    private lateinit var viewModel: AccountsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The !! throws if the fragment is not attached to an activity when its view is created.
        viewModel = activity?.let { ViewModelProviders.of(it).get(AccountsViewModel::class.java)}!!

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_getting_ready, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDataObservers()

        // The lookup runs every time the view is created, including after the view is recreated.
        viewModel.getActiveEventAccount()
    }




    private fun setupDataObservers() {
        viewModel.activeAccount().observe(this, object : Observer<AccountData?>{
            override fun onChanged(t: AccountData?) {
                // A loaded account leads to the home screen; a null one (no organisation yet) shows
                // the create-organisation page.
                if(t != null){
                    goToHome()
                }else{
                    (activity as AccountsActivity).showScreen(1)
                }
            }
        })

        // Any emitted value triggers the error state, whatever its content; the screen shows a
        // fixed string rather than the message itself.
        viewModel.accountResponseMessage().observe(this, Observer {
            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btn_reload).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.info_text).setText(R.string.error_loading_accounts)

            // The click listener is replaced each time a message arrives. A retry restores the
            // progress bar and text but leaves the reload button visible until the next result.
            requireView().findViewById<Button>(R.id.btn_reload).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.info_text).setText(R.string.getting_ready)
                    viewModel.getActiveEventAccount()
                }
            })

        })
    }

    private fun goToHome(){
        startActivity(Intent(requireContext(), MainActivity::class.java))
        // Finishing the host activity drops the accounts flow from the back stack, so pressing
        // back from home does not return here.
        activity!!.finish()
    }

}
