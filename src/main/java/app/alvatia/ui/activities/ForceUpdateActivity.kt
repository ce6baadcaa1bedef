/*
 * Blocks use of the app until it is updated. It shows the change log from the
 * GetVersionCodeResponse passed as the serialized data extra, and its button opens the app's store
 * page.
 */
package app.alvatia.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.alvatia.R
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.requestresponse.GetVersionCodeResponse

class ForceUpdateActivity : AppCompatActivity() {

    lateinit var data: GetVersionCodeResponse
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)

        // The cast throws if the extra is missing or of another type.
        data = intent.getSerializableExtra("data") as GetVersionCodeResponse
        findViewById<MyMontserratRegularTextView>(R.id.txt).text = data.response.changeLog
        findViewById<Button>(R.id.btnUpdateNow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
                    finishAffinity()
                } catch (anfe: Exception) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)))
                    finishAffinity()
                }
            }
        })
    }
}
