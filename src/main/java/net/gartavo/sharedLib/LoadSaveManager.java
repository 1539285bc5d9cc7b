package net.gartavo.sharedLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Manages Files and DataHandling
 */
public class LoadSaveManager {
    /**
     * Missing keys read back as -1 through readLong, readInt and readFloat, so a stored -1 cannot
     * be told apart from an absent key.
     */
    private static final long INVALID_LONG = -1;
    private static final int INVALID_INT = -1;
    private static final float INVALID_FLOAT = -1.0f;

    /**
     * One editor is shared by all writes, and each write commits straight away.
     */
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor editor;

    /**
     * Initialize Manager
     *
     * @param context
     */
    public LoadSaveManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Created once and reused. Each commit() persists whatever this editor holds.
        editor = preferences.edit();
    }

    /**
     * Serializes an ArrayList of objects to a file with ObjectOutputStream, two catch due to the
     * use of the closable, which can also throw an exception.
     *
     * @param context
     * @param fileName
     * @param objectList
     */
    public void saveCustomListsProUsers(Context context, String fileName, ArrayList<Object> objectList) {
        // getDir creates the private "data" directory if it does not exist yet.
        File path = context.getDir(Constants.STORE_URI, Context.MODE_PRIVATE);
        File file = new File(path.getAbsolutePath() + "/" + fileName);
        // A null list writes nothing and leaves any existing file as it is.
        if (objectList != null) {
            ObjectOutputStream oos = null;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(objectList);
                // Closing here flushes the data so write errors are caught above. The second close
                // in finally has no effect on a stream that is already closed.
                oos.close();
            } catch (Exception e) {
                // Failures are only printed, so the caller gets no sign that the save failed.
                e.printStackTrace();
            } finally {
                try {
                    if (oos != null)
                        oos.close();
                    if (fos != null)
                        fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deserializes an object from an object stream and catches the not required close
     * exception.
     *
     * @param context
     * @param directoryString
     * @param fileString
     * @return
     */
    public static Object readStoredObject(Context context, String directoryString, String fileString) {
        // Returns null on any failure, such as a missing file or a class that cannot be found. It
        // also returns null when null was stored. The caller must cast the result.
        File path = context.getDir(directoryString, Context.MODE_PRIVATE);
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object readObject = null;

        try {
            File file = new File(path.getAbsolutePath() + "/" + fileString);

            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            readObject = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream, so the close below then has
            // no effect.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    Logger.e("Couldn't close ObjectInputStream");
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.e("Couldn't close FileInputStream");
                }
            }
        }

        return readObject;
    }

    /**
     * Writes an object with an Object-Stream to the disk
     *
     * @param context
     * @param directoryString
     * @param fileString
     * @param obj
     */
    public static void writeObject(Context context, String directoryString, String fileString, Object obj) {

        // Opening the output stream truncates any existing file, so a failure after that point
        // leaves it incomplete.
        File path = context.getDir(directoryString, Context.MODE_PRIVATE);
        File file = new File(path.getAbsolutePath() + "/" + fileString);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(obj);
            oos.close();
            Logger.v("Stored Object");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    Logger.e("Couldn't close ObjectOutputStream");
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Logger.e("Couldn't close FileOutputStream");
                }
            }
        }

    }

    /**
     * write a value in the shared prefences file container
     * @param key
     * @param value
     */
    public void writeSetting(String key, String value) {
        // commit() writes to disk synchronously on the calling thread.
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * write a value in the shared prefences file container
     * @param key
     * @param value
     */
    public void writeSetting(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * write a value in the shared prefences file container
     * @param key
     * @param value
     */
    public void writeSetting(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * write a value in the shared prefences file container
     * @param key
     * @param value
     */
    public void writeSetting(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * write a value in the shared prefences file container
     * @param key
     * @param value
     */
    public void writeSetting(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * write a value in the shared prefences file container
     * @param key
     * @param value
     */
    public void writeSetting(String key, GregorianCalendar value) {
        // Stored as epoch milliseconds only, so the time zone is lost and readDate rebuilds the
        // date in the default zone. A null value throws.
        editor.putLong(key, value.getTimeInMillis());
        editor.commit();
    }

    /**
     * read a string from the shared prefences file container
     * @param key
     * @return
     */
    public String readString(String key) {
        // A missing key gives "" rather than null.
        return preferences.getString(key, "");
    }

    /**
     * read a string from the shared prefences file container
     * @param key
     * @return
     */
    public String readString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * read a greogorian calendar from the shared prefences file container
     * @param key
     * @return
     */
    public GregorianCalendar readDate(String key) {
        // -1 marks an absent key, so a stored time of exactly -1 ms also reads as null.
        long time = preferences.getLong(key, INVALID_LONG);

        if (time != INVALID_LONG) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(time);
            return cal;
        }

        return null;
    }

    /**
     * read a long from the shared prefences file container
     * @param key
     * @return
     */
    public long readLong(String key) {
        return preferences.getLong(key, INVALID_LONG);
    }

    /**
     * read a long from the shared prefences file container
     * @param key
     * @return
     */
    public long readLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * read a float from the shared prefences file container
     * @param key
     * @return
     */
    public float readFloat(String key) {
        return preferences.getFloat(key, INVALID_FLOAT);
    }

    /**
     * read a boolean from the shared prefences file container
     * @param key
     * @return
     */
    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * read an int from the shared prefences file container
     * @param key
     * @return
     */
    public int readInt(String key) {
        return preferences.getInt(key, INVALID_INT);
    }

    /**
     * read an int from the shared prefences file container
     * @param key
     * @return
     */
    public int readInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * checks wheter a given key exists iat the shared prefences file container
     * @param key
     * @return
     */
    public boolean containsKey(String key) {
        return preferences.contains(key);
    }

    /**
     * removes a field from the shared prefences file container
     * @param key
     */
    public void removeKey(String key) {
        // Removing a key that does not exist changes nothing.
        editor.remove(key);
        editor.commit();
    }

}
