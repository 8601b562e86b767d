/*
 * Holds the app's server endpoints as process-wide mutable strings and builds each one from a
 * single root address. The root (base) and the media and subtitle roots start empty and are filled
 * at runtime; init_url() then joins base with a fixed path for every endpoint. init_url() reads
 * base at the moment it is called, so it must run after base is set, and again whenever base
 * changes, because strings built earlier are not updated.
 */
package com.selrilor.sands

/**
 * Each endpoint is plain concatenation with no separator logic, so base must lack a trailing "/"
 * or every URL gets a doubled slash.
 */
fun init_url() {
    URLs.splash = URLs.base + "/splash/"
    URLs.mobile_verfication = URLs.base + "/mobile_verfication/"
    URLs.check_validation_code = URLs.base + "/check_validation_code/"

    URLs.email_verfication = URLs.base + "/email_verfication/"
    URLs.check_validation_code_email = URLs.base + "/check_validation_code_email/"
    URLs.register_by_type = URLs.base + "/Register_by_type/"
    URLs.login_reqister_email_mobile = URLs.base + "/login_reqister_email_mobile/"
    URLs.check_password = URLs.base + "/check_password/"
    URLs.send_password_by_email = URLs.base + "/send_password_by_email/"
    URLs.refresh_pass = URLs.base + "/refresh_pass/"
    // The property name and the server path differ here and on several lines below (user, details,
    // set_payment, get_history, filters, favourite_multi, toggle_notification), so search by path
    // text when matching a server route.
    URLs.home = URLs.base + "/get_home_dinamic/"
    URLs.user = URLs.base + "/user_info/"
    URLs.favourite_list = URLs.base + "/favourite_list/"

    URLs.evrything = URLs.base + "/get_list_everything/"
    URLs.evrything_new = URLs.base + "/get_list_everything_new/"
    URLs.search_suggestions = URLs.base + "/search_suggestions/"

    URLs.list_notifications_user = URLs.base + "/list_notifications_user/"
    URLs.remove_notifications_user = URLs.base + "/remove_notifications_user/"
    URLs.has_unread_notification = URLs.base + "/has_unread_notification/"
    URLs.user_info_new = URLs.base + "/user_info_new/"
    URLs.favourite_list_counter = URLs.base + "/favourite_list_counter/"
    URLs.favourite_multi = URLs.base + "/add_to_favourite_multy/"
    URLs.set_status_public = URLs.base + "/set_status_public/"
    URLs.get_follow_list = URLs.base + "/get_follow_list/"
    URLs.search_public_users = URLs.base + "/search_public_users/"

    URLs.details = URLs.base + "/get_details/"
    URLs.list_comment = URLs.base + "/list_comment/"
    URLs.list_comment_paging = URLs.base + "/list_comment_paging/"
    URLs.like_comment = URLs.base + "/like_comment/"
    URLs.delete_comment = URLs.base + "/delete_comment/"

    URLs.get_info_other = URLs.base + "/Get_info_other/"
    URLs.get_list_fav = URLs.base + "/get_list_fav/"
    URLs.request_follow = URLs.base + "/request_follow/"
    URLs.toggle_notification = URLs.base + "/request_on_notification/"


    URLs.get_plans = URLs.base + "/get_plans/"
    URLs.payment_zarrin = URLs.base + "/payment_zarrin/"
    URLs.payment_PayStar = URLs.base + "/payment_PayStar/"
    // set_payment sends to the /buy_plan/ route, not a path named after the property.
    URLs.set_payment = URLs.base + "/buy_plan/"
    URLs.get_history = URLs.base + "/history_orders/"
    URLs.support_mes_list = URLs.base + "/support_mes_list/"
    URLs.send_support_mes = URLs.base + "/send_support_mes/"
    URLs.filters = URLs.base + "/get_filters/"
    URLs.add_to_favourite = URLs.base + "/add_to_favourite/"
    URLs.insert_comment = URLs.base + "/insert_comment/"
    URLs.report_problem = URLs.base + "/report_problem/"
    URLs.active_free_code = URLs.base + "/active_free_code/"
    URLs.ask_for_movie = URLs.base + "/ask_for_movie/"
    URLs.get_all_notifications = URLs.base + "/get_all_notifications/"



    URLs.all_Slider = URLs.base + "/all_Slider/"
    URLs.all_Story = URLs.base + "/all_Story/"
    URLs.one_Story = URLs.base + "/one_Story/"
    URLs.paging_Story = URLs.base + "/paging_Story/"

    URLs.update_profile = URLs.base + "/update_profile/"
    URLs.remove_img_profile = URLs.base + "/remove_img_profile/"
    URLs.update_username = URLs.base + "/update_username/"
    URLs.update_notification = URLs.base + "/update_notification/"
    URLs.check_offer_code = URLs.base + "/check_offer_code/"
    URLs.movies_Story = URLs.base + "/movies_Story/"

}

/**
 * Single shared instance: whatever one caller assigns is what every later reader sees.
 */
object URLs {
    // Built-in server roots (no trailing "/"); SplashScreen tries the saved ones first.
    val first_list_serve = arrayOf("https://s1.example.com", "https://s2.example.com")
    /**
     * These const values are inlined at compile time wherever they are used, unlike the var fields
     * below.
     */
    const val device = "android"
    const val version = "1.0"
    const val SECURE_KEY = "sands_key"
    // Payment return deep link; Popup.PaymentCallback's intent filter must match it.
    const val callback = "sands://payment"
    const val sup_telegram = "https://support.example.com/"
    const val telegram = "https://channel.example.com/"
    /**
     * Mutable defaults kept until other code assigns them.
     */
    var type = "device"
    var not_status = false
    /**
     * Starts as the non-empty text "no_fc_token" rather than "", so an unset token is
     * distinguishable from an empty one.
     */
    var fc_token = "no_fc_token"
    // From the /splash/ reply (SplashScreen.apply_splash_config).
    var base = ""; var media_url = ""; var url_replice = ""; var subtitles = ""; var subtitles2 = ""
    // Set by init_url().
    var splash = ""; var mobile_verfication = ""; var check_validation_code = ""
    var email_verfication = ""; var check_validation_code_email = ""
    var register_by_type = ""; var login_reqister_email_mobile = ""; var check_password = ""
    var send_password_by_email = ""; var refresh_pass = ""
    var home = ""; var user = ""; var favourite_list = ""
    var evrything = ""; var evrything_new = ""; var search_suggestions = ""
    var list_notifications_user = ""; var remove_notifications_user = ""; var has_unread_notification = ""
    var user_info_new = ""; var favourite_list_counter = ""; var favourite_multi = ""
    var set_status_public = ""; var get_follow_list = ""; var search_public_users = ""
    var details = ""; var list_comment = ""; var list_comment_paging = ""; var like_comment = ""
    var delete_comment = ""
    var get_info_other = ""; var get_list_fav = ""; var request_follow = ""; var toggle_notification = ""
    var get_plans = ""; var payment_zarrin = ""; var payment_PayStar = ""; var set_payment = ""
    var get_history = ""; var support_mes_list = ""; var send_support_mes = ""; var filters = ""
    var add_to_favourite = ""; var insert_comment = ""; var report_problem = ""
    var active_free_code = ""; var ask_for_movie = ""; var get_all_notifications = ""
    var all_Slider = ""; var all_Story = ""; var one_Story = ""; var paging_Story = ""
    var update_profile = ""; var remove_img_profile = ""; var update_username = ""
    var update_notification = ""; var check_offer_code = ""; var movies_Story = ""
}
