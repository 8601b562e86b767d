package com.selrilor.sands.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Process-wide wrapper over one preferences file; initialize must run first, or any call throws
 * UninitializedPropertyAccessException on sharedPref.
 */
object AppPrefs {

    private lateinit var sharedPref: SharedPreferences
    private val gson = Gson()  // برای سریالایز JSON

    // نام فایل SharedPreferences (می‌توانید تغییر دهید)
    private const val PREF_NAME = "app_secure_prefs"

    /**
     * مقداردهی اولیه (حتماً در Application یا Activity اولیه صدا بزنید)
     */
    fun initialize(context: Context) {
        // applicationContext keeps this singleton from holding an Activity.
        sharedPref = context.applicationContext.getSharedPreferences(
            PREF_NAME, Context.MODE_PRIVATE
        )
    }

    // ==================== انواع داده پایه ====================

    /** ذخیره String */
    fun saveString(key: String, value: String): Boolean {
        // commit() writes synchronously, blocks the caller and returns whether the write
        // succeeded.
        return sharedPref.edit().putString(key, value).commit()
    }

    /** خواندن String */
    fun getString(key: String, defaultValue: String = ""): String {
        // The elvis turns a platform-null result into the default, so callers always get a
        // non-null String.
        return sharedPref.getString(key, defaultValue) ?: defaultValue
    }

    /** ذخیره Int */
    fun saveInt(key: String, value: Int): Boolean {
        return sharedPref.edit().putInt(key, value).commit()
    }

    /** خواندن Int */
    fun getInt(key: String, defaultValue: Int = 0): Int {
        // Reading a key stored as another type throws ClassCastException.
        return sharedPref.getInt(key, defaultValue)
    }

    /** ذخیره Boolean */
    fun saveBoolean(key: String, value: Boolean): Boolean {
        return sharedPref.edit().putBoolean(key, value).commit()
    }

    /** خواندن Boolean */
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return sharedPref.getBoolean(key, defaultValue)
    }

    /** ذخیره Long */
    fun saveLong(key: String, value: Long): Boolean {
        return sharedPref.edit().putLong(key, value).commit()
    }

    /** خواندن Long */
    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return sharedPref.getLong(key, defaultValue)
    }

    /** ذخیره Float */
    fun saveFloat(key: String, value: Float): Boolean {
        return sharedPref.edit().putFloat(key, value).commit()
    }

    /** خواندن Float */
    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return sharedPref.getFloat(key, defaultValue)
    }

    // ==================== سریالایز آبجکت و لیست ====================

    /**
     * ذخیره یک آبجکت (هر data class یا POJO) به صورت JSON
     */
    fun <T> saveObject(key: String, value: T): Boolean {
        // Read back with getObject using the same class or Type.
        val json = gson.toJson(value)
        return saveString(key, json)
    }

    /**
     * خواندن یک آبجکت (با generic)
     * @param typeOf == T::class.java
     */
    fun <T> getObject(key: String, typeOf: Class<T>): T? {
        // A missing key reads as the empty default and gives null instead of a parse error.
        val json = getString(key)
        return if (json.isNotEmpty()) {
            // Malformed stored JSON makes Gson throw; nothing here catches it.
            gson.fromJson(json, typeOf)
        } else {
            null
        }
    }

    /**
     * خواندن یک آبجکت با Type (برای جنریک‌ها)
     */
    fun <T> getObject(key: String, type: Type): T? {
        // Type must describe T; the result is an unchecked cast.
        val json = getString(key)
        return if (json.isNotEmpty()) {
            gson.fromJson(json, type)
        } else {
            null
        }
    }

    /**
     * ذخیره لیست از آبجکت‌ها (مثلاً List<User>)
     */
    fun <T> saveList(key: String, list: List<T>): Boolean {
        val json = gson.toJson(list)
        return saveString(key, json)
    }

    /**
     * خواندن لیست از آبجکت‌ها
     * T::class.java باید بدهید
     */
    fun <T> getList(key: String, typeOf: Class<T>): List<T> {
        val json = getString(key)
        return if (json.isNotEmpty()) {
            // Builds List<typeOf> at runtime; a raw List would give LinkedTreeMap elements because
            // of erasure.
            val type = TypeToken.getParameterized(List::class.java, typeOf).type
            gson.fromJson(json, type)
        } else {
            emptyList()
        }
    }

    /**
     * خواندن لیست با Type (جایگزین برای کلاس‌های خاص)
     */
    fun <T> getList(key: String, type: Type): List<T> {
        // type must describe a List; Gson's result is cast unchecked to List<T>.
        val json = getString(key)
        return if (json.isNotEmpty()) {
            gson.fromJson(json, type)
        } else {
            emptyList()
        }
    }

    // ==================== امکانات کمکی ====================

    /** بررسی وجود کلید */
    fun contains(key: String): Boolean {
        return sharedPref.contains(key)
    }

    /** حذف یک کلید */
    fun remove(key: String): Boolean {
        return sharedPref.edit().remove(key).commit()
    }

    /** حذف تمام داده‌ها */
    fun clearAll(): Boolean {
        // Empties the whole file, including keys not written through this object.
        return sharedPref.edit().clear().commit()
    }

    /** گرفتن تمام کلیدهای ذخیره شده */
    fun getAllKeys(): Set<String> {
        return sharedPref.all.keys
    }

    /** گرفتن تمام مقادیر ذخیره شده */
    fun getAllValues(): Map<String, *> {
        return sharedPref.all
    }

    /**
     * ذخیره چندین مقدار به صورت یکجا (Batch save)
     * مثال: AppPrefs.saveBatch(mapOf("key1" to "value1", "key2" to 123))
     */
    fun saveBatch(data: Map<String, Any>): Boolean {
        // One editor for all entries: an unsupported type throws before commit, so nothing from
        // the batch is written.
        val editor = sharedPref.edit()
        // Double is rejected; write 1.5f, not 1.5.
        data.forEach { (key, value) ->
            when (value) {
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                else -> throw IllegalArgumentException("نوع داده پشتیبانی نمی‌شود: ${value.javaClass}")
            }
        }
        return editor.commit()
    }
}
