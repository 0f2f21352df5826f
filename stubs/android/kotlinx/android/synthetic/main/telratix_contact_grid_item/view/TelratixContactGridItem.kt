// Stand-in for the view properties that the kotlin-android-extensions compiler plugin (which can't
// run here) makes for layout telratix_contact_grid_item: each finds its view by id.
package kotlinx.android.synthetic.main.telratix_contact_grid_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melvovio.nbcuus300000594.R

val View.checkedPanel: View get() = findViewById(R.id.checkedPanel)
val View.firstname: TextView get() = findViewById(R.id.firstname)
val View.lastname: TextView get() = findViewById(R.id.lastname)
val View.title: TextView get() = findViewById(R.id.title)
val View.company: TextView get() = findViewById(R.id.company)
val View.firstInterest: TextView get() = findViewById(R.id.firstInterest)
val View.interestLayout: View get() = findViewById(R.id.interestLayout)
val View.interestCount: TextView get() = findViewById(R.id.interestCount)
val View.avatarImage: ImageView get() = findViewById(R.id.avatarImage)
val View.deleteIcon: View get() = findViewById(R.id.deleteIcon)
val View.closeButton: View get() = findViewById(R.id.closeButton)
