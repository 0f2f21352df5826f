/*
 * Builds a configurable dialog: the setters only record strings, resource ids, colors and
 * listeners, and onCreate applies them all to the inflated layout in one pass. Settings must
 * therefore be made before the dialog is first created, because setters called later are never
 * read again. For every text, a non-empty string wins over a resource id, and -1 marks any id,
 * color or input type as unset. When the dialog is built as an input dialog, an EditText is shown
 * and getInput reads it. Button clicks pass through onClick to the two listener interfaces.
 */
package com.melvovio.app.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.utils.StringUtil;
import com.melvovio.nbcuus300000594.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private TextView titleTextView;
    private TextView messageTextView;
    private Button positiveButton;
    private Button negativeButton;
    private EditText inputEditText;

    private String title;
    private String message;
    private String positiveButtonLabel;
    private String negativeButtonLabel;
    private String hintMessage;
    private String inputMessage;
    /**
     * Each int setting starts at -1, and onCreate compares each one against -1 to decide whether
     * to apply it; an unset text id leaves its view untouched.
     */
    private int titleId = -1;
    private int positiveButtonId = -1;
    private int negativeButtonId = -1;
    private int messageId = -1;
    private int hintMessageId = -1;
    private int inputMessageId = -1;
    private int positiveButtonTextColor = -1;
    private int negativeButtonTextColor = -1;
    private int positiveButtonBackgroundColor = -1;
    private int negativeButtonBackgroundColor = -1;
    private int backgroundColor = -1;
    private int inputType = -1;

    /**
     * A button gets this dialog as its click handler only when its listener is non-null at the
     * moment onCreate runs.
     */
    private IPositiveButtonClickListener positiveButtonClickListener;
    private INegativeButtonClickListener negativeButtonClickListener;

    /**
     * Fixed by the constructor; it decides whether onCreate looks up and shows the EditText and
     * whether getInput reads from it.
     */
    private boolean inputDialog;

    /**
     * Takes a string resource id, which is used only when no non-empty label string has been set
     * through the String overload.
     */
    public void setPositiveButton(int positiveButton) {
        this.positiveButtonId = positiveButton;
    }

    public void setNegativeButton(int negativeButton) {
        this.negativeButtonId = negativeButton;
    }

    public void setMessage(int message) {
        this.messageId = message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Overrides Dialog.setTitle(int) to store the id only; the id reaches the custom title
     * TextView in onCreate rather than the window title.
     */
    @Override
    public void setTitle(int title) {
        this.titleId = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButtonLabel = positiveButton;
    }

    public void setNegativeButton(String negativeButton) {
        this.negativeButtonLabel = negativeButton;
    }

    public void setPositiveButtonClickListener(IPositiveButtonClickListener positiveButtonClickListener) {
        this.positiveButtonClickListener = positiveButtonClickListener;
    }

    public void setNegativeButtonClickListener(INegativeButtonClickListener negativeButtonClickListener) {
        this.negativeButtonClickListener = negativeButtonClickListener;
    }

    public void setHintMessageId(int hintMessageId) {
        this.hintMessageId = hintMessageId;
    }

    public void setHintMessage(String hintMessage) {
        this.hintMessage = hintMessage;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setInputMessageId(int inputMessageId) {
        this.inputMessageId = inputMessageId;
    }

    public void setInputMessage(String inputMessage) {
        this.inputMessage = inputMessage;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public void setBackgroundColor(int colorInt) {
        this.backgroundColor = colorInt;
    }

    public interface IPositiveButtonClickListener {
        void onPositiveButtonClick(View v);
    }

    public interface INegativeButtonClickListener {
        void onNegativeButtonClick(View v);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. This handler is attached to a button only if that
        // button's listener was non-null in onCreate.
        switch (view.getId()) {
            case R.id.bt_positive: {
                positiveButtonClickListener.onPositiveButtonClick(view);
                break;
            }
            case R.id.bt_negative: {
                negativeButtonClickListener.onNegativeButtonClick(view);
                break;
            }
        }
    }

    public void setPositiveButtonTextColor(int positiveButtonTextColor) {
        this.positiveButtonTextColor = positiveButtonTextColor;
    }

    public void setNegativeButtonTextColor(int negativeButtonTextColor) {
        this.negativeButtonTextColor = negativeButtonTextColor;
    }

    public void setPositiveButtonBackgroundColor(int positiveButtonBackgroundColor) {
        this.positiveButtonBackgroundColor = positiveButtonBackgroundColor;
    }

    public void setNegativeButtonBackgroundColor(int negativeButtonBackgroundColor) {
        this.negativeButtonBackgroundColor = negativeButtonBackgroundColor;
    }

    /**
     * For input dialogs this returns the EditText's current text, and otherwise an empty string.
     * The EditText is assigned in onCreate, so an input dialog must have been created before this
     * is called.
     */
    public String getInput() {
        return this.inputDialog ? inputEditText.getText().toString() : "";
    }

    /**
     * The input mode cannot change after construction, because no setter exists for inputDialog.
     */
    public CustomDialog(@NonNull Context context, boolean isInputDialog) {
        super(context);
        this.context = context;
        this.inputDialog = isInputDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_info_dialog);

        titleTextView = (TextView) findViewById(R.id.tv_title);
        messageTextView = (TextView) findViewById(R.id.tv_message);
        positiveButton = (Button) findViewById(R.id.bt_positive);
        negativeButton = (Button) findViewById(R.id.bt_negative);

        // The background color goes on the view that carries the constraint library's parent id,
        // and only when a color was set.
        if (-1 != backgroundColor) {
            findViewById(android.support.constraint.R.id.parent).setBackgroundColor(backgroundColor);
        }

        // Example: after setTitle("Hi") and setTitle(R.string.x), "Hi" is shown. After
        // setTitle("") with an id set, the id is used, because an empty string counts as unset.
        // With neither set, the title view is not touched.
        if (!StringUtil.isNullOREmpty(title)) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        } else if (-1 != titleId) {
            titleTextView.setText(titleId);
            titleTextView.setVisibility(View.VISIBLE);
        }

        if (!StringUtil.isNullOREmpty(message)) {
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
        } else if (-1 != messageId) {
            messageTextView.setText(messageId);
            messageTextView.setVisibility(View.VISIBLE);
        }

        // The input field's hint and prefilled text follow the same string-over-id rule, and the
        // input type is applied only when it is not -1.
        if (inputDialog) {
            inputEditText = (EditText) findViewById(R.id.et_input);
            inputEditText.setVisibility(View.VISIBLE);

            if (!StringUtil.isNullOREmpty(hintMessage)) {
                inputEditText.setHint(hintMessage);
            } else if (-1 != hintMessageId) {
                inputEditText.setHint(hintMessageId);
            }

            if (-1 != inputType) {
                inputEditText.setInputType(inputType);
            }

            if (!StringUtil.isNullOREmpty(inputMessage)) {
                inputEditText.setText(inputMessage);
            } else if (-1 != inputMessageId) {
                inputEditText.setText(inputMessageId);
            }
        }

        // The label decides whether the button is made visible. The text and background colors
        // below are applied on their own, even when no label was set.
        if (!StringUtil.isNullOREmpty(positiveButtonLabel)) {
            positiveButton.setText(positiveButtonLabel);
            positiveButton.setVisibility(View.VISIBLE);
        } else if (-1 != positiveButtonId) {
            positiveButton.setText(positiveButtonId);
            positiveButton.setVisibility(View.VISIBLE);
        }

        if (-1 != positiveButtonTextColor) {
            positiveButton.setTextColor(positiveButtonTextColor);
        }

        if (-1 != positiveButtonBackgroundColor) {
            positiveButton.setBackgroundColor(positiveButtonBackgroundColor);
        }

        // Without a listener the button gets no click handler at all, so onClick never reaches a
        // null listener for it.
        if (null != positiveButtonClickListener) {
            positiveButton.setOnClickListener(this);
        }

        if (!StringUtil.isNullOREmpty(negativeButtonLabel)) {
            negativeButton.setText(negativeButtonLabel);
            negativeButton.setVisibility(View.VISIBLE);
        } else if (-1 != negativeButtonId) {
            negativeButton.setText(negativeButtonId);
            negativeButton.setVisibility(View.VISIBLE);
        }

        if (-1 != negativeButtonTextColor) {
            negativeButton.setTextColor(negativeButtonTextColor);
        }

        if (-1 != negativeButtonBackgroundColor) {
            negativeButton.setBackgroundColor(negativeButtonBackgroundColor);
        }

        if (null != negativeButtonClickListener) {
            negativeButton.setOnClickListener(this);
        }
    }
}
