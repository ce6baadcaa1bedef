/*
 * Shows the code-sent screen and, when txtEnterCode is clicked, opens EnterNewPasswordActivity
 * with the same email extra it was started with.
 */
package app.alvatia.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.alvatia.R

class CodeSentActivity : AppCompatActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.txtEnterCode -> {

                startActivity(Intent(this, EnterNewPasswordActivity::class.java).putExtra("email", intent.getStringExtra("email")))
                // Finished so that going back from the next screen skips this one.
                finish()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_sent)
    }
}
