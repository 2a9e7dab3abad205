/*
 * Collects a six-digit payment password through a hidden EditText and shows the displayed amount
 * formatted by AppUtils.formatYuan. Every change to the EditText is moved into inputBuffer and the
 * field is then emptied, so inputBuffer holds the whole entry. One more dot becomes visible for
 * each stored character. At six characters, the listener gets the password and the dialog closes.
 */
package com.tordano.netticket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordano.netticket.R;
import com.tordano.netticket.utils.AppUtils;

public class PayPasswordDialog extends Dialog implements View.OnClickListener {

    private ImageView pwdImg1;
    private ImageView pwdImg2;
    private ImageView pwdImg3;
    private ImageView pwdImg4;
    private ImageView pwdImg5;
    private ImageView pwdImg6;
    private EditText editText;
    private ImageButton exitButton;

    private int lastLength;
    private TextView amountText;

    private Context context;
    private int amount;

    public PayPasswordDialog(Context context, int amount) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.amount = amount;
    }

    ImageView[] pwdImageViews;
    /**
     * Characters entered so far, never more than six; created in onCreate.
     */
    StringBuilder inputBuffer;

    public PasswordCompleteListener listener;

    public interface PasswordCompleteListener {
        void onPasswordComplete(String password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diglog_pwd);

        editText = (EditText) findViewById(R.id.sdk2_pwd_edit_simple);

        pwdImg1 = (ImageView) findViewById(R.id.sdk2_pwd_one_img);
        pwdImg2 = (ImageView) findViewById(R.id.sdk2_pwd_two_img);
        pwdImg4 = (ImageView) findViewById(R.id.sdk2_pwd_four_img);
        pwdImg5 = (ImageView) findViewById(R.id.sdk2_pwd_five_img);
        pwdImg6 = (ImageView) findViewById(R.id.sdk2_pwd_six_img);
        pwdImg3 = (ImageView) findViewById(R.id.sdk2_pwd_three_img);

        amountText = (TextView) findViewById(R.id.tv_wx_amount);
        exitButton = (ImageButton) findViewById(R.id.ib_exit);
        exitButton.setOnClickListener(this);

        inputBuffer = new StringBuilder();

        amountText.setText(AppUtils.formatYuan(amount));

        editText.addTextChangedListener(textWatcher);

        // Ordered so that index i is the dot for the (i+1)-th character.
        pwdImageViews = new ImageView[]{pwdImg1, pwdImg2, pwdImg3, pwdImg4, pwdImg5, pwdImg6};
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying the field at the end of this method calls the watcher again with an empty
            // text; this early return ends that second call.
            if (s.toString().length() == 0) {
                return;
            } else {
                if (inputBuffer.length() < 6) {
                    // Appends only what still fits. With four characters stored and "789" typed or
                    // pasted, two are taken and "78" is added.
                    inputBuffer.append(s, 0, Math.min(s.length(), 6 - inputBuffer.length()));
                    updateDots();
                }
            }
            // Clears the field so the next keystroke arrives on its own as new text.
            s.delete(0, s.length());
            lastLength = s.toString().length();
        }
    };

    private void updateDots() {
        String input = inputBuffer.toString();
        int length = input.length();
        for (int i = 0; i < length; i++) {
            pwdImageViews[i].setVisibility(View.VISIBLE);
        }
        // Reached on the call that fills the sixth character, so the listener is called once per
        // filled buffer before the dialog is dismissed.
        if (length == 6) {
            if (listener != null) {
                listener.onPasswordComplete(input);
            }
            PayPasswordDialog.this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_exit:
                PayPasswordDialog.this.dismiss();
                break;
        }
    }
}
