// Stand-in for the maker's com.rentelin.xtview.HatDialog: a dialog with a title, one text field
// (prefilled with the message) and two buttons; each button hands the field's text to its
// DialogClick and leaves dismissing to the caller. Views are built in code.
package com.rentelin.xtview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tj.telecom.R;

/**
 * Builder only records the settings; create() lays them out top to bottom in a vertical layout
 * padded by 16 dp (scaled by the screen density), places the negative button left of the positive
 * one at equal widths, and each button reads the field's text at the moment it is clicked.
 */
public class HatDialog extends Dialog {

    public HatDialog(Context context) {
        super(context, R.style.HatDialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogClick positiveClick;
        private DialogClick negativeClick;

        public interface DialogClick {
            void dialogClick(View v, String inputText);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogClick click) {
            positiveText = text;
            positiveClick = click;
            return this;
        }

        public Builder setNegativeButton(String text, DialogClick click) {
            negativeText = text;
            negativeClick = click;
            return this;
        }

        public HatDialog create() {
            HatDialog dialog = new HatDialog(context);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(padding, padding, padding, padding);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            content.addView(titleView);
            EditText input = new EditText(context);
            input.setSingleLine(true);
            input.setText(message);
            content.addView(input);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.addView(button(negativeText, negativeClick, input),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(button(positiveText, positiveClick, input),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            content.addView(buttons);
            dialog.setContentView(content);
            return dialog;
        }

        private Button button(String text, final DialogClick click, final EditText input) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click.dialogClick(v, input.getText().toString());
                }
            });
            return button;
        }
    }
}
