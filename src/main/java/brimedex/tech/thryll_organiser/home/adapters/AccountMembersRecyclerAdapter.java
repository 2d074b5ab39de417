/*
 * Lists the members of the active account with their name, picture and role label. Rows open an
 * edit/remove popup menu only where the viewer's role in the active account allows it. The
 * permission check compares numeric role values, with lower numbers ranking higher. The two menu
 * choices are passed to an OnClickListener that the caller sets. The add method replaces the whole
 * member list and refreshes the view.
 */
package brimedex.tech.thryll_organiser.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager;
import brimedex.tech.thryll_organiser.data.FirebaseEnums.UserRole;
import brimedex.tech.thryll_organiser.data.models.members_roles.MemberData;
import brimedex.tech.thryll_organiser.data.models.user.User;
import brimedex.tech.thryll_organiser.utils.GlideLoader;

public class AccountMembersRecyclerAdapter extends RecyclerView.Adapter<AccountMembersRecyclerAdapter.MemberViewHolder> {
    private final String TAG = AccountMembersRecyclerAdapter.class.getSimpleName();
    private Context mContext;
    private RequestManager glide;
    private List<MemberData> membersList;
    private AccountMembersRecyclerAdapter.OnClickListener listener;
    /**
     * Both callbacks receive 0 as the position, whichever row was tapped.
     */
    public interface OnClickListener{
        void onEditItem(MemberData data, int position);
        void onDeleteItem(MemberData data, int position);
    }

    public void setListener(AccountMembersRecyclerAdapter.OnClickListener listener){
        this.listener = listener;

    }

    public AccountMembersRecyclerAdapter(Context mContext, RequestManager glide) {
        this.mContext = mContext;
        this.glide = glide;
        membersList = new ArrayList<>();
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_member_item_layout, parent, false);
        return new MemberViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, final int position) {
        // The role and the user are read from the same list entry. The user's username and picture
        // are used without a null check.
        final int role = membersList.get(position).getUserRole();
        final User user = membersList.get(position).getDetails();
        holder.username.setText(user.getUsername());
        GlideLoader.loadImage(glide, user.getProfilePicUri(), null, R.drawable.ic_menu_person, holder.pic);
        // Any role other than OWNER or ADMIN is shown as "Member".
        if(role == UserRole.OWNER){
            holder.role.setText("Owner");
        }else if(role == UserRole.ADMIN){
            holder.role.setText("Admin");
        }else {
            holder.role.setText("Member");
        }

        // Owners can't be edited; admins can only be edited by the owner
        holder.view.setOnClickListener(null);
        // A viewer with a role value above ADMIN gets no listener on any row. OWNER rows never get
        // one.
        if (AccountsManager.getRoleInActiveAccount() <= UserRole.ADMIN && role!=UserRole.OWNER){
            if (role == UserRole.ADMIN){
                // The strict comparison means only a viewer whose role value is below ADMIN can
                // open the menu on an ADMIN row.
                if (AccountsManager.getRoleInActiveAccount() < UserRole.ADMIN){
                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The member is looked up by position when the row is clicked, not
                            // when it is bound.
                            showPopup(v, membersList.get(position));
                        }
                    });
                }
            }else {
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(v, membersList.get(position));
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return membersList.size();
    }

    /**
     * The adapter's own list is cleared and refilled, so the caller's list is copied in and not
     * kept.
     */
    public void add(List<MemberData> members){
        membersList.clear();
        membersList.addAll(members);
        notifyDataSetChanged();
    }

    /**
     * The listener field is used without a null check, so setListener must have been called before
     * a menu item is chosen.
     */
    private void showPopup(View v, final MemberData data) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(mContext, v);
        popup.inflate(R.menu.account_members_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.edit){
                        listener.onEditItem(data, 0);
                    }else if(item.getItemId() == R.id.remove_role){
                        listener.onDeleteItem(data, 0);
                    }
                    // Returning false reports the click as not consumed, while the callbacks above
                    // have still run.
                    return false;
                }
            });

            popup.show();//showing popup menu
    }



    private int getStatusIcon(int status){
        if(status == 1){
            return R.drawable.ic_edit;
        }else if(status == 0){
            return R.drawable.ic_menu_person;
        }else if (status == 2){
            return R.drawable.ic_read_only;
        }
        return R.drawable.ic_menu_attach;
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder{
        TextView username;
        ImageView pic;
        TextView role;
        View view;

        public MemberViewHolder(View view) {
            super(view);
            this.view = view;
            username = view.findViewById(R.id.member_name_text);
            role = view.findViewById(R.id.member_role);
            pic = view.findViewById(R.id.member_image);

        }
    }
}
