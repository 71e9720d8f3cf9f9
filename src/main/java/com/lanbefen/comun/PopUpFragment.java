/*
 * Shows a dialog with an optional header, a caller-supplied body view and up to two text buttons,
 * and reports the outcome through OnActionListener. Constructors only store their arguments in
 * fields. onCreateView builds the window and setDataOnView applies those fields, so a later
 * updateHeaderText call reaches only views built afterwards. A button close sets isButtonClicked
 * and reports its own callback. Any other close reaches onDismiss, which reports it as a negative
 * click and passes it to the cancel listener. A popup re-created without a body view dismisses
 * itself in onCreate.
 */
package com.lanbefen.comun;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrira.superrecharge.R;

public class PopUpFragment extends DialogFragment implements View.OnClickListener {

    private String headerText;
    private View bodyView;
    private String positiveButtonText;
    private String negativeButtonText;
    private OnActionListener onActionListener;
    /**
     * When true, the positive button leaves the dialog open and only calls
     * onPositiveButtonClicked; the boolean constructor stores its last argument here unchanged.
     */
    private boolean isNotNeedToDismiss;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Nonzero only when passed to the int constructor; a nonzero value makes onCancel finish the
     * host activity.
     */
    private int uniqueTagVal = 0;
    /**
     * Set when a button dismisses the dialog: that button has told the listener already.
     */
    private boolean isButtonClicked;

    /**
     * Used by the system to restore a popup, which then has no body view and goes away.
     */
    public PopUpFragment() {
        super();
    }

    public PopUpFragment(String headerText, View bodyView,
                         String positiveButtonText, String negativeButtonText,
                         OnActionListener onActionListener) {
        super();
        this.headerText = headerText;
        this.bodyView = bodyView;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.onActionListener = onActionListener;
    }

    public PopUpFragment(String headerText, View bodyView, String positiveButtonText,
                         String negativeButtonText, OnActionListener onActionListener, int tagVal) {
        super();
        this.headerText = headerText;
        this.bodyView = bodyView;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.onActionListener = onActionListener;
        this.uniqueTagVal = tagVal;
    }

    public PopUpFragment(String headerText, View bodyView, String positiveButtonText,
                         String negativeButtonText, OnActionListener onActionListener, boolean isNeedToDismiss) {
        super();
        this.headerText = headerText;
        this.bodyView = bodyView;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.onActionListener = onActionListener;
        isNotNeedToDismiss = isNeedToDismiss;
    }

    /**
     * Only updates the field, which setDataOnView reads in onCreateView; once the view exists, the
     * header on screen does not change.
     */
    public void updateHeaderText(String headerTitle) {
        headerText = headerTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (bodyView == null) {
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // FEATURE_NO_TITLE has to be requested before the dialog's content is set, which is why
        // this runs before the view is returned. The transparent window background leaves only the
        // inflated layout's own background visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // A tap outside cancels the dialog; that close is not made by a button, so onDismiss
        // reports it as a negative click.
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.fragment_popup, container, false);
        setDataOnView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setOnCancelListener(cancelListener);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Dismissed without a button, by a cancel or by the caller: that counts as negative.
        if (isButtonClicked) {
            return;
        }
        // Reached only for closes not made by a button, so callers also learn of those closes
        // through onNegativeButtonClicked.
        if (onActionListener != null) {
            onActionListener.onNegativeButtonClicked();
        }
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    private void setDataOnView(View root) {
        View headerView = root.findViewById(R.id.view_header);
        TextView headerTextView = (TextView) headerView.findViewById(R.id.layout_alert_header_text);
        LinearLayout bodyLinearLayout = (LinearLayout) root.findViewById(R.id.linear_layout_view_container);
        TextView positiveButton = (TextView) root.findViewById(R.id.btn_positive);
        TextView negativeButton = (TextView) root.findViewById(R.id.btn_negative);
        View buttonSeperatorLineView = root.findViewById(R.id.vertical_line);
        View horizontalLineView = root.findViewById(R.id.horizontal_line);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        // A null or empty header hides the whole header view rather than showing a blank bar;
        // equalsIgnoreCase against an empty string tests the same thing as isEmpty.
        if (headerText != null && !headerText.equalsIgnoreCase("")) {
            headerTextView.setText(headerText);
        } else {
            headerView.setVisibility(View.GONE);
        }

        bodyLinearLayout.removeAllViews();
        // bodyView must not already have a parent, or addView throws. removeAllViews keeps a
        // rebuilt view from holding it twice. A restored popup has none, and is being dismissed.
        if (bodyView != null) {
            bodyLinearLayout.addView(bodyView);
        }

        // The line above the buttons is hidden only when both texts are null; two empty strings
        // hide both buttons below but keep this line.
        if (positiveButtonText == null && negativeButtonText == null) {
            horizontalLineView.setVisibility(View.GONE);
        } else {
            horizontalLineView.setVisibility(View.VISIBLE);
        }

        // Example: positive OK and negative null hides the negative button and the separator, and
        // the positive button gets MATCH_PARENT width so it fills the row. With both texts
        // missing, both buttons and the separator are hidden.
        if (positiveButtonText != null && !positiveButtonText.equalsIgnoreCase("")) {
            positiveButton.setText(positiveButtonText);
        } else {
            positiveButton.setVisibility(View.GONE);
            buttonSeperatorLineView.setVisibility(View.GONE);
            negativeButton.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        if (negativeButtonText != null && !negativeButtonText.equalsIgnoreCase("")) {
            negativeButton.setText(negativeButtonText);
        } else {
            negativeButton.setVisibility(View.GONE);
            buttonSeperatorLineView.setVisibility(View.GONE);
            positiveButton.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }


    }

    /**
     * Does nothing before the view exists, and a call made that early is not replayed later.
     */
    public void setPositiveButtonEnableOrDisable(boolean isEnable) {
        if(getView() != null) {
            TextView positiveButton = (TextView) getView().findViewById(R.id.btn_positive);
            if (isEnable) {
                positiveButton.setTextColor(getResources().getColor(R.color.alert_button_text));
            } else {
                positiveButton.setTextColor(getResources().getColor(R.color.disable_button_text));
            }
            positiveButton.setEnabled(isEnable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_negative:
                // The flag is set before dismiss so that onDismiss skips its own negative report;
                // the listener then hears about this close only from here.
                isButtonClicked = true;
                dismiss();
                if (onActionListener != null) {
                    onActionListener.onNegativeButtonClicked();
                }
                break;
            case R.id.btn_positive:
                // With isNotNeedToDismiss true, the dialog stays open and the flag stays false, so
                // a later close by cancel or by the caller is still reported as negative in
                // onDismiss.
                if(!isNotNeedToDismiss) {
                    isButtonClicked = true;
                    dismiss();
                }
                if (onActionListener != null) {
                    onActionListener.onPositiveButtonClicked();
                }
                break;
            default:
                break;
        }
    }

    public interface OnActionListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Canceling also dismisses. A popup built with a nonzero tag value additionally finishes
        // the host activity, closing the screen behind it.
        dismiss();

        if (uniqueTagVal != 0) {
            getActivity().finish();
        }
    }
}
