/*
 * Builds a promotional dialog that offers to install another app: newInstance fills a
 * PurchaseDialogFragment with the promo layout, an empty message, a title, "later" and "install"
 * labels and a button listener. The activity passed in is kept in static fields, and the positive
 * click reads that static context when it runs, so a later newInstance call changes which activity
 * launches the market page. Both buttons close the dialog through MessageFragment.remove().
 */
package ua.garsarex.remembery.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ua.garsarex.remembery.R;

public class AppsPromoDialogFragment extends MessageFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_LAYOUT = "layout";

    public PurchaseDialogFragment fragment;

    /**
     * Static, so every dialog built here shares the activity given to the most recent newInstance
     * call.
     */
    public static Context mContext;
    public static AppCompatActivity mGameMenuActivity;

    public static PurchaseDialogFragment newInstance(AppCompatActivity context) {
        final PurchaseDialogFragment fragment = new PurchaseDialogFragment();
        Bundle args = new Bundle();
        mContext = context;
        mGameMenuActivity = context;
        // Selects the promo layout, which MessageFragment.onCreateView recognises by resource id
        // and fills with a clickable banner.
        args.putInt(ARG_LAYOUT, R.layout.dialog_apps_promo);
        args.putString(ARG_MESSAGE, "");
        fragment.setArguments(args);
        fragment.setContext(mContext);

        fragment.setTitle(R.string.app_promo_title)
                .setNegativeLabel(R.string.later)
                .setPositiveLabel(R.string.install);
        fragment.setClickListener(new IMessageButtonsClickListener() {
            @Override
            public void onNegativeClick(MessageFragment dialog) {
                if(dialog != null)
                    dialog.remove();
            }

            @Override
            public void onPositiveClick(MessageFragment dialog) {
                // Opens the market link from resources in a new task without history, then closes
                // the dialog; the neutral button does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getResources().getString(R.string.app_market_link_aquavias)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                mContext.startActivity(intent);
                if(dialog != null)
                    dialog.remove();
            }

            @Override
            public void OnNeutralClick(MessageFragment dialog) {

            }
        });

        return fragment;
    }
}
