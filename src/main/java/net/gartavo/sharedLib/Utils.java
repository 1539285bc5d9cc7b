/*
 * Static helpers for Android apps: toasts, dialogs, keyboard control, share, mail, dial and map
 * intents, connectivity checks, date formatting, unit conversion and bitmap work. Most methods are
 * independent, keep no state, and act through the Context they are given. The connectivity checks
 * chain together: hasSomeKindOfInternet combines hasWifiConnection and hasNetworkConnection, which
 * both read getNetworkInfo, with the SIM and mobile-data check. The two image downsizers first
 * decode only the bounds, then decode the pixels with a sample size taken from those bounds.
 * scanFile hands a Client its MediaScannerConnection before connecting, because the client's
 * callbacks scan and then disconnect through that field.
 */
package net.gartavo.sharedLib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Only static members are declared, so callers use the methods without an instance and no state is
 * kept between calls.
 */
public class Utils {

    /**
     * Log tag for every Logger call in this class.
     */
    public static final String LOGTAG_SHARED_LIB = "SharedLib";

    /**
     * Pattern shared by both formatTime overloads, so text written by one can be parsed back by
     * the other.
     */
    private static final String TIME_FORMATTING = "dd.MM.yyyy (HH:mm:ss)";

    /**
     * Package names matched by isGoogleMarketInstalled; finding either one counts as installed.
     */
    private static final String GooglePlayStorePackageNameNew = "com.android.vending", GooglePlayStorePackageNameOld = "com.google.market";

    /**
     * Resolves the string resource through the context before showing it for the short duration.
     */
    public static void showShortToastMessage(Context context, int messageResource) {
        Toast.makeText(context, context.getString(messageResource), Toast.LENGTH_SHORT)
                .show();
    }

    public static void showShortToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT)
                .show();
    }

    public static void showLongToastMessage(Context context, int messageResource) {
        Toast.makeText(context, context.getString(messageResource), Toast.LENGTH_LONG)
                .show();
    }

    public static void showLongToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG)
                .show();
    }

    public static void setActionBarTitleFont(Context context, CharSequence title,
                                             ActionBar actionBar, Typeface typeFace) {
        final SpannableString mSpannableTitle = new SpannableString(title);
        // The span covers the whole title, from index 0 to its length, and is built from the given
        // context and typeface.
        mSpannableTitle.setSpan(new TypefaceSpan(context, typeFace), 0,
                mSpannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // With a null action bar nothing is set and the failure is only logged, so callers get no
        // exception.
        if (actionBar != null) {
            actionBar.setTitle(mSpannableTitle);
        } else
            Logger.e(LOGTAG_SHARED_LIB, "Actionbar null, aborting setting title");

    }

    /**
     * Same as the overload above, but for the framework ActionBar rather than the AppCompat one.
     */
    public static void setActionBarTitleFont(Context context, CharSequence title,
                                             android.app.ActionBar actionBar, Typeface typeFace) {
        final SpannableString mSpannableTitle = new SpannableString(title);
        mSpannableTitle.setSpan(new TypefaceSpan(context, typeFace), 0,
                mSpannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (actionBar != null)
            actionBar.setTitle(mSpannableTitle);
        else
            Logger.e(LOGTAG_SHARED_LIB, "Actionbar null, aborting setting title");


    }

    /**
     * Colors the whole text with one foreground span and applies no span flags.
     */
    public static Spannable getFormattedSettingsSpannableFromString(String textToFormat,
                                                                    int color) {

        // A null or empty string gives an empty spannable rather than null, so callers can pass
        // the result straight to a view.
        if (TextUtils.isEmpty(textToFormat))
            return new SpannableString("");

        Spannable spannableDescription = new SpannableString(textToFormat);
        spannableDescription.setSpan(new ForegroundColorSpan(color), 0,
                spannableDescription.length(), 0);

        return spannableDescription;
    }

    /**
     * Useful way to share text with any app installed on android which can
     * handle text content
     *
     * @param context
     * @param titleOfSharing An already translated name of what is to be shared - information
     *                       relevant for emails etc.
     * @param content
     */
    public static void shareWithAnythingTextCompatible(Context context, String titleOfSharing,
                                                       String content) {
        // ACTION_SEND with type text/plain, so any app that takes plain text can appear in the
        // chooser.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, titleOfSharing);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(sharingIntent,
                context.getString(R.string.txtShare)));
    }

    /**
     * Resolves a theme attribute, following references because resolveRefs is true, and returns
     * the raw data word as a color int.
     */
    public static int getColorFromTheme(Context context, int colorResId) {
        TypedValue typedValue = new TypedValue();
        // The boolean result of resolveAttribute is not checked, so an attribute the theme does
        // not define gives whatever data the fresh TypedValue holds.
        context.getTheme()
                .resolveAttribute(colorResId, typedValue, true);
        return typedValue.data;
    }

    /**
     * Reads versionCode from this app's own PackageInfo.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionCode;
        } catch (Exception e) {
            // Any failure, including a missing package, gives 0, so 0 cannot be told apart from a
            // real version code of 0.
            return 0;
        }
    }

    public static String getDeviceManufacturerAndModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model string that starts with the manufacturer string (compared case-sensitively) is
        // returned alone so the name is not doubled; otherwise both values are labelled.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return "manufacturer: " + manufacturer + " model: " + model;
        }
    }

    /**
     * Returns the platform's ANDROID_ID setting read through the content resolver.
     */
    public static String getSomeUniqueDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The window runs from 00:00:00.000 to 23:59:59.999 of today. Both bounds are exclusive.
     */
    public static boolean isToday(long time) {

        // Both calendars start at the current instant, and each time field is overwritten one by
        // one.
        GregorianCalendar todayStart = new GregorianCalendar(),
                todayEnd = new GregorianCalendar();

        // start of today (hour and minute set to midnight)
        todayStart.set(GregorianCalendar.HOUR_OF_DAY, 0);
        todayStart.set(GregorianCalendar.MINUTE, 0);

        todayEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
        todayEnd.set(GregorianCalendar.MINUTE, 59);
        // The order of these set calls does not matter, because the millisecond value is only
        // computed in getTimeInMillis after every field has been set.
        todayStart.set(GregorianCalendar.SECOND, 0);
        todayStart.set(GregorianCalendar.MILLISECOND, 0);
        todayEnd.set(GregorianCalendar.SECOND, 59);
        todayEnd.set(GregorianCalendar.MILLISECOND, 999);

        // check if time lies within today
        if (time < todayEnd.getTimeInMillis() && time > todayStart.getTimeInMillis()) {
            // A time exactly at midnight or at 23:59:59.999 falls outside the window and gives
            // false.
            return true;
        } else
            return false;

    }

    /**
     * The parameters come as longitude then latitude, but the geo URI puts latitude first. The
     * query repeats the point and adds desc in parentheses as its label.
     */
    public static void showLocationInGoogleMaps(Context context, String desc, double longitude,
                                                double latitude) throws Exception {
        // No encoding is applied to desc, so it goes into the URI as given.
        String url = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude +
                "(" + desc + ")";

        context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));

    }

    /**
     * The z parameter carries the zoom level as an integer.
     */
    public static void showLocationInGoogleMaps(Context context, double longitude, double latitude,
                                                int zoomLevel) throws Exception {
        String url = "geo:" + latitude + "," + longitude + "?z=" + zoomLevel;

        context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));

    }

    /**
     * Plain geo URI with only the coordinates; the map app picks the zoom.
     */
    public static void showLocationInGoogleMaps(Context context, double longitude, double latitude)
            throws Exception {
        String url = "geo:" + latitude + "," + longitude;

        context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));

    }


    /**
     * Both values use the clock counted since boot, so changes to the wall clock do not affect the
     * age.
     */
    public static long getAgeOfLocationInSeconds(Location locationToCheckAgeFrom) {

        // The nanosecond difference is divided by 1,000,000,000 with integer division, so 2.9 s
        // becomes 2; the int product still fits because it is below Integer.MAX_VALUE.
        return ((SystemClock.elapsedRealtimeNanos() - locationToCheckAgeFrom.getElapsedRealtimeNanos())) / (1000 * 1000 * 1000);

    }

    /**
     * Opens a web maps URL with saddr and daddr; whichever app handles the URL shows the route.
     */
    public static void showRouteInGoogleMaps(Context context, String startAddress,
                                             String endAddress) {
        context.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?" + "saddr=" + startAddress + "&daddr="
                        + endAddress)));
    }

    public static void shareImageUriViaIntent(Context context, Uri uriToShare) throws Exception {
        Intent sharingIntent = new Intent();

        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("image/png");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + uriToShare.toString()));
        context.startActivity(Intent.createChooser(sharingIntent,
                context.getString(R.string.txtShare)));
    }

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException.
     */
    public static void showCallIntentWithPhoneNumber(Context context, String phoneNumber) {
        // remove some characters which may make trouble during calling
        phoneNumber = phoneNumber.replaceAll(" ", "");
        phoneNumber = phoneNumber.replaceAll("/", "");
        phoneNumber = phoneNumber.replaceAll("-", "");
        // The regex is non-greedy and removes each bracketed group together with its contents. For
        // example "+49 (0) 30/123-45" becomes "+493012345" after all four replacements.
        phoneNumber = phoneNumber.replaceAll("\\(.*?\\)", "");

        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; nothing is dialled
        // automatically.
        Uri number = Uri.parse("tel:" + phoneNumber);
        Intent dial = new Intent(Intent.ACTION_VIEW, number);
        ((Activity) context).startActivity(dial);
    }

    /**
     * Same image share as above, plus a recipient and a subject for apps that send mail.
     */
    public static void shareImageUriViaIntent(Context context, Uri uriToShare, String email,
                                              String emailSubject) throws Exception {
        Intent sharingIntent = new Intent();

        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("image/png");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + uriToShare.toString()));
        // for emailing the image (some devices don't provide email intent after this original one)
        sharingIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{email});
        // for emailing the subject
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        context.startActivity(Intent.createChooser(sharingIntent,
                context.getString(R.string.txtShare)));
    }

    /**
     * Adds a body text to the mail-style image share. Of the varargs only the first element is
     * read, and it is used as the request code.
     */
    public static void shareImageUriViaIntent(Context context, Uri uriToShare, String email,
                                              String emailSubject, String body, int... packageList) throws Exception {
        Intent sharingIntent = new Intent();

        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("image/png");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + uriToShare.toString()));
        // for emailing the image (some devices don't provide email intent after this original one)
        sharingIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{email});
        // for emailing the subject
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        // for emailing the body text pre-gen
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);

        // The chooser wraps the share intent, so the result and request code belong to the chooser
        // activity.
        Intent destinationChooser = Intent.createChooser(sharingIntent,
                context.getString(R.string.txtShare));

        // first value, if given, is used as request code
        if (packageList != null && packageList.length > 0 && context instanceof Activity)
            ((Activity) context).startActivityForResult(destinationChooser, packageList[0]);
        else
            context.startActivity(destinationChooser);
    }


    /**
     * Builds a mailto: URI by hand: the recipient is appended as given, and subject and body are
     * escaped with Uri.encode so spaces and ampersands cannot break the query.
     */
    public static void sendEmail(Context context, String recipientEmailId, String subject,
                                 String mailDialogContent) {

        try {
            final Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);

            StringBuilder uri = new StringBuilder();
            uri.append("mailto:").append(recipientEmailId);// enter default email in "to" field
            uri.append("?subject=").append(Uri.encode(subject));
            uri.append("&body=").append(Uri.encode(mailDialogContent));
            final Uri mailUri = Uri.parse(uri.toString());
            sendIntent.setData(mailUri);

            // ACTION_VIEW on the mailto URI lets the mail app open with the fields filled in.
            context.startActivity(sendIntent);
        } catch (Exception couldNotCreateEmailView) {
            // Any failure, such as no app handling mailto, is reported as a short toast instead of
            // being rethrown.
            Toast.makeText(context, R.string.errorCouldNotCreateView, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Sends a mail with a file attached. The file is exposed through a FileProvider whose
     * authority must be this app's package name plus ".provider".
     */
    public static void sendEmail(Context context, String email, String subject, String content,
                                 File mFile) {

        // content could be text
        final String[] to = {email};

        // ACTION_SEND with EXTRA_EMAIL as an array, as the mail extras expect, even for a single
        // address.
        Intent intent = new Intent(Intent.ACTION_SEND);

        // content email address
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);

        // set flag to give temporary permission to external app to use your
        // FileProvider
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // only urls with content:// permitted by FileProvider
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                context.getApplicationContext()
                        .getPackageName() + ".provider", mFile));

        // The type is text/plain even though a stream is attached, so the chooser offers apps that
        // accept plain text.
        intent.setType("text/plain");
        // The chooser title here is a fixed string, not a resource.
        context.startActivity(Intent.createChooser(intent, "Your email id"));
    }

    /**
     * The layout must contain a TextView with id txtMessage, otherwise setting the text fails with
     * a NullPointerException.
     */
    public static void showCustomToast(Context context, int tooltipLayout,
                                       String tooltipMessageContent, int duration) {

        // get custom layout view from inflater
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent is needed here, because the Toast itself hosts the view.
        final View layout = inflater.inflate(tooltipLayout, null);

        // set text message
        final TextView text = layout.findViewById(R.id.txtMessage);
        text.setText(tooltipMessageContent);

        Toast toast = new Toast(context);
        // Anchored at the bottom with a 20-pixel vertical offset and no horizontal offset.
        toast.setGravity(Gravity.BOTTOM, 0, 20);
        toast.setDuration(duration);
        toast.setView(layout);

        toast.show();

    }

    /**
     * Hide the Android software keyboard.
     *
     * @param mContext
     * @param referencedEditText
     *         The EditText that was associated with opening the keyboard
     */
    public static void hideSoftwareKeyboard(Context mContext, View referencedEditText) {

        // The keyboard is hidden for the window of the given view, so the view must be attached to
        // get a window token.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(referencedEditText.getWindowToken(), 0);

    }

    /**
     * Walks every installed package and stops at the first match with either store package name.
     */
    public static boolean isGoogleMarketInstalled(Activity activity) {

        // check if Google Market installed on this device for Google Play usage
        PackageManager pm = activity.getApplication()
                .getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data, so
        // such a store package still counts.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(GooglePlayStorePackageNameOld) || packageInfo.packageName.equals(
                    GooglePlayStorePackageNameNew)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Opens Google market with given packageName parameter
     *
     * @param context
     * @param packageName
     */
    public static void openMarketWithPackageName(Context context, String packageName) {
        // The market: scheme is handled by a store app; if none is present, startActivity throws
        // and the catch shows a toast.
        try {
            // go to Google Play page of application
            Uri uri = Uri.parse("market://details?id=" + packageName);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            // could not open Google Play
            Toast.makeText(context, R.string.couldNotOpenMarket, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /***
     * Show software keyboard to user
     *
     * @param mContext
     * @param referencedEditText
     */
    public static void showSoftwareKeyboard(Context mContext, View referencedEditText) {
        // Requests the keyboard for the given view, which usually needs focus to receive input.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard for referencedEditText; a keyboard already shown stays.
        imm.showSoftInput(referencedEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Shows an information dialog, which just contains an Ok button
     *
     * @param mContext
     * @param messageToShow
     */
    @SuppressWarnings("deprecation")
    public static void showInfoDialog(Context mContext, int messageToShow) {

        // Built on the AppCompat dialog builder, with a tip title and the platform info icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(mContext.getString(R.string.txtTip));
        builder.setMessage(messageToShow);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(mContext.getString(R.string.txtOkay),
                new DialogInterface.OnClickListener() {

                    // The empty listener does nothing; pressing the button only closes the dialog.
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                });

        builder.show();

    }

    /**
     * Shows an information dialog, which just contains an Ok button
     *
     * @param mContext
     * @param messageToShow
     */
    @SuppressWarnings("deprecation")
    public static void showInfoDialog(Context mContext, int messageToShow,
                                      DialogInterface.OnClickListener listenerAfterPressingOkay) {

        // Same dialog as above, but the caller's listener runs when OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(mContext.getString(R.string.txtTip));
        builder.setMessage(messageToShow);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(mContext.getString(R.string.txtOkay), listenerAfterPressingOkay);

        builder.show();

    }

    /**
     * Shows a yes/no dialog - use another listener for the possible on click
     * events
     *
     * @param context
     * @param messageId
     * @param onClickListener
     */
    public static void showYesNoDialog(Context context, int messageId,
                                       DialogInterface.OnClickListener onClickListener) {
        // Both buttons share one listener, which must tell them apart by the which argument
        // (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.txtTip));
        builder.setMessage(messageId);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(context.getString(R.string.txtYes), onClickListener);
        builder.setNegativeButton(context.getString(R.string.txtNo), onClickListener);

        builder.show();

    }

    /**
     * Pads only strings of exactly one character: "5" becomes "05", while "12" and "" come back
     * unchanged.
     */
    public static String addLeadingZeroToTime(String str) {

        if (str.length() == 1)
            str = "0" + str;
        return str;

    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(Date date) {
        // A new formatter is made on each call, so no formatter instance is shared between
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMATTING);

        try {
            // A null date throws inside format; the catch prints the stack trace and the method
            // falls through to the empty string.
            return formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("SimpleDateFormat")
    public static Date formatTime(String date) {
        // Parses with the same pattern as the Date overload, so its output round-trips to seconds.
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMATTING);

        try {

            return formatter.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();

        }
        // On a parse failure this returns null, so callers can tell it apart from a parsed value.
        return null;
    }

    /**
     * True only if the active network is Wi-Fi and connected; a null network info, for example
     * with no connectivity service, gives false.
     */
    public static boolean hasWifiConnection(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected());
    }

    public static boolean hasSomeKindOfInternet(Context context) {

        // Wi-Fi alone is enough. Any other active connection counts only when a ready SIM card and
        // the mobile-data setting also pass.
        return hasWifiConnection(context) || (hasNetworkConnection(context) && hasActiveMobileDataConnection(context));
    }

    /**
     * True when any active network is connected, whatever its type; the result is logged at debug
     * level.
     */
    public static boolean hasNetworkConnection(Context context) {

        NetworkInfo networkInfo = getNetworkInfo(context);

        boolean hasActiveNetworkConnection = networkInfo != null && networkInfo.isConnected();

        Logger.d(LOGTAG_SHARED_LIB, "Checking if hasNetwork: " + hasActiveNetworkConnection);

        return hasActiveNetworkConnection;
    }

    /**
     * Returns null when the connectivity service is unavailable, and the callers check for that
     * null.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return null;
        return cm.getActiveNetworkInfo();
    }

    /***
     * Gets if the current user has an active mobile data connection
     * connection
     * <p>
     * If no sim card is in the device, or no mobile data condition active, this
     * is false
     * <p>
     * If the user has disabled the mobile data option, this is also false. If
     * the user has his mobile data enabled and a sim card inserted it is true
     *
     * @return
     */
    public static boolean hasActiveMobileDataConnection(Context mContext) {

        // now we shouldn't attempt to connect if there is a SIM card but user
        // has disabled background data
        TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));

        // Needs a telephony service, a SIM in the ready state and the mobile_data global setting
        // equal to 1. If the setting is missing, the default of 1 makes it count as enabled.
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY && Settings.Global.getInt(
                mContext.getContentResolver(), "mobile_data", 1) == 1;

    }

    public static int getDensityPixelsFromPixels(Context context, float pixelsToConvert) {
        // The input is treated as density-independent pixels and multiplied by the display
        // density; the cast truncates, so 10 at density 2.625 gives 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelsToConvert,
                context.getResources()
                        .getDisplayMetrics());
    }

    public static int getUnmodifiedScaledPixels(Resources resources, int pixelsToModify) {
        // getDimension returns the dimension resource already converted to pixels.
        float px = resources.getDimension(pixelsToModify);
        // Dividing by the density undoes that conversion: a 16dp resource is 32px at density 2,
        // giving 16 back, truncated to an int.
        return (int) (px / resources.getDisplayMetrics().density);
    }

    /**
     * Height of the default display from Display.getSize.
     */
    @SuppressWarnings("deprecation")
    public static int getDisplayHeight(Activity callingActivity) {
        Display display = callingActivity.getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Width of the default display from Display.getSize.
     */
    @SuppressWarnings("deprecation")
    public static int getDisplayWidth(Activity callingActivity) {
        Display display = callingActivity.getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /***
     * Creates a rounded corner bitmap from an existing bitmap - specify which
     * corners to keep square
     *
     * @param context
     * @param bitmapToRound
     * @param radius
     * @param width
     * @param height
     * @param topLeft
     * @param topRight
     * @param bottomLeft
     * @param bottomRight
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmapToRound, int radius,
                                                int width, int height, boolean topLeft, boolean topRight, boolean bottomLeft,
                                                boolean bottomRight) {
        // The output has the requested size; the source bitmap is drawn at the origin without
        // scaling, so a larger source is cropped.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final float densityScale = context.getResources()
                .getDisplayMetrics().density;

        // The mask color only needs to be opaque, because SRC_IN keeps the source wherever the
        // destination has alpha.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        // The radius is in dp and is scaled by the density: radius 8 at density 2 gives 16-pixel
        // corners.
        final float roundPx = radius * densityScale;

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so the area outside the rounded mask stays
        // empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Each true flag fills that quarter with the mask color, which squares off its corner; the
        // halves use integer division, so a width of 101 splits at 50.
        if (topLeft)
            canvas.drawRect(0, 0, width / 2, height / 2, paint);
        if (topRight)
            canvas.drawRect(width / 2, 0, width, height / 2, paint);
        if (bottomLeft)
            canvas.drawRect(0, height / 2, width / 2, height, paint);
        if (bottomRight)
            canvas.drawRect(width / 2, height / 2, width, height, paint);

        // SRC_IN draws the source only where the mask was painted, giving the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapToRound, 0, 0, paint);

        return output;
    }

    /**
     * Reads the stream twice, first for the bounds and then for the pixels, and returns a bitmap
     * of about maximumArea pixels with the original aspect ratio. The stream is closed before
     * returning.
     */
    public static Bitmap resizeImageToRequiredSize(Context context, InputStream bitmapStream,
                                                   int maximumArea) throws IOException {

        // This part reduces size pre-processing time for sure by using scaling
        // of the bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // get size information of actual bitmap
        options.inJustDecodeBounds = true;
        // Wrapping in a BufferedInputStream gives mark and reset support, so the bounds pass can
        // be rewound.
        bitmapStream = new java.io.BufferedInputStream(bitmapStream);
        // Marking with Integer.MAX_VALUE lets the buffer keep everything the bounds decode reads,
        // so reset returns to the start.
        bitmapStream.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(bitmapStream, null, options);
        bitmapStream.reset();

        // calculate scale
        int scale = 1;

        // Finds the smallest integer scale whose squared reduction brings the area within
        // maximumArea. For 4000x3000 (12,000,000) with a limit of 1,000,000: scale 2 gives
        // 3,000,000, scale 3 gives 1,333,333 and scale 4 gives 750,000, so it stops at 4.
        while ((options.outWidth * options.outHeight) * (1 / Math.pow(scale, 2)) > maximumArea)
            scale++;
        Logger.d(LOGTAG_SHARED_LIB, "scale = " + scale + ", orig-width: " + options.outWidth + ",  orig-height: " + options.outHeight);

        Bitmap res;
        // perform scaling before the size of desired one is achieved
        if (scale > 1) {
            // Steps back one scale (4 to 3 in the example), so the sampled decode stays at least
            // as large as the target before the exact resize.
            scale--;
            // do it by given scale
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;

            // downscaled bitmap
            Bitmap scaledBitmp = BitmapFactory.decodeStream(bitmapStream, null, options);
            // The decoder may round the sample size, so the real decoded size is read back instead
            // of being computed.
            int height = scaledBitmp.getHeight(), width = scaledBitmp.getWidth();
            Logger.d(LOGTAG_SHARED_LIB, "1th scale operation dimenions - width: " + width + ", height: " + height);

            // readjust to desired size - maybe already is
            double y = Math.sqrt(maximumArea / (((double) width) / height)), x = (y / height) * width;
            // y = sqrt(area / (width/height)) and x = y*width/height, so x*y equals maximumArea
            // and the ratio is kept. A 2000x1500 decode with a limit of 1,000,000 gives about
            // 1154x866, and a smaller decode is scaled up to the target.
            res = Bitmap.createScaledBitmap(scaledBitmp, (int) x, (int) y, true);
            scaledBitmp.recycle();
            // The intermediate bitmap is recycled and a collection is requested before the result
            // is used.
            System.gc();
        } else {
            // Without scaling, the rewound stream is decoded at full size with default options.
            res = BitmapFactory.decodeStream(bitmapStream);
        }

        bitmapStream.close();

        Logger.d(LOGTAG_SHARED_LIB, "bitmap size - width: " + res.getWidth() + ", height: " + res.getHeight());
        return res;
    }

    /**
     * Downsizes by powers of two until one more halving would take either side below
     * maximumQuality; the two streams are opened and closed separately.
     */
    public static Bitmap downSizeImageAtUri(Context context, Uri resourceUri,
                                            int maximumQuality)
            throws IOException {

        // This part reduces size pre-processing time for sure by using scaling
        // of the bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // get size information of actual bitmap
        options.inJustDecodeBounds = true;
        // The bounds-only decode uses up its own stream, so the pixels are decoded from a fresh
        // stream opened later.
        try (InputStream boundsStream = context.getContentResolver().openInputStream(resourceUri)) {
            BitmapFactory.decodeStream(boundsStream, null, options);
        }

        int width_tmp = options.outWidth;
        int height_tmp = options.outHeight;
        int scale = 1;
        while (true) {
            // For 4000x3000 with maximumQuality 500: it halves to 2000x1500 and then 1000x750, and
            // stops because 750/2 is below 500, leaving a scale of 4.
            if (width_tmp / 2 < maximumQuality || height_tmp / 2 < maximumQuality)
                break;
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // downscaled bitmap
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // With only inSampleSize set, the decoder reduces each side by that factor.
        options2.inSampleSize = scale;
        try (InputStream bitmapStream = context.getContentResolver().openInputStream(resourceUri)) {
            return BitmapFactory.decodeStream(bitmapStream, null, options2);
        }

    }

    /**
     * Scans a specific file for changes to the android database - publishes
     * changes in MediaStore accordingly
     *
     * @param context
     * @param filePath
     * @param inferredMimeType
     */
    public static void scanFile(Context context, String filePath,
                                String inferredMimeType) {
        // Passes the path and MIME type to a client that scans the file once the service is bound.
        final Client client = new Client(filePath, inferredMimeType);
        // The connection must be stored on the client before connect(), because the connected
        // callback calls scanFile through this field.
        client.connection = new MediaScannerConnection(context, client);
        client.connection.connect();

    }

    /**
     * Holds one path and MIME type and the connection that reports back to it, so each scanFile
     * call has its own client and connection.
     */
    private static final class Client implements MediaScannerConnection.MediaScannerConnectionClient {
        public Client(String filePath, String inferredMimeType) {
            this.path = filePath;
            this.mimeType = inferredMimeType;
        }

        private final String path;
        private final String mimeType;
        /**
         * Package-private and set by scanFile after construction, which is why this field is not
         * final.
         */
        MediaScannerConnection connection;

        @Override
        public void onMediaScannerConnected() {
            // Runs once the service is bound and starts the scan of the stored file.
            connection.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects after the single scan completes, releasing the service binding; the
            // scanned path and resulting Uri are not used.
            connection.disconnect();
        }
    }

}
