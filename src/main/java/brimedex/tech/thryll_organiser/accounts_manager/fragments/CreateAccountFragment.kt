/*
 * Shows a single button that starts GetAccounts for a result. The launch goes through the host
 * activity, so the result goes to the activity rather than to this fragment. The button is bound
 * to the progress-button library when the view is created, which showProgressCenter relies on to
 * draw its spinner.
 */
package brimedex.tech.thryll_organiser.accounts_manager.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.github.razir.progressbutton.DrawableButton
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.showProgress

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.accounts_manager.AccountsViewModel
import brimedex.tech.thryll_organiser.create_account.GetAccounts

class CreateAccountFragment : Fragment() {
    private lateinit var viewModel: AccountsViewModel
    private val TAG = "GettingReady"
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProviders.of(getActivity()!!).get(AccountsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_create_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding must be made before showProgress is used on this button.
        bindProgressButton(requireView().findViewById<Button>(R.id.btn_create_account))
        // AccountsActivity takes GetAccounts' RESULT_OK and goes home; a cancelled create stays here.
        requireView().findViewById<Button>(R.id.btn_create_account).setOnClickListener {
            // Launched from the activity, not the fragment, so request code 1 reaches the
            // activity's onActivityResult unaltered.
            requireActivity().startActivityForResult(Intent(requireContext(), GetAccounts::class.java), 1)
        }
    }

    private fun setupDataObservers() {
    }

    /**
     * Replaces the button's content with a centred white spinner and disables the button so
     * further taps do nothing.
     */
    private fun showProgressCenter() {
        requireView().findViewById<Button>(R.id.btn_create_account).showProgress {
            progressColor = Color.WHITE
            gravity = DrawableButton.GRAVITY_CENTER
        }
        requireView().findViewById<Button>(R.id.btn_create_account).isEnabled = false
    }

    private fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}
