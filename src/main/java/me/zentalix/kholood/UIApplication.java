/*
 * Sets up process-wide state at application start and holds it in static fields for the rest of
 * the app: the managers, the typefaces, the layout direction and a map of interface strings. The
 * interface language comes from an index saved in the "SystemLanguage" preferences. Its XML asset
 * is read in full and parsed into a DOM, and each child element of the first channel element
 * becomes a key/value pair in AppVariables. configureInterfaceLanguage repeats this loading for a
 * new index and saves that index first, so the choice survives a restart. getDefaultTracker lazily
 * creates a single analytics tracker.
 */
package me.zentalix.kholood;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.TagManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.Managers.AuthenticationManager;
import me.zentalix.kholood.Managers.DataManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UIApplication extends Application {

    /**
     * Set at the end of onCreate, so getInstance returns null until onCreate has finished.
     */
    private static UIApplication instance;
    public static DataManager dataManager;
    public static AuthenticationManager authManager;
    public static LocalUserInfo localUserInfo = new LocalUserInfo();
    /**
     * Interface strings keyed by element tag name. Each language load builds a new map, so code
     * holding the old map keeps the old strings.
     */
    public static HashMap<String, String> AppVariables;
    /**
     * Fonts for the active language; the four fixed faces below are loaded whatever the language.
     */
    public static Typeface DefaultTypeFace, BoldTypeFace;
    /**
     * 0 is English, 1 French and 2 Arabic. Any other value loads the English assets but is still
     * stored as given.
     */
    public static int languageIndex;
    /**
     * True only for index 2.
     */
    public static boolean LAYOUTDIRECTIONRTL = false;
    private Tracker mTracker;
    public static TagManager tagManager;


    public static Typeface ArabicTypeFace;
    public static Typeface EnTypeFace;
    public static Typeface ArabicBoldTypeFace;
    public static Typeface EnBoldTypeFace;


    @Override
    public void onCreate() {
        super.onCreate();
        // An IOException while loading the language is swallowed, leaving AppVariables as an empty
        // map.
        try {
            SharedPreferences langSharedPreferences = getSharedPreferences("SystemLanguage", Context.MODE_PRIVATE);
            // Defaults to 0, English, when no language has been saved yet.
            languageIndex = langSharedPreferences.getInt("LanguageIndex", 0);
            initInterfaceLanguage(languageIndex);
        } catch (IOException ignored) {
        }
        // Must come before any screen uses ImageLoader, which refuses requests until it has been
        // initialised.
        initImageLoader(getApplicationContext());
        dataManager = new DataManager(getApplicationContext());
        authManager = new AuthenticationManager(getApplicationContext());
        tagManager = TagManager.getInstance(this);
        // Fixed per script, independent of the chosen language.
        ArabicTypeFace = Typeface.createFromAsset(
                getApplicationContext().getAssets(),
                "fonts/NotoKufiArabic.ttf");
        ArabicBoldTypeFace = Typeface.createFromAsset(
                getApplicationContext().getAssets(),
                "fonts/NotoKufiArabicBold.ttf");
        EnTypeFace = Typeface.createFromAsset(
                getApplicationContext().getAssets(),
                "fonts/OpenSans-Regular.ttf");
        EnBoldTypeFace = Typeface.createFromAsset(
                getApplicationContext().getAssets(),
                "fonts/OpenSans-Bold.ttf");
        AdWordsConversionReporter.reportWithConversionId(
                getApplicationContext(),
                getApplicationContext().getString(R.string.Conversion_ID),
                getApplicationContext().getString(R.string.Conversion_label),
                "0",
                true);
        instance = this;
    }

    public static UIApplication getInstance() {
        return instance;
    }

    /**
     * A weak memory cache lets the garbage collector reclaim bitmaps, and only one size per image
     * is kept in memory. Disk cache files are named by MD5 hash and capped at 50 MiB. LIFO runs
     * the newest request first.
     */
    static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.memoryCache(new WeakMemoryCache());
        // Two below normal priority, so loading threads run behind the UI thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Loads a language by index without saving it; onCreate calls it with the stored index.
     */
    void initInterfaceLanguage(int index) throws IOException {
        InputStream stream;
        AppVariables = new HashMap<>();
        languageIndex = index;
        switch (index) {
            case 0:
                stream = getAssets().open("languages/english.xml");
                DefaultTypeFace = Typeface.createFromAsset(
                        getApplicationContext().getAssets(),
                        "fonts/OpenSans-Regular.ttf");
                BoldTypeFace = Typeface.createFromAsset(
                        getApplicationContext().getAssets(),
                        "fonts/OpenSans-Bold.ttf");
                LAYOUTDIRECTIONRTL = false;
                break;
            case 1:
                stream = getAssets().open("languages/french.xml");
                DefaultTypeFace = Typeface.createFromAsset(
                        getApplicationContext().getAssets(),
                        "fonts/OpenSans-Regular.ttf");
                BoldTypeFace = Typeface.createFromAsset(
                        getApplicationContext().getAssets(),
                        "fonts/OpenSans-Bold.ttf");
                LAYOUTDIRECTIONRTL = false;
                break;
            case 2:
                stream = getAssets().open("languages/arabic.xml");
                DefaultTypeFace = Typeface.createFromAsset(
                        getApplicationContext().getAssets(),
                        "fonts/NotoKufiArabic.ttf");
                BoldTypeFace = Typeface.createFromAsset(
                        getApplicationContext().getAssets(),
                        "fonts/NotoKufiArabicBold.ttf");
                LAYOUTDIRECTIONRTL = true;
                break;
            default:
                stream = getAssets().open("languages/english.xml");
                DefaultTypeFace = Typeface.createFromAsset(
                        getApplicationContext().getAssets(),
                        "fonts/OpenSans-Regular.ttf");
                BoldTypeFace = Typeface.createFromAsset(
                        getApplicationContext().getAssets(),
                        "fonts/OpenSans-Bold.ttf");
                LAYOUTDIRECTIONRTL = false;
                break;
        }
        // If the bytes are not well-formed XML, parsing yields null and AppVariables stays empty.
        Document doc = UIApplication.OpenRSSFromString(UIApplication.readAndClose(stream));
        if (doc == null)
            return;
        Element docEle = (Element) doc.getElementsByTagName("channel").item(0);
        NodeList nl = docEle.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Element.ELEMENT_NODE) {
                Element el = (Element) nl.item(i);
                String key = el.getTagName();
                // Only the value of the first child node is taken, so each element needs content.
                // A repeated tag overwrites the earlier key.
                String value = el.getChildNodes().item(0).getNodeValue();
                AppVariables.put(key, value);
            }
        }
    }

    /**
     * Saves the index before loading, so the choice persists even if reading the asset then
     * throws. It then rebuilds the same state as initInterfaceLanguage, using the given
     * AssetManager. commit writes to disk synchronously on the calling thread.
     */
    public static void configureInterfaceLanguage(int index , Context mContext , AssetManager mAssetManager) throws IOException {
        InputStream stream;
        SharedPreferences.Editor editor = mContext.getSharedPreferences("SystemLanguage", Context.MODE_PRIVATE).edit();
        editor.putInt("LanguageIndex", index);
        editor.commit();
        languageIndex = index;
        AppVariables = new HashMap<>();
        switch (index) {
            case 0:
                stream = mAssetManager.open("languages/english.xml");
                DefaultTypeFace = Typeface.createFromAsset(mAssetManager, "fonts/OpenSans-Regular.ttf");
                BoldTypeFace = Typeface.createFromAsset(mAssetManager, "fonts/OpenSans-Bold.ttf");
                LAYOUTDIRECTIONRTL = false;
                break;
            case 1:
                stream = mAssetManager.open("languages/french.xml");
                DefaultTypeFace = Typeface.createFromAsset(mAssetManager, "fonts/OpenSans-Regular.ttf");
                BoldTypeFace = Typeface.createFromAsset(mAssetManager, "fonts/OpenSans-Bold.ttf");
                LAYOUTDIRECTIONRTL = false;
                break;
            case 2:
                stream = mAssetManager.open("languages/arabic.xml");
                DefaultTypeFace = Typeface.createFromAsset(mAssetManager, "fonts/NotoKufiArabic.ttf");
                BoldTypeFace = Typeface.createFromAsset(mAssetManager, "fonts/NotoKufiArabicBold.ttf");
                LAYOUTDIRECTIONRTL = true;
                break;
            default:
                stream = mAssetManager.open("languages/english.xml");
                DefaultTypeFace = Typeface.createFromAsset(mAssetManager, "fonts/OpenSans-Regular.ttf");
                BoldTypeFace = Typeface.createFromAsset(mAssetManager, "fonts/OpenSans-Bold.ttf");
                LAYOUTDIRECTIONRTL = false;
                break;
        }
        Document doc = UIApplication.OpenRSSFromString(UIApplication.readAndClose(stream));
        if (doc == null)
            return;
        Element docEle = (Element) doc.getElementsByTagName("channel").item(0);
        NodeList nl = docEle.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Element.ELEMENT_NODE) {
                Element el = (Element) nl.item(i);
                String key = el.getTagName();
                String value = el.getChildNodes().item(0).getNodeValue();
                AppVariables.put(key, value);
            }
        }
    }

    /**
     * Parses any XML bytes despite its name. Every configuration, parse or read error becomes
     * null, which callers check.
     */
    static Document OpenRSSFromString(byte[] response) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();
            InputStream is = new ByteArrayInputStream(response);
            Document doc = db.parse(is);
            return doc;
        } catch (ParserConfigurationException | SAXException | IOException e) {
            return null;
        }
    }

    /** Reads the stream to its end, then closes it, also when reading fails. */
    private static byte[] readAndClose(InputStream input) throws IOException {
        try {
            return readStream(input);
        } finally {
            input.close();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. An empty stream gives an empty array,
     * which then fails to parse and yields null.
     */
    private static byte[] readStream(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    /**
     * synchronized so that concurrent first calls create only one tracker; later calls return that
     * same tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }

}
