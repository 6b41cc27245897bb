/*
 * Lists the people who liked a post. newInstance stores the wall and post ids as arguments, and
 * onCreate reads them back. onCreateView inflates a LikeListViewImpl and wires its listener, then
 * onViewCreated loads data through LikeListController and passes it to the view. onStart sets the
 * title and a close or back button, then registers this fragment for back presses. A back press
 * either dismisses the dialog or pops the back stack.
 */
package net.caldetra.mea.view.fragments.likelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment

class LikeListFragment : MeaFragment(), BackButtonListener {

    private var view: ILikeListView? = null
    /**
     * These stay 0 when the fragment has no arguments.
     */
    private var wallId: Long = 0
    private var postId: Long = 0

    private val viewListener = object : ILikeListView.ILikeListViewListener {
        override fun onPersonClicked(person: Person) {
            // On tablets, clicking a person closes the list. On other devices the click does
            // nothing here.
            if (Utils.isTablet(Main.context)) {
                backButtonPressed()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            wallId = it.getLong(ARG_WALL_ID)
            postId = it.getLong(ARG_POST_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The layout root must be a LikeListViewImpl, or this cast throws.
        view = inflater.inflate(R.layout.fragment_like_list, container, false) as LikeListViewImpl
        // initializeView sets the layout manager, so it runs before setPersons can attach an
        // adapter.
        view?.initializeView()
        view?.viewListener = viewListener

        return view as LikeListViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)

        // Runs after onCreateView, so view is already set when the handler calls setPersons.
        LikeListController.loadData(wallId, postId) { likes: List<Person>, amountOfAnonymousLikes: Int ->
            view?.setPersons(likes, amountOfAnonymousLikes)
        }
    }

    override fun onStart() {
        super.onStart()
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setTitle(L.get(LKey.WOI_LBL_LIKE_LIST))
        disableMenuButton()

        when {
            // Tablets get a close icon that behaves like back. Other devices get the back button
            // with its icon tinted in the contrast color.
            Utils.isTablet(mActivity) -> {
                enableLeftMultiPurposeButton(R.drawable.close_icon, View.OnClickListener { backButtonPressed() })
            }
            else -> {
                val backButton = enableBackButton()
                // Throws if enableBackButton returns null.
                val backIcon = backButton!!.findViewById<View>(R.id.backButtonIcon) as ImageView
                backIcon.setColorFilter(mColors.corporateContrastColor)
            }
        }

        mActivity.setBackButtonListener(this)
    }

    override fun backButtonPressed() {
        // When shown as a dialog, the dismiss listener is notified before dismissal. The menu
        // button that onStart disabled is then enabled again.
        if (dialog != null) {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(dialog)
            }
            dialog.dismiss()
            allowEnableMenu = true
            enableMenuButton()
        } else {
            mActivity.supportFragmentManager.popBackStack()
        }
    }

    override fun getName(): String {
        return meaName
    }

    override fun setName(name: String?) {
        meaName = name ?: ""
    }

    companion object {
        private const val ARG_WALL_ID = "args.wall_id"
        private const val ARG_POST_ID = "args.post_id"

        /**
         * Lives in the companion, so one name is shared by every instance.
         */
        private var meaName: String = ""

        /**
         * Wall and post ids travel in the arguments bundle, which onCreate reads.
         */
        @JvmStatic
        fun newInstance(wallId: Long, postId: Long): LikeListFragment {

            val fragment = LikeListFragment()
            val args = Bundle()
            args.putLong(ARG_WALL_ID, wallId)
            args.putLong(ARG_POST_ID, postId)
            fragment.arguments = args

            return fragment
        }
    }
}
