/*
 * Shows a paged introduction in a dialog: a ViewFlipper holds the pages, and one image button
 * moves forward, shows the OK image on the last page and closes the dialog when pressed there.
 * Back moves one page back, or closes the dialog on the first page. pageNum tracks the current
 * page apart from the flipper, and each move sets matching slide animations before flipping. The
 * four animations are loaded in onCreate, which runs before onCreateDialog builds the dialog.
 */
package com.brisaro.mesic2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.brisaro.mesic2.R;

public class IntroDialogFragment extends DialogFragment {

    /**
     * Used in pairs: in from right with out to left to go forward, in from left with out to right
     * to go back.
     */
    private Animation in_from_left;
    private Animation in_from_right;
    private Animation out_to_left;
    private Animation out_to_right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        in_from_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
        in_from_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        out_to_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
        out_to_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new OptionDialog(getActivity());
    }

    public class OptionDialog extends AlertDialog {

        private View view;
        private ViewFlipper flipper;
        private ImageView button;
        /**
         * Index of the shown page, kept by hand next to the flipper; showNext and showPrev change
         * it by one before flipping.
         */
        private int pageNum = 0;

        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 pages, presses at pageNum 0 and 1 move on to 2, and the press at 2 closes
                // the dialog.
                if (pageNum < flipper.getChildCount() - 1) {
                    showNext();
                } else {
                    onDismiss(getDialog());
                }
            }
        };

        protected OptionDialog(Context context) {
            super(context);
            setViews();
        }

        protected OptionDialog(Context context, int theme) {
            super(context, theme);
            setViews();
        }

        private void setViews() {
            view = getActivity().getLayoutInflater().inflate(R.layout.dialog_intro, null);
            // Zero spacing on all sides lets the intro layout fill the dialog's content area.
            setView(view, 0, 0, 0, 0);
        }

        @Override
        public void show() {
            super.show();

            flipper = (ViewFlipper) view.findViewById(R.id.flipper);
            button = (ImageView) view.findViewById(R.id.button);
            button.setOnClickListener(listener);
        }

        private void showNext() {
            pageNum++;
            flipper.setInAnimation(in_from_right);
            flipper.setOutAnimation(out_to_left);
            flipper.showNext();
            // Resets the button image after every move, so the last page shows the OK image.
            checkButton();
        }

        private void showPrev() {
            pageNum--;
            flipper.setInAnimation(in_from_left);
            flipper.setOutAnimation(out_to_right);
            flipper.showPrevious();
            checkButton();
        }

        private void checkButton() {
            // Same last-page test as the click listener, so the image and the action agree.
            if (pageNum < flipper.getChildCount() - 1) {
                button.setImageResource(R.drawable.button_next_intro);
            } else {
                button.setImageResource(R.drawable.button_ok_intro);
            }
        }

        @Override
        public void onBackPressed() {
            // pageNum 0 is the first page; there Back closes the dialog instead of flipping.
            if (pageNum > 0) {
                showPrev();
            } else {
                onDismiss(getDialog());
            }
        }
    }
}
