// Plain stand-in for the Google sign-in screen that lets the app's code run; the real service is not available
// here. A form built in code asks for given name, family name and e-mail and returns them (with an id derived from
// the e-mail) as RESULT_OK extras, or RESULT_CANCELED. Its views carry framework ids (android:id/text1,
// text2, edit, button1, button2), so a user step can name them.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class SignInHubActivity extends Activity {
    /** Start extra: whether the e-mail is returned with the account. */
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.standin.REQUEST_EMAIL";
    public static final String EXTRA_ID = "com.google.android.gms.auth.standin.ID";
    public static final String EXTRA_GIVEN_NAME = "com.google.android.gms.auth.standin.GIVEN_NAME";
    public static final String EXTRA_FAMILY_NAME = "com.google.android.gms.auth.standin.FAMILY_NAME";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.standin.EMAIL";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.standin.PHOTO_URL";
    public static final int ID_GIVEN_NAME = android.R.id.text1;
    public static final int ID_FAMILY_NAME = android.R.id.text2;
    public static final int ID_EMAIL = android.R.id.edit;
    public static final int ID_CONTINUE = android.R.id.button1;
    public static final int ID_CANCEL = android.R.id.button2;
    public static final String TITLE = "Google sign-in (stand-in)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(TITLE);
        Intent start = getIntent();
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        TextView header = new TextView(this);
        header.setText(TITLE);
        header.setTextSize(20);
        form.addView(header);
        EditText givenName = field(form, ID_GIVEN_NAME, "Given name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                start.getStringExtra(EXTRA_GIVEN_NAME));
        EditText familyName = field(form, ID_FAMILY_NAME, "Family name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                start.getStringExtra(EXTRA_FAMILY_NAME));
        EditText email = field(form, ID_EMAIL, "E-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                start.getStringExtra(EXTRA_EMAIL));
        button(form, ID_CONTINUE, "Continue").setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            if (address.isEmpty()) {
                email.setError("Required");
                return;
            }
            UUID uuid = UUID.nameUUIDFromBytes(address.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            Intent result = new Intent()
                    .putExtra(EXTRA_ID, String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE))
                    .putExtra(EXTRA_GIVEN_NAME, givenName.getText().toString().trim())
                    .putExtra(EXTRA_FAMILY_NAME, familyName.getText().toString().trim());
            if (start.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) result.putExtra(EXTRA_EMAIL, address);
            setResult(RESULT_OK, result);
            finish();
        });
        button(form, ID_CANCEL, "Cancel").setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    private EditText field(LinearLayout form, int id, String hint, int variation, String value) {
        EditText edit = new EditText(this);
        edit.setId(id);
        edit.setHint(hint);
        edit.setContentDescription(hint);
        edit.setSingleLine(true);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        edit.setText(value);
        form.addView(edit);
        return edit;
    }

    private Button button(LinearLayout form, int id, String text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setContentDescription(text);
        form.addView(button);
        return button;
    }
}
