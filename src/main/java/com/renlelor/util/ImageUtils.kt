/*
 * Saves bitmaps and copies media files between folders on external storage, sorts files into kinds
 * by their name extension, and builds share and store intents. All app paths hang off root, a
 * folder under external storage, and backupPath, a hidden ".Backup" folder inside it, while the
 * WhatsApp media paths are fixed when the object is first used. getMediaType turns a file name
 * into a type code, and saveWhatsAppMedia and shareMediaFile pick a destination folder or a MIME
 * type from that code. copyFile with type 128 copies a file into the backup folder, and with type
 * 512 moves that backup copy into root's "Deleted" folder. The store and copy helpers that return
 * nothing catch their I/O errors and only log or print them, while saveWhatsAppMedia and
 * copyInputStreamToFile let IOException reach the caller.
 */
package com.renlelor.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.widget.Toast

import androidx.core.content.FileProvider

import com.naveentp.preferencehelper.PreferenceHelper
import com.renlelor.base.MainApplication

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

object ImageUtils {
    /**
     * The type codes have private setters, so only this object could change them; their distinct
     * values let a getMediaType result be compared with ==, and NONE (-1) means no kind matched.
     */
    @JvmStatic
    var IMAGE_TYPE = 111
        private set
    @JvmStatic
    var VIDEO_TYPE = 222
        private set
    @JvmStatic
    var DOCUMENT_TYPE = 333
        private set
    /**
     * APK_TYPE has a value of its own, so documents and installable packages are told apart.
     */
    @JvmStatic
    var APK_TYPE = 444
        private set
    @JvmStatic
    var NONE = -1
        private set
    @JvmStatic
    var appName = "whatsdelete"
        private set
    /**
     * root ends with a separator, so names are appended directly, as in root + "ProfilePic". It is
     * a public var, but backupPath is computed from it once, when the object is initialized, so a
     * later change of root does not move the backup folder.
     */
    @JvmStatic
    var root =
        Environment.getExternalStorageDirectory().toString() + File.separator + appName + File.separator
    /**
     * Unlike root, the four WhatsApp paths have no trailing separator, so a file name needs
     * File.separator or File(parent, name) to join them.
     */
    @JvmStatic
    val WP_DOC_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Documents"
    @JvmStatic
    val WP_IMAGE_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Images"
    @JvmStatic
    val WP_VIDEO_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Video"
    @JvmStatic
    val WP_GIF_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Animated Gifs"

    /**
     * Writes the bitmap as PNG into a new time-stamped file in root, creating root first; the
     * toast shows only when compress and close finish without an I/O error. PNG is lossless, so
     * the quality argument 90 has no effect.
     */
    @JvmStatic
    fun storeImage(context: Context, image: Bitmap) {
        val pictureFile = getOutputMediaFile() ?: run {
            Log.d(
                "ERROR",
                "Error creating media file, check storage permissions: "
            )
            return
        }
        try {
            val fos = FileOutputStream(pictureFile)
            image.compress(Bitmap.CompressFormat.PNG, 90, fos)
            fos.close()
            Toast.makeText(context, "Saved successfully", Toast.LENGTH_SHORT).show()
        } catch (e: FileNotFoundException) {
            Log.d("ERROR", "File not found: " + e.localizedMessage)
        } catch (e: IOException) {
            Log.d("ERROR", "Error accessing file: " + e.message)
        }
    }

    /**
     * Writes to root/ProfilePic/<title>.jpg, so a second call with the same title overwrites the
     * first picture. With a null image compress is skipped, yet the stream is already open, so an
     * empty file is left at that name.
     */
    @JvmStatic
    fun storeProfileImage(context: Context, image: Bitmap?, title: String) {
        val fileForProfilePic = getFileForProfilePic(title)
        if (fileForProfilePic == null) {
            Log.d(
                "ERROR",
                "Error creating media file, check storage permissions: "
            )
            return
        } else {
            try {
                val fos = FileOutputStream(fileForProfilePic)
                image?.compress(Bitmap.CompressFormat.PNG, 90, fos)
                fos.close()
            } catch (e: FileNotFoundException) {
                Log.d(
                    "ERROR",
                    "File not found: " + e.localizedMessage
                )
            } catch (e: IOException) {
                Log.d("ERROR", "Error accessing file: " + e.message)
            }
        }
    }


    /**
     * path is a relative name under backupPath; a null path is appended as the text "null". For
     * example, path "a.jpg" with type 512 moves root/.Backup/a.jpg to root/Deleted/a.jpg, while
     * with type 128 the file at filePath is copied to root/.Backup/a.jpg. filePath is only read
     * for type 128.
     */
    @JvmStatic
    fun copyFile(path: String?, type: Int, filePath: String) {
        try {
            var backupPath = backupPath + path
            var srcImageFile: File? = null
            var dstImageFile: File? = null
            when (type) {
                128 -> {
                    srcImageFile = File(filePath)
                    dstImageFile = File(backupPath)
                }
                512 -> {
                    val recoveredFolder = "Deleted"
                    srcImageFile = File(backupPath)
                    dstImageFile = File(root + recoveredFolder + File.separator + path)
                }
            }

            // Any type other than 128 or 512 leaves both files null, so the call returns without
            // touching the disk.
            if (srcImageFile == null || dstImageFile == null) {
                return
            }

            // With overwrite true an existing destination is replaced, and missing parent folders
            // are created; a missing source throws, the catch below logs it, and nothing is
            // deleted or notified.
            srcImageFile.copyTo(dstImageFile, true, 8192)

            // The backup is deleted only after the copy returned, so a failed copy keeps it. The
            // notification is on unless the "whatsdelete" preferences hold MEDIA_NOTIFICATION as
            // false.
            if (type == 512) {
                srcImageFile.delete()
                val prefs = PreferenceHelper.customPref(MainApplication.applicationContext(), "whatsdelete")
                if (prefs.getBoolean("MEDIA_NOTIFICATION", true)) {
                    val helper = NotificationHelper(MainApplication.applicationContext())
                    helper.createNotification(
                        "Media Recovered",
                        "We have recovered an media", dstImageFile
                    )
                }
            }

        } catch (e: Exception) {
            Log.e("ERROR", e.toString())
        }
    }


    /**
     * The returned file does not exist yet, because timeStampedName checked its name against root.
     */
    private fun getOutputMediaFile(): File {
        val mediaStorageDir = File(root)
        createIfNotExist(mediaStorageDir)
        val imgName = timeStampedName(mediaStorageDir, "")
        return File(mediaStorageDir.absolutePath + "/" + imgName)
    }

    /**
     * [prefix] and the time stamp to the minute, as a .jpg name. A later save within the same
     * minute gets a numbered name, so it keeps the earlier image in [folder].
     */
    private fun timeStampedName(folder: File, prefix: String): String {
        val timeStamp = SimpleDateFormat("ddMMyyyy_HHmm").format(Date())
        var name = "$prefix$timeStamp.jpg"
        var count = 1
        // count starts at 1 and is incremented after use, so the names tried are <stamp>.jpg,
        // <stamp>_1.jpg, <stamp>_2.jpg and so on, up to the first one that is free.
        while (File(folder, name).exists()) name = "$prefix${timeStamp}_${count++}.jpg"
        return name
    }

    /**
     * Unlike getOutputMediaFile, the name comes from title alone and is not checked for an
     * existing file, which is what lets storeProfileImage overwrite.
     */
    private fun getFileForProfilePic(title: String): File {
        val folder = "ProfilePic"
        val mediaStorageDir = File(root + folder)
        createIfNotExist(mediaStorageDir)
        val imgName = "$title.jpg"
        return File(mediaStorageDir.absolutePath + "/" + imgName)
    }

    /**
     * mkdirs also creates missing parents, so root and root/ProfilePic can appear in one call; if
     * it fails, opening the file later throws FileNotFoundException, which the callers catch and
     * log.
     */
    private fun createIfNotExist(file: File) {

        if (!file.exists()) {
            file.mkdirs()
        }

        if (!file.exists()) {
            file.mkdirs()
        }
        Log.d("PATHH_", file.toString())
    }


    fun storeStatus(context: Context, image: Bitmap) {
        try {
            // Writes into the app's private files directory, not under root.
            val fos = context.openFileOutput(timeStampedName(context.filesDir, "MI_"), Context.MODE_PRIVATE)
            image.compress(Bitmap.CompressFormat.PNG, 90, fos)
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }



    /**
     * Tries the market: scheme first, which a store app handles; if no activity takes it, the same
     * package id is opened as a web page, and an exception from that second start is not caught
     * here.
     */
    @JvmStatic
    fun openAppPlayStore(context: Context) {
        val appPackageName = context.packageName
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }





    @Throws(IOException::class)
    fun saveWhatsAppMedia(file: File) {
        // Images and videos keep their name inside WhatsApp's own media folders, other files
        // inside root, and overwrite any file already there.
        var dstFile = File(root, file.name)
        val type = getMediaType(file)
        // The folders built here are the same as WP_IMAGE_PATH and WP_VIDEO_PATH; gifs, documents
        // and apks all go to root.
        if (type == IMAGE_TYPE) {
            //we need to save it to whatsapp directory
            dstFile = File(
                Environment.getExternalStorageDirectory(),
                "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Images" + File.separator + file.name
            )
        } else if (type == VIDEO_TYPE) {
            //We need to save it to whatsapp directort
            dstFile = File(
                Environment.getExternalStorageDirectory(),
                "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Video" + File.separator + file.name
            )
        }
        // copyTo creates missing parent folders, and any IOException, including a missing source,
        // goes to the caller as @Throws declares.
        file.copyTo(dstFile, true, 8192)
    }

    /**
     * Checks run image, video, document, apk in turn and the first match wins; the extension lists
     * don't overlap, so "clip.gif" or a dotless "notes" gets NONE.
     */
    @JvmStatic
    fun getMediaType(file: File): Int {
        return if (isImageFile(file)) {
            IMAGE_TYPE
        } else if (isVideoFile(file)) {
            VIDEO_TYPE
        } else if (isDocumentFile(file)) {
            DOCUMENT_TYPE
        } else if (isApkFile(file)) {
            APK_TYPE
        } else
            NONE
    }


    @JvmStatic
    fun isImageFile(file: File): Boolean {
        val name = file.name
        // Takes everything after the last dot: "a.b.jpg" gives "jpg". With no dot, lastIndexOf is
        // -1, so the whole name is compared and a file named "png" counts.
        val exten = name.substring(name.lastIndexOf(".") + 1)
        return (exten.equals("jpg", ignoreCase = true)
                || exten.equals("png", ignoreCase = true)
                || exten.equals("jpeg", ignoreCase = true))
    }

    @JvmStatic
    fun isVideoFile(file: File): Boolean {
        val name = file.name
        val exten = name.substring(name.lastIndexOf(".") + 1)
        return (exten.equals("mp4", ignoreCase = true) || exten.equals(
            "3gp",
            ignoreCase = true
        ))
    }

    /**
     * The comparison ignores case, so "Report.PDF" counts as a document.
     */
    @JvmStatic
    fun isDocumentFile(file: File): Boolean {
        val name = file.name
        val exten = name.substring(name.lastIndexOf(".") + 1)
        return (exten.equals("doc", ignoreCase = true) || exten.equals(
            "docx",
            ignoreCase = true
        ) || exten.equals("pdf", ignoreCase = true)
                || exten.equals("txt", ignoreCase = true) || exten.equals(
            "odt",
            ignoreCase = true
        ) || exten.equals("xls", ignoreCase = true)
                || exten.equals("xlsx", ignoreCase = true) || exten.equals(
            "ppt",
            ignoreCase = true
        ) || exten.equals("pptx", ignoreCase = true))
    }

    @JvmStatic
    fun isApkFile(file: File): Boolean {
        val name = file.name
        val exten = name.substring(name.lastIndexOf(".") + 1)
        return exten.equals("apk", ignoreCase = true)
    }


    @JvmStatic
    fun shareMediaFile(context: Context, file: File) {
        val uri = FileProvider.getUriForFile(
            context,
            "com.renlelor.provider",  //(use your app signature + ".provider" )
            file
        )
        val mediaType = getMediaType(file)
        val typeToShare = if (mediaType == IMAGE_TYPE) {
            "image/*"
        } else if (mediaType == VIDEO_TYPE) {
            "video/*"
        } else {
            "*/*"
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = typeToShare
        context.startActivity(Intent.createChooser(intent, "Share via"))
    }

    /**
     * Returns the lowercased text after the last dot, cut at a query, "%" or "/".
     * "photo.JPG?size=2" gives "jpg", "clip.mp4%20x" gives "mp4", "host.name/page" gives "name",
     * and a string with no dot before any "?" gives null.
     */
    @JvmStatic
    fun fileExt(url: String): String? {
        var ext = url
        if (url.indexOf("?") > -1) {
            ext = url.substring(0, url.indexOf("?"))
        }
        if (ext.lastIndexOf(".") == -1) {
            return null
        } else {
            ext = ext.substring(ext.lastIndexOf(".") + 1)
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"))
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"))
            }
            return ext.toLowerCase()
        }
    }

    /**
     * Creates or truncates file and copies in 1024-byte chunks until read returns -1. use closes
     * only the output stream; the caller closes inputStream. The parent folder must already exist.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyInputStreamToFile(inputStream: InputStream, file: File) {

        // append = false
        FileOutputStream(file).use { outputStream ->
            var read: Int
            val bytes = ByteArray(1024)
            while (inputStream.read(bytes).also { read = it } != -1) {
                outputStream.write(bytes, 0, read)
            }
        }
    }

    /**
     * Copies the asset only when root has no default_status.png yet, so an existing file is never
     * replaced. root must already exist, since copyInputStreamToFile creates no folders, and any
     * failure is only printed.
     */
    @JvmStatic
    fun copyDefaultStatusFile(context: Context) {
        try {
            val destinationFile = File(root, "default_status.png")
            if (!destinationFile.exists()) {
                context.assets.open("default_status.png").use { inputStream ->
                    copyInputStreamToFile(inputStream, destinationFile)
                }
                Log.d("DEFAULT_STATUS_FILE", "COPIED")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Declared last, but properties initialize in declaration order, so root already holds its
     * value here.
     */
    @JvmStatic
    val backupPath = root + ".Backup" + File.separator

}
