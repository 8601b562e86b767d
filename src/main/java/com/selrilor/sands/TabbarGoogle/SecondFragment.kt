/*
 * Shows a list of file downloads handed to the system DownloadManager, plus two balloon menus: one
 * starts a download from the clipboard or a typed URL, the other offers login, info and support
 * actions. Each new download becomes a DownloadItem in downloadList, which DownloadAdapter
 * displays. The list is saved as a JSON array in shared preferences after each add, removal and
 * completion, and reloaded in onCreateView. trackDownloadProgress polls the manager once a second
 * on the main looper, updating progress, speed, ETA and, on success, the reported file path.
 * Google sign-in goes through FirebaseUI; the stored ID token's presence alone decides which
 * profile menu appears.
 */
package com.selrilor.sands.TabbarGoogle

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import com.skydoves.balloon.showAsDropDown
import com.selrilor.sands.Movie_data
import com.selrilor.sands.R
import com.selrilor.sands.URLs
import com.selrilor.sands.player.PlayerVLC
import com.selrilor.sands.sampledata.QulAdabtor
import com.selrilor.sands.sampledata.qul
import com.selrilor.sands.setProgressDialog

import java.io.File

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SecondFragment : Fragment(R.layout.secondfragment) {
    /**
     * These four balloon fields are rebuilt each time either balloon menu opens, and both menus
     * share them, so they always hold the most recently opened menu.
     */
    private lateinit var qulAdabtor: QulAdabtor
    private lateinit var balloon: Balloon
    /**
     * Set only in onCreateView; the methods below dereference it with !!, so none of them may run
     * before the view exists.
     */
    private var rootView: View? = null
    private lateinit var qulList: ArrayList<qul>
    private lateinit var balloon_list: RecyclerView
    private lateinit var add_bt: ImageButton
    private lateinit var prof_bt: ImageButton
    /**
     * Blocking progress dialog shown for the whole Google sign-in flow; every outcome path in
     * login_by_google and signInResult hides it again.
     */
    lateinit var dialog: AlertDialog

    /**
     * Shares its items list with the fragment's downloadList, so both see the same rows. Cancel
     * removes a row from that list itself. Delete instead passes the row's position to onDelete,
     * which does the removal there.
     */
    class DownloadAdapter(
        private val items: MutableList<DownloadItem>,
        private val downloadManager: DownloadManager,
        private val onRetry: (String) -> Unit,
        private val onPlay: (String) -> Unit,
        private val onDelete: (String, Int) -> Unit,
        private val onCancel: () -> Unit
    ) : RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder>() {

        inner class DownloadViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val name = view.findViewById<TextView>(R.id.downloadName)
            val progress = view.findViewById<ProgressBar>(R.id.downloadProgress)
            val speed = view.findViewById<TextView>(R.id.downloadSpeed)
            val eta = view.findViewById<TextView>(R.id.downloadETA)
            val btnRetry = view.findViewById<Button>(R.id.btnRetry)
            val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.google_item_download, parent, false)
            return DownloadViewHolder(view)
        }

        override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
            val item = items[position]
            // The row shows the source URL, not the local file name.
            holder.name.text = item.url
            holder.progress.progress = item.progress
            // speed is stored in bytes per second and divided with integer division, so 1536000
            // B/s shows "1500 KB/s" and anything under 1024 B/s shows "0 KB/s".
            holder.speed.text = "${item.speed / 1024} KB/s"
            // eta is a count of seconds; formatTime turns it into minutes and seconds.
            holder.eta.text = formatTime(item.eta)

            // Holders are recycled, so each branch sets both button texts and both listeners on
            // every bind; otherwise a holder reused from a finished row would keep its Play and
            // Delete actions.
            if (item.isCompleted) {
                holder.btnCancel.text = "Delete"
                holder.btnRetry.text = "Play"
                holder.btnCancel.setOnClickListener {
                    // current position, since earlier removals shift the items
                    val currentPosition = holder.adapterPosition
                    if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    // The path is read from the bound item; the poller replaces filePath on
                    // completion and then rebinds the row, so Delete gets the file the manager
                    // actually wrote.
                    onDelete(item.filePath, currentPosition)
                }
                holder.btnRetry.setOnClickListener {
                    onPlay(item.filePath)
                }
            } else {
                holder.btnCancel.text = "Cancel"
                holder.btnRetry.text = "Restart"

                holder.btnCancel.setOnClickListener {
                    val currentPosition = holder.adapterPosition
                    if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    // items is the fragment's downloadList; onCancel saves it and updates the
                    // empty container.
                    downloadManager.remove(item.id)
                    // The item is removed from the shared list before notifyItemRemoved, so the
                    // adapter's count already matches when it animates the removal.
                    items.removeAt(currentPosition)
                    notifyItemRemoved(currentPosition)
                    // Runs after the removal, so the saved list no longer holds the cancelled
                    // download.
                    onCancel()
                    Toast.makeText(holder.itemView.context, "دانلود لغو شد", Toast.LENGTH_SHORT).show()
                }

                holder.btnRetry.setOnClickListener {
                    // Restart enqueues the same URL as a brand-new download and list row with a
                    // new id; the current row stays in place.
                    onRetry(item.url)
                    Toast.makeText(holder.itemView.context, "دانلود دوباره شروع شد", Toast.LENGTH_SHORT).show()
                }
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Minutes are not folded into hours, so 3725 seconds shows as "62:05".
         */
        private fun formatTime(seconds: Long): String {
            val min = seconds / 60
            val sec = seconds % 60
            return String.format("%02d:%02d", min, sec)
        }
    }

    /**
     * One download as the manager knows it. id is the manager's download id, progress a percentage
     * from 0 to 100, speed in bytes per second, eta in seconds, and filePath an absolute local
     * path. The mutable fields are changed in place by the poller on the same instance the list
     * holds.
     */
    data class DownloadItem(
        val id: Long,
        val url: String,
        var filePath: String,
        var progress: Int,
        var speed: Long,
        var eta: Long,
        var isCompleted: Boolean
    ) {
        /**
         * Its keys must match those read in fromJson; renaming one on either side breaks loading
         * of saved lists.
         */
        fun toJson(): JSONObject {
            return JSONObject().apply {
                put("id", id)
                put("url", url)
                put("filePath", filePath)
                put("progress", progress)
                put("speed", speed)
                put("eta", eta)
                put("isCompleted", isCompleted)
            }
        }

        companion object {
            @Throws(JSONException::class)
            fun fromJson(obj: JSONObject): DownloadItem {
                return DownloadItem(
                    obj.getLong("id"),
                    obj.getString("url"),
                    obj.getString("filePath"),
                    obj.getInt("progress"),
                    obj.getLong("speed"),
                    obj.getLong("eta"),
                    obj.getBoolean("isCompleted")
                )
            }
        }
    }

    private lateinit var downloadManager: DownloadManager
    private lateinit var recyclerView: RecyclerView
    /**
     * Must be changed only together with the matching adapter notify call, since the adapter holds
     * this same list.
     */
    val downloadList = mutableListOf<DownloadItem>()
    private lateinit var adapter: DownloadAdapter
    /**
     * The container that is hidden while the list is empty.
     */
    private lateinit var list_view: LinearLayout

    /**
     * Called after every add or removal so that an empty list shows no container.
     */
    fun check_empty_or_not(){
        if(downloadList.isEmpty()){
            list_view.visibility=View.GONE
        }else{
            list_view.visibility=View.VISIBLE
        }
    }

    /**
     * Order matters here. list_view must be found before check_empty_or_not runs. The adapter must
     * exist before the saved list is loaded and tracked, because trackDownloadProgress notifies
     * it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.secondfragment, container, false)
        dialog = rootView!!.context.setProgressDialog( " لطفا منتظر بمانید ...")
        // Not cancellable, so the user cannot dismiss it while sign-in is still running.
        dialog.setCancelable(false)
        add_bt=rootView!!.findViewById(R.id.btn_right)
        prof_bt=rootView!!.findViewById(R.id.btn_left)
        list_view=rootView!!.findViewById(R.id.list_stream)

        recyclerView = rootView!!.findViewById(R.id.recyclerView)

        // The same manager instance is used for enqueueing, querying progress and cancelling by
        // id.
        downloadManager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // Restart and Play route into this fragment. Delete removes the row here. Cancel only
        // needs to save the list and update the container, because the adapter has already removed
        // the row.
        adapter = DownloadAdapter(downloadList, downloadManager,
            onRetry = { url -> startDownload(url) },
            onPlay = { filePath -> playDownloadedFile(filePath) },
            onDelete = { filePath, position -> deleteFileAndRemove(filePath, position) },
            onCancel = { saveDownloadList(requireContext(), downloadList); check_empty_or_not() }
        )

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // addAll goes around the adapter, so the full refresh below is needed. The list is cleared
        // first, since a view made again for the same fragment would load the saved list twice.
        downloadList.clear()
        downloadList.addAll(loadDownloadList(requireContext()))
        adapter.notifyDataSetChanged()
        // Downloads kept from an earlier session are followed again, as new ones are.
        downloadList.forEach { trackDownloadProgress(it) }

        add_bt.setOnClickListener {

            open_bollon_Add(add_bt)

        }
        prof_bt.setOnClickListener {

            open_bollon_Profile(prof_bt)

        }

        // Hides the container at once when nothing was saved.
        check_empty_or_not()
        return rootView
    }
    private fun playDownloadedFile(filePath: String) {
        open_vlc_player("file://$filePath")
    }
    /**
     * Wraps the link in a qul built from JSON, with the link as both quality and url_f. It stores
     * that qul and fixed ids in the shared Movie_data object before PlayerVLC starts. Called on
     * the main thread, runOnUiThread runs the block at once.
     */
    fun open_vlc_player(link:String){
        val itemJson = JSONObject()
        itemJson.put("id", 0)
        itemJson.put("id_f", 0)
        itemJson.put("quality", link)
        itemJson.put("type", "mkv")
        itemJson.put("url_f", link)
        val qulItem=qul(itemJson)
        Movie_data.type="movie"
        Movie_data.item=qulItem
        Movie_data.id= 0
        Movie_data.id_f=0
        requireActivity().runOnUiThread {
            startActivity(Intent(rootView!!.context, PlayerVLC::class.java))
        }
    }

    /**
     * The list row is removed even when the file no longer exists. The result of delete is
     * ignored. Any exception, including a bad position from removeAt, ends in the error toast.
     * check_empty_or_not runs on both paths.
     */
    private fun deleteFileAndRemove(filePath: String, position: Int) {
        try {
            val file = File(filePath)
            if (file.exists()) {
                file.delete()
            }
            downloadList.removeAt(position)
            adapter.notifyItemRemoved(position)

            saveDownloadList(requireContext(), downloadList)
            Toast.makeText(requireContext(), "فایل حذف شد", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "خطا در حذف فایل", Toast.LENGTH_SHORT).show()
        }
        check_empty_or_not()
    }


    /**
     * Input is trimmed before use; blank input shows a toast and starts nothing.
     */
    private fun showAddDialog() {
        val input = EditText(requireContext())
        input.hint = "Enter download URL"

        AlertDialog.Builder(requireContext())
            .setTitle("New Download")
            .setView(input)
            .setPositiveButton("Download") { _, _ ->
                val url = input.text.toString().trim()
                if (url.isNotEmpty()) startDownload(url) else Toast.makeText(requireContext(), "URL cannot be empty", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Builds a new balloon on each call. setLifecycleOwner(this) ties the balloon to the
     * fragment's lifecycle. The rows depend on the login state at the moment it opens.
     */
    public fun open_bollon_Profile(bt:ImageButton) {

        balloon = Balloon.Builder(requireContext())
            .setWidth(BalloonSizeSpec.WRAP)
            .setHeight(BalloonSizeSpec.WRAP)
            .setLayout(R.layout.qulity)
            .setTextColorResource(R.color.background_gradient_end)
            .setTextSize(15f)
            .setIconDrawableResource(R.drawable.liked)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowSize(10)
            .setArrowPosition(0.5f)
            .setPadding(12)
            .setCornerRadius(8f)
            .setBackgroundColorResource(R.color.backg2)
            .setLifecycleOwner(this)
            .setOverlayShape(
                BalloonOverlayRoundRect(
                    12f,
                    12f
                )
            )
            .setIsVisibleOverlay(true)
            .setOverlayColorResource(R.color.transparent)
            .setOverlayPadding(2f)
            .build()

        qulList = ArrayList()
        // The list is looked up inside the balloon's own layout, R.layout.qulity, not in the
        // fragment's view.
        balloon_list = balloon.getContentView().findViewById(R.id.cell_qulity)
        balloon_list.setHasFixedSize(true)
        balloon_list.layoutManager = GridLayoutManager(requireContext(), 1)
        val logged_out_names = listOf(
            "Login or Register",
            "About Us",
            "Support"
        )
        val logged_in_names = listOf(
            "Logout",
            "About Us",
            "Support",
            "Remove Account",
        )

        // The click handler below checks is_logged_in again, so row positions are read against the
        // state at click time.
        val menu_names = if (is_logged_in()) logged_in_names else logged_out_names
        for (name in menu_names) {
            val itemJson = JSONObject()
            println("i am fucking zarfilm =>" + name)
            itemJson.put("quality", name)
            itemJson.put("id", name)
            itemJson.put("id_f",25)
            qulList.add(qul(itemJson))

        }

        // The handler receives the clicked row's position i. In the logged-in menu, row 3 ("Remove
        // Account") reaches the else branch and does the same as Logout.
        qulAdabtor = QulAdabtor(qulList) { itemDto, i ->

            if(is_logged_in()) {/////user already logged in
                when (i) {///// 0 -logout / remove            1-about us           2 - support

                    // Logout only deletes the stored token key; the FirebaseAuth session is signed
                    // out at the start of the next login_by_google.
                    0 -> {
                        logout_remove_account()
                    }
                    1 -> {
                        about_us_mes()
                    }
                    2 -> {
                        support_telegram_mes()
                    }
                    else -> {
                        logout_remove_account()
                    }
                }


            }else{

                when (i) {///// 0 -login            1-about us           2 - support

                    0 -> {
                        login_by_google()
                    }
                    1 -> {
                        about_us_mes()
                    }
                    2 -> {
                        support_telegram_mes()
                    }
                    else -> {
                        support_telegram_mes()
                    }
                }

            }


            // Runs after whichever action was chosen, so the menu closes on every click.
            balloon.dismiss()


        }
        balloon_list.adapter = qulAdabtor


            // Shows the balloon as a drop-down anchored to the button that was tapped.
            bt.showAsDropDown(balloon)


        if (URLs.type.equals("tv")) {
            // Row 0's holder exists only after layout. The 200 ms delay gives the list time to
            // bind it before focus is requested for TV navigation; a row not laid out by then
            // takes no focus.
            balloon_list.postDelayed({
                val holder =
                    balloon_list.findViewHolderForLayoutPosition(0)
                holder?.itemView?.requestFocus()
            }, 200)
        }


    }

    /**
     * Signs out of AuthUI first, so every attempt starts with no current user. The complete
     * listener runs whether the sign-out succeeded or failed, so sign-in is launched in both
     * cases; on failure, the failure listener also hides the dialog and shows its message.
     */
    fun login_by_google() {
        // فرآیند شروع به کار Google Sign-In را آغاز کنید
        dialog.show()

        // ابتدا از حساب قبلی خارج شوید
        AuthUI.getInstance()
            .signOut(rootView!!.context)
            .addOnCompleteListener {
                // پس از پایان خروج از حساب قبلی، فرآیند ورود را شروع کنید
                val providers = arrayListOf(
                    AuthUI.IdpConfig.GoogleBuilder().build()
                )

                try {
                    // The outcome arrives in signInResult, registered at class level as Activity
                    // Result APIs require before the fragment is started.
                    signInResult.launch(
                        AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setIsSmartLockEnabled(false) // خاموش کردن Smart Lock
                            .setAvailableProviders(providers)
                            .build()
                    )
                } catch (e: Exception) {
                    dialog.hide() // مخفی کردن دیالوگ در صورت بروز خطا در شروع
                    Toast.makeText(rootView!!.context, "خطا در شروع فرآیند ورود به گوگل!", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }

            }
            .addOnFailureListener { e ->
                dialog.hide() // مخفی کردن دیالوگ در صورت شکست خروج
                Toast.makeText(rootView!!.context, "خروج از حساب قبلی گوگل ناموفق بود!", Toast.LENGTH_SHORT).show()
                e.printStackTrace()
            }

    }
    // متغیر نگهدارنده شماره تلفن یا ایمیل
    public var phoneNumberOrEmail: String = ""

    // ** تعریف و ثبت فرآیند نتیجه فعالیت (Activity Result Launcher) **
    // این کد باید در سطح کلاس باشد و نه داخل onCreate()
    private val signInResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        val resp = IdpResponse.fromResultIntent(result.data)

            // Only RESULT_OK counts as success; any other code hides the dialog and reports
            // through resp.
            if (result.resultCode == Activity.RESULT_OK) {
                // کاربر با موفقیت وارد سیستم شده است.

                // 1. دریافت کاربر Firebase و Token
                val user = FirebaseAuth.getInstance().currentUser
                // Passing true forces Firebase to fetch a fresh ID token instead of returning a
                // cached one.
                val idToken = user?.getIdToken(true)

                idToken?.addOnSuccessListener { tokenResult ->
                        dialog.hide()
                    // An account without an email leaves an empty string here.
                    this.phoneNumberOrEmail = user?.email ?: ""
                    // 2. ذخیره Token
                    after_login(tokenResult.token!!)


                }?.addOnFailureListener {
                        dialog.hide()

                    // Failure to get the token leaves no stored key, so the user stays logged out.
                    Toast.makeText(rootView!!.context, "خطا در دریافت اطلاعات از گوگل (Token)", Toast.LENGTH_SHORT).show()
                }

            } else {
                // ورود ناموفق بود یا توسط کاربر لغو شد.
                    dialog.hide()
                // FirebaseUI returns a null response when the user backed out of the flow, so this
                // case is shown as a cancel rather than an error.
                if (resp == null) {
                    Toast.makeText(rootView!!.context, "ورود لغو شد", Toast.LENGTH_SHORT).show()
                } else {
                    // نمایش کد و پیام خطا
                    Log.e("LOGIN_ERROR", "Error Code: ${resp.error?.errorCode}, Msg: ${resp.error?.message}")
                    Toast.makeText(rootView!!.context, "خطا در ورود گوگل: ${resp.error?.message ?: "نامشخص"}", Toast.LENGTH_SHORT).show()
                }
            }

    }



    /**
     * The user counts as logged in only while this key exists. See is_logged_in and
     * logout_remove_account.
     */
    public fun after_login(token:String) {
        // Stores the token under the key whose presence makes is_logged_in true.
        PrefsHelper.saveString(rootView!!.context, "logined_bf", token)
    }

    public fun about_us_mes(){
        // The text is wrapped in a ScrollView so a long message scrolls inside the dialog.
        val scrollView = ScrollView(rootView!!.context)
        val textView = TextView(rootView!!.context)
        val messageText = """
       SANDS media player is a free media player, download manager, and streamer made by the freelancers.

       SANDS uses its internal codecs, and can read almost all files, CDs, DVDs, network streams, capture cards and other media formats!

       Help us improve this player by reporting bugs.
    """.trimIndent()

        textView.text = messageText
        textView.setPadding(40, 30, 40, 30)
        scrollView.addView(textView)

        AlertDialog.Builder(rootView!!.context)
            .setTitle("About SANDS")
            .setView(scrollView)
            .setPositiveButton("OK", null)
            .show()

    }

    /**
     * Removing the key makes is_logged_in false, so the next profile menu shows the logged-out
     * rows.
     */
    public fun logout_remove_account(){
        PrefsHelper.remove(rootView!!.context, "logined_bf")
    }
    public fun support_telegram_mes() {

        // Opens URLs.sup_telegram with an ACTION_VIEW intent, leaving it to whichever app handles
        // that link.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLs.sup_telegram)))


    }
    /**
     * Reads only whether the key exists, not whether the stored token is still valid.
     */
    public fun is_logged_in(): Boolean {
        return PrefsHelper.hasKey(rootView!!.context, "logined_bf")
    }
    /**
     * Uses the same balloon setup as the profile menu, with two fixed rows: row 0 takes the
     * clipboard and any other row opens the URL dialog.
     */
    public fun open_bollon_Add(bt:ImageButton) {

        balloon = Balloon.Builder(requireContext())
            .setWidth(BalloonSizeSpec.WRAP)
            .setHeight(BalloonSizeSpec.WRAP)
            .setLayout(R.layout.qulity)
            .setTextColorResource(R.color.background_gradient_end)
            .setTextSize(15f)
            .setIconDrawableResource(R.drawable.liked)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowSize(10)
            .setArrowPosition(0.5f)
            .setPadding(12)
            .setCornerRadius(8f)
            .setBackgroundColorResource(R.color.backg2)
            .setLifecycleOwner(this)
            .setOverlayShape(
                BalloonOverlayRoundRect(
                    12f,
                    12f
                )
            )
            .setIsVisibleOverlay(true)
            .setOverlayColorResource(R.color.transparent)
            .setOverlayPadding(2f)
            .build()

        qulList = ArrayList()
        balloon_list = balloon.getContentView().findViewById(R.id.cell_qulity)
        balloon_list.setHasFixedSize(true)
        balloon_list.layoutManager = GridLayoutManager(requireContext(), 1)
        val menu_names = listOf(
            "Start Download from Clipboard",
            "Enter URL",
        )

        for (name in menu_names) {
            val itemJson = JSONObject()
            itemJson.put("quality", name)
            itemJson.put("id", name)
            itemJson.put("id_f", 25)
            qulList.add(qul(itemJson))
        }
        qulAdabtor = QulAdabtor(qulList) { _, i ->


            when (i) {
                0 -> {
                    // Any non-null clipboard text is passed as-is; startDownload rejects text the
                    // manager cannot take as a URL.
                    val clipboardText = getClipboardText(rootView!!.context)
                    if (clipboardText != null) {
                        startDownload(clipboardText)
                    } else {
                        Toast.makeText(rootView!!.context, "کلیپ\u200cبورد خالیه", Toast.LENGTH_SHORT).show()
                    }

                }
                else -> {
                    // Opens showAddDialog for a typed URL.
                    showAddDialog()
                }

            }


            balloon.dismiss()


        }
        balloon_list.adapter = qulAdabtor



        bt.showAsDropDown(balloon)


    }
    /**
     * Reads only the first clip item. An empty clipboard, or a first item with no text, gives
     * null.
     */
    fun getClipboardText(context: Context): String? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        val text = if (clip != null && clip.itemCount > 0) {
            clip.getItemAt(0).text?.toString()
        } else null
        return text
    }

    private fun startDownload(url: String) {
        val fileName = Uri.parse(url).lastPathSegment ?: "file_${System.currentTimeMillis()}"
        val request = try {
            DownloadManager.Request(Uri.parse(url))
                .setTitle("Downloading...")
                .setDescription(url)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        } catch (e: IllegalArgumentException) {
            // The manager takes only http and https addresses.
            Toast.makeText(requireContext(), "Only http and https links can be downloaded", Toast.LENGTH_SHORT).show()
            return
        }

        // The returned id is kept in the item and later used by the poller and by Cancel.
        val downloadId = downloadManager.enqueue(request)
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Built from the same directory and fileName given to setDestinationInExternalPublicDir,
        // the path the request was told to write, until the finished download reports the one
        // the manager wrote (trackDownloadProgress).
        val fullFilePath = "${downloadsDir.absolutePath}/$fileName"

        // A new item starts at zero progress, speed and ETA and is not completed.
        val item = DownloadItem(downloadId, url, fullFilePath, 0, 0, 0, false)
        downloadList.add(item)
        // add appends, so the new row is at the last index.
        adapter.notifyItemInserted(downloadList.size - 1)
        // Saved right away so the download is listed again if the view is made anew.
        saveDownloadList(requireContext(), downloadList)
        trackDownloadProgress(item)
        check_empty_or_not()
    }


    /**
     * Rewrites the whole list as one JSON string under "download_list" in the "downloads"
     * preferences; apply writes it to disk asynchronously.
     */
    fun saveDownloadList(context: Context, list: List<DownloadItem>) {
        val prefs = context.getSharedPreferences("downloads", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        val jsonArray = JSONArray()
        list.forEach { jsonArray.put(it.toJson()) }

        editor.putString("download_list", jsonArray.toString())
        editor.apply()
    }

    /**
     * A missing key gives an empty list. Each stored object goes through fromJson, so the stored
     * format must match toJson.
     */
    private fun loadDownloadList(context: Context): List<DownloadItem> {
        val prefs = context.getSharedPreferences("downloads", Context.MODE_PRIVATE)
        val jsonString = prefs.getString("download_list", null) ?: return emptyList()

        val jsonArray = JSONArray(jsonString)
        val list = mutableListOf<DownloadItem>()
        for (i in 0 until jsonArray.length()) {
            val obj = jsonArray.getJSONObject(i)
            list.add(DownloadItem.fromJson(obj))
        }
        return list
    }

    /**
     * Each call starts its own poller for one item. lastBytes and lastTime live in this closure,
     * so speed is measured per item between that item's own ticks.
     */
    private fun trackDownloadProgress(item: DownloadItem) {
        val handler = Handler(Looper.getMainLooper())
        var lastBytes = 0L
        var lastTime = System.currentTimeMillis()
        handler.post(object : Runnable {
            override fun run() {
                // Polls once a second on the main looper. Polling stops for good on success, on
                // failure, or when the query returns no row, because only the in-progress path
                // posts again. It also stops once the fragment is gone; the next view of the
                // fragment follows the saved downloads again (onCreateView).
                if (!isAdded) return
                // The query filters by this item's id. A cancelled download has been removed from
                // the manager, so its query finds no row and polling ends.
                val cursor = downloadManager.query(DownloadManager.Query().setFilterById(item.id))
                if (cursor != null && cursor.moveToFirst()) {
                    val downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

                    // The manager reports a total of -1 until the size is known; progress, speed
                    // and ETA are only updated once a total has been reported.
                    if (total > 0) {
                        // Multiplying before dividing keeps integer precision: 3000000 of 12000000
                        // bytes gives 25.
                        item.progress = ((downloaded * 100) / total).toInt()

                        // محاسبه سرعت و زمان باقی‌مانده
                        val now = System.currentTimeMillis()
                        // One millisecond is added to the measured interval, so the divisor is
                        // never zero.
                        val timeElapsed = (now - lastTime + 1) // جلوگیری از تقسیم بر صفر
                        val bytesDiff = downloaded - lastBytes
                        // Bytes per second: 1048576 bytes over 1000 ms (1001 after the +1) gives
                        // 1048576 * 1000 / 1001 = 1047528.
                        val currentSpeed = if (timeElapsed > 0) (bytesDiff * 1000 / timeElapsed) else 0
                        // A tick with no new bytes keeps the previous speed, so the ETA does not
                        // jump while the transfer stalls.
                        if (currentSpeed > 0) item.speed = currentSpeed
                        lastBytes = downloaded
                        lastTime = now

                        val remainingBytes = total - downloaded
                        // Remaining bytes over speed in bytes per second gives seconds: 9000000
                        // bytes at 1000000 B/s gives 9. With no speed yet, the old ETA is kept.
                        val eta = if (item.speed > 0) remainingBytes / item.speed else item.eta
                        if (eta >= 0) item.eta = eta

                        // The row is found by its current index, since removals elsewhere may have
                        // shifted it.
                        adapter.notifyItemChanged(downloadList.indexOf(item))
                    }

                    // Success ends polling after marking the item done, updating its path,
                    // rebinding its row and saving the list.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        item.isCompleted = true
                        // A taken name makes the manager write a renamed copy (e.g. "video-1.mkv"),
                        // so Play and Delete take the file it reports.
                        Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).path?.let { item.filePath = it }
                        adapter.notifyItemChanged(downloadList.indexOf(item))
                        // Saved so the completed state and the reported path survive a reload.
                        saveDownloadList(requireContext(), downloadList)
                        cursor.close()
                        return
                    }

                    // Pending, running and paused downloads are polled again after one second; a
                    // failed one is not.
                    if (status != DownloadManager.STATUS_FAILED) {
                        handler.postDelayed(this, 1000)
                    }
                    // The cursor is closed on each path, including when the query found no row.
                    cursor.close()
                } else cursor?.close()
            }
        })
    }



}
