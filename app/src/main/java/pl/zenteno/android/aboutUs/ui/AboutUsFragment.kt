/*
 * Shows an about screen built from two Parcelable objects that newInstance stores in the argument
 * Bundle. Both objects are read lazily on first access, so a fragment created any other way fails
 * on that first read. onAttach may switch the language to "pl" and stores the host as the privacy
 * listener. onCreateView inflates a themed layout, binds its views, wires the click handlers, and
 * then fills the texts from the options and keywords. onDetach clears the listener reference.
 */
package pl.zenteno.android.aboutUs.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment

import java.util.Locale

import pl.zenteno.android.aboutUs.R
import pl.zenteno.android.aboutUs.connector.AboutUsOptions
import pl.zenteno.android.aboutUs.connector.CompanyKeywords
import pl.zenteno.android.aboutUs.utils.AboutUsPrivacyListener

class AboutUsFragment : Fragment() {

    /**
     * First read happens in onAttach; error() throws IllegalStateException if there is no Bundle
     * or no entry under the key.
     */
    private val options: AboutUsOptions by lazy {
        arguments?.getParcelable<AboutUsOptions>(ARGUMENT_OPTIONS)
            ?: error("Intent Argument $ARGUMENT_OPTIONS is missing")
    }

    /**
     * First read happens in onCreateView, and it fails the same way as options when the argument
     * is absent.
     */
    private val keywords: CompanyKeywords by lazy {
        arguments?.getParcelable<CompanyKeywords>(ARGUMENT_KEYWORDS)
            ?: error("Intent Argument $ARGUMENT_KEYWORDS is missing")
    }

    /**
     * Non-null only while attached to a host that implements the interface, so privacy clicks do
     * nothing otherwise.
     */
    private var aboutUsPrivacyListener: AboutUsPrivacyListener? = null

    /**
     * These are all assigned in onCreateView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var about_app: TextView
    private lateinit var advertising: TextView
    private lateinit var contact_mail: TextView
    private lateinit var legal_issues: TextView
    private lateinit var support_mail: TextView
    private lateinit var biuro_mail: TextView
    private lateinit var regulations_link: TextView
    private lateinit var privacy_link: TextView
    private lateinit var logo: ImageView
    private lateinit var app_version_name_value: TextView
    private lateinit var app_version_code_value: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Single-language apps always show the Polish texts
        if (!options.isMultilanguage) {
            val locale = Locale("pl")

            // This changes the default locale for the whole process, not just this screen.
            Locale.setDefault(locale)

            val config = Configuration()

            config.locale = locale
            // Runs before onCreateView, so the getString calls made there resolve in the forced
            // language.
            context.resources?.updateConfiguration(config, context.resources?.displayMetrics)
        }

        // The host activity must implement the listener to receive privacy link clicks.
        if (context is AboutUsPrivacyListener) {
            aboutUsPrivacyListener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The layout's views resolve their theme attributes against this style instead of the
        // fragment's own theme.
        val contextThemeWrapper: Context = ContextThemeWrapper(
            activity, R.style.AlertDialog_AppCompat
        )
        val localInflater = inflater.cloneInContext(contextThemeWrapper)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = localInflater.inflate(R.layout.fragment_about_us, container, false)
        about_app = view.findViewById<TextView>(R.id.about_app)
        advertising = view.findViewById<TextView>(R.id.advertising)
        contact_mail = view.findViewById<TextView>(R.id.contact_mail)
        legal_issues = view.findViewById<TextView>(R.id.legal_issues)
        support_mail = view.findViewById<TextView>(R.id.support_mail)
        biuro_mail = view.findViewById<TextView>(R.id.biuro_mail)
        regulations_link = view.findViewById<TextView>(R.id.regulations_link)
        privacy_link = view.findViewById<TextView>(R.id.privacy_link)
        logo = view.findViewById<ImageView>(R.id.logo)
        app_version_name_value = view.findViewById<TextView>(R.id.app_version_name_value)
        app_version_code_value = view.findViewById<TextView>(R.id.app_version_code_value)

        // Must run after the binding above, because the handlers use those lateinit views.
        linksListeners()

        // When the flag is false, the logo drawable set in the layout stays as it is.
        if (options.logoWhite) {
            logo.setImageResource(R.drawable.zenteno_logo_white)
        }

        // The arguments fill the string's placeholders in order: app name, company name, then the
        // extra content part.
        about_app.text =
            getString(R.string.aboutUs_about_app_content,
                options.appName,
                keywords.companyName,
                options.content_part3)
        advertising.text = getString(R.string.aboutUs_advertising_content, options.appName)
        contact_mail.text = getString(R.string.aboutUs_contact_mail_title, options.appName)
        // companyName is passed twice because the format string uses it at two positions.
        legal_issues.text =
            getString(R.string.aboutUs_legal_issues_content,
                keywords.companyName,
                keywords.companyName,
                options.legal_issues_content_part2)
        app_version_name_value.text = options.appVersionName
        app_version_code_value.text = options.appVersionCode.toString()
        return view
    }

    /**
     * Called only from onCreateView, once the views are bound.
     */
    private fun linksListeners() {
        support_mail.setOnClickListener {
            // The body lists the device brand and model, the Android release and the app name,
            // then the version as name(code), e.g. 1.2(34), and ends with a separator line.
            ShareCompat.IntentBuilder(requireActivity())
                .setType("message/rfc822")
                .addEmailTo("support@company.example")
                .setSubject(options.appName)
                .setText(
                    getString(R.string.aboutUs_email_content_message) + "\n\n" +
                            getString(R.string.aboutUs_mobile_device_title) + " " + Build.BRAND + " " + Build.MODEL + "\n" +
                            getString(R.string.aboutUs_android_version_title) + " " + Build.VERSION.RELEASE + "\n" +
                            getString(R.string.aboutUs_app_name_title) + " " + options.appName + "\n" +
                            getString(R.string.aboutUs_app_version_title) + " " + options.appVersionName + "(" + options.appVersionCode + ")\n" +
                            "*****************")
                .setChooserTitle(getString(R.string.aboutUs_send_email_title))
                .startChooser()
        }



        biuro_mail.setOnClickListener {
            // ACTION_SENDTO with a mailto URI targets mail apps only; this message has no subject
            // or body.
            val sendIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "biuro@company.example", null))
            startActivity(Intent.createChooser(sendIntent,
                getString(R.string.aboutUs_send_email_title)))
        }

        regulations_link.setOnClickListener {
            // The address comes from a string resource, so it can differ per locale.
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.aboutUs_regulations_link_intent))))
        }

        privacy_link.setOnClickListener {
            // Does nothing when the host does not implement the listener.
            aboutUsPrivacyListener?.onPrivacyClick()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference so the detached fragment no longer holds the activity.
        aboutUsPrivacyListener = null
    }

    companion object {

        /**
         * These keys are written by newInstance and read by the two lazy properties.
         */
        private const val ARGUMENT_OPTIONS = "OPTIONS"
        private const val ARGUMENT_KEYWORDS = "KEYWORDS"

        /**
         * Supplies both arguments that options and keywords require.
         */
        fun newInstance(
            option: AboutUsOptions,
            companyKeywords: CompanyKeywords,
        ): AboutUsFragment {
            return AboutUsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARGUMENT_OPTIONS, option)
                    putParcelable(ARGUMENT_KEYWORDS, companyKeywords)
                }
            }
        }
    }
}
