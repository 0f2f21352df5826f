/*
 * A full-screen dialog for editing one contact's note, which grows out of a bitmap snapshot with
 * an enter animation and shrinks back into it on exit. newInstance keeps the bitmap in a field and
 * the contact id in the arguments. onCreate builds the Dagger component from that id before
 * super.onCreate, so the component exists before the base class's lifecycle can call
 * createPresenter; it then sets up the transition helper and exit listener. onViewCreated starts
 * the helper, themes and wires the views, and asks the presenter to bind the layout. The presenter
 * answers through the view callbacks below, and both save taps pass the edited text to updateNote.
 */
package com.melvovio.app.modules.telratix.contactprofile.note

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.FragmentTransitionHelper
import com.telratix.loopdmodules.util.GeneralUtil
import com.hannesdorfmann.mosby3.mvp.MvpDialogFragment
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.telratix.loopdmodules.util.gone
import com.makeramen.roundedimageview.RoundedImageView
import com.nineoldandroids.animation.Animator
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.app.utils.LO
import com.melvovio.nbcuus300000594.R

class NoteEditDialogFragment : MvpDialogFragment<NoteEditDialogView, NoteEditDialogPresenter>(), NoteEditDialogView {

    companion object {
        const val TAG = "NoteEditDialogFragment"
        /**
         * Fixed height of the note editor, in dp. It is subtracted, with three preview spacings,
         * from the dialog height to size the preview image.
         */
        private const val EDIT_TEXT_HEIGHT = 200.0f /*dp*/
        private const val PREVIEW_IMAGE_SPACE_TO_TOP = 22.0f /* dp */

        /**
         * The bitmap goes only into a field, not into the arguments bundle, so only the contact id
         * survives recreation.
         */
        fun newInstance(contactId: Long, transitionBitmap: Bitmap): NoteEditDialogFragment {
            val noteEditFragment = NoteEditDialogFragment()
            noteEditFragment.setTransitionBitmap(transitionBitmap)
            val args = Bundle()
            args.putLong(ARG_CONTACT_ID, contactId)
            noteEditFragment.arguments = args
            return noteEditFragment
        }

        private const val ARG_CONTACT_ID = "ARG_CONTACT_ID"
    }

    private lateinit var noteEditDialogComponent: NoteEditDialogComponent
    private var fragmentTransitionHelper: FragmentTransitionHelper? = null
    lateinit private var transitionBitmap: Bitmap
    lateinit private var fragmentUtil: FragmentUtil
    /**
     * Set when back is pressed while the enter animation runs. The enter listener checks it at the
     * end and then starts the exit.
     */
    var mIsBackClicked: Boolean = false
    /**
     * The default of 300 is replaced in initFragmentTransitionHelper whenever a bitmap exists, and
     * it is only read in that case.
     */
    private var previewImageHeight: Float = 300f
    lateinit private var rootView: View

    /**
     * Passed to the helper's exit animation, and dismisses the dialog when that animation ends.
     */
    private var exitAnimatorListener: Animator.AnimatorListener? = null

    private fun setTransitionBitmap(transitionBitmap: Bitmap) {
        this.transitionBitmap = transitionBitmap
    }

    /**
     * Builds the component with this fragment and the contact id; the presenter and fragmentUtil
     * both come from it.
     */
    private fun injectDependencies(contactId: Long) {
        noteEditDialogComponent = DaggerNoteEditDialogComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .noteEditDialogModule(NoteEditDialogModule(contactId))
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .build()
        fragmentUtil = noteEditDialogComponent.fragmentUtil()
    }

    override fun createPresenter(): NoteEditDialogPresenter {
        return noteEditDialogComponent.presenter()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The keyboard starts hidden, and the window resizes rather than pans when it opens.
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to 0 when the fragment has no arguments.
        val contactId = arguments?.let { it.getLong(ARG_CONTACT_ID) } ?: 0L
        injectDependencies(contactId)
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
        // The bitmap is passed to newInstance only; a dialog that the system makes again has none,
        // and opens without the transition.
        if (::transitionBitmap.isInitialized) initFragmentTransitionHelper(transitionBitmap, {})
        initExitAnimatorListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_dialog_fragment_note_edit, container, false)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when no bitmap was given, and then no enter transition runs.
        fragmentTransitionHelper?.onViewCreated(rootView)
        initTheme()
        initViews()
        // Runs after the views are inflated and wired, since view callbacks such as setNote look
        // their views up in rootView.
        presenter.bindLayoutWithDb()
    }

    private fun initTheme() {
        ViewThemeHelper.changeViewBackgroundColor(rootView, LO.getLo("buttonBackgroundColor"))
        ViewThemeHelper.changeViewBackgroundColor(rootView.findViewById(R.id.fakeEditingLayout), LO.getLo("buttonBackgroundColor"))
        ViewThemeHelper.initViewThemeById("DARK", rootView, R.id.editAboutTitle, R.id.saveButton)
    }

    private fun initViews() {
        initTransitionImage()
        // Tapping the preview image saves exactly like the save button: it hides the keyboard and
        // sends the current note text.
        rootView.findViewById<RoundedImageView>(R.id.transitionImage).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                GeneralUtil.hideSoftKeyboard(view)
                presenter.updateNote(rootView.findViewById<EditText>(R.id.noteText).text.toString())
            }
        })
        rootView.findViewById<TextView>(R.id.saveButton).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                GeneralUtil.hideSoftKeyboard(view)
                presenter.updateNote(rootView.findViewById<EditText>(R.id.noteText).text.toString())
            }
        })
    }

    private fun initTransitionImage() {
        if (!::transitionBitmap.isInitialized) return
        // The width keeps the bitmap's aspect ratio: with previewImageHeight 1268 and a 450x900
        // bitmap, the width is 1268*450/900 = 634.
        rootView.findViewById<RoundedImageView>(R.id.transitionImage).layoutParams = FrameLayout.LayoutParams((previewImageHeight * transitionBitmap.width / transitionBitmap.height).toInt(), previewImageHeight.toInt())
        rootView.findViewById<RoundedImageView>(R.id.transitionImage).setImageBitmap(transitionBitmap)
    }

    private fun initFragmentTransitionHelper(transitionBitmap: Bitmap, onPageStart: () -> Unit = {}) {
        val transitionDuration: Int = 500
        val notePreviewScale = 0.5f
        // The bitmap is the dialog shrunk by notePreviewScale, so dividing by 0.5 gives the full
        // height: a 900 px bitmap means 1800 px.
        val totalHeight = transitionBitmap.height / notePreviewScale

        // Leaves room for the editor and three spacings, 200 + 3*22 = 266 dp. At density 2 that is
        // 532 px, so 1800 - 532 = 1268.
        previewImageHeight = totalHeight - GeneralUtil.convertDpToPixel(EDIT_TEXT_HEIGHT + 3 * PREVIEW_IMAGE_SPACE_TO_TOP, context)

        val heightAfterAnimation = previewImageHeight
        val widthAfterAnimation = transitionBitmap.width * heightAfterAnimation / transitionBitmap.height
        // Vertical offset from the dialog center to the preview image center
        val centerY = totalHeight / 2
        val imageCenterY = GeneralUtil.convertDpToPixel(PREVIEW_IMAGE_SPACE_TO_TOP, context) + previewImageHeight / 2
        // Continuing the example, centerY is 900 and imageCenterY is 44 + 634 = 678, so
        // transitionY is -222 and the image ends up above center.
        val transitionY = (imageCenterY - centerY).toInt()
        val transitionX = 0

        // The helper animates the bitmap from its 0.5 scale to the computed size and offset over
        // 500 ms.
        fragmentTransitionHelper = FragmentTransitionHelper(this, transitionBitmap, notePreviewScale, widthAfterAnimation.toInt(), heightAfterAnimation.toInt(),
                transitionX, transitionY, transitionDuration)

        fragmentTransitionHelper?.let {
            it.setEnterAnimationListener(object: Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator?) {
                    // While this flag is true, the back key only records the press instead of
                    // starting an exit.
                    it.setIsDuringTransition(true)
                }
                override fun onAnimationEnd(animation: Animator?) {
                    it.setIsDuringTransition(false)
                    // The snapshot view is hidden once the real layout has been revealed.
                    it.transitionImageView?.gone()
                    // Replays a back press that arrived during the enter animation.
                    if (mIsBackClicked) {
                        dismissWithTransition()
                    }
                    onPageStart()
                }
                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationRepeat(animation: Animator?) {}
            })
        }
    }

    private fun initExitAnimatorListener() {
        exitAnimatorListener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The dialog is only dismissed after the exit animation has finished.
                dismiss()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Back is consumed on both key down and key up, so the dialog's default cancel never runs.
        // Only key down starts the exit. With no helper, back dismisses at once.
        dialog.setOnKeyListener(object: DialogInterface.OnKeyListener{
            override fun onKey(dialogInterface: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        fragmentTransitionHelper?.let {
                            if (it.isDuringTransition()) {
                                // The press is remembered and the key consumed; the exit waits
                                // until the enter animation ends.
                                mIsBackClicked = true
                                return true
                            }
                            dismissWithTransition()
                        } ?: dismiss()
                    }
                    return true
                }
                return false
            }
        })
    }

    override fun dismissWithTransition() {
        fragmentTransitionHelper?.let {
            // Marks the exit as running, so later back presses only set mIsBackClicked and do not
            // start a second exit.
            it.setIsDuringTransition(true)
            GeneralUtil.hideSoftKeyboard(view)
            // transitionBitmap is initialized here, because the helper is only created when the
            // bitmap is present.
            it.startExitAnimation(transitionBitmap, exitAnimatorListener)
        } ?: dismiss()
    }

    override fun setNote(text: String) {
        // Replaces the whole editor text with the value from the presenter.
        rootView.findViewById<EditText>(R.id.noteText).setText(text)
    }

    override fun haveInternet(): Boolean {
        return GeneralUtil.haveInternet(context)
    }

    override fun showLoadingView() {
        // Loading-dialog state is kept by fragmentUtil, which was built with this fragment.
        fragmentUtil.showLoadingDialog()
    }

    override fun dismissLoadingView() {
        fragmentUtil.dismissLoadingDialog()
    }

    override fun isLoadingViewShowing(): Boolean {
        return fragmentUtil.isLoadingDialogShowing()
    }

    override fun showToast(text: String?, resId: Int?, duration: Int, vararg strParams: Any) {
        GeneralUtil.showToast(context, text, resId, duration, *strParams)
    }

    override fun showCroutonWithVibrate(text: String?, resId: Int?, vararg strParams: Any) {
        val activity = activity
        // The crouton is shown inside this dialog's root view, and the device then vibrates.
        GeneralUtil.showCrouton(activity, text, resId, rootView as ViewGroup, *strParams)
        GeneralUtil.vibrate(context)
    }
}
