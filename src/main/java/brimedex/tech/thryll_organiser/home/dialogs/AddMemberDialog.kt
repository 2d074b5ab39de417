/*
 * Shows a bottom sheet where the user types an email address and picks a role, then asks the
 * server to add that address to the active account. The spinner's zero-based position plus one is
 * stored in selectedRole and also picks the icon shown beside it. When the send button is pressed
 * with a matching email, it posts AddMemberData through ApiClient and swaps the button for a
 * spinner. The Retrofit callback then restores the button and toasts the outcome. On success it
 * also reloads the activity's member list and closes the sheet.
 */
package brimedex.tech.thryll_organiser.home.dialogs

import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders

import com.github.razir.progressbutton.DrawableButton
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager
import brimedex.tech.thryll_organiser.data.FirebaseEnums.UserRole
import brimedex.tech.thryll_organiser.data.models.members_roles.AddMemberData
import brimedex.tech.thryll_organiser.data.models.members_roles.AddMemberResponse
import brimedex.tech.thryll_organiser.data.source.api.ApiClient
import brimedex.tech.thryll_organiser.home.MainViewModel

class AddMemberDialog: BottomSheetDialogFragment() {
    /**
     * Role code sent with the invite. It stays 0 until the spinner listener first fires, and after
     * that it is always position + 1, so the first entry gives 1.
     */
    var selectedRole = 0
    private val TAG = AddMemberDialog::class.java.simpleName
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_member, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog theme must be set here in onCreate, before the dialog is built, or it has no
        // effect.
        setStyle(STYLE_NORMAL,R.style.CustomBottomSheetDialogTheme)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the role spinner from the roles string array. The order of that array defines the
        // role codes, because each code is position + 1.
        ArrayAdapter.createFromResource(
            context,
            R.array.roles,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Apply the adapter to the spinner
            requireView().findViewById<Spinner>(R.id.role_dropdown).adapter = adapter
        }

        requireView().findViewById<Spinner>(R.id.role_dropdown).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // Keeps the icon and selectedRole in step with the spinner. For example, picking
                // the third entry (position 2) shows getStatusIcon(3) and stores 3.
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    requireView().findViewById<ImageView>(R.id.member_role_icon).setImageResource(
                        getStatusIcon(position+1)
                    )
                    selectedRole = position+1
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }

        // Preselects the second entry, so the listener sets selectedRole to 2 when the spinner
        // reports that selection.
        requireView().findViewById<Spinner>(R.id.role_dropdown).setSelection(1)

        // The button must be bound before showProgress and hideProgress can draw on it.
        bindProgressButton(requireView().findViewById<Button>(R.id.btn_send_invite))
        requireView().findViewById<Button>(R.id.btn_send_invite).setOnClickListener {
            val email =
                requireView().findViewById<EditText>(R.id.et_email).text.toString().trim()
            // After trimming, empty or blank input is ignored. Text that fails the platform email
            // pattern is also ignored, with no message shown.
            if (email.isNotEmpty() || !email.isBlank()) {

                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    addMember(AddMemberData(
                        null,
                        email,
                        selectedRole,
                        AccountsManager.getActiveAccountId()
                    ))
                    // Progress can start after enqueue, because Retrofit delivers the reply later
                    // on the main thread.
                    showProgressCenter()
                }
            }
        }




    }

    /**
     * Replaces the label with a centred white spinner and disables the button, so no second invite
     * can be sent while one is pending.
     */
    private fun showProgressCenter() {
        requireView().findViewById<Button>(R.id.btn_send_invite).showProgress {
            progressColor = Color.WHITE
            gravity = DrawableButton.GRAVITY_CENTER
        }
        requireView().findViewById<Button>(R.id.btn_send_invite).isEnabled = false
    }

    /**
     * Undoes showProgressCenter by restoring the send_invite label and re-enabling the button.
     * Both callback paths call it first, so the user can retry.
     */
    private fun cancelProgress() {
        requireView().findViewById<Button>(R.id.btn_send_invite).hideProgress(R.string.send_invite)
        requireView().findViewById<Button>(R.id.btn_send_invite).isEnabled = true
    }

    private fun addMember(role: AddMemberData) {
        ApiClient.getApi().addUserToAccount(role).enqueue(object : Callback<AddMemberResponse> {
            override fun onResponse(
                call: Call<AddMemberResponse>,
                response: Response<AddMemberResponse>
            ) {
                // The reply can arrive after the sheet is gone. Without this check, requireView
                // and requireContext below would throw.
                if (!isAdded) return
                cancelProgress()
                // Success needs both a 2xx status and the body's own isSuccess flag. A 2xx reply
                // with isSuccess false falls to the else branch.
                if (response.isSuccessful && response.body()!!.isSuccess) {
                    toast("User added")
                    // Uses the activity-scoped view model, so the member list behind the sheet is
                    // reloaded before the sheet closes.
                    ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java).getAccountMembers()
                    dismiss()
                } else {
                    // Retrofit leaves body() null for non-2xx replies, so those get the fixed
                    // text. A parsed body supplies the server's own message instead.
                    if(response.body()!=null){
                        toast(response.body()!!.message)
                    }else{
                        toast("Could not add user")
                    }
                }
            }

            // Retrofit calls this for network or conversion errors, not for HTTP error codes.
            override fun onFailure(call: Call<AddMemberResponse>, t: Throwable) {
                if (!isAdded) return
                cancelProgress()
                toast("Failed to join account. Please check your connection.")
            }
        })
    }


    private fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }


    /**
     * Maps a role code to an icon. Only ADMIN and MEMBER have their own icons; any other value,
     * including the initial 0, shows the read-only icon.
     */
    private fun getStatusIcon(role: Int): Int {
        return when (role) {
            UserRole.ADMIN -> {
                R.drawable.ic_edit
            }
            UserRole.MEMBER -> {
                R.drawable.ic_menu_person
            }
            else -> {
                R.drawable.ic_read_only
            }
        }
    }

}
