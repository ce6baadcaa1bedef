// Plain stand-in for the Facebook sign-in screen that lets the app's code run; the real service is not available
// here. A form built in code asks for first name, last name and e-mail and returns them (with an id derived from
// the e-mail) as RESULT_OK extras, or RESULT_CANCELED. Its views carry framework ids (android:id/text1,
// text2, edit, button1, button2), so a user step can name them.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "com.facebook.standin.PERMISSIONS";
    public static final String EXTRA_ID = "com.facebook.standin.ID";
    public static final String EXTRA_FIRST_NAME = "com.facebook.standin.FIRST_NAME";
    public static final String EXTRA_LAST_NAME = "com.facebook.standin.LAST_NAME";
    public static final String EXTRA_EMAIL = "com.facebook.standin.EMAIL";
    public static final int ID_FIRST_NAME = android.R.id.text1;
    public static final int ID_LAST_NAME = android.R.id.text2;
    public static final int ID_EMAIL = android.R.id.edit;
    public static final int ID_CONTINUE = android.R.id.button1;
    public static final int ID_CANCEL = android.R.id.button2;
    public static final String TITLE = "Facebook sign-in (stand-in)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(TITLE);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        TextView header = new TextView(this);
        header.setText(TITLE);
        header.setTextSize(20);
        form.addView(header);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions != null && !permissions.isEmpty()) {
            TextView asked = new TextView(this);
            asked.setText("Requested: " + TextUtils.join(", ", permissions));
            form.addView(asked);
        }
        EditText firstName = field(form, ID_FIRST_NAME, "First name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        EditText lastName = field(form, ID_LAST_NAME, "Last name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        EditText email = field(form, ID_EMAIL, "E-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        button(form, ID_CONTINUE, "Continue").setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            if (address.isEmpty()) {
                email.setError("Required");
                return;
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ID, idFor(address))
                    .putExtra(EXTRA_FIRST_NAME, firstName.getText().toString().trim())
                    .putExtra(EXTRA_LAST_NAME, lastName.getText().toString().trim())
                    .putExtra(EXTRA_EMAIL, address));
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

    /** A stable numeric account id for an e-mail address. */
    public static String idFor(String email) {
        UUID uuid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        return String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE);
    }

    private EditText field(LinearLayout form, int id, String hint, int variation) {
        EditText edit = new EditText(this);
        edit.setId(id);
        edit.setHint(hint);
        edit.setContentDescription(hint);
        edit.setSingleLine(true);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | variation);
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
