/*
 * RecyclerView adapter that lists the user's organiser accounts with a name, an image and a radio
 * mark on the row whose id matches AccountsManager's active id. The adapter keeps its own list,
 * filled through add or setAccountList. A tap passes the account id to the listener and then
 * redraws every row, so the radio marks follow whatever the listener changed.
 */
package brimedex.tech.thryll_organiser.accounts_manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.account.AccountData;
import brimedex.tech.thryll_organiser.data.models.account.EventAccount;
import brimedex.tech.thryll_organiser.utils.GlideLoader;

public class AccountsRecyclerAdapter extends RecyclerView.Adapter<AccountsRecyclerAdapter.MemberViewHolder> {
    private List<AccountData> accountList;
    private OnAccountSelectedListener listener;
    private RequestManager glide;
    private final String TAG = AccountsRecyclerAdapter.class.getSimpleName();

    public interface OnAccountSelectedListener {
        void onAccountSelected(String accountId);
    }

    public AccountsRecyclerAdapter(RequestManager glide) {
        this.glide = glide;
        // The list starts empty, so the RecyclerView shows no rows until data is supplied.
        this.accountList = new ArrayList<>();
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.organisation_item_layout, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MemberViewHolder holder, int position) {
        final EventAccount account = this.accountList.get(position).getAccountData();
        holder.username.setText(account.getAccountName());
        GlideLoader.loadImage(this.glide, account.getAccountImageUrl(), null, R.drawable.ic_menu_person, holder.pic);
        // The active id is compared as plain text with this account's id. An active id must be
        // set, or this throws.
        if (AccountsManager.getActiveAccountId().equals(account.getId())) {
            holder.isActive.setChecked(true);
        } else {
            holder.isActive.setChecked(false);
        }
        // A listener must be set before the first tap. The listener runs before
        // notifyDataSetChanged, so if it changes the active account, the redraw shows the new
        // check state.
        holder.view.setOnClickListener(view -> {
            listener.onAccountSelected(account.getId());
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return this.accountList.size();
    }

    public void add(AccountData accountData) {
        this.accountList.add(accountData);
        notifyDataSetChanged();
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not show up until this is called again.
     */
    public void setAccountList(List<AccountData> accountList) {
        this.accountList.clear();
        this.accountList.addAll(accountList);
        notifyDataSetChanged();
    }

    public void setListener(OnAccountSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The views are looked up once per inflated row and reused each time the row is bound.
     */
    public static class MemberViewHolder extends RecyclerView.ViewHolder {
        RadioButton isActive;
        ImageView pic;
        View view;
        TextView username;

        public MemberViewHolder(View itemView) {
            super(itemView);
            this.view = itemView.findViewById(R.id.account_view);
            this.username = itemView.findViewById(R.id.acc_name_text);
            this.pic = itemView.findViewById(R.id.acc_image);
            this.isActive = itemView.findViewById(R.id.active_status);
        }
    }
}
