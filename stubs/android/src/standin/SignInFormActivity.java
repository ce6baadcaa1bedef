// Shared form of the two plain sign-in stand-ins (com.facebook.FacebookActivity and Google's SignInHubActivity);
// the real sign-in services are not available here. A screen built in code asks for two names and an e-mail and
// returns the account (with an id derived from the e-mail) as RESULT_OK, or RESULT_CANCELED. Its views carry
// framework ids (android:id/text1, text2, edit, button1, button2), so a user step can name them.
package standin;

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

public abstract class SignInFormActivity extends Activity {
    public static final int ID_FIRST_NAME = android.R.id.text1;
    public static final int ID_LAST_NAME = android.R.id.text2;
    public static final int ID_EMAIL = android.R.id.edit;
    public static final int ID_CONTINUE = android.R.id.button1;
    public static final int ID_CANCEL = android.R.id.button2;

    /** The screen's title, an optional line under it, and the two name hints. */
    protected abstract String[] texts();

    /** Names and e-mail to show filled in, or nulls. */
    protected abstract String[] prefilled();

    /** The RESULT_OK data for the account typed in. */
    protected abstract Intent account(String id, String firstName, String lastName, String email);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] texts = texts();
        String[] values = prefilled();
        setTitle(texts[0]);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        TextView header = new TextView(this);
        header.setText(texts[0]);
        header.setTextSize(20);
        form.addView(header);
        if (texts[1] != null) {
            TextView note = new TextView(this);
            note.setText(texts[1]);
            form.addView(note);
        }
        EditText first = field(form, ID_FIRST_NAME, texts[2], InputType.TYPE_TEXT_VARIATION_PERSON_NAME, values[0]);
        EditText last = field(form, ID_LAST_NAME, texts[3], InputType.TYPE_TEXT_VARIATION_PERSON_NAME, values[1]);
        EditText email = field(form, ID_EMAIL, "E-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, values[2]);
        button(form, ID_CONTINUE, "Continue").setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            if (address.isEmpty()) {
                email.setError("Required");
                return;
            }
            setResult(RESULT_OK, account(idFor(address), first.getText().toString().trim(),
                    last.getText().toString().trim(), address));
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
