/*
 * Lets the signed-in user edit name, bio, city, privacy switches and avatar, then sends only what
 * changed to the server. fetchProfile fills the form from UserManager.me(). Switch and city
 * changes are written into params as they happen, and name and bio are added on confirm. A new or
 * removed photo is tracked in avatarFile and isNeedToDeleteAvatar. The confirm menu item starts
 * editProfile, deleteAvatar or updateAvatar, and their callbacks call one another until the chain
 * reaches scheduleExit. While a request is in flight its callback is kept in a task field, and
 * scheduleExit keeps polling those fields until all are null before it leaves the screen.
 */
package ru.briberia.android.ui.profile

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import ru.briberia.android.utils.Log
import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.navigation.fragment.NavHostFragment
import com.rey.material.widget.Switch
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlin.collections.ArrayList
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.profile.ProfileResponse
import ru.briberia.android.models.profile.User
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.ui.other.BottomSheetList.SheetItem
import ru.briberia.android.ui.widgets.MaterialTextInputView
import ru.briberia.android.utils.KeyboardUtils
import ru.briberia.android.utils.LocationUtil
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.showDialog
import ru.briberia.android.utils.extensions.openAppDetailSettings

typealias OnImageLoaded = (token: String, img: String) -> Unit

private const val CAMERA_PERMISSION = Manifest.permission.CAMERA

/**
 * Picks the photo-read permission by API level: READ_MEDIA_IMAGES from API 33 (Tiramisu) on, and
 * READ_EXTERNAL_STORAGE below it.
 */
private val STORAGE_PERMISSION: String =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE

/**
 * Authority passed to FileProvider.getUriForFile. It has to match a provider authority declared in
 * the manifest, or getUriForFile throws IllegalArgumentException.
 */
val AUTHORITY_FILE_PROVIDER: String
    get() = "ru.briberia.android.file_provider"

/**
 * Builds a URI for this file that can be handed to another app, here the camera; getFileShareUri
 * decides which kind of URI it is.
 */
fun File.getShareUri(context: Context, fileProviderAuthority: String): Uri =
    getFileShareUri(context, fileProviderAuthority, this)

private fun getFileShareUri(
    context: Context,
    fileProviderAuthority: String,
    file: File,
): Uri {
    return whenNougat(
        code = { FileProvider.getUriForFile(context, fileProviderAuthority, file) },
        otherwise = { Uri.fromFile(file) },
    )
}

fun <Result> whenNougat(code: () -> Result, otherwise: () -> Result): Result =
    when24(code, otherwise)

/**
 * Runs code when the device API level is 24 (Nougat) or higher and otherwise runs otherwise,
 * returning whichever result was produced; only one of the two lambdas is invoked.
 */
fun <Result> when24(code: () -> Result, otherwise: () -> Result): Result {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) code() else otherwise()
}

fun File.ensureDirs(): Boolean {
    // Any existing path counts as success without calling mkdirs. Only a missing path that mkdirs
    // fails to create returns false, after its path is logged.
    return if (!exists() && !mkdirs()) {
        Log.e("File::ensureDirs", "Can't create dirs path: $absolutePath")
        false
    } else {
        true
    }
}

/**
 * Acts as the click listener for the switches and photo controls, and as the LocationEventListener
 * that receives the detected city.
 */
class EditProfileFragment : BaseFragment(),
    View.OnClickListener,
    LocationUtil.LocationEventListener {

    /**
     * Changed form fields, keyed by their server form names such as user[bio]. Only fields the
     * user actually changed are put here, and editProfile sends the whole map. Whether the map is
     * empty decides if a profile request is needed at all.
     */
    private val params = HashMap<String, String?>(6)
    /**
     * Snapshot of UserManager.me() taken in fetchProfile. The name, bio and avatar comparisons
     * made on confirm use this snapshot.
     */
    private var user: User? = null
    /**
     * Each task field holds the callback of a request in flight and is reset to null in both
     * outcomes. A non-null field makes the matching method return at once, and scheduleExit waits
     * until all three are null.
     */
    private var editProfileTask: ApiCallback<ProfileResponse>? = null
    private var deleteAvatarTask: ApiCallback<ProfileResponse>? = null
    private var updateAvatarTask: ApiCallback<ProfileResponse>? = null
    /**
     * Set when the user picks delete in the photo sheet. It is cleared on confirm whenever
     * avatarFile exists, because uploading the new photo replaces the old one anyway.
     */
    private var isNeedToDeleteAvatar = false
    private var imageFileName: String? = null
    /**
     * Local JPEG chosen as the new avatar, either taken with the camera or copied from a gallery
     * image; null means no new photo is pending.
     */
    private var avatarFile: File? = null
    /**
     * URI handed to the camera as the capture target; takePicture checks it before showing the
     * preview.
     */
    private var cameraImageUri: Uri? = null
    /**
     * Set by deleteAvatar's callback just before it calls updateAvatar, so that updateAvatar does
     * not send a second delete for a non-default avatar.
     */
    private var isOldAvatarDeleted = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = initRootView {
        inflater.inflate(
            R.layout.fragment_edit_profile,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView!!.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.edit_profile)
        rootView!!.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.action_confirm_changes -> {
                    // A newly picked photo wins over an earlier delete choice, because the upload
                    // replaces the avatar.
                    if (avatarFile != null) {
                        isNeedToDeleteAvatar = false
                    }
                    val name = rootView!!.findViewById<MaterialTextInputView>(R.id.userName)
                        .editText?.text.toString()
                    // The name is added only when it differs from the current fullname and passes
                    // isValidUsername. A failed check returns false before any request starts, so
                    // the screen stays open.
                    if (name != user!!.fullname) {
                        if (!isValidUsername()) {
                            return@setOnMenuItemClickListener false
                        }
                        // A name typed equal to getDefaultFullname() is sent as an empty
                        // user[fullname], not as that text.
                        if (name != user!!.getDefaultFullname()) {
                            params["user[fullname]"] = name
                        } else {
                            params["user[fullname]"] = ""
                        }
                    }
                    val bio_edit = rootView!!.findViewById<MaterialTextInputView>(R.id.userBio)
                        .editText?.text.toString()
                    if (bio_edit != user!!.bio) {
                        params["user[bio]"] = bio_edit
                    }
                    // Dispatch: nothing changed exits at once. A pending delete alone calls
                    // deleteAvatar; avatarFile is always null in that case, because of the reset
                    // above. A new photo alone calls updateAvatar. Every case with params goes
                    // through editProfile, whose success callback then runs updateAvatar or
                    // deleteAvatar before exiting.
                    if (params.isEmpty() && avatarFile == null && !isNeedToDeleteAvatar) {
                        scheduleExit()
                    } else if (isNeedToDeleteAvatar && params.isEmpty()) {
                        deleteAvatar()
                    } else if (avatarFile != null && params.isEmpty()) {
                        updateAvatar()
                    } else if (params.isNotEmpty() && avatarFile == null && !isNeedToDeleteAvatar) {
                        editProfile()
                    } else {
                        editProfile()
                    }
                    Log.i("Params: ", params.toString())
                    Log.i("Delete?: ", "" + isNeedToDeleteAvatar)
                }
            }
            true
        }
        // The back arrow leaves without saving, but it still waits for any request already in
        // flight.
        rootView!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { view: View? ->
            scheduleExit()
        }
        setupTextFields()
        rootView!!.findViewById<TextView>(R.id.changePhoto).setOnClickListener(this)
        rootView!!.findViewById<CircleImageView>(R.id.userPhoto).setOnClickListener(this)
        rootView!!.findViewById<Switch>(R.id.commentsVis).setOnClickListener(this)
        rootView!!.findViewById<Switch>(R.id.likedVis).setOnClickListener(this)
        findViewById<View>(R.id.comments_vis_layout).setOnClickListener(this)
        findViewById<View>(R.id.liked_vis_layout).setOnClickListener(this)
        // The chat and crown rows get listeners only when the account has chat activated or is
        // VIP; otherwise the row is hidden, and its params key is never set.
        if (UserManager.me().chatActivated) {
            rootView!!.findViewById<Switch>(R.id.enableChat).setOnClickListener(this)
            findViewById<View>(R.id.enable_chat_layout).setOnClickListener(this)
        } else {
            ViewUtil.viewGone(findViewById<View>(R.id.enable_chat_layout))
        }
        if (UserManager.me().vip) {
            rootView!!.findViewById<Switch>(R.id.hideCrown).setOnClickListener(this)
            findViewById<View>(R.id.hide_crown_layout).setOnClickListener(this)
        } else {
            ViewUtil.viewGone(findViewById<View>(R.id.hide_crown_layout))
        }
        // Filling the fields here does not touch params: setCity and clearCity get false, and
        // setting isChecked in code does not go through onClick.
        fetchProfile()
        sendScreenName("Profile Edit")
        sendScreenName("Edit Profile")
    }

    /**
     * Sets up the name, city and bio inputs. Each listener looks its view up from rootView every
     * time it runs.
     */
    private fun setupTextFields() {
        // The name's end icon cycles between values. Edited text is reset to the saved fullname.
        // Text equal to the saved fullname switches to the default fullname. Text already equal to
        // the default stays as it is. The caret then moves to the end and the keyboard is hidden.
        rootView!!.findViewById<MaterialTextInputView>(R.id.userName)
            .setEndIconOnClickListener { v: View? ->
                val changedName = rootView!!.findViewById<MaterialTextInputView>(R.id.userName)
                    .editText!!.text.toString()
                val defaultName = user!!.getDefaultFullname()
                if (changedName == user!!.fullname || changedName == defaultName) {
                    if (changedName != defaultName) rootView!!.findViewById<MaterialTextInputView>(R.id.userName)
                        .editText!!.setText(defaultName)
                } else rootView!!.findViewById<MaterialTextInputView>(R.id.userName)
                    .editText!!.setText(user!!.fullname)
                rootView!!.findViewById<MaterialTextInputView>(R.id.userName)
                    .editText
                    ?.setSelection(
                        rootView!!.findViewById<MaterialTextInputView>(R.id.userName)
                            .editText?.text?.length ?: 0
                    )
                KeyboardUtils.hideKeyboard(
                    context,
                    rootView!!.findViewById(R.id.userName)
                )
            }
        // The city field is made non-focusable and has no key listener, so it behaves as a button
        // that starts location detection.
        rootView!!.findViewById<MaterialTextInputView>(R.id.userCity)
            .editText?.setFocusable(false)
        rootView!!.findViewById<MaterialTextInputView>(R.id.userCity)
            .editText?.keyListener = null
        rootView!!.findViewById<MaterialTextInputView>(R.id.userCity)
            .editText
            ?.setOnClickListener {
                // Without coarse location permission, a request goes out with REQUEST_LOCATION and
                // continues in onRequestPermissionsResult; with the permission, detection starts
                // right away.
                if (ActivityCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    Log.i(
                        TAG,
                        "Location permission has NOT been granted. Requesting permission."
                    )
                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                        REQUEST_LOCATION
                    )
                } else {
                    autosetLocation()
                }
            }
        // The end icon clears the city and records an empty user[location], so the clearing is
        // sent on confirm.
        rootView!!.findViewById<MaterialTextInputView>(R.id.userCity)
            .setEndIconOnClickListener { v: View? ->
                clearCity(true)
            }
        // The counter color is transparent while the bio is unfocused and text_secondary while it
        // has focus, so the length counter is visible only during editing.
        val stateNormal = ColorStateList.valueOf(
            getColor(requireContext(), R.color.transparent)
        )
        val stateActive = ColorStateList.valueOf(
            getColor(requireContext(), R.color.text_secondary)
        )
        // LengthFilter caps bio input at the bio_max_length resource and cuts off typed or pasted
        // text beyond it.
        val maxLength = resources.getInteger(R.integer.bio_max_length)
        val filterArray = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        rootView!!.findViewById<MaterialTextInputView>(R.id.userBio)
            .editText
            ?.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            rootView!!.findViewById<MaterialTextInputView>(R.id.userBio).setCounterTextColor(
                if (hasFocus) stateActive else stateNormal
            )
        }
        rootView!!.findViewById<MaterialTextInputView>(R.id.userBio)
            .setEndIconOnClickListener { v: View? ->
                rootView!!.findViewById<MaterialTextInputView>(R.id.userBio).editText
                    ?.setText(null)
            }
        rootView!!.findViewById<MaterialTextInputView>(R.id.userBio).editText!!.filters = filterArray
        // The clear icon is shown only while the bio holds some non-whitespace text.
        rootView!!.findViewById<MaterialTextInputView>(R.id.userBio).editText!!
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    rootView!!.findViewById<MaterialTextInputView>(R.id.userBio)
                        .setEndIconVisible(!s.isBlank())
                }

                override fun afterTextChanged(s: Editable) {}
            })
    }

    /**
     * Copies UserManager.me() into user and into the form. The avatar is resized to a 128 dp
     * square, with the placeholder shown until it loads.
     */
    private fun fetchProfile() {
        user = UserManager.me()
        Picasso.get()
            .load(user!!.avatar)
            .resize(MainUtil.dp(128), MainUtil.dp(128))
            .centerCrop()
            .placeholder(R.drawable.avatar_placeholder)
            .into(rootView!!.findViewById<CircleImageView>(R.id.userPhoto))
        rootView!!.findViewById<MaterialTextInputView>(R.id.userName).editText?.setText(user!!.fullname)
        rootView!!.findViewById<MaterialTextInputView>(R.id.userName).editText?.setSelection(
            rootView!!.findViewById<MaterialTextInputView>(R.id.userName)
                .editText!!.text.length
        )
        // A null or empty location shows the detect-city prompt instead of a city.
        if (user!!.location != null && user!!.location?.isNotEmpty() == true) {
            setCity(user!!.location!!, false)
        } else {
            clearCity(false)
        }
        rootView!!.findViewById<MaterialTextInputView>(R.id.userBio).editText?.setText(user!!.bio)
        rootView!!.findViewById<Switch>(R.id.commentsVis).isChecked = user!!.showComments
        rootView!!.findViewById<Switch>(R.id.likedVis).isChecked = user!!.showLikes
        rootView!!.findViewById<Switch>(R.id.enableChat).isChecked = user!!.enableChat
        rootView!!.findViewById<Switch>(R.id.hideCrown).isChecked = user!!.hideCrown
    }

    /**
     * Sends all of params in one request. On ERROR_NO_AUTH it pops the screen. On any other error
     * it shows a toast and stays, and params is kept for the next confirm.
     */
    private fun editProfile() {
        if (editProfileTask != null) {
            return
        }
        Log.i(TAG, "edited params: $params")
        editProfileTask = object : ApiCallback<ProfileResponse>() {
            override fun onResponse(response: ProfileResponse) {
                Log.i(TAG, "Profile has been updated: ${response.user}")
                // The name analytics event is sent only when the request carried a fullname.
                if (params.containsKey("user[fullname]")) {
                    BribeRiaApp.sendEvent("profile", "name", "set")
                }
                UserManager.update(response.user)
                // Cleared before chaining, so that scheduleExit, reached at the end of the chain,
                // sees no pending profile request.
                editProfileTask = null
                if (avatarFile != null) {
                    updateAvatar()
                } else if (isNeedToDeleteAvatar) {
                    deleteAvatar()
                } else {
                    scheduleExit()
                }
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, "Profile wasn't edited. Reason: $error")
                editProfileTask = null
                if (error.code == ApiError.ERROR_NO_AUTH) {
                    NavHostFragment.findNavController(this@EditProfileFragment).popBackStack()
                } else {
                    error.showErrorToast(context)
                }
            }
        }
        BribeRiaApp.getApi().editProfile(params).enqueue(editProfileTask!!)
    }

    /**
     * Both outcomes continue the same way. With a pending photo, it marks the old avatar as
     * handled and starts the upload; otherwise it exits. A failed delete only adds an error toast.
     */
    private fun deleteAvatar() {
        if (deleteAvatarTask != null) {
            return
        }
        deleteAvatarTask = object : ApiCallback<ProfileResponse>() {
            override fun onResponse(response: ProfileResponse) {
                Log.i(TAG, "Avatar was deleted")
                UserManager.update(response.user)
                deleteAvatarTask = null
                if (avatarFile != null) {
                    isOldAvatarDeleted = true
                    updateAvatar()
                } else {
                    scheduleExit()
                }
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, "Avatar wasn't deleted. Reason: " + error.message)
                deleteAvatarTask = null
                error.showErrorToast(context)
                if (avatarFile != null) {
                    isOldAvatarDeleted = true
                    updateAvatar()
                } else {
                    scheduleExit()
                }
            }
        }
        BribeRiaApp.getApi().deleteAvatar().enqueue(deleteAvatarTask!!)
    }

    /**
     * Uploads avatarFile as a multipart part named avatar with type image/jpeg. It exits after
     * success or failure and shows a toast on failure.
     */
    private fun updateAvatar() {
        if (updateAvatarTask != null) {
            return
        }
        // For a non-default avatar, a delete request is sent first, and its callback starts the
        // upload below once it finishes. scheduleExit waits for both tasks.
        if (user!!.avatar != user!!.defaultAvatarUrl && !isOldAvatarDeleted) {
            deleteAvatar()
            return
        }
        // requestFile and avatarBody are both null when avatarFile is null.
        val requestFile = if (avatarFile != null)
            RequestBody.create("image/jpeg".toMediaTypeOrNull(), avatarFile!!)
        else null
        val avatarBody = if (requestFile != null)
            MultipartBody.Part.createFormData("avatar", avatarFile?.name, requestFile)
        else null
        updateAvatarTask = object : ApiCallback<ProfileResponse>() {
            override fun onResponse(response: ProfileResponse) {
                Log.i(TAG, "Avatar was updated. " + response.user.avatar)
                UserManager.update(response.user)
                BribeRiaApp.sendEvent("profile", "photo", "set")
                updateAvatarTask = null
                scheduleExit()
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, String.format("Avatar wasn't updated. Error: %s", error.toString()))
                updateAvatarTask = null
                error.showErrorToast(context)
                scheduleExit()
            }
        }
        BribeRiaApp.getApi().updateAvatar(avatarBody).enqueue(updateAvatarTask!!)
    }

    /**
     * Leaves only when no delete, upload or profile request is in flight; otherwise it posts
     * itself again after 1000 ms and checks once more. Example: while an upload is pending, the
     * first call logs Delaying exit, and a retry after updateAvatarTask is cleared pops the
     * screen.
     */
    private fun scheduleExit() {
        if (deleteAvatarTask == null && updateAvatarTask == null && editProfileTask == null) {
            // A null fragmentManager means the fragment is no longer attached to a manager. Only a
            // log line is written, and no further retry is posted.
            if (fragmentManager != null) {
                Log.d(TAG, "Exiting")
                NavHostFragment.findNavController(this).popBackStack()
            } else {
                Log.d(TAG, "Fragment manager is null")
            }
        } else {
            Log.d(TAG, "Delaying exit")
            // Handler() with no arguments binds to the Looper of the thread that calls
            // scheduleExit.
            Handler().postDelayed({ scheduleExit() }, 1000)
        }
    }

    /**
     * A row click flips its switch and then records the new state. A click on the switch itself
     * records the state the switch has already toggled to. Values are stored as the strings true
     * or false through string concatenation.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.comments_vis_layout -> {
                this.rootView!!.findViewById<Switch>(R.id.commentsVis).isChecked =
                    !this.rootView!!.findViewById<Switch>(R.id.commentsVis).isChecked
                this.params["user[show_comments]"] =
                    "" + this.rootView!!.findViewById<Switch>(R.id.commentsVis).isChecked
            }
            R.id.commentsVis -> this.params["user[show_comments]"] =
                "" + this.rootView!!.findViewById<Switch>(R.id.commentsVis).isChecked
            R.id.enable_chat_layout -> {
                this.rootView!!.findViewById<Switch>(R.id.enableChat).isChecked =
                    !this.rootView!!.findViewById<Switch>(R.id.enableChat).isChecked
                this.params["user[enable_chat]"] =
                    "" + this.rootView!!.findViewById<Switch>(R.id.enableChat).isChecked
            }
            R.id.enableChat -> this.params["user[enable_chat]"] =
                "" + this.rootView!!.findViewById<Switch>(R.id.enableChat).isChecked
            R.id.hide_crown_layout -> {
                this.rootView!!.findViewById<Switch>(R.id.hideCrown).isChecked =
                    !this.rootView!!.findViewById<Switch>(R.id.hideCrown).isChecked
                this.params["user[hide_crown]"] =
                    "" + this.rootView!!.findViewById<Switch>(R.id.hideCrown).isChecked
            }
            R.id.hideCrown -> this.params["user[hide_crown]"] =
                "" + this.rootView!!.findViewById<Switch>(R.id.hideCrown).isChecked
            R.id.liked_vis_layout -> {
                this.rootView!!.findViewById<Switch>(R.id.likedVis).isChecked =
                    !this.rootView!!.findViewById<Switch>(R.id.likedVis).isChecked
                this.params["user[show_likes]"] =
                    "" + this.rootView!!.findViewById<Switch>(R.id.likedVis).isChecked
            }
            R.id.likedVis -> this.params["user[show_likes]"] =
                "" + this.rootView!!.findViewById<Switch>(R.id.likedVis).isChecked
            R.id.changePhoto, R.id.userPhoto -> {
                // The delete entry appears only when there is something to remove: a non-default
                // current avatar, or a photo picked during this session.
                val bottomSheetList: BottomSheetList = BottomSheetList.create(object : ArrayList<SheetItem?>() {
                    init {
                        if (user!!.avatar != user!!.defaultAvatarUrl || avatarFile != null) {
                            add(SheetItem(R.drawable.comment_delete, R.string.delete))
                        }
                        add(SheetItem(R.drawable.take_photo, R.string.take_photo))
                        add(SheetItem(R.drawable.choose_photo, R.string.choose_from_gallery))
                    }
                }) { d: DialogInterface, i: Int ->
                    when (i) {
                        // i is compared with string resource ids, so the sheet reports the chosen
                        // item by its title resource.
                        R.string.delete -> {
                            // Delete only previews the default avatar and drops any picked photo;
                            // nothing is sent until confirm.
                            isNeedToDeleteAvatar = true
                            avatarFile = null
                            Picasso.get()
                                    .load(
                                            user!!.defaultAvatarUrl
                                    ).resize(MainUtil.dp(128), MainUtil.dp(128))
                                    .centerCrop()
                                    .placeholder(R.drawable.avatar_placeholder)
                                    .into(rootView!!.findViewById<CircleImageView>(R.id.userPhoto))
                        }
                        R.string.take_photo -> {
                            // When a rationale should be shown, this goes straight to a dialog
                            // that offers the app settings, without asking again. Otherwise the
                            // permission request is launched and continues in cameraPermission.
                            if (shouldShowRequestPermissionRationale(CAMERA)) {
                                requireContext().showDialog(
                                        getString(R.string.access_denied_title),
                                        getString(R.string.access_denied_camera_desc),
                                        getString(R.string.cancel),
                                        getString(R.string.settings),
                                        true,
                                        { dialog: DialogInterface ->
                                            dialog.dismiss()
                                        },
                                        { dialog: DialogInterface ->
                                            dialog.dismiss()
                                            openAppDetailSettings(requireContext())
                                        }
                                )
                            } else {
                                cameraPermission.launch(CAMERA)
                            }
                        }
                        R.string.choose_from_gallery -> {
                            // Works like the camera item, but uses the storage permission chosen
                            // by API level and continues in galleryPermission.
                            if (shouldShowRequestPermissionRationale(STORAGE_PERMISSION)) {
                                requireContext().showDialog(
                                        getString(R.string.access_denied_title),
                                        getString(R.string.access_denied_external_storage_desc),
                                        getString(R.string.cancel),
                                        getString(R.string.settings),
                                        true,
                                        { dialog: DialogInterface ->
                                            dialog.dismiss()
                                        },
                                        { dialog: DialogInterface ->
                                            dialog.dismiss()
                                            openAppDetailSettings(requireContext())
                                        }
                                )
                            } else {
                                galleryPermission.launch(STORAGE_PERMISSION)
                            }
                        }
                    }
                    // The sheet is dismissed after every choice, including the ones that open a
                    // dialog.
                    d.dismiss()
                }
                bottomSheetList.show(parentFragmentManager, BottomSheetList::class.java.name)
            }
        }
    }

    /**
     * An empty address counts as a failure and only shows an error snackbar. A non-empty one fills
     * the field and records user[location]. In both cases the field, disabled by autosetLocation,
     * is enabled again.
     */
    override fun onAddressReceived(address: String) {
        if (address.isNotEmpty()) {
            Log.i(TAG, "Location has been received: $address")
            setCity(address, true)
        } else {
            showSnackbar(R.string.error)
        }
        rootView!!.findViewById<MaterialTextInputView>(R.id.userCity).isEnabled = true
    }

    override fun onAddressReceivedError(reason: String) {
        Log.e(TAG, "Can't receive location. Reason: $reason")
        // Posted to the UI thread because it touches views. The exact reason text selects the
        // settings dialog over the generic snackbar, and the snackbar is skipped once the fragment
        // has no context.
        mainActivity!!.runOnUiThread {
            rootView!!.findViewById<MaterialTextInputView>(R.id.userCity).isEnabled = true
            if ("Location permission has not granted" == reason) {
                showDisabledLocationDialog()
            } else if (context != null) {
                showSnackbar(R.string.error)
            }
        }
    }

    private fun showDisabledLocationDialog() {
        // Offers to open this app's details settings so that location permission can be granted
        // there. Cancel re-enables the city field. If no activity handles the intent, the field is
        // re-enabled and an error is shown.
        AlertDialog.Builder(requireContext(), R.style.AppAlertDialog)
            .setTitle(R.string.disabled_gps_title)
            .setMessage(R.string.disabled_gps)
            .setNegativeButton(R.string.cancel) { dialog: DialogInterface, which: Int ->
                rootView!!.findViewById<MaterialTextInputView>(R.id.userCity).isEnabled = true
            }
            .setPositiveButton(R.string.open_settings) { dialog, which ->
                try {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    // A package: URI makes the details screen open for this app's own package.
                    intent.data = Uri.parse("package:" + requireContext().packageName)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e(TAG, "Can't open geo settings", e)
                    rootView!!.findViewById<MaterialTextInputView>(R.id.userCity).isEnabled = true
                    showSnackbar(R.string.error)
                }
            }
            .setCancelable(true)
            .show()
    }

    /**
     * Only REQUEST_LOCATION is handled here. A single granted result starts detection; anything
     * else, including an empty result array, shows the settings dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_LOCATION -> {
                Log.i(TAG, "Received response for Location permission request.")
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "Location permission has now been granted")
                    autosetLocation()
                } else {
                    Log.i(TAG, "Location permission has not granted")
                    showDisabledLocationDialog()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        android.util.Log.d(
            TAG,
            "onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]"
        )
        // After the settings screen closes, the permission is checked again, and detection
        // restarts only if it is now granted.
        if (requestCode == REQUEST_CLOSED_LOCATION_SETTINGS) {
            Log.i(TAG, "settings screen has been closed")
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                Log.i(TAG, "Location permission has NOT been granted")
            } else {
                autosetLocation()
            }
        }
        // RESULT_OK requests a fresh location through LocationUtil.getLocation. RESULT_CANCELED
        // re-enables the field and shows the settings dialog. Other result codes leave the field
        // as it is.
        if (requestCode == REQUEST_CHECK_LOCATION_SETTINGS) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    LocationUtil.getLocation(mainActivity, this)
                }
                Activity.RESULT_CANCELED -> {
                    rootView!!.findViewById<MaterialTextInputView>(R.id.userCity).isEnabled = true
                    showDisabledLocationDialog()
                }
            }
        }
    }

    /**
     * Shows the city in the regular text color with the clear icon. needToInsertIntoParams is true
     * only for changes the user makes, so the initial fill is not sent.
     */
    private fun setCity(city: String, needToInsertIntoParams: Boolean) {
        rootView!!.findViewById<MaterialTextInputView>(R.id.userCity).editText!!.setText(city)
        rootView!!.findViewById<MaterialTextInputView>(R.id.userCity)
            .editText!!.setTextColor(getColor(requireContext(), R.color.regular))
        rootView!!.findViewById<MaterialTextInputView>(R.id.userCity).setEndIconVisible(true)
        if (needToInsertIntoParams) {
            params["user[location]"] = city
        }
    }

    /**
     * Shows the detect_city prompt in the accent color with no clear icon. With
     * needToInsertIntoParams it records an empty location to send.
     */
    private fun clearCity(needToInsertIntoParams: Boolean) {
        rootView!!.findViewById<MaterialTextInputView>(R.id.userCity).editText!!.setText(R.string.detect_city)
        rootView!!.findViewById<MaterialTextInputView>(R.id.userCity)
            .editText!!.setTextColor(getColor(requireContext(), R.color.color_control_accent))
        rootView!!.findViewById<MaterialTextInputView>(R.id.userCity).setEndIconVisible(false)
        if (needToInsertIntoParams) {
            params["user[location]"] = ""
        }
    }

    /**
     * The field stays disabled until an address callback, a settings result or the dialog's cancel
     * enables it again, so detection cannot be started twice in a row.
     */
    private fun autosetLocation() {
        rootView!!.findViewById<MaterialTextInputView>(R.id.userCity).isEnabled = false
        LocationUtil.getLastLocation(mainActivity, this)
    }

    /**
     * Rejects names shorter than 5 characters, names with more than 3 spaces, and any character
     * outside basic Cyrillic А–я, Latin A–Z and a–z, the digits 0–9 and the members of
     * restrictedSymbols, which are accepted as well. Each failure shows its own snackbar.
     * Examples: "Ab" fails on length, "a b c d e" fails at its fourth space, and "Anna_K" fails on
     * the underscore.
     */
    private fun isValidUsername(): Boolean {
        val name = rootView!!.findViewById<MaterialTextInputView>(R.id.userName).editText
        if ((name?.text?.length ?: 0) < 5) {
            showSnackbar(R.string.error_short_name)
            Log.e(TAG, "Edited name is too small")
            return false
        }
        val restrictedSymbols = hashSetOf('Ё', 'ё', 'І', 'і', 'Ґ', 'ґ', 'Ї', 'ї', 'Є', 'є', 'Ў', 'ў', '\u0020', '\'')
        val nameSize = rootView!!.findViewById<MaterialTextInputView>(R.id.userName).editText
            ?.text?.length ?: 0
        var spacesCount = 0
        for (i in 0 until nameSize) {
            val symbol = rootView!!.findViewById<MaterialTextInputView>(R.id.userName).editText
                ?.text?.get(i) ?: ' '
            if (symbol == ' ' && ++spacesCount > 3) {
                showSnackbar(R.string.error_to_much_spaces)
                Log.e(TAG, "Too much spaces in fullname")
                return false
            } else if ('А' <= symbol && symbol < 'а' ||
                'а' <= symbol && symbol < 'ѐ' ||
                'A' <= symbol && symbol < '[' ||
                'a' <= symbol && symbol < '{' ||
                '0' <= symbol && symbol < ':' ||
                symbol in restrictedSymbols
            ) continue else {
                showSnackbar(R.string.error_name_isnt_valid)
                Log.e(TAG, "Character: \"$symbol\" isn't valid")
                return false
            }
        }
        return true
    }

    /**
     * Only shows the camera photo in the avatar view. The file itself is avatarFile, which
     * createFileUri set before the camera started.
     */
    private fun createFileWithAvatar(pictureUri: Uri? = null) {
        Picasso.get()
            .load(pictureUri)
            .fit()
            .centerCrop()
            .into(rootView!!.findViewById<CircleImageView>(R.id.userPhoto))
    }

    /**
     * Copies the picked content into a new timestamped JPEG in the cache dir, so the upload reads
     * a local file. That file becomes avatarFile before it is previewed.
     */
    private fun createFileFromGallery(pictureUri: Uri? = null) {
        val image = createFile()
        val inputStream = if (pictureUri != null) requireContext().contentResolver
            .openInputStream(pictureUri) else null
        val os = FileOutputStream(image)
        if (inputStream != null) copyStream(inputStream, os)
        os.close()
        inputStream?.close()
        avatarFile = image
        Picasso.get()
            .load(image)
            .fit()
            .centerCrop()
            .into(rootView!!.findViewById<CircleImageView>(R.id.userPhoto))
    }

    /**
     * Chooses where the camera writes. It uses a subdirectory of the app's external files dir,
     * named after the cache dir's name, when external storage is mounted and that directory exists
     * or can be made; otherwise it uses the internal cache dir. As side effects it sets avatarFile
     * and cameraImageUri, so the capture callback and the confirm upload use the same file.
     */
    private fun createFileUri(): Uri? {
        val audioPath = StorageUtils.getInternalFilesDir(
            requireContext(),
            requireContext().cacheDir.name
        )
        val path = if (StorageUtils.isSDCardWritable() && audioPath!!.ensureDirs()) {
            audioPath
        } else {
            null
        }
        imageFileName = StorageUtils.dateFileName
        avatarFile = File(path ?: requireContext().cacheDir, "$imageFileName.jpg")
        cameraImageUri = avatarFile!!.getShareUri(
            requireContext(),
            AUTHORITY_FILE_PROVIDER
        )
        // Falls back to a file in the cache dir when the first file can't be shared
        return cameraImageUri ?: File(requireContext().cacheDir, "$imageFileName.jpg").getShareUri(
            requireContext(),
            AUTHORITY_FILE_PROVIDER
        )
    }

    /**
     * Also sets imageFileName and avatarFile. Names have one-second resolution, so two calls
     * within the same second point to the same file.
     */
    private fun createFile(): File {
        imageFileName = StorageUtils.dateFileName
        avatarFile = File(requireContext().cacheDir, "$imageFileName.jpg")
        return avatarFile!!
    }

    private fun copyStream(input: InputStream, output: OutputStream?) {
        // Copies in 1 KB chunks until read returns -1. The caller closes both streams.
        val buffer = ByteArray(1024)
        var bytesRead: Int
        while (input.read(buffer).also { bytesRead = it } != -1) {
            output!!.write(buffer, 0, bytesRead)
        }
    }

    /**
     * The launchers are registered in property initializers, which run while the fragment is
     * constructed; registerForActivityResult requires registration before the fragment is created.
     */
    private val cameraPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // A granted permission opens the camera with a freshly created target URI.
            takePicture.launch(createFileUri())
        } else {
            if (shouldShowRequestPermissionRationale(CAMERA)) {
                requireContext().showDialog(
                        getString(R.string.access_denied_title),
                        getString(R.string.access_denied_camera_desc),
                        getString(R.string.cancel),
                        getString(R.string.settings),
                        true,
                        { dialog: DialogInterface ->
                            dialog.dismiss()
                        },
                        { dialog: DialogInterface ->
                            dialog.dismiss()
                            openAppDetailSettings(requireContext())
                        }
                )
            } else {
                requireContext().showDialog(
                        getString(R.string.access_denied_title),
                        getString(R.string.access_denied_camera_desc),
                        getString(R.string.cancel),
                        getString(R.string.settings),
                        true,
                        { dialog: DialogInterface ->
                            dialog.dismiss()
                        },
                        { dialog: DialogInterface ->
                            dialog.dismiss()
                            openAppDetailSettings(requireContext())
                        }
                )
            }
        }
    }

    private val galleryPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // A granted permission opens the system content picker, limited to image types.
            selectImageFromGalleryResult.launch("image/*")
        } else {
            if (shouldShowRequestPermissionRationale(STORAGE_PERMISSION)) {
                requireContext().showDialog(
                        getString(R.string.access_denied_title),
                        getString(R.string.access_denied_external_storage_desc),
                        getString(R.string.cancel),
                        getString(R.string.settings),
                        true,
                        { dialog: DialogInterface ->
                            dialog.dismiss()
                        },
                        { dialog: DialogInterface ->
                            dialog.dismiss()
                            openAppDetailSettings(requireContext())
                        }
                )
            } else {
                requireContext().showDialog(
                        getString(R.string.access_denied_title),
                        getString(R.string.access_denied_external_storage_desc),
                        getString(R.string.cancel),
                        getString(R.string.settings),
                        true,
                        { dialog: DialogInterface ->
                            dialog.dismiss()
                        },
                        { dialog: DialogInterface ->
                            dialog.dismiss()
                            openAppDetailSettings(requireContext())
                        }
                )
            }
        }
    }

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
        if (isSuccess && cameraImageUri != null) {
            createFileWithAvatar(cameraImageUri)
        } else {
            avatarFile = null
        }
    }

    private val selectImageFromGalleryResult = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            createFileFromGallery(uri)
        }
    }

    companion object {
        /**
         * Request codes checked in onRequestPermissionsResult and onActivityResult;
         * ProfileFragment checks REQUEST_UPDATE_PROFILE.
         */
        const val REQUEST_LOCATION = 33
        const val REQUEST_CLOSED_LOCATION_SETTINGS = 34
        const val REQUEST_CHECK_LOCATION_SETTINGS = 37
        const val REQUEST_UPDATE_PROFILE = 36
        /**
         * Same value as Activity.RESULT_OK.
         */
        const val RESULT_NEED_TO_UPDATE_PROFILE = -1
        private val TAG = Log.getNormalizedTag(EditProfileFragment::class.java)
    }
}
