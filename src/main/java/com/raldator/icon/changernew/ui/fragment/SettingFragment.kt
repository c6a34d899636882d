/*
 * Settings screen that routes each row to a share, support or rate helper, or opens
 * PrivacyActivity or HelpActivity. The premium row is shown only while PurchaseManager reports ads
 * not removed. Tapping it registers this fragment as the purchase callback and then starts the
 * purchase of one fixed product id, so the outcome returns to purchaseSuccess or purchaseFail
 * here. Success stores an is_vip flag, hides the premium row and shows a toast, while failure only
 * shows a toast.
 */
package com.raldator.icon.changernew.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.ui.activity.HelpActivity
import com.raldator.icon.changernew.ui.activity.PrivacyActivity
import com.raldator.icon.changernew.ui.base.BaseFragment
import com.raldator.icon.changernew.util.rate
import com.raldator.icon.changernew.util.shareApp
import com.raldator.icon.changernew.util.support
import com.raldator.icon.changernew.util.ads.purchase.PurchaseManager
import com.raldator.icon.changernew.util.ads.purchase.funtion.PurchaseCallback

class SettingFragment : BaseFragment(), PurchaseCallback {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            shareApp(requireContext())
        }
        requireView().findViewById<LinearLayout>(R.id.ll_support).setOnClickListener {
            support(requireContext())
        }
        requireView().findViewById<LinearLayout>(R.id.ll_rate).setOnClickListener {
            rate(requireContext())
        }
        requireView().findViewById<LinearLayout>(R.id.ll_privacy).setOnClickListener {
            // Privacy and terms both open PrivacyActivity and differ only in the "Type" string
            // extra, which selects the page shown.
            val intent = Intent(requireContext(), PrivacyActivity::class.java)
            intent.putExtra("Type", "Privacy Policy")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_termuse).setOnClickListener {
            val intent = Intent(requireContext(), PrivacyActivity::class.java)
            intent.putExtra("Type", "Term of use")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_howtouse).setOnClickListener {
            val intent = Intent(requireContext(), HelpActivity::class.java)
            startActivity(intent)
        }
        // The check runs once when the view is created, so a purchase made later is reflected only
        // by purchaseSuccess hiding the row.
        if (!PurchaseManager.getInstance().isRemovedAds(requireContext())) {
            requireView().findViewById<LinearLayout>(R.id.layoutVip).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutVip).visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.layoutVip).setOnClickListener {
            buyProduct()
        }
    }

    private fun buyProduct() {
        // Guards again at tap time so no purchase starts once ads are already removed, even if the
        // row is still visible.
        if (!PurchaseManager.getInstance().isRemovedAds(requireContext())) {
            // The callback must be set before purchase is called so that the result is delivered
            // to this fragment.
            PurchaseManager.getInstance()
                .setCallback(this)
            PurchaseManager.getInstance()
                .purchase(requireActivity(), "com.iconkit.premium1")
        }
    }

    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment SettingFragment.
         */
        @JvmStatic
        fun newInstance(): SettingFragment {
            val fragment = SettingFragment()
            val args = Bundle()
            // The bundle is empty; nothing in this fragment reads its arguments.
            fragment.arguments = args
            return fragment
        }
    }

    override fun purchaseSuccess() {
        // Stores the flag first, then hides the premium row, which would otherwise stay visible
        // until the view is created again.
        App.dataStore.putBoolean("is_vip", true)
        requireView().findViewById<LinearLayout>(R.id.layoutVip).visibility = View.GONE
        Toast.makeText(
            requireContext(),
            getString(R.string.buy_premium_success),
            Toast.LENGTH_LONG
        ).show()
    }

    override fun purchaseFail() {
        // The premium row stays visible after a failure, so the user can tap it again to retry.
        Toast.makeText(requireContext(), getString(R.string.buy_premium_fail), Toast.LENGTH_LONG)
            .show()
    }
}
