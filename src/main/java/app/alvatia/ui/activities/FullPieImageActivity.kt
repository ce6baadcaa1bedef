/*
 * Shows the image whose address comes in the image extra in a zoomable view, or shows the
 * no-internet dialog when offline.
 */
package app.alvatia.ui.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.alvatia.R
import app.alvatia.others.utils.CheckNetwork
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.Utils
import app.alvatia.others.utils.ZoomageView

class FullPieImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_pie_image)

        if (CheckNetwork.isConnected(this)) {
            try {
                Utils.loadCategoryImage(this, findViewById<ZoomageView>(R.id.imgPie), intent.getStringExtra("image"))
            } catch (e: Exception) {

                // Load errors are only printed, which leaves the view empty.
                println(e.toString())
            }
        } else {

            MyDialog(this).noInternetDialog.show()
        }

    }

    fun back(v: View) {

        // Acts the same as pressing the system back button.
        onBackPressed()
    }
}
