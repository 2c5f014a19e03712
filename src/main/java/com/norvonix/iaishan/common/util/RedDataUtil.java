/*
 * Per-account key/value store held as one JSON object in maxNum.json, inside a folder named by the
 * current user's account number under the app cache directory. getInstance creates the shared
 * instance and reloads the file whenever that folder changes. The getters and put work only on the
 * in-memory object, and changes reach disk only when commit rewrites the whole file. While the
 * object is null, getters return their defaults, put returns false and commit writes nothing.
 */
package com.norvonix.iaishan.common.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.norvonix.iaishan.common.ASHYApplication;
import com.norvonix.iaishan.common.manager.UserDataManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class RedDataUtil {
    private static RedDataUtil util;
    private String path;
    private String filename = "maxNum.json";
    private JSONObject maxJson = null;

    public static synchronized RedDataUtil getInstance() {
        if (util == null) {
            util = new RedDataUtil();
        }
        // The path is recomputed on every call, so once the account number changes, the next call
        // reads that account's file rather than serving the previous one's data.
        String currentPath = util.refreshPath();
        // path is null before the first load, so the first call always reads the file.
        if (util.path == null || !util.path.equals(currentPath)) {
            util.path = currentPath;
            util.readData();
        }
        return util;
    }

    private synchronized void readData() {
        File file = createFile();
        if (file != null) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                StringBuffer buffer = new StringBuffer();
                String s;
                while ((s = br.readLine()) != null) {
                    buffer.append(s);
                }
                s = buffer.toString();
                // A file just created by createFile is empty, so a new account gets an empty
                // object instead of staying null.
                if (!TextUtils.isEmpty(s)) maxJson = new JSONObject(s);
                else maxJson = new JSONObject();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable file starts empty like a new one; no other account's data stays.
                maxJson = new JSONObject();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Loads from an explicit folder instead of the account folder; the next getInstance recomputes
     * the account path and, if it differs, switches back and rereads.
     */
    public synchronized void setPath(@NonNull String path) {
        this.path = path;
        readData();
    }


    /**
     * Example: cache directory /c and account number A1 give /c/A1, so the file used is
     * /c/A1/maxNum.json.
     */
    private String refreshPath() {
        UserDataManager manager = UserDataManager.getInstance();
        StringBuffer pathBuffer = new StringBuffer();
        return pathBuffer
                .append(ASHYApplication.context.getCacheDir().getAbsolutePath())
                .append(File.separator)
                .append(manager.getUser().getAccount_no()).toString();
    }

    /**
     * Returns the stored value, or defaultValue when nothing is loaded, the key is absent, or
     * org.json cannot read the value as an int; getLong follows the same rules for long.
     */
    public int getInt(@NonNull String key, int defaultValue) {
        int result = defaultValue;
        if (maxJson == null) {
            Log.e("RedDataUtil", "未读取文件");
            return result;
        }
        try {
            result = maxJson.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
        return result;
    }

    public long getLong(@NonNull String key, long defaultValue) {
        long result = defaultValue;
        if (maxJson == null) {
            Log.e("RedDataUtil", "未读取文件");
            return result;
        }
        try {
            result = maxJson.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
        return result;
    }

    /**
     * Returns null rather than a default when nothing is loaded or the key is absent.
     */
    public String getString(@NonNull String key) {
        String result = null;

        if (maxJson == null) {
            Log.e("RedDataUtil", "未读取文件");
            return result;
        }
        try {
            result = maxJson.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * Stores only Integer, String and Long values; any other type leaves the object untouched and
     * returns false. A true result changes memory only, so commit must follow to persist it.
     */
    public boolean put(@NonNull String key, @NonNull Object value) {
        boolean result = false;

        if (maxJson == null) {
            Log.e("RedDataUtil", "未读取文件");
            return result;
        }
        try {
            if (value instanceof Integer)
                maxJson.put(key, ((Integer) value).intValue());
            else if (value instanceof String)
                maxJson.put(key, value);
            else if (value instanceof Long)
                maxJson.put(key, ((Long) value).longValue());
            else return result;
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * Overwrites the file with the full serialized object instead of appending, so after a
     * successful write the file holds exactly the in-memory keys.
     */
    public synchronized void commit() {
        File file = createFile();
        if (file != null) {
            if (maxJson == null) {
                Log.e("RedDataUtil", "未读取文件");
                return;
            }
            String data = maxJson.toString();
            Writer writer = null;
            try {
                writer = new FileWriter(file, false);
                writer.write(data);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the data file, creating its folder and the file when missing, or null when path is
     * unset or the file cannot be created; a folder that mkdirs fails to make shows up as the
     * createNewFile IOException.
     */
    private File createFile() {
        File file = null;
        if (path == null || filename == null) {
            Log.e("RedDataUtil", "路径错误");
            return file;
        } else {
            File pathFile = new File(path);
            if (!pathFile.exists())
                pathFile.mkdirs();
            file = new File(path + File.separator + filename);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("RedDataUtil", "无法创建文件,路径:" + file.getAbsolutePath());
                    file = null;
                }
            }
        }
        return file;
    }
}
