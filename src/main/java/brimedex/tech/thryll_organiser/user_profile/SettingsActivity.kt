/*
 * Builds a settings screen whose toolbar has an Up arrow and whose labels each hand off to an
 * IntentUtils helper: openLink for tutorials, terms, privacy and about, plus openDialer, mailTo,
 * whatsapp and showOnAppStore. A text view also shows the version. All wiring happens once in
 * onCreate, and the activity holds no state of its own.
 */
package brimedex.tech.thryll_organiser.user_profile

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.utils.IntentUtils

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // supportActionBar is only non-null because the toolbar was set on the line above; the
        // order matters.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val tutorialsLabel: TextView = findViewById(R.id.label_tutorials)
        tutorialsLabel.setOnClickListener {
            IntentUtils.openLink("", this)
        }

        val callLabel: TextView = findViewById(R.id.label_call)
        callLabel.setOnClickListener {
            IntentUtils.openDialer(this, "")
        }

        val emailLabel: TextView = findViewById(R.id.label_email)
        emailLabel.setOnClickListener {
            IntentUtils.mailTo(this, "")
        }

        val whatsappLabel: TextView = findViewById(R.id.label_whatsapp)
        whatsappLabel.setOnClickListener {
            IntentUtils.whatsapp(this, "")
        }

        val tosLabel: TextView = findViewById(R.id.label_tos)
        tosLabel.setOnClickListener {
            IntentUtils.openLink("", this)
        }

        val privacyLabel: TextView = findViewById(R.id.label_privacy)
        privacyLabel.setOnClickListener {
            IntentUtils.openLink("", this)
        }

        val aboutLabel: TextView = findViewById(R.id.label_about)
        aboutLabel.setOnClickListener {
            IntentUtils.openLink("", this)
        }

        val rateLabel: TextView = findViewById(R.id.label_rate_app)
        rateLabel.setOnClickListener {
            IntentUtils.showOnAppStore(this)
        }

        val txtVersion: TextView = findViewById(R.id.txt_version)
        // Fixed text rather than read from the package info, so it must be edited by hand when the
        // version changes.
        txtVersion.text = "Version 1.1.3"
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves like Back, leaving this screen instead of navigating to a declared parent.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
