/*
 * Holds app-wide constants: a download timeout, -1 markers for invalid numbers, string keys for
 * stored rating and location values, a package name, a request code for picking a directory,
 * intent extra keys and an image type name. The values are compile-time constants, so changing one
 * takes effect only after callers are rebuilt.
 */
package net.gartavo.sharedLib

class Constants {
    companion object {
        const val DOWNLOAD_TIMEOUT_VALUE: Int = 120

        /**
         * Each -1 marks "no valid value" for its number type, so real values must never be -1.
         */
        const val INVALID_INT: Int = -1
        const val INVALID_LONG: Long = -1
        const val INVALID_FLOAT: Float = -1f

        const val STORE_APP_USE_START_MILLIS: String = "STORE_APP_USE_START_MILLIS"
        const val STORE_APP_RATE_POSTPONED: String = "STORE_APP_RATE_POSTPONED"
        const val STORE_APP_RATE_POSTPONED_MILLIS: String = "STORE_APP_RATE_POSTPONED_MILLIS"
        const val STORE_APP_RATED: String = "STORE_APP_RATED"
        const val STORE_URI: String = "data"

        const val STORE_LOCATION_FOUND: String = "STORE_LOCATION_FOUND"
        const val STORE_LOCATION_SERVICE_DISABLED: String = "STORE_LOCATION_SERVICE_DISABLED"
        const val STORE_LOCATION_AS_NAME: String = "STORE_LOCATION_AS_NAME"
        const val STORE_USER_LATITUDE: String = "STORE_USER_LATITUDE"
        const val STORE_USER_LONGITUDE: String = "STORE_USER_LONGITUDE"


        const val MYMORY_PACKAGE_NAME: String = "com.example.myMory"

        /**
         * An activity result carrying 100 is taken as the answer to a directory-selection request.
         */
        const val ACTIVITY_RESULT_SELECT_DIRECTORY: Int = 100


        const val EXTRA_NAME: String = "EXTRA_NAME"
        const val EXTRA_TYPE: String = "EXTRA_TYPE"
        const val EXTRA_TIME_PICKER: String = "EXTRA_TIME_PICKER"
        const val EXTRA_DEFAULT_TIME_FOR_TYPE: String = "EXTRA_DEFAULT_TIME_FOR_TYPE"
        const val EXTRA_BACKUP_FOLDER: String = "EXTRA_BACKUP_FOLDER"


        const val IMAGE_TYPE_JPG: String = "JPG"

    }
}
