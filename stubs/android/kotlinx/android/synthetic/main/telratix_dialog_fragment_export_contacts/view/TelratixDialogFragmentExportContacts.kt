// Stand-in for the view properties that the kotlin-android-extensions compiler plugin (which can't
// run here) makes for layout telratix_dialog_fragment_export_contacts: each finds its view by id.
package kotlinx.android.synthetic.main.telratix_dialog_fragment_export_contacts.view

import android.view.View
import com.melvovio.nbcuus300000594.R

val View.emailButton: View get() = findViewById(R.id.emailButton)
val View.emailCheckedView: View get() = findViewById(R.id.emailCheckedView)
val View.emailUncheckedView: View get() = findViewById(R.id.emailUncheckedView)
val View.phoneBookButton: View get() = findViewById(R.id.phoneBookButton)
val View.phoneBookCheckedView: View get() = findViewById(R.id.phoneBookCheckedView)
val View.phoneBookUncheckedView: View get() = findViewById(R.id.phoneBookUncheckedView)
val View.exportButton: View get() = findViewById(R.id.exportButton)
val View.closeButton: View get() = findViewById(R.id.closeButton)
