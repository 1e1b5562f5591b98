package ua.garsarex.remembery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for downloading and parsing the data
 */
@Deprecated
public abstract class ThemesParcer {

    private static final boolean DEBUG = true;
    private static final String LOG_TAG = "ThemesParcer";

    // Server address of the json file
    private static String url = "http://www.cards-storage.example/datastorage/cards_packs.json";

    // How many themes to download from the server. Will be used in pushImagesToSDCard.
    public static int themesForDownload = 0;

    // Name of the current pack of cards
    public static String strForSubDir = null;

    // Directory of the current pack on the device
    public static String strForSubDirPath = null;

    // Name of the json file with packs data
    private static String jsonFileName = "cards_packs.json";

    private static String packageName = "ua.garsarex.memory";

    // Path of the main package of theme packs
    public static String destMainDirPath = ThemesParcer.defaultStoragePath + "/Android/data/" + packageName + "/";

    // Path of the packages of theme packs
    public static String destPacksDirPath = ThemesParcer.defaultStoragePath + "/Android/data/" + packageName
            + "/packs/";

    // Path of the last downloaded image
    public static String destImagesPath = null;

    // Path of the default storage on device
    public static String defaultStoragePath = null;

    // Path to download json file from server
    public static String sourceFilePath = "http://www.cards-storage.example/datastorage/cards_packs.json";

    // Path of the json file on device
    public static String destFilePath = ThemesParcer.defaultStoragePath + "/Android/data/" + packageName + "/"
            + jsonFileName;

    public static String packTitleImageName = "menu_pager_image";

    public static int imagesNumber = 50;

    private static final String PACKS = "packs";
    public static JSONArray jArrName = null;
    public static JSONArray jArrVer = null;
    public static JSONObject locJSONObj = null;

    private static final String VERSIONS = "versions";
    public static int jsonServer = 0; // version of json file on server
    public static int jsonSDCard = 0; // version of json file on SD card

    public static String jsonStr = null;

    // Set the context we have
    public static Context mContext = null;

    public int i;

    public ThemesParcer(Context context) {
        mContext = context;
    }

    /**
     * Creates the input dir on devise
     */
    public static void isDirExists(String path) {
        File dir = new File (path);
        if (!dir.isDirectory())
            dir.mkdirs();
    }
    
    /**
     * Downloads a file from the server
     */
    public static void downloadData(String url, String destination) {
        // Downloading the data
        try{
            URLConnection jsonConnection = new URL(url).openConnection();
            int contentLength = jsonConnection.getContentLength();

            DataInputStream inputStream = new DataInputStream(jsonConnection.getInputStream());

            File file = new File(destination);

            byte[] byteArray;
            if (contentLength < 0) {
                // No length is sent with a chunked reply: the stream is read to its end.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copyFile(inputStream, bytes);
                byteArray = bytes.toByteArray();
            } else {
                byteArray = new byte[contentLength];
                inputStream.readFully(byteArray);
            }
            inputStream.close();
            DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(file));
            outputStream.write(byteArray);
            outputStream.flush();
            outputStream.close();

        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * Sets the paths of the app directories on external storage
     */
    public static void initPathes() {
        defaultStoragePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" +
                mContext.getPackageName();
        destMainDirPath =  defaultStoragePath + "/";
        destPacksDirPath =  defaultStoragePath + "/" + "packs/";
        destFilePath = defaultStoragePath + "/" + jsonFileName;
    }

    public static String getImagePath(String themeName, int imageStartFromZero) {
        return destPacksDirPath + themeName + "/" + Integer.toString(imageStartFromZero) + ".png";
    }

    public static String getTitleImagePath(String themeName) {
        return destPacksDirPath + themeName + "/" + packTitleImageName + ".png";
    }

    public static GetNames getInstanceOfGetNames() {
        return new GetNames();
    }

    /**
     * Get theme name from json file
     */
    public static String getThemeName(int index) {
        String name;
        try {
            if (jArrName == null) jArrName = makeJSONObject().getJSONArray(PACKS);
            // Getting JSON Array node
            locJSONObj = jArrName.getJSONObject(index);
            // Get new theme's name
            name = locJSONObj.getString("name");
            // Set the global theme name
            strForSubDir = name;
            return name;
        } catch (JSONException e) {
                e.printStackTrace();
        }
        return null;
    }

    public static JSONObject makeJSONObject() {
        // Getting the json from SD Card and parsing it
        JSONObject jObj = null;
        try {
            File file = new File(destMainDirPath,jsonFileName);
            FileInputStream fis = new FileInputStream(file);
            jsonStr = null;
            try {
                java.nio.channels.FileChannel fc = fis.getChannel();
                java.nio.MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jsonStr = Charset.defaultCharset().decode(bb).toString();
            } finally {
                fis.close();
            }

            // try parse the string to a JSON object
            jObj = new JSONObject(jsonStr);
        } catch(Exception e){
            e.printStackTrace();
        }
        return jObj;
    }

    /*  Check the json version on the server in a separate thread
        and download the json if it is newer */
    public static class GetNames extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... args) {

            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jString = sh.makeServiceCall(sourceFilePath, 1);

            // Parse the json version from the server
            if (jString != null) {
                try {
                    JSONObject jObj = new JSONObject(jString);
                    JSONArray versions = jObj.getJSONArray(VERSIONS);
                    // looping through All Versions
                    for (int itr = 0; itr < versions.length(); itr++) {
                        JSONObject c = versions.getJSONObject(itr);

                        // Storing each json item in variable
                        jsonServer = c.getInt("version");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Compare the json version on SD card with json from server and download the updated one
            if (jsonSDCard < jsonServer) {
                downloadData(sourceFilePath, destFilePath);
            }

            return null;
        }
    }

    /**
     * Defines the available network
     */
    public static boolean isNetworkAvailable() {
        // Get Connectivity Manager
        ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Get default network info
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // Get is connected boolean
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        // if connected with wifi or ethernet - return true
        // else if connected with mobile data and mobile data enabled in settings -
        // return true
        // else return false;
        if (isConnected) {
            int networkType = networkInfo.getType();
            SharedPreferences settings = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            boolean mobileDataEnabled = settings.getBoolean("mobileData", false);
            if (networkType == ConnectivityManager.TYPE_ETHERNET) return true;
            else if (networkType == ConnectivityManager.TYPE_WIFI) return true;
            else if (mobileDataEnabled) return true;
            else return false;
        }
        else return false;
    }

    /**
     * Download initial json file from server, if it doesn't exist on the device
     */
    public static void isFileExists(){
        isDirExists(destMainDirPath);
        File f = new File(destMainDirPath, jsonFileName);
        if (!f.exists())
            downloadData(sourceFilePath, destFilePath);
    }

    /**
     * Download the images of the theme packs to SD card
     * @param imageNames - names of the images to download for each pack
     * @param downloadMode - 1 - single theme, any other value - all theme packs
     */
    public static void pushImagesToSDCard(String[] imageNames, int downloadMode){
        try {
            JSONObject jObj = makeJSONObject();
            if(jObj != null) {
                jArrName = jObj.getJSONArray(PACKS);
                // Save packs count to preferences
                SharedPreferences settings = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("packsCount", jArrName.length());
                editor.apply();
                jArrVer = jObj.getJSONArray(VERSIONS);

                // Check how many themes must be downloaded depending on (int downloadMode)
                themesForDownload = jArrName.length();
                if (downloadMode == 1) themesForDownload = 1;

                int imagesCount = imageNames.length;

                isDirExists(destPacksDirPath);

                for (int i = 0; i < themesForDownload; i++) {
                    // Setting theme name
                    getThemeName(i);

                    strForSubDirPath = destPacksDirPath + strForSubDir + "/";
                    if (!isInsideDir(destPacksDirPath, strForSubDirPath)) continue;

                    String source;
                    String destination;
                    for (int j = 0; j < imagesCount; j++) {
                        source = "http://www.cards-storage.example/datastorage/" + strForSubDir +
                                "/" + imageNames[j] + ".png";
                        destination = destPacksDirPath + strForSubDir + "/" + imageNames[j]
                                + ".png";
                        if (!isInsideDir(strForSubDirPath, destination)) continue;
                        destImagesPath = destination;
                        isCardsDirExists(strForSubDirPath, source, destination);
                    }
                }

                for (int itrVer = 0; itrVer < jArrVer.length(); itrVer++) {
                    JSONObject c = jArrVer.getJSONObject(itrVer);

                    // Storing version in variable
                    jsonSDCard = c.getInt("version");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks that the path lies below the given base directory
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public static void isCardsDirExists(String path, String source, String destination) {
        isDirExists(path);
        File file = new File(destination); // Get file path
        if (!file.isFile()) downloadData(source, destination);
    }

    // Copies assets from APK to the device
    public static void copyAssets(String[] imageNames) {
        AssetManager assetManager = mContext.getAssets();
        ArrayList<String> files = new ArrayList<>(Arrays.asList(imageNames));
        for (String filename : files) {
            InputStream in;
            OutputStream out;
            try {
                String dir = destPacksDirPath + "/" + "Food and drinks" + "/";
                String assetPath = filename;
                if (filename.equals(jsonFileName)) {
                    dir = defaultStoragePath;
                } else {
                    filename += ".png";
                    assetPath = "packs" + "/" + "Food and drinks" + "/" + filename;
                    // Create a directory created from the files path
                    isDirExists(dir);
                }
                in = assetManager.open(assetPath);
                // If your file doesn't exist, it will create it
                out = new FileOutputStream(new File(dir, filename));
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
        }
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
