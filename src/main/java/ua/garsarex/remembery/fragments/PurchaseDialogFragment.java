/*
 * Builds the purchase prompt as a MessageFragment. newInstance puts the dialog layout and message
 * text into the arguments, sets the title and button labels, and attaches a click listener. The
 * positive button starts the menu activity's purchase flow for the given sku and the negative
 * button only closes the dialog.
 */
package ua.garsarex.remembery.fragments;

import android.content.Context;
import android.os.Bundle;

import ua.garsarex.remembery.R;
import ua.garsarex.remembery.activities.GameMenuActivity;

public class PurchaseDialogFragment extends MessageFragment {
    private static final String ARG_LAYOUT = "layout";
    private static final String ARG_MESSAGE = "message";
    public PurchaseDialogFragment fragment;
    public static Context mContext;

    public static PurchaseDialogFragment newInstance(final GameMenuActivity activity, final String sku, String price) {
        final PurchaseDialogFragment fragment = new PurchaseDialogFragment();
        Bundle args = new Bundle();
        // The activity is stored in the static mContext, so each call replaces the context shared
        // by every instance of this class.
        mContext = activity;
        String message = mContext.getResources().getString(R.string.purchase_message);
        args.putInt(ARG_LAYOUT, R.layout.dialog_purchase);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        fragment.setContext(mContext);
        // The positive label is the upgrade string with the price filled into its format argument.
        fragment.setTitle(R.string.purchase_title)
                .setNegativeLabel(R.string.later)
                .setPositiveLabel(mContext.getResources().getString(R.string.upgrade, price));

        fragment.setClickListener(new IMessageButtonsClickListener() {
            @Override
            public void onPositiveClick(MessageFragment messageFrag) {
                // The purchase flow is started before the dialog is removed, and a null
                // messageFrag skips only the removal.
                activity.startPurchaseFlow(sku);

                if (messageFrag != null)
                    messageFrag.remove();
            }

            @Override
            public void onNegativeClick(MessageFragment messageFrag) {
                if (messageFrag != null)
                    messageFrag.remove();
            }

            @Override
            public void OnNeutralClick(MessageFragment messageFrag) {

            }
        });
        return fragment;
    }
}
