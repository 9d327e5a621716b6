/*
 * Shows a three-page onboarding flow and then sends the user on to either the splash screen or the
 * notification-access screen. onCreate hands the launch intent to onNewIntent, so a first launch
 * and a later intent follow the same path. That path records the "isMedia" extra and skips the
 * slides only when write permission is granted and IS_ONCE_SETUP is set. The finish button runs
 * checkWritePermission, which asks for storage access and can repeat through a dialog.
 * goToNextScreen sets the flag, forwards the extra and finishes this activity.
 */
package com.renlelor.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import com.cuneytayyildiz.onboarder.OnboarderActivity
import com.cuneytayyildiz.onboarder.OnboarderPage
import com.cuneytayyildiz.onboarder.utils.OnboarderPageChangeListener
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.naveentp.preferencehelper.PreferenceHelper
import com.naveentp.preferencehelper.set
import com.renlelor.R
import com.renlelor.util.GeneralUtils
import com.renlelor.util.ImageUtils
import java.util.ArrayList

class IntroActivity : OnboarderActivity(), OnboarderPageChangeListener {

    /**
     * Holds the "isMedia" extra from the latest intent, defaulting to false when there is no
     * intent or extra; goToNextScreen forwards it unchanged to whichever screen it opens.
     */
    private var isMediaFromNotification = false
    /**
     * Lazy, so the preferences are opened only once the activity context exists; onNewIntent reads
     * IS_ONCE_SETUP from it and goToNextScreen writes it.
     */
    private val sharedPref: SharedPreferences by lazy {
        PreferenceHelper.customPref(this, "whatsdelete")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because onNewIntent is called directly here, super.onNewIntent also runs on the first
        // launch.
        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            isMediaFromNotification = intent.getBooleanExtra("isMedia", false)
        }


        // A missing key reads as false, so a fresh install always sees the slides.
        val isOnceSetup = sharedPref.getBoolean("IS_ONCE_SETUP", false)


        // Both conditions are needed to skip the slides: if the flag is true but write permission
        // has since been revoked, the slides show again and the finish button asks for permission
        // once more.
        if (GeneralUtils.isWritePermission(this)) {
            if (isOnceSetup){
                goToNextScreen()
            } else {
                initSlides()
            }
        } else {
            initSlides()
        }


    }

    private fun initSlides() {
        val pages = listOf(
            OnboarderPage.Builder()
                    .title("Welcome to WhatsDelete")
                    .description("This app will help you view and recover deleted messages by reading app notifications")
                    .imageResourceId(R.drawable.ic_idea)
                    .backgroundColorId(R.color.color_custom_fragment_1)
                    .titleColorId(R.color.primary_text)
                    .descriptionColorId(R.color.secondary_text)
                    .multilineDescriptionCentered(true)
                    .build(),

            OnboarderPage.Builder()
                    .title("Important Note")
                    .description("If you have muted a Chat or you are viewing it when the message gets Deleted, you will not receive a notification \n\n Whatsdelete can't recover messages that have been deleted before you installed this application")
                    .imageResourceId(R.drawable.ic_alert_white)
                    .backgroundColorId(R.color.color_custom_fragment_2)
                    .titleColorId(R.color.primary_text)
                    .descriptionColorId(R.color.secondary_text)
                    .multilineDescriptionCentered(true)
                    .build(),

            OnboarderPage.Builder()
                    .title("Recover Media")
                    .description("Whatsdelete check if any media file (Audio, Video, Images, GIF) has accidentally deleted and save it, You will get notified")
                    .imageResourceId(R.drawable.ic_music_video_white)
                    .backgroundColorId(R.color.color_android_green)
                    .titleColorId(R.color.primary_text)
                    .descriptionColorId(R.color.secondary_text)
                    .multilineDescriptionCentered(true)
                    .build()
        )

        setOnboarderPageChangeListener(this)
        // and add them to the Onboarder
        initOnboardingPages(pages)
        // Runs every time the slides are built, so it can run more than once per install, for
        // example after permission is revoked.
        ImageUtils.copyDefaultStatusFile(this)

    }





    /**
     * Required by OnboarderPageChangeListener; page changes need no handling here.
     */
    override fun onPageChanged(position: Int) {
    }

    /**
     * The finish button on the last page is the only way from the slides to the permission check.
     */
    override fun onFinishButtonPressed() {
        checkWritePermission()
    }

     /**
      * Both storage permissions are requested together in one Permissions.check call.
      */
     var storagePerms: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * The Yes button of the denial dialog calls this method again, so the user can retry any
     * number of times, while No leaves them on the last slide. Any exception is printed and
     * reported with a generic error toast.
     */
    internal fun checkWritePermission() {
        try{
            if (GeneralUtils.isWritePermission(this)) {

               goToNextScreen()
            } else {
                Permissions.check(this,
                        storagePerms,
                        null,
                        null,
                        object : PermissionHandler() {
                            override fun onGranted() {

                                goToNextScreen()

                            }

                            // The base handler runs first, and then the retry dialog is shown on
                            // top of it.
                            override fun onDenied(context: Context, deniedPermissions: ArrayList<String>) {
                                super.onDenied(context, deniedPermissions)

                                showDescWithListener("Storage Permission Required", "Please grant storage permission for app to work smoothly", object : OnSelectedListener {
                                    override fun onPositive() {
                                        checkWritePermission()
                                    }
                                })

                            }

                            // Permanently refused permissions get only a toast with no retry
                            // dialog, and the method returns whatever the base handler returns.
                            override fun onBlocked(context: Context, blockedList: ArrayList<String>): Boolean {
                                Toast.makeText(context, "Please grant storage permission for app to work smoothly", Toast.LENGTH_SHORT).show()
                                return super.onBlocked(context, blockedList)

                            }
                        })
            }
        }catch (e:Exception){
            e.printStackTrace()
            Toast.makeText(this, getString(R.string.error_something_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A generic Yes/No dialog: only Yes invokes the listener, and No just closes the dialog.
     */
    internal fun showDescWithListener(title: String, desc: String, onSelectedListener: OnSelectedListener) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(desc)
        builder.setPositiveButton("Yes") { dialog, which ->

            onSelectedListener.onPositive()

        }

        builder.setNegativeButton("No") { dialog, which ->


            dialog.dismiss()
        }


        builder.show()
    }


    /**
     * The destination depends on notification access: with access the user goes straight to
     * SplashScreen, otherwise to NotificationAccessActivity first.
     */
    internal fun goToNextScreen(){
        val intent = if (GeneralUtils.hasNotificationAccess(this)){
            Intent(this,SplashScreen::class.java)
        } else {
            Intent(this,NotificationAccessActivity::class.java)
        }

        intent.putExtra("isMedia", isMediaFromNotification)
        // The flag is set on both routes, so the next launch with write permission skips the
        // slides even if notification access was never granted.
        sharedPref["IS_ONCE_SETUP"] = true
        startActivity(intent)
        // Removes this activity from the back stack, so Back does not return to the onboarding.
        finish()
    }

    /**
     * A single callback for the positive button of showDescWithListener.
     */
    interface  OnSelectedListener{

        fun onPositive()
    }






}
