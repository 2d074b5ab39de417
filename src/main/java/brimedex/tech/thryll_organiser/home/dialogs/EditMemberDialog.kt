/*
 * Shows a bottom sheet for changing the role of an existing member, who is passed in through
 * show(manager, member). The spinner starts on the member's current role, with role r mapped to
 * position r - 1. Each selection writes position + 1 into selectedRole and updates the role icon.
 * Pressing the button closes the sheet if the role is unchanged. Otherwise it sends the member's
 * email with the new role to the same addUserToAccount call used for adding members, then handles
 * the reply the same way: it toasts the result and, on success, refreshes the activity's member
 * list and dismisses.
 */
package brimedex.tech.thryll_organiser.home.dialogs

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import androidx.fragment.app.FragmentManager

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
import brimedex.tech.thryll_organiser.data.models.members_roles.MemberData
import brimedex.tech.thryll_organiser.data.source.api.ApiClient
import brimedex.tech.thryll_organiser.home.MainViewModel

class EditMemberDialog : BottomSheetDialogFragment() {
    /**
     * Set by show(manager, member), which also keeps it in the arguments, where onCreate finds it
     * again when the sheet is recreated. Showing the sheet any other way leaves no member, and
     * onCreate then throws.
     */
    private lateinit var memberData: MemberData
    /**
     * Role picked in the spinner. It starts at 0, then becomes position + 1 once the listener
     * fires, which the preselection below triggers with the member's own role.
     */
    var selectedRole = 0
    private val TAG = EditMemberDialog::class.java.simpleName
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_member_role, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // This runs on every creation, including recreation, and reads the member from the
        // arguments. It therefore replaces whatever show() assigned to the field.
        memberData = requireArguments().getSerializable("member") as MemberData

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order of the roles array fixes which role code each spinner position stands for.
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
                // Updates the icon and selectedRole together. For example, position 0 stores role
                // 1 and shows getStatusIcon(1).
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    requireView().findViewById<ImageView>(R.id.member_role_icon).setImageResource(
                        getStatusIcon(position + 1)
                    )
                    selectedRole = position + 1
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }

        // This is the inverse of position + 1. A member with userRole 3 starts on position 2, and
        // the listener then stores 3 again, so an untouched spinner compares equal when the button
        // is pressed.
        requireView().findViewById<Spinner>(R.id.role_dropdown).setSelection(memberData.userRole - 1)

        bindProgressButton(requireView().findViewById<Button>(R.id.btn_send_invite))
        requireView().findViewById<Button>(R.id.btn_send_invite).setOnClickListener {
            // An unchanged role means there is nothing to send, so the sheet closes without making
            // a request.
            if(memberData.userRole == selectedRole){
                dismiss()
            }else{
                // A role change reuses addUserToAccount. It sends the member's existing email with
                // the new role code for the active account, and leaves the first field null as the
                // add dialog does.
                addMember(
                    AddMemberData(
                        null,
                        memberData.details.email,
                        selectedRole,
                        AccountsManager.getActiveAccountId()
                    )
                )
                showProgressCenter()
            }


        }


    }

    /**
     * Shows a centred white spinner on the button and disables it, so no second change can be sent
     * while the request runs.
     */
    private fun showProgressCenter() {
        requireView().findViewById<Button>(R.id.btn_send_invite).showProgress {
            progressColor = Color.WHITE
            gravity = DrawableButton.GRAVITY_CENTER
        }
        requireView().findViewById<Button>(R.id.btn_send_invite).isEnabled = false
    }

    /**
     * Restores the send_invite label and re-enables the button after either kind of reply.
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
                // Guards against a reply that arrives after dismissal, when requireView and
                // requireContext would throw.
                if (!isAdded) return
                cancelProgress()
                // Both the HTTP status and the body's isSuccess flag must be positive. If either
                // is not, the code falls through to the message branches below.
                if (response.isSuccessful && response.body()!!.isSuccess) {
                    toast("User added")
                    // Refreshes the activity-scoped view model's member list, so the new role
                    // appears once the sheet is gone.
                    ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java).getAccountMembers()
                    dismiss()
                } else {
                    // A parsed body carries the server's message. A null body, which is what
                    // non-2xx replies give in Retrofit, gets the fixed text.
                    if(response.body()!=null){
                        toast(response.body()!!.message)
                    }else{
                        toast("Could not add user")
                    }
                }
            }

            // Covers network and conversion failures. HTTP error codes go to onResponse instead.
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
     * Stores the member both in the field and under the "member" argument key, then shows the
     * sheet tagged with the class name. Only the bundle survives recreation.
     */
    fun show(manager: FragmentManager, member: MemberData){
        this.memberData = member
        arguments = Bundle().apply { putSerializable("member", member) }
        super.show(manager,TAG)
    }

    /**
     * Chooses the icon for a role code. ADMIN and MEMBER each get their own icon, and every other
     * value falls back to the read-only icon.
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
