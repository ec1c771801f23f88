/*
 * Shows a centered dialog that lists nation codes vertically. Tapping a row stores that entry on
 * the dialog and dismisses it. The caller fills the list with setData, which can also scroll to a
 * preselected country, and reads the choice through getSelectNationCode after dismissal. show
 * clears the stored choice each time the dialog opens, so a dismissal without a tap leaves it
 * null. The adapter keeps a reference back to the dialog so that a row click can write the
 * selection and close the dialog.
 */
package org.n.account.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.n.account.core.model.NationCode;
import org.n.account.core.utils.DialogUtils;
import org.n.account.ui.R;

public class SelectNationCodeDialog extends Dialog {

    public RecyclerView recyclerView;

    public NationCodeAdapter nationCodeAdapter;

    /**
     * Holds the choice made by the latest row tap. It stays null after show until a row is tapped.
     */
    public NationCode selectNationCode;

    public SelectNationCodeDialog(@NonNull Context context) {
        this(context, R.style.AccountUIDialog_Center);
    }

    /**
     * The layout must contain recycler_view. The adapter is created here, so setData works before
     * show is called.
     */
    public SelectNationCodeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.layout_nation_code);
        //init recycler view
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        nationCodeAdapter = new NationCodeAdapter(context, this);
        recyclerView.setAdapter(nationCodeAdapter);
    }

    @Override
    public void show() {
        super.show();
        // Reset after showing so that a choice from an earlier opening is not returned when the
        // user closes the dialog without tapping a row.
        selectNationCode = null;
    }

    /**
     * The second argument only steers scrolling and is never stored as the selection, so
     * getSelectNationCode stays null until a tap. A null list is ignored and the old rows stay in
     * place.
     */
    public void setData(List<NationCode> nationCodeList, NationCode selectNationCode) {
        if (nationCodeAdapter == null || nationCodeList == null) {
            return;
        }

        nationCodeAdapter.setData(nationCodeList);
        nationCodeAdapter.notifyDataSetChanged();
        //scroll to position
        if (selectNationCode == null) {
            return;
        }
        // Matching uses the country text alone, and the first hit wins. For rows [A, B, C] and a
        // selection whose country is B, position becomes 1 and the list scrolls there. With no
        // match, position stays -1 and the list does not scroll.
        int position = -1;
        for (int i = 0; i < nationCodeList.size(); i++) {
            if (TextUtils.equals(nationCodeList.get(i).country, selectNationCode.country)) {
                position = i;
                break;
            }
        }
        if (position != -1 && recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    public void setSelectNationCode(NationCode selectNationCode) {
        this.selectNationCode = selectNationCode;
    }

    public NationCode getSelectNationCode() {
        return selectNationCode;
    }

    /**
     * Renders each NationCode as its country plus a formatted code, and turns a tap into a
     * selection on the owning dialog.
     */
    public static class NationCodeAdapter extends RecyclerView.Adapter<NationCodeAdapter.NationCodeHolder> {

        public Context context;

        public SelectNationCodeDialog selectNationCodeDialog;

        public List<NationCode> nationCodeList = new ArrayList<>();

        private NationCodeAdapter(Context context, SelectNationCodeDialog nationCodeDialog) {
            this.context = context;
            this.selectNationCodeDialog = nationCodeDialog;
        }

        public void setData(List<NationCode> nationCodeList) {
            // Keeps the given list by reference. The caller must notify the adapter of the change,
            // as the dialog's setData does.
            this.nationCodeList = nationCodeList;
        }

        @Override
        public NationCodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NationCodeHolder(LayoutInflater.from(context)
                    .inflate(R.layout.linear_nation_code_item, parent, false));
        }

        @Override
        public void onBindViewHolder(NationCodeHolder holder, int position) {
            final NationCode nationCode = nationCodeList.get(position);
            holder.tvCounty.setText(nationCode.country);
            // The code is passed as a format argument to a string resource, so the surrounding
            // symbol comes from that resource.
            holder.tvCode.setText(context.getString(R.string.login_phone_email_plus_symbol, nationCode.code));
            holder.rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is stored before dismissal, so whatever reacts to the dialog
                    // closing already finds it set.
                    selectNationCodeDialog.setSelectNationCode(nationCode);
                    DialogUtils.dismissDialog(selectNationCodeDialog);
                }
            });
        }

        @Override
        public int getItemCount() {
            return nationCodeList.size();
        }

        /**
         * Caches the three views of one row so that binding does not look them up again.
         */
        public static class NationCodeHolder extends RecyclerView.ViewHolder {

            public final View rlRoot;

            public final TextView tvCounty;

            public final TextView tvCode;

            private NationCodeHolder(View itemView) {
                super(itemView);
                rlRoot = itemView.findViewById(R.id.rl_root);
                tvCounty = itemView.findViewById(R.id.tv_country);
                tvCode = itemView.findViewById(R.id.tv_code);
            }

        }

    }

}
