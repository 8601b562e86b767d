/*
 * Keeps a saved list of stream links and lets the user add, play, share or remove them, with a
 * profile menu for Google sign-in through FirebaseUI. Links are stored as one JSON array string in
 * the "my_prefs" preferences. Every add or remove reads that list, changes it, writes it back,
 * then pushes it to the list adapter and shows or hides the list container. Both menus are Balloon
 * popups rebuilt on each button press, and the row position picks the action. Most methods read
 * rootView, which onCreateView sets, so they only work once the view exists.
 */
package com.selrilor.sands.TabbarGoogle

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.createBalloon
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import com.skydoves.balloon.showAsDropDown
import com.selrilor.sands.R
import com.selrilor.sands.Movie_data
import com.selrilor.sands.URLs
import com.selrilor.sands.player.PlayerVLC
import com.selrilor.sands.sampledata.QulAdabtor
import com.selrilor.sands.sampledata.qul
import com.selrilor.sands.setProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Layout is also passed to the constructor, but onCreateView inflates it itself and returns that
 * view.
 */
class FirstFragment : Fragment(R.layout.firstfragment) {
    /**
     * Progress dialog created in onCreateView. It is shown when Google sign-in starts and hidden
     * by the sign-in callbacks.
     */
    lateinit  var  dialog: AlertDialog
    private var rootView: View? = null
    private lateinit  var add_bt : ImageButton
    private lateinit  var prof_bt : ImageButton
    private lateinit  var balloon_list : RecyclerView
    private lateinit  var stream_list : RecyclerView
    private lateinit  var list_view : LinearLayout
    /**
     * Rows of whichever menu was opened last; each open replaces it with a fresh list.
     */
    private lateinit  var qulList: ArrayList<qul>
    private lateinit  var qulAdabtor : QulAdabtor
    private lateinit  var stream_adapter : MyAdapter
    /**
     * Replaced on every menu open, so the click lambdas dismiss the popup that is currently
     * showing.
     */
    private lateinit  var balloon: Balloon
    /**
     * Filled in onCreate from the arguments that newInstance sets.
     */
    private var param1: String? = null
    private var param2: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }
    /**
     * Registered as a property so it exists before the fragment starts, as the Activity Result API
     * requires. A null uri means the picker was cancelled, and nothing is added. The file is
     * copied off the main thread; one that can't be opened or copied adds nothing either.
     */
    private val pickVideoLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri?.let { fileUri ->
                println("fucking uri =>" + fileUri.toString())
                // The context is taken while the fragment is attached, before the work moves to
                // the IO thread.
                val context = requireContext()
                // lifecycleScope belongs to the fragment, so this copy is cancelled if the
                // fragment is destroyed first.
                lifecycleScope.launch {
                    val file_from = withContext(Dispatchers.IO) {
                        try { copyUriToCache(context, fileUri) } catch (e: Exception) { null }
                    }
                    if (file_from != null){
                        add_item_to_listplay("file://" + file_from)
                    }
                }
            }
        }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.firstfragment, container, false)
        // Methods below use rootView!!, so they are only valid after onCreateView has run.
        val context: Context = rootView!!.context
        // The dialog is built once per view creation and reused by every sign-in attempt.
        dialog = setProgressDialog(context,  " لطفا منتظر بمانید ...")
        dialog.setCancelable(false)
        add_bt = rootView!!.findViewById<ImageButton>(R.id.btn_right11)
        prof_bt = rootView!!.findViewById<ImageButton>(R.id.btn_left)
        list_view = rootView!!.findViewById<LinearLayout>(R.id.list_stream)
        add_bt.setOnClickListener() {
            Log.d("DEBUG_TAG", "fuck you see that")
            open_bollon_Add(add_bt)
        }
        prof_bt.setOnClickListener() {
            Log.d("DEBUG_TAG", "fuck you see that")
            open_bollon_Profile(prof_bt)
        }
        stream_list = rootView!!.findViewById<RecyclerView>(R.id.stram_list)
        stream_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Returns an empty list when nothing has been saved yet, so a first launch shows no list.
        val loadedList = getStringList(context, "myStringList")
        println(loadedList)
        println("this is loadedList22 =>"+ loadedList)
        // List equality compares contents, so any saved list with no entries hides the container.
        if (loadedList == emptyList<String>()){
             list_view.visibility = View.GONE

        }else{
           list_view.visibility = View.VISIBLE

        }
        // The adapter reports a link, its position and an action string: "remove" deletes it,
        // "share" opens the share sheet, and any other value plays it.
        stream_adapter = MyAdapter(loadedList){link,position,type->
            if (type =="remove"){
                remove_item_in_listplay(position,link) // remove link from list_play
            }else if(type == "share"){
                shareText(rootView!!.context,link) // share link
            }else{
                open_vlc_player(link)
            }
            println("this is fucking type =>"+type + " position=>"+ position)

        }
        stream_list.adapter = stream_adapter
        return rootView
    }
     fun open_vlc_player(link : String) {
         val jsonObject = JSONObject()
         jsonObject.put("id", 0)
         jsonObject.put("id_f", 0)
         jsonObject.put("quality", link)
         jsonObject.put("type", "mkv")
         jsonObject.put("url_f", link)
         //Create QulityItem
         val qulityItem = qul(jsonObject)
         // Movie_data is filled before PlayerVLC is started, so anything that activity reads from
         // it already holds this link.
         Movie_data.type = "movie"
         Movie_data.item = qulityItem
         Movie_data.id = 0
         Movie_data.id_f = 0
         if (qulityItem.quality =="null" ){
         }
         // runOnUiThread runs the block at once when called on the main thread, as it is from
         // adapter clicks.
         requireActivity().runOnUiThread() {
             startActivity(Intent(rootView!!.context, PlayerVLC::class.java))
         }
    }

    // This is Bollon Code^
    fun open_bollon_Add(bt: ImageButton){
        // A new popup is built on each press of the add button. Its rows come from menu_names and
        // are handled by position.
        balloon =
            createBalloon(requireContext()) {
                setWidth(BalloonSizeSpec.WRAP)
                setHeight(BalloonSizeSpec.WRAP)
                setLayout(R.layout.qulity)
                setTextColorResource(R.color.background_gradient_end)
                setTextSize(15f)
                setIconDrawableResource(R.drawable.liked)
                setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                setArrowSize(10)
                setArrowPosition(0.5f)
                setPadding(12)
                setCornerRadius(8f)
                setBackgroundColorResource(R.color.backg2)
                // Tying the popup to the fragment's lifecycle lets Balloon dismiss it when the
                // fragment is destroyed.
                setLifecycleOwner(this@FirstFragment)
                setOverlayShape(BalloonOverlayRoundRect(12f, 12f))
                setIsVisibleOverlay(true)
                setOverlayColorResource(R.color.transparent)
                setOverlayPadding(2f)
            }
        qulList = ArrayList()
        balloon_list = balloon.getContentView().findViewById<RecyclerView>(R.id.cell_qulity)
        balloon_list.setHasFixedSize(true)
        balloon_list.layoutManager = GridLayoutManager(requireContext(), 1)
        // The order here must match the positions in the click handler below: 0 is clipboard, 1 is
        // file picker, and anything else is the URL dialog.
        val menu_names = listOf("Import URL from Clipboard", "Play from Files", "Enter URL")
        for (name in menu_names){
            val jsonObject = JSONObject()
                println("i am fucking zarfilm =>"+ name)
                // The row name goes into both quality and id; id_f is the same fixed 25 for every
                // row.
                jsonObject.put("quality", name)
                jsonObject.put("id", name)
                jsonObject.put("id_f", 25)
                //Create QulityItem
            val qulityItem = qul(jsonObject)
                qulList.add(qulityItem)

        }


        // The balloon is dismissed after any row, including when the clipboard is empty.
        qulAdabtor = QulAdabtor(qulList, onItemClick = { response: qul, position ->

            when (position) {
                0 -> {
                    val clipboardText = getClipboardText(rootView!!.context)
                    // getClipboardText returns null when there is no clip or its first item has no
                    // text; an empty string still passes and is added.
                    if (clipboardText != null) {
                        Toast.makeText(
                            rootView!!.context,
                            "متن کلیپ\u200cبورد: $clipboardText",
                            Toast.LENGTH_SHORT
                        ).show()
                        add_item_to_listplay(clipboardText)
                    } else {
                        Toast.makeText(
                            rootView!!.context,
                            "کلیپ\u200cبورد خالیه",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                1 ->{
                    // Only documents with a video MIME type can be picked; the result arrives in
                    // pickVideoLauncher.
                    pickVideoLauncher.launch(arrayOf("video/*"))
                }

                else -> {
                    // بقیه موارد
                    showInputDialog()
                }
            }
            balloon.dismiss()
        })
        balloon_list.adapter = qulAdabtor
        // Shows the popup anchored below the button that was pressed.
        bt.showAsDropDown(balloon)
        // The focus request is delayed by 200 ms so the first row has been laid out. Before that,
        // findViewHolderForLayoutPosition returns null and no row takes focus.
        if (URLs.type == "tv") {
            balloon_list.postDelayed({
                balloon_list.findViewHolderForLayoutPosition(0)?.itemView?.requestFocus()
            }, 200)
        }
    }
    fun copyUriToCache(context: Context, uri: Uri): String? {
        // A null stream makes the caller add nothing. Exceptions from openInputStream are not
        // caught here; the caller catches them and adds nothing.
        val inputStream = context.contentResolver.openInputStream(uri) ?: return null
        // Each pick gets a file of its own, so earlier entries keep playing their own video.
        val outputFile = File.createTempFile("temp_video", ".mp4", context.cacheDir) // مسیر فایل موقت

        // use closes both streams even when copyTo throws, and the exception still reaches the
        // caller.
        inputStream.use { input ->
            outputFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }

        return outputFile.absolutePath // حالا مسیر واقعی داری
    }

    /**
     * Asks for a URL in a text field; the text is added to the list as typed, without trimming or
     * format checks.
     */
    fun showInputDialog() {
        val input = EditText(requireContext())
        input.hint = "URL for Stream"
        input.setPadding(32, 16, 32, 16)

        // Built with the appcompat AlertDialog, unlike the progress dialog field, which is
        // android.app.AlertDialog.
        val dialog = androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle("Add your URL")
            .setView(input)
            .setPositiveButton("Add") { _, _ ->
                val userInput = input.text.toString()
                // Only empty text is ignored; any other text, including spaces, is added.
                if (userInput.length >0){
                    Toast.makeText(requireContext(), "Your Link : $userInput", Toast.LENGTH_SHORT).show()
                    // We add to list player
                    add_item_to_listplay(userInput)
                }
            }
            .setNegativeButton("Cancell", null)
            .create()

        dialog.show()
    }
    /**
     * Puts the new link in front of the saved ones, so the newest entry shows first. Duplicates
     * are kept: adding "a" to ["a","b"] gives ["a","a","b"].
     */
    fun add_item_to_listplay(link: String) {
        val newList_user = listOf(link)
        val loadedList = getStringList((rootView!!.context), "myStringList")
        // HERE WE ADD NEW ITEMS TO LOADS LIST
        val final_list = newList_user + loadedList
        println("this is loadedList =>"+ loadedList)
        println("this is final_list =>"+ final_list)
        // final_list always holds the new link, so this check always picks VISIBLE.
        if(final_list == emptyList<String>()){
            list_view.visibility = View.GONE
        }else{
            list_view.visibility = View.VISIBLE
        }
        saveStringList((rootView!!.context), "myStringList", final_list)
        // FOR UPDATE LIST
        stream_adapter.updateList(final_list)
    }

    /**
     * Finds the entry by its text in the freshly loaded list, not by the adapter position.
     */
    fun remove_item_in_listplay(index: Int,link: String ) {
        val newList_user = listOf(link)
        // remove drops only the first equal entry: ["a","b","a"] minus "a" leaves ["b","a"].
        val loadedList = getStringList((rootView!!.context), "myStringList").toMutableList()
        // HERE WE REMOVE THE ITEM FROM LOADS LIST
        loadedList.remove(link)
        println("this is loadedList =>"+ loadedList)
        // Removing the last entry hides the list container.
        if(loadedList == emptyList<String>()){
            list_view.visibility = View.GONE
        }else{
            list_view.visibility = View.VISIBLE
        }
        saveStringList((rootView!!.context), "myStringList", loadedList)
        // FOR UPDATE LIST
        stream_adapter.updateList(loadedList)
    }

    /**
     * Sends the text as plain text through the system chooser; the context must be able to start
     * an activity.
     */
    fun shareText(context: Context , text : String){
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, text)
            type = "text/plain"
        }

        // The chooser lets the user pick the target app each time instead of using a saved
        // default.
        val shareIntent = Intent.createChooser(sendIntent, "لینک رو به اشتراک بذار ")
        context.startActivity(shareIntent)
    }

    /**
     * The rows depend on the login state when the menu opens: four rows when logged in, three when
     * not.
     */
    fun open_bollon_Profile(bt: ImageButton){
        balloon =
            createBalloon(requireContext()) {
                setWidth(BalloonSizeSpec.WRAP)
                setHeight(BalloonSizeSpec.WRAP)
                setLayout(R.layout.qulity)
                setTextColorResource(R.color.background_gradient_end)
                setTextSize(15f)
                setIconDrawableResource(R.drawable.liked)
                setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                setArrowSize(10)
                setArrowPosition(0.5f)
                setPadding(12)
                setCornerRadius(8f)
                setBackgroundColorResource(R.color.backg2)
                setLifecycleOwner(this@FirstFragment)
                setOverlayShape(BalloonOverlayRoundRect(12f, 12f))
                setIsVisibleOverlay(true)
                setOverlayColorResource(R.color.transparent)
                setOverlayPadding(2f)
            }
        qulList = ArrayList()
        balloon_list = balloon.getContentView().findViewById<RecyclerView>(R.id.cell_qulity)
        balloon_list.setHasFixedSize(true)
        balloon_list.layoutManager = GridLayoutManager(requireContext(), 1)


        // Profile Login or Register  , about us , support
         // Profile data
        val logined_bf = listOf("Login or Register", "About Us", "Support")
        val logedin_af  = listOf("Logout", "About Us", "Support", "Remove Account")
        // is_logged_in only checks that the stored key exists, not that a Firebase user is
        // present.
        val menu_names = if (is_logged_in()) {
            // login id
            logedin_af
        } else {
            // Not login
            logined_bf
        }
        for (name in menu_names){
            val jsonObject = JSONObject()
            println("i am fucking zarfilm =>"+ name)
            jsonObject.put("quality", name)
            jsonObject.put("id", name)
            jsonObject.put("id_f", 25)
            //Create QulityItem
            val qulityItem = qul(jsonObject)

            qulList.add(qulityItem)

        }


        // The click handler checks the login state again, so it uses the same branch that chose
        // the rows.
        qulAdabtor = QulAdabtor(qulList, onItemClick = { response: qul, position ->

            if (is_logged_in()){
                // Logged in: 0 logs out, 1 shows about, 2 opens support, and 3 ("Remove Account")
                // falls to else and runs the same logout.
                when (position) {
                    0 -> logout_remove_account()
                    1 -> about_us_mes()
                    2 -> support_telegram_mes()
                    else -> {
                        // بقیه موارد
                        logout_remove_account()
                    }
                }

            }else{
                // Not logged in: 0 starts Google sign-in, 1 shows about, and 2 ("Support") is
                // reached through else.
                when (position) {
                    0 -> login_by_google()
                    1 -> about_us_mes()
                    else -> {
                        support_telegram_mes()
                    }
                }
            }
            balloon.dismiss()
        })
        balloon_list.adapter = qulAdabtor
        bt.showAsDropDown(balloon)

        // Same delayed first-row focus as the add menu, applied when URLs.type is "tv".
        if (URLs.type == "tv") {
            balloon_list.postDelayed({
                balloon_list.findViewHolderForLayoutPosition(0)?.itemView?.requestFocus()
            }, 200)
        }
    }

    fun login_by_google() {
        // The dialog cannot be cancelled by the user, so every path below must hide it.
        dialog.show()
        // تابعی برای شروع فرآیند ورود با گوگل

            // اول مطمئن می‌شویم کاربر قبلی لاگ‌اوت کرده است
            AuthUI.getInstance().signOut(rootView!!.context)
                .addOnCompleteListener { task ->
                    val providers = arrayListOf(
                        AuthUI.IdpConfig.GoogleBuilder().build()
                    )

                    // addOnCompleteListener runs after sign-out succeeds or fails, so the sign-in
                    // screen is launched in both cases.
                    try {
                            // Choose login methods
                                AuthUI.getInstance()
                                    .createSignInIntentBuilder()
                                    .setIsSmartLockEnabled(false)
                                    .setAvailableProviders(providers)
                                    .build().let {
                                        // The result is handled in signInResult, which hides the
                                        // progress dialog.
                                        signInResult.launch(it)
                            }

                } catch (e: Exception) {
                        // از close شدن app جلوگیری می‌کنیم
                        dialog.hide()
                        // Only exceptions thrown while building or launching the intent land here.
                        Toast.makeText(rootView!!.context, "خطا در شروع فرآیند ورود به گوگل!", Toast.LENGTH_SHORT).show()
                        e.printStackTrace()
                    }
                }
                .addOnFailureListener { e ->
                    dialog.hide()
                    // read error
                    Toast.makeText(rootView!!.context, "خروج از حساب قبلی گوگل ناموفق بود!", Toast.LENGTH_SHORT).show()
                    // On a failed sign-out, this listener hides the dialog and shows its toast
                    // alongside the complete listener above.
                    e.printStackTrace()
                }
        }
    /**
     * Holds the signed-in user's email, or "" when Firebase gives none. It is set only after the
     * ID token arrives.
     */
    private var phoneNumberOrEmail: String = ""  // متغیر برای ذخیره‌سازی

    // acitivity resert for login
    private val signInResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { res ->
        var response: IdpResponse? = IdpResponse.fromResultIntent(res.data)

        // signInResult is registered as a property, like the video picker. On success,
        // getIdToken(true) asks Firebase for a fresh token, and only that token's arrival stores
        // the login.
        if (res.resultCode == RESULT_OK) {
            // successfully signed in
            val currentUser = FirebaseAuth.getInstance().currentUser
            currentUser?.getIdToken(true)
                ?.addOnSuccessListener { result ->
                    dialog.hide()
                    setPhoneNumberOrEmail(currentUser.email ?: "")
                    after_login(result.token!!)
                }
                ?.addOnFailureListener {
                    dialog.hide()
                    Toast.makeText(rootView!!.context,"خطا در دریافت اطلاعات از گوگل (Token)" , Toast.LENGTH_SHORT).show()
                }
        } else {
            // signing in failed. possibly error or cancellation

            dialog.hide()
            // read error
            if (response == null) {
                Toast.makeText(rootView!!.context, "ورود لغو شد", Toast.LENGTH_SHORT).show()
            }else{
                Log.e("LOGIN_ERROR", "Error Code: ${response.error?.errorCode}, Msg: ${response.error?.message}")
                Toast.makeText(rootView!!.context, "خطا در ورود گوگل: ${response.error?.message ?: "نامشخص"}", Toast.LENGTH_SHORT).show()

            }

        }

    }

    // Auth Methods Getter and Setter
    fun getPhoneNumberOrEmail(): String {
        // Returns "" until a sign-in has completed in this fragment instance.
        return phoneNumberOrEmail
    }

    fun setPhoneNumberOrEmail(phoneNumberOrEmail: String) {
        this.phoneNumberOrEmail = phoneNumberOrEmail
    }
    // after login save bearer to sharePrefrences
    fun after_login(token: String) {
        // The presence of this key is the app's login state, as checked by is_logged_in. Its
        // value is the Firebase ID token.
        PrefsHelper.saveString(rootView!!.context, "logined_bf" , token)
    }
    // About method
    fun about_us_mes() {
        // Create a ScrollView and TextView
        val scrollView = ScrollView(rootView!!.context)
        // A ScrollView wraps the text so it stays readable on short screens.
        val message = TextView(rootView!!.context).apply {
            text = """
                SANDS media player is a free media player, download manager, and streamer made by the freelancers.
                
                SANDS uses its internal codecs, and can read almost all files, CDs, DVDs, network streams, capture cards and other media formats!
                
                Help us improve this player by reporting bugs.
            """.trimIndent()
            setPadding(40, 30, 40, 30)
        }
        scrollView.addView(message)

        // Show an AlertDialog with the scrollable TextView
        AlertDialog.Builder(rootView!!.context)
            .setTitle("About SANDS")
            .setView(scrollView)
            .setPositiveButton("OK", null)
            .show()



    }
    /**
     * Removes the stored token, so the profile menu shows the logged-out rows next time.
     */
    fun logout_remove_account(){
        // Removing the key is what makes is_logged_in return false. No Firebase sign-out happens
        // here.
        PrefsHelper.remove(rootView!!.context, "logined_bf")
    }

    fun support_telegram_mes(){
        // ACTION_VIEW hands the support link to whatever app the system picks for that URI.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(URLs.sup_telegram))
        startActivity(browserIntent)
    }
    //    Check IS Loggedin or NO
    fun is_logged_in() : Boolean{
        // check if key Exitst ...
        return if (PrefsHelper.hasKey(rootView!!.context, "logined_bf")){
            // Only the key's presence counts: a stored empty value still reads as logged in.
            true
        }else{
            false
        }
    }
    /**
     * Reads only the first clip item, as text. A non-text clip yields null, as does a missing or
     * empty clip.
     */
    fun getClipboardText(context: Context): String? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        return if (clip != null && clip.itemCount > 0) {
            clip.getItemAt(0).text?.toString()
        } else {
            null
        }
    }



    /**
     * Writes the list as one JSON array string, so ["a","b"] is stored as ["a","b"] in JSON text
     * under the key.
     */
    fun saveStringList(context: Context, key: String, list: List<String>) {
        val prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        val array = JSONArray()
        for (str in list) {
            array.put(str)
        }

        editor.putString(key, array.toString())
        // apply writes in the background, but later reads in this process already see the new
        // value.
        editor.apply()
    }

    /**
     * Reads back what saveStringList wrote, in the same order; a missing key gives an empty list.
     */
    fun getStringList(context: Context, key: String): List<String> {
        val prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE)
        val jsonString = prefs.getString(key, null) ?: return emptyList()

        // Text that is not a JSON array makes this constructor throw a JSONException.
        val array = JSONArray(jsonString)
        val result = mutableListOf<String>()

        for (i in 0 until array.length()) {
            result.add(array.getString(i))
        }

        return result
    }

    /**
     * Factory that puts both parameters in the arguments bundle, where onCreate reads them back.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FirstFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
