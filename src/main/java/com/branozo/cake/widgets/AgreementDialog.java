/*
 * A Dialog made through its Builder. create returns a dialog that is not yet shown. Only in
 * onCreate, on the first show, is the layout inflated, the builder's texts applied and the five
 * buttons wired to the one AgreementClickCall. The builder stays referenced, so setters called
 * after create but before that show still take effect.
 */
package com.branozo.cake.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branozo.cake.R;

/**
 * The agreement dialog of the first launch, and with setAgreementFlag(false) the tip shown after a
 * disagree. The left button calls onAgreeButtonClick, the right one onDisagreeButtonClick, and
 * either closes the dialog; the three policy links leave it open. The user must choose, so it
 * cannot be cancelled. A text that is not set keeps the layout's default.
 */
public class AgreementDialog extends Dialog {

    /**
     * All five buttons report here. The agree and disagree methods run after the dialog has
     * already been dismissed.
     */
    public interface AgreementClickCall {
        void onAgreeButtonClick();

        void onDisagreeButtonClick();

        void onUserButtonClick();

        void onPrivacyButtonClick();

        void onChildrenButtonClick();
    }

    /**
     * Read only in onCreate; none of its values are copied.
     */
    private final Builder _builder;

    private AgreementDialog(Builder builder) {
        super(builder._context);
        _builder = builder;
        // Together these make back presses and outside touches do nothing, so the two buttons are
        // the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        setText(R.id.agreement_title, _builder._title);
        setText(R.id.agreement_content, _builder._content);
        setText(R.id.agreement_left_btn, _builder._leftBtnText);
        setText(R.id.agreement_right_btn, _builder._rightBtnText);
        // Only the links row's visibility changes; its three listeners are set either way.
        findViewById(R.id.agreement_links).setVisibility(_builder._agreementFlag ? View.VISIBLE : View.GONE);

        // setAgreementClickCall must be called before the dialog is shown, as every listener calls
        // this object.
        final AgreementClickCall call = _builder._clickCall;
        findViewById(R.id.agreement_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so a dialog the callback opens
                // is not shown under this one.
                dismiss();
                call.onAgreeButtonClick();
            }
        });
        findViewById(R.id.agreement_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                call.onDisagreeButtonClick();
            }
        });
        findViewById(R.id.agreement_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.onUserButtonClick();
            }
        });
        findViewById(R.id.agreement_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.onPrivacyButtonClick();
            }
        });
        findViewById(R.id.agreement_children).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.onChildrenButtonClick();
            }
        });
    }

    /**
     * A null text keeps the layout's text; any non-null string replaces it.
     */
    private void setText(int viewId, String text) {
        if (text != null) {
            ((TextView) findViewById(viewId)).setText(text);
        }
    }

    /**
     * Collects the settings for one dialog. Every setter returns the builder so calls chain, and
     * each create gives a new dialog that shares this builder.
     */
    public static class Builder {
        private final Context _context;
        private AgreementClickCall _clickCall;
        /**
         * Defaults to true, so the links show unless the tip mode is asked for.
         */
        private boolean _agreementFlag = true;
        private String _title;
        private String _content;
        private String _leftBtnText;
        private String _rightBtnText;

        public Builder(Context context) {
            _context = context;
        }

        public Builder setAgreementClickCall(AgreementClickCall clickCall) {
            _clickCall = clickCall;
            return this;
        }

        /**
         * False hides the three policy links.
         */
        public Builder setAgreementFlag(boolean agreementFlag) {
            _agreementFlag = agreementFlag;
            return this;
        }

        public Builder setTitle(String title) {
            _title = title;
            return this;
        }

        public Builder setContent(String content) {
            _content = content;
            return this;
        }

        public Builder setLeftBtnText(String leftBtnText) {
            _leftBtnText = leftBtnText;
            return this;
        }

        public Builder setRightBtnText(String rightBtnText) {
            _rightBtnText = rightBtnText;
            return this;
        }

        public AgreementDialog create() {
            return new AgreementDialog(this);
        }
    }
}
