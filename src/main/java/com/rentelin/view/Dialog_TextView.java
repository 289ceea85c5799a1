/*
 * Keeps the message and button labels from the constructor and applies them to the dialog_text
 * layout in onCreate. A null, empty or literal "null" label hides that button and the divider. One
 * listener serves both buttons and the back key is caught here, so every way of closing notifies
 * the callback before dismissing.
 */
package com.rentelin.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tj.telecom.R;

/**
 * 文字提示对话框，一个或两个按钮。第一个按钮回调 "mButton1"，第二个按钮和返回键回调 "mButton2"。
 */
public class Dialog_TextView extends Dialog implements View.OnClickListener {
    private String mContent;
    private String mBtnName1;
    private String mBtnName2;
    private DialogTextViewCall callback;

    private Button mButton1;
    private Button mButton2;

    public Dialog_TextView(Context context, String content, String str1, String str2, DialogTextViewCall call) {
        super(context, R.style.MyDialog);
        mContent = content;
        mBtnName1 = str1;
        mBtnName2 = str2;
        callback = call;
        // Touching outside does not close it, leaving only the buttons and the back key.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text);
        ((TextView) findViewById(R.id.mTvContext)).setText(mContent);
        mButton1 = (Button) findViewById(R.id.mButton1);
        mButton2 = (Button) findViewById(R.id.mButton2);
        View mBtnLine = findViewById(R.id.mBtnLine);
        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mButton1.setText(mBtnName1);
        mButton2.setText(mBtnName2);
        // 按钮文字为空则隐藏该按钮和分隔线，只剩一个按钮
        if (mBtnName1 == null || mBtnName1.equals("null") || mBtnName1.length() <= 0) {
            // When the first label is missing, the second is not checked, so if both are missing
            // the second button still shows with empty text.
            mButton1.setVisibility(View.GONE);
            mBtnLine.setVisibility(View.GONE);
        } else if (mBtnName2 == null || mBtnName2.equals("null") || mBtnName2.length() <= 0) {
            mButton2.setVisibility(View.GONE);
            mBtnLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // Any view other than mButton1 counts as the second button.
            callback.setResult(v == mButton1 ? "mButton1" : "mButton2");
        }
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键按取消处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (callback != null) {
                callback.setResult("mButton2");
            }
            dismiss();
            // Returning true marks the key as handled here rather than passing it to Dialog's own
            // back handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface DialogTextViewCall {
        void setResult(String result);
    }
}
