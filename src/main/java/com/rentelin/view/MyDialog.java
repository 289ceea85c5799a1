/*
 * Builds the my_dialog layout in the constructor and hides the input row and both buttons. Chained
 * setters then fill in the message, input and buttons, each making its own part visible. One click
 * handler dismisses first and then dispatches. The positive button gives the typed text to the
 * input listener before calling the positive listener; the other button calls the negative
 * listener.
 */
package com.rentelin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tj.telecom.R;

/**
 * 通用提示对话框：消息、可选的输入框、"否"/"是"两个按钮（只显示设置过的按钮），点按钮后自动关闭。
 * 用法：new MyDialog(context).setMessage(..).setNegativeButton(..).setPositiveButton(..).show()
 */
public class MyDialog extends Dialog implements View.OnClickListener {
    private TextView tvMsg;
    private View llInput;
    private EditText etDialog;
    private Button btNegative;
    private Button btPositive;
    private ButtonClickListener negativeListener;
    private ButtonClickListener positiveListener;
    private OnInputChangedLinstener inputListener;

    public MyDialog(Context context) {
        super(context, R.style.MyDialog);
        // Content is set in the constructor rather than onCreate, so the setters can reach the
        // views before show().
        setContentView(R.layout.my_dialog);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        llInput = findViewById(R.id.ll_input);
        etDialog = (EditText) findViewById(R.id.et_dialog);
        btNegative = (Button) findViewById(R.id.bt_negative);
        btPositive = (Button) findViewById(R.id.bt_positive);
        llInput.setVisibility(View.GONE);
        btNegative.setVisibility(View.GONE);
        // Both buttons start hidden; if neither setter is called, the dialog can only be closed by
        // cancelling it, for example with the back key.
        btPositive.setVisibility(View.GONE);
        btNegative.setOnClickListener(this);
        btPositive.setOnClickListener(this);
    }

    public MyDialog setMessage(String message) {
        tvMsg.setText(message);
        return this;
    }

    /**
     * 显示输入框，点"确定"（positive）时把输入内容交给 listener
     */
    public MyDialog setInput(OnInputChangedLinstener listener) {
        // The text is only delivered from the positive button; without setPositiveButton it is
        // never passed on.
        inputListener = listener;
        llInput.setVisibility(View.VISIBLE);
        return this;
    }

    public MyDialog setNegativeButton(String text, ButtonClickListener listener) {
        btNegative.setText(text);
        btNegative.setVisibility(View.VISIBLE);
        negativeListener = listener;
        return this;
    }

    public MyDialog setPositiveButton(String text, ButtonClickListener listener) {
        btPositive.setText(text);
        btPositive.setVisibility(View.VISIBLE);
        positiveListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens first and whether or not any listener is set.
        dismiss();
        if (v == btPositive) {
            if (inputListener != null) {
                inputListener.onFinish(etDialog.getText().toString());
            }
            if (positiveListener != null) {
                positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (negativeListener != null) {
            // Any click other than the positive button is treated as negative.
            negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    public interface ButtonClickListener {
        void onClick(MyDialog dialog, int which);
    }

    public interface OnInputChangedLinstener {
        void onFinish(String content);
    }
}
