/*
 * Wraps one target object, picked by a kind code at construction, and implements many callback and
 * service interfaces by casting that target to the type each method needs. A URLConnection serves
 * the download connection methods, a writable SQLiteDatabase the download-record methods, a
 * CascadingPopup, ActionMenuView or ActionPresenter the menu callbacks, and a ContentInfo the
 * content methods. A big-endian ByteBuffer backs the byte readers, a GaloisField the Reed-Solomon
 * correction, and a map or set the typeface cache and listener registry. Calling a method on an
 * instance built for another kind fails with ClassCastException. Record-changing methods build
 * ContentValues and funnel them through updateValues, keyed by the row id.
 */
package app.wrap;

import static portal.client.main.StringCrypt.decode;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.tencent.smtt.sdk.DownloadListener;

import app.task.TaskDispatcher;
import common.TypedHolder;
import compat.Api29Impl;
import compat.Api30Impl;
import compat.BaseImpl;
import compat.ContentInfoImpl;
import config.DefaultConfig;
import connection.DownloadConnection;
import database.DatabaseMaintainer;
import database.DownloadDatabase;
import database.DownloadMaintainer;
import database.DownloadOpenHelper;
import config.AppConfig;
import download.ConnectionFactory;
import download.PathUtils;
import fontprovider.FontInfo;
import fontres.FontFamilyEntry;
import fontres.FontFileEntry;
import galois.DecodeException;
import galois.GaloisField;
import inputcontent.InputContentInfoImpl;
import logging.DownloadLog;
import math.Polynomial;
import menu.CascadingMenuEntry;
import menu.CascadingPopup;
import menu.HoverRunnable;
import menu.MenuBuilderCallback;
import menu.MenuItemEntry;
import menu.MenuPopupHelper;
import menu.MenuPresenterCallback;
import menu.SubMenuModel;
import model.ConnectionModel;
import model.DownloadModel;
import observer.UpdateListener;
import textclass.TextClassifierHelper;
import typeface.TypefaceHelper;
import ui.ActionPresenter;
import app.message.DownloadMessage;
import ui.MenuHoverListener;
import ui.MenuItemClickListener;
import ui.ToolbarMenuListener;
import ui.WidgetCallback;
import ui.WrappedWidget;
import util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import portal.client.main.BrowserActivity;

/**
 * Every interface method reads the single final target field, so one instance serves only the
 * interfaces whose cast matches what its constructor stored.
 */
public class WrappedTarget
    implements WidgetCallback, MenuPresenterCallback, MenuBuilderCallback, MenuHoverListener, ContentInfoImpl, ConnectionFactory, DownloadConnection, DownloadDatabase, DownloadListener{

    /**
     * Stores the activity as the target under kind 27, a code not listed in WrappedKind, so
     * toString takes its default branch for it.
     */
    public WrappedTarget(BrowserActivity owner) {
        this(27, owner);
    }

    /**
     * Read only by toString, which checks just the ContentInfo code; it is public and not final,
     * but changing it never changes what target holds.
     */
    public int kind;

    /**
     * Fixed at construction; the caller must choose the constructor whose stored type matches the
     * methods it will later call.
     */
    public final Object target;


    /**
     * Builds the target for kinds that need no outside argument; an unlisted kind gets an empty
     * ArrayDeque through the default branch.
     */
    public WrappedTarget(int kind){

        this.kind = kind;

        switch(kind){

            // This label has no statements of its own and falls into default, so this constructor
            // gives the ByteBuffer kind an ArrayDeque; a real buffer is stored only by the
            // ByteBuffer constructor.
            case WrappedKind.ByteBuffer:


            default:
                this.target = new ArrayDeque<>();
                break;


            // Leaves target null, so any method that dereferences target throws
            // NullPointerException on such an instance; the same holds for ContextBase.
            case WrappedKind.void1:
                this.target = null;
                break;


            // Shares the DefaultConfig singleton rather than creating a new object, so every
            // instance of this kind sees the same configuration.
            case WrappedKind.NavigableSet:
                target = DefaultConfig.INSTANCE;
                break;

            // A concurrent map, which createTypeface fills with native typeface handles mapped to
            // their font family entries.
            case WrappedKind.Map:
                target = new ConcurrentHashMap <>();
                break;

            case WrappedKind.DownloadService:
                target = new HashMap<>();
                break;

            // Listener registry: a LinkedHashSet keeps registration order and ignores a listener
            // added twice; removeListener takes listeners out of it.
            case WrappedKind.Source:
                target = new LinkedHashSet<UpdateListener>();
                break;

            case WrappedKind.ContextBase:
                this.target = null;
                break;
            // Chooses the compat implementation by the running SDK level: for example 31 or 30
            // gives Api30Impl, 29 gives Api29Impl and 28 or lower gives BaseImpl.
            case WrappedKind.Repository:

                int version = Build.VERSION.SDK_INT;

                target = 30 <= version?
                    new Api30Impl() :
                     29 <= version?
                            new Api29Impl():
                            new BaseImpl()
                    ;
                break;
            case WrappedKind.DownloadDao:

            // Needs AppConfig.appContext to be set before this kind is constructed.
            DownloadOpenHelper downloadDaoImpl = new DownloadOpenHelper(AppConfig.appContext);

            // getWritableDatabase may create or upgrade the database file, and it runs on whatever
            // thread calls this constructor.
            target = downloadDaoImpl.getWritableDatabase();

            break;



        }


    }

    /**
     * On SDK 25 and above the three values go to InputContentInfoImpl; below that they go to
     * androidx.activity.result.d_2 with the same arguments.
     */
    public WrappedTarget(Uri contentUri, ClipDescription description, Uri linkUri) {
        kind = WrappedKind.DragEventInfo;

        this.target =
                25 <= Build.VERSION.SDK_INT?
                    new InputContentInfoImpl(contentUri, description, linkUri):
                    new androidx.activity.result.d_2(contentUri, description, linkUri)
                ;

    }

    public WrappedTarget(ContentInfo target) {
        kind = WrappedKind.ContentInfo;
        // A null argument throws NullPointerException here rather than at the first getter call.
        this.target = (ContentInfo) Objects.requireNonNull(target);
    }
    public WrappedTarget(TextView target) {
        kind  = WrappedKind.Patterns;
        // Rejects null up front, before the helper is built.
        if (target == null) {
            throw new NullPointerException(decode(""));
        }

        this.target = new TextClassifierHelper(target);

    }
    /**
     * Stores the widget unchanged under the Mace kind.
     */
    public WrappedTarget(WrappedWidget target) {
        this.kind = WrappedKind.Mace;
        this.target  = target;
    }

    /**
     * No check ties the code to the object's type; a mismatch shows up only when a method casts
     * target.
     */
    public WrappedTarget(int id, Object view){
        this.kind = id;
        this.target = view;
    }

    /**
     * order changes the caller's own buffer to big-endian and returns it, so readUnsignedInt reads
     * big-endian and the caller sees the changed order too.
     */
    public WrappedTarget(ByteBuffer buffer) {
        kind = WrappedKind.ByteBuffer;

        this.target  = buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * A malformed string throws MalformedURLException, which is an IOException, before any
     * connection is made.
     */
    public WrappedTarget(String url) throws IOException {
        this(new URL(url));
    }

    /**
     * openConnection creates the connection object without connecting, so setHeader and
     * configureGet still work until connect2 or a read triggers the connection.
     */
    public WrappedTarget(URL url) throws IOException {
        kind = WrappedKind.WrappedUrlConnection;
        this.target = url.openConnection();
    }


    static class WrappedKind{

        public static final int DragEventInfo = 13;

        public static final int Patterns = 17;

        public static final int ContentInfo = 10;

        public static final int Mace = 7;

        public static final int ByteBuffer = 16;

        public static final int NavigableSet = 21;

        public static final int Map = 8;

        public static final int DownloadService = 18;

        public static final int Source = 26;

        public static final int void1 = 25;

        public static final int ContextBase = 22;

        public static final int Repository = 11;

        public static final int DownloadDao = 24;

        public static final int WrappedUrlConnection = 23;
    }


    public static TypedHolder createPrimary() {
        return new TypedHolder(18, null);
    }

    public static TypedHolder createSecondary() {
        return new TypedHolder(19, null);
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved the
     * cursor onto a row; the cursor is neither advanced nor closed here.
     */
    public static DownloadModel readEntry(Cursor cursor) {
        DownloadModel model = new DownloadModel();
        model.id = cursor.getInt(cursor.getColumnIndex(""));
        model.url = cursor.getString(cursor.getColumnIndex("url"));
        String path = cursor.getString(cursor.getColumnIndex(decode("")));
        // True only when the stored value is exactly 1; 0 or 2 both read as false.
        boolean pathAsDirectory = cursor.getShort(cursor.getColumnIndex(decode(""))) == 1;
        model.path = path;
        model.pathAsDirectory = pathAsDirectory;
        // The stored short is narrowed to a byte; the codes this class writes (-2, -1, 2, 3 and 5)
        // all fit.
        model.setStatus((byte) cursor.getShort(cursor.getColumnIndex(decode(""))));
        model.setSoFar(cursor.getLong(cursor.getColumnIndex(decode(""))));
        model.setTotal(cursor.getLong(cursor.getColumnIndex(decode(""))));
        model.errorMessage = cursor.getString(cursor.getColumnIndex(decode("")));
        model.etag = cursor.getString(cursor.getColumnIndex(decode("")));
        model.filename = cursor.getString(cursor.getColumnIndex(decode("")));
        model.connectionCount = cursor.getInt(cursor.getColumnIndex(decode("")));
        return model;
    }

    // Picks the entry closest to the requested weight and italic style; the selector tells which entry type is given.
    public static Object selectBestMatch(Object[] entries, int style, androidx.fragment.app.u_2 selector) {
        // Bit 0 of style asks for weight 700 instead of 400 and bit 1 asks for italic; for example
        // style 3 means 700 italic and style 0 means 400 upright.
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        Object best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Object entry : entries) {
            int selectorKind = selector.a;
            int weight;
            switch (selectorKind) {
                case 0:
                    weight = ((FontInfo) entry).weight;
                    break;
                default:
                    weight = ((FontFileEntry) entry).weight;
                    break;
            }
            // Weight distance is doubled so it outweighs the 1-point italic penalty: aiming at 700
            // italic, an entry 600 italic scores 200 while 700 upright scores 1 and wins.
            int score = Math.abs(weight - targetWeight) * 2;
            boolean entryItalic;
            switch (selectorKind) {
                case 0:
                    entryItalic = ((FontInfo) entry).italic;
                    break;
                default:
                    entryItalic = ((FontFileEntry) entry).italic;
                    break;
            }
            score = score + (entryItalic == italic ? 0 : 1);
            // The strict comparison keeps the earliest entry among equal scores; an empty array
            // returns null.
            if (best == null || bestScore > score) {
                best = entry;
                bestScore = score;
            }
        }
        return best;
    }


    @Override
    public final void insertEvent(int recordId, long time, String type, String data) {
        ContentValues map = new ContentValues();
        map.put(decode(""), (byte) 2);
        map.put(decode(""), time);
        map.put(decode(""), type);
        map.put(decode(""), data);
        updateValues(recordId, map);
    }

    @Override
    public final void cancelPending(MenuPopupHelper popupHelper, MenuItem menuItem) {
        ((CascadingPopup)target).handler.removeCallbacksAndMessages(popupHelper);
    }

    @Override
    public final void setHeader(String header, String value) {
        ((URLConnection)target).addRequestProperty(header, value);
    }

    @Override
    public final ArrayList<ConnectionModel> queryAllEntries(int mark) {
        SQLiteDatabase repo = (SQLiteDatabase)(target);

        Cursor cursor = null;
        try{

            String sql = PathUtils.format(decode(""),
                decode(""),
                "");


            String[] whereArgs = new String[]{
                    Integer.toString(mark) ,
            };




            // The cursor starts before the first row, so the moveToNext loop visits every row
            // exactly once.
            cursor =  repo.rawQuery(sql,whereArgs);

            ArrayList<ConnectionModel> d1List = new ArrayList<>();

            while(cursor.moveToNext()){

                ConnectionModel d1 = new ConnectionModel();
                d1.id = mark;
                d1.index = cursor.getInt(cursor.getColumnIndex(decode("")));
                d1.startOffset = cursor.getLong(cursor.getColumnIndex(decode("")));
                d1.currentOffset  = cursor.getLong(cursor.getColumnIndex(decode("")));
                d1.endOffset  = cursor.getLong(cursor.getColumnIndex(decode("")));

                d1List.add(d1);

            }


            return d1List;



        }finally{
            // Closes the cursor even when a column read throws, so no cursor stays open.
            if(cursor != null){
                cursor.close();
            }

        }


    }

    @Override
    public final boolean onMenuItemAction(MenuPopupHelper popupHelper, MenuItem
        menuItem) {
        // Returns false whenever the listener is null or the toolbar's provider list is empty.
        MenuItemClickListener l = ((ActionMenuView)target).E;

        if(l != null  ){

            Iterator iterator = ((CopyOnWriteArrayList) ((ToolbarMenuListener) l).toolbar.menuHostHelper.menuProviders).iterator();

            if(iterator.hasNext()){
                Objects.requireNonNull(iterator.next());
                throw null;
            }

        }
        return false;
    }

    @Override
    public final void insertEntry(ConnectionModel entry4) {

        SQLiteDatabase repo = (SQLiteDatabase)target;

        ContentValues map = entry4.toContentValues();

        repo.insert(decode(""),null, map);


    }

    @Override
    public final void connect2() throws IOException {
        ((URLConnection)target).connect();
    }

    @Override
    public final boolean configureGet() throws ProtocolException {
        URLConnection connection = (URLConnection)target;
        if(connection instanceof HttpURLConnection) {
            HttpURLConnection httpConnection = (HttpURLConnection)connection;
            httpConnection.setRequestMethod(decode(""));
        }
        return (connection instanceof HttpURLConnection);

    }


    @Override
    public final DownloadModel findEntry(int id1) {
        SQLiteDatabase db1 = (SQLiteDatabase)target;

        Cursor cursor = null;
        try{
            cursor = db1.rawQuery(PathUtils.format(decode(""), decode(""), ""), new String[]{Integer.toString(id1)});

            if(cursor.moveToNext()){
                DownloadModel entity = readEntry(cursor);
                return entity;
            }
            return null;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }


    }

    @Override
    public final String getHeaderField2(String name) {
        return ((URLConnection)target).getHeaderField(name);
    }

    @Override
    public final DownloadConnection openConnectionTo(String url) throws IOException {
        Objects.requireNonNull(target);
        return new WrappedTarget(url);
    }

    @Override
    public final void updateStatus(int id, int status) {
        ContentValues values;
        values = new ContentValues();
        values.put(decode(""), status);
        ((SQLiteDatabase)target).update(
            decode(""),
            values,
            decode(""),
            new String[]{Integer.toString(id),}
        );
    }

    @Override
    public final void markCanceled(int id, long time) {
        ContentValues values = new ContentValues();
        values.put(decode(""), (byte) -2);
        values.put(decode(""), time);
        updateValues(id, values);
    }

    @Override
    public final void markFailed(int id, long time, Exception error) {
        ContentValues values = new ContentValues();
        values.put(decode(""), error.toString());
        values.put(decode(""), (byte) -1);
        values.put(decode(""), time);
        updateValues(id, values);
    }

    /**
     * Synchronizing on this guards the LinkedHashSet, which is not thread safe by itself; it works
     * only on the Source kind.
     */
    public final synchronized void removeListener(UpdateListener listener) {
        ((Set) target).remove(listener);
    }

    public Typeface createTypeface(Context context, FontFamilyEntry entry, Resources resources, int i1) {
        // Selector code 1 makes selectBestMatch treat the entries as FontFileEntry objects.
        Object baseObj = selectBestMatch(entry.entries, i1, new androidx.fragment.app.u_2(1));
        FontFileEntry fontFile = (FontFileEntry)baseObj;

        // No matching entry means the entry list was empty.
        if (fontFile== null) {
            return null;
        }

        int rid = fontFile.resourceId;


        String path = fontFile.fileName;


        Typeface typeface = TypefaceHelper.IMPL.createFromResource(context, resources, rid, path, i1);
        if (typeface != null) {
            ///加入缓存
            String key = TypefaceHelper.createResourceUid(resources, rid, path, 0, i1);



            TypefaceHelper.CACHE.put(key, typeface);
        }

        String ERROR = decode("");
        String TAG = decode("");
        // Zero marks no handle; it is also the value used when reflection fails, and the map is
        // never given 0 as a key.
        long nativeInstance = 0;
        if (typeface != null) {
            // the native handle is only reachable through reflection
            try {
                Field nativeField = Typeface.class.getDeclaredField(decode(""));
                nativeField.setAccessible(true);
                nativeInstance = ((Number)nativeField.get(typeface)).longValue();
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e(TAG, ERROR, e);
                nativeInstance = 0L;
            }
        }

        // Maps the native handle to its family entry, so this instance must be the Map kind or the
        // cast fails.
        if (nativeInstance != 0L) {
            ((ConcurrentHashMap) target).put(nativeInstance, entry);
        }

        return typeface;
    }

    public Typeface createFromFontSources(Context context, FontInfo[] fonts, int style) {
        // An empty array returns null; for a non-empty one selectFontEntry always returns an
        // entry, because the first entry wins while best is null.
        if (fonts.length < 1) {
            return null;
        } else {
            FontInfo font = selectFontEntry(style, fonts);

            InputStream stream = null;

            Typeface typeface;
            try {
                ContentResolver resolver  = context.getContentResolver();
                // openInputStream throws FileNotFoundException, an IOException, for a missing URI,
                // which the catch turns into a null result.
                stream = resolver.openInputStream(font.uri);
                typeface = createFromStream(context, stream);
                return typeface;
            } catch (IOException e) {
                typeface = null;
                return typeface;
            } finally {
                // Runs even when opening failed and stream is still null.
                ToastUtil.closeQuietly(stream);
            }
        }
    }

    /**
     * The font bytes must sit in a real file because Typeface.createFromFile reads a path; a null
     * temp file or a failed copy returns null.
     */
    public Typeface createFromStream(Context context, InputStream stream) {
        File file = ToastUtil.getTempFile(context);
        if (file == null) {
            return null;
        } else {
            Typeface typeface;
            try {
                if (!ToastUtil.copyToFile(file, stream)) {
                    typeface = null;
                    return typeface;
                }

                typeface = Typeface.createFromFile(file.getPath());
                return typeface;
            } catch (RuntimeException e) {
                typeface = null;
            } finally {
                // The temp file is deleted on every path, after the typeface has already been
                // loaded from it.
                file.delete();
            }

            return typeface;
        }
    }

    /**
     * Same temp-file route as createFromStream, but the bytes are copied from the resource id.
     */
    public Typeface createFromResource(Context context, Resources resources, int id, String path, int style) {
        File file = ToastUtil.getTempFile(context);
        if (file == null) {
            return null;
        } else {
            Typeface typeface;
            try {
                if (!ToastUtil.copyToFile(file, resources, id)) {
                    typeface = null;
                    return typeface;
                }

                typeface = Typeface.createFromFile(file.getPath());
                return typeface;
            } catch (RuntimeException e) {
                typeface = null;
            } finally {
                file.delete();
            }

            return typeface;
        }
    }

    // Reed-Solomon error correction of the received codewords in place, over the target's field.
    public final void correctErrors(int[] received, int numECCodewords) throws DecodeException {
        // Leading zeros are stripped into a copy used only for evaluation, so received itself
        // changes only in the final correction loop; for example [0,0,5,7] evaluates as [5,7] and
        // all zeros become [0].
        int[] coefficients = received;
        GaloisField field = (GaloisField)target;

        if (received.length == 0) {
            throw new IllegalArgumentException();
        }

        int length = received.length;

        if (length > 1 && received[0] == 0) {
            int firstNonZero;
            for(firstNonZero = 1; firstNonZero < length && received[firstNonZero] == 0; ++firstNonZero) {
            }

            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                int newLength = length - firstNonZero;
                coefficients = new int[newLength];
                System.arraycopy(received, firstNonZero, coefficients, 0, newLength);
            }
        }

        int[] syndromes = new int[numECCodewords];
        boolean noError = true;

        // Syndrome i is the received polynomial evaluated at the field element exp(generatorBase +
        // i); point 0 gives the constant term, point 1 the XOR of all coefficients, and any other
        // point uses Horner's rule.
        for(int i = 0; i < numECCodewords; ++i) {
            int point = field.expTable[field.generatorBase + i];
            int evaluation;
            if (point == 0) {
                evaluation = coefficients[coefficients.length - 1 - 0];
            } else if (point == 1) {
                int count = coefficients.length;
                evaluation = 0;
                for(int j = 0; j < count; ++j) {
                    int coefficient = coefficients[j];
                    GaloisField defaultField = GaloisField.DEFAULT;
                    evaluation ^= coefficient;
                }
            } else {
                evaluation = coefficients[0];
                int count = coefficients.length;
                for(int j = 1; j < count; ++j) {
                    evaluation = field.multiply(point, evaluation) ^ coefficients[j];
                }
            }

            // Stored in reverse so that index 0 holds the highest-degree coefficient, the order
            // Polynomial expects.
            syndromes[numECCodewords - 1 - i] = evaluation;
            if (evaluation != 0) {
                noError = false;
            }
        }

        // All syndromes zero means the codewords are already valid, so the method returns with
        // received unchanged.
        if (noError) {
            return;
        }

        Polynomial r = new Polynomial(field, syndromes);
        if (numECCodewords < 0) {
            throw new IllegalArgumentException();
        }
        // A leading 1 followed by numECCodewords zeros is x to the power numECCodewords, the
        // starting dividend of the Euclidean algorithm.
        int[] monomial = new int[numECCodewords + 1];
        monomial[0] = 1;
        Polynomial rLast = new Polynomial(field, monomial);
        if (rLast.getDegree() < r.getDegree()) {
            Polynomial swap = rLast;
            rLast = r;
            r = swap;
        }

        Polynomial tLast = field.zero;
        Polynomial t = field.one;
        Polynomial remainder;
        // Runs the extended Euclidean algorithm until the remainder's degree is below half the EC
        // count; with 4 EC codewords it stops once the degree is 1 or less.
        for(; r.getDegree() * 2 >= numECCodewords; r = remainder) {
            // A zero remainder before that point means there are too many errors to correct.
            if (r.isZero()) {
                throw new DecodeException(decode(""));
            }
            Polynomial zero = field.zero;
            int dltInverse = field.inverse(r.getCoefficient(r.getDegree()));
            Polynomial quotient = zero;
            Polynomial subtrahend;
            // Long division of rLast by r: each pass cancels rLast's leading term with r times
            // scale times x to the power degreeDiff and adds that term to the quotient.
            for(; rLast.getDegree() >= r.getDegree() && !rLast.isZero(); rLast = rLast.addOrSubtract(subtrahend)) {
                int degreeDiff = rLast.getDegree() - r.getDegree();
                int scale = field.multiply(rLast.getCoefficient(rLast.getDegree()), dltInverse);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                Polynomial term;
                if (scale == 0) {
                    term = zero;
                } else {
                    int[] termCoefficients = new int[degreeDiff + 1];
                    termCoefficients[0] = scale;
                    term = new Polynomial(field, termCoefficients);
                }
                quotient = quotient.addOrSubtract(term);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                if (scale == 0) {
                    subtrahend = ((GaloisField) r.field).zero;
                } else {
                    int size = ((int[]) r.coefficients).length;
                    // The degreeDiff extra zeros at the end shift r up by that many powers of x,
                    // since coefficients run from highest degree down.
                    int[] product = new int[degreeDiff + size];
                    for(int k = 0; k < size; ++k) {
                        product[k] = ((GaloisField) r.field).multiply(((int[]) r.coefficients)[k], scale);
                    }
                    subtrahend = new Polynomial((GaloisField) r.field, product);
                }
            }

            if (!((GaloisField) quotient.field).equals((GaloisField) t.field)) {
                throw new IllegalArgumentException(decode(""));
            }
            Polynomial product;
            if (!quotient.isZero() && !t.isZero()) {
                int[] quotientCoefficients = (int[]) quotient.coefficients;
                int quotientLength = quotientCoefficients.length;
                int[] tCoefficients = (int[]) t.coefficients;
                int tLength = tCoefficients.length;
                // Schoolbook product of quotient and t; XOR accumulation is addition in the field.
                int[] productCoefficients = new int[quotientLength + tLength - 1];
                for(int a = 0; a < quotientLength; ++a) {
                    int aCoefficient = quotientCoefficients[a];
                    for(int b = 0; b < tLength; ++b) {
                        productCoefficients[a + b] ^= ((GaloisField) quotient.field).multiply(aCoefficient, tCoefficients[b]);
                    }
                }
                product = new Polynomial((GaloisField) quotient.field, productCoefficients);
            } else {
                product = ((GaloisField) quotient.field).zero;
            }
            // Addition and subtraction are the same XOR in this field, so this yields tLast minus
            // quotient times t.
            Polynomial newT = product.addOrSubtract(tLast);
            // The remainder left in rLast must now have a lower degree than r, or the division did
            // not complete.
            if (rLast.getDegree() >= r.getDegree()) {
                throw new IllegalStateException(new StringBuilder(decode(""))
                        .append(rLast)
                        .append(decode(""))
                        .append(r).toString());
            }
            // Shifts the sequences one step: t and r become the previous values and the new t and
            // the remainder take their place.
            tLast = t;
            t = newT;
            remainder = rLast;
            rLast = r;
        }

        int sigmaTildeAtZero = t.getCoefficient(0);
        // Dividing by the constant term makes sigma(0) equal 1; a zero constant term cannot be
        // normalized, so decoding fails.
        if (sigmaTildeAtZero == 0) {
            throw new DecodeException(decode(""));
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        Polynomial sigma = t.multiply(inverse);
        Polynomial omega = r.multiply(inverse);

        int numErrors = sigma.getDegree();
        int[] errorLocations;
        // For one error sigma is 1 plus X times x, so the location X is read straight from the x
        // coefficient.
        if (numErrors == 1) {
            errorLocations = new int[]{sigma.getCoefficient(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Otherwise every nonzero field element is tried as a root, and each root's inverse is
            // an error location; finding fewer roots than sigma's degree fails decoding.
            for(int i = 1; i < field.size && found < numErrors; ++i) {
                if (sigma.evaluateAt(i) == 0) {
                    errorLocations[found] = field.inverse(i);
                    ++found;
                }
            }
            if (found != numErrors) {
                throw new DecodeException(decode(""));
            }
        }

        int errorCount = errorLocations.length;
        int[] errorMagnitudes = new int[errorCount];
        for(int i = 0; i < errorCount; ++i) {
            int xiInverse = field.inverse(errorLocations[i]);
            int denominator = 1;
            for(int j = 0; j < errorCount; ++j) {
                if (i != j) {
                    int term = field.multiply(errorLocations[j], xiInverse);
                    // Flipping bit 0 adds 1 in the field, so each factor is 1 plus Xj over Xi; for
                    // example a term of 6 becomes 7 and 7 becomes 6.
                    denominator = field.multiply(denominator, (term & 1) == 0 ? term | 1 : term & ~1);
                }
            }
            // Forney's formula: omega at Xi's inverse divided by the product of those factors,
            // then multiplied once more by Xi's inverse when generatorBase is nonzero.
            int magnitude = errorMagnitudes[i] = field.multiply(omega.evaluateAt(xiInverse), field.inverse(denominator));
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(magnitude, xiInverse);
            }
        }

        int i = 0;
        while(i < errorLocations.length) {
            int lastIndex = received.length - 1;
            int location = errorLocations[i];
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // Locations count from the last codeword: with 26 received values and a location whose
            // log is 3, the fix goes to index 22; a negative index fails decoding.
            int position = lastIndex - field.logTable[location];
            if (position < 0) {
                throw new DecodeException(decode(""));
            }
            // XOR of the magnitude corrects the codeword in place.
            received[position] ^= errorMagnitudes[i];
            ++i;
        }


    }



    public FontInfo selectFontEntry(int t, FontInfo[] textArray) {
        // Selector code 0 makes selectBestMatch read the entries as FontInfo objects.
        Object o = selectBestMatch(textArray,t, new androidx.fragment.app.u_2(0));
        FontInfo o2 = (FontInfo)o;
        return o2;
    }

    public final long readUnsignedInt() {
        // Reads four big-endian bytes and advances the position by 4; the mask keeps the value
        // unsigned, so bytes FF FF FF FE give 4294967294 rather than -2.
        return ((ByteBuffer)this.target).getInt() & 4294967295L;
    }

    @Override
    public final void dispatchItemChecked(MenuPopupHelper popupHelper, boolean
        checked) {
        // A submenu first closes its whole root menu chain, then the event still goes to the
        // presenter's callback when one is set.
        if(popupHelper instanceof SubMenuModel){

            SubMenuModel subMenu = (SubMenuModel)popupHelper;

            subMenu.getRootMenu().close(false);

        }
        MenuPresenterCallback callback  = ((ActionPresenter)target).callback;

        if(callback != null){

            callback.dispatchItemChecked(popupHelper, checked);
        }


    }

    public final void skipBytes(int length) {
        ByteBuffer var10000 = (ByteBuffer)target;
        ((Buffer) var10000).position(var10000.position() + length);
    }

    @Override
    public final void onStatus(int event) {


    }

    /**
     * Shared by every mark method and insertRecord; an id with no row updates nothing and raises
     * no error.
     */
    public final void updateValues(int id, ContentValues values) {

        ((SQLiteDatabase)target).update(

                decode(""),
                values,
                decode(""),
                new String[]{String.valueOf(id)});


    }

    @Override
    public final void onMenuChanged(MenuPopupHelper menu) {
        // Forwards the change only when the view holds a callback; otherwise the call does
        // nothing.
        MenuBuilderCallback mo = ((ActionMenuView)target).v;

        if(mo != null){

            mo.onMenuChanged(menu);

        }

    }

    @Override
    public final void clear() {
        SQLiteDatabase a = (SQLiteDatabase)target;
        SQLiteDatabase b = (SQLiteDatabase)target;
        // A null where clause deletes every row, so both tables are emptied.
        a.delete(decode(""),
            null,null);
        b.delete(decode(""),
            null,null);



    }

    @Override
    public final InputStream openInputStream2() throws IOException {
        // getInputStream connects first when the connection is not yet open.
        return ((URLConnection)target).getInputStream();
    }

    @Override
    public final void closeStream() {
        // Any IOException while getting or closing the stream is swallowed, so this call never
        // throws it.
        try {
            ((URLConnection)target).getInputStream().close();
        } catch (IOException ignore){}
    }

    @Override
    public final ClipData getClip2() {
        return ((ContentInfo)target).getClip();
    }

    @Override
    public final void executeRawSql(int num1) {
        ((SQLiteDatabase)(target))
            .execSQL(decode("")+num1);
    }

    @Override
    public final void postMenuAction(MenuPopupHelper popup, MenuItemEntry listener) {
        Handler handler = ((CascadingPopup)target).handler;

        // A null token removes every pending callback on the handler, including those for other
        // popups.
        handler.removeCallbacksAndMessages(null);

        CascadingPopup menubar = ((CascadingPopup)target);
        List stack = menubar.menus;
        int windowSize = stack.size();
        int i = 0;

        // Finds the popup's index in the open menu stack, or -1 when it is not there.
        while(true){

            if(i < windowSize){
                if(popup == ((CascadingMenuEntry)stack.get(i)).menu){
                    break;
                }else{
                    i ++;
                    continue;
                }
            }else{
                i = -1;
                break;
            }
        }




        if(i != -1){
            i ++;
            // The entry after the popup, or null when the popup is the last one open, goes to the
            // runnable.
            CascadingMenuEntry nextInfo = i < menubar.menus.size()?
                ((CascadingMenuEntry)menubar.menus.get(i)) :
                null;

            Runnable runnable = new HoverRunnable(this, nextInfo, listener, popup);



            long time =  SystemClock.uptimeMillis() + 200;

            // Posted 200 ms ahead with the popup as its token, so cancelPending can remove it
            // before it runs.
            menubar.handler.postAtTime(runnable, popup, time);
        }

    }


    @Override
    public final void insertRecord(int mark, String fileName, long sizeBytes,long lastMod, int code) {

        ContentValues map = new ContentValues();

        map.put(decode(""), sizeBytes);
        map.put(decode(""), lastMod);
        map.put(decode(""), fileName);
        map.put(decode(""), code);

        updateValues(mark, map);


    }

    @Override
    public final void saveEntry(DownloadModel entity) {

        // A null model only logs a warning and writes nothing.
        if(entity == null){
            DownloadLog.warn(this, decode(""), new Object[0]);
            return;
        }


        // Update when findEntry sees a row with this id, insert otherwise, so one id never gets a
        // second row through this method.
        DownloadModel _entry = findEntry(entity.id);
        String tableName = decode("");
        SQLiteDatabase repo = (SQLiteDatabase)target;
        if(_entry != null){

            ContentValues _values = entity.toContentValues();
            String _where   = decode("");
            String[] _wArgs = new String[]{String.valueOf(entity.id)};


            repo.update(tableName, _values, _where, _wArgs);
        }else{
            ContentValues _values = entity.toContentValues();

            repo.insert(tableName,null, _values);
        }


    }

    @Override
    public final Map getHeaderFields2() {
        return ((URLConnection)target).getHeaderFields();
    }

    @Override
    public final boolean isItemSelectable(MenuPopupHelper item) {

        ActionPresenter presenter = (ActionPresenter)target;
        MenuPopupHelper menu = presenter.menu;

        boolean selectable = false;

        if(item == menu){
            return false;
        }

        MenuPresenterCallback listener = presenter.callback;
        return listener != null ? listener.isItemSelectable(item) : selectable;
    }

    @Override
    public final void onMenuDismiss() {

    }


    @Override
    public final void removeById(int id) {
        // The boolean from remove is dropped.
        remove(id);

    }

    @Override
    public final int getFlags2() {
        return ((ContentInfo)target).getFlags();
    }


    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        DownloadMessage message =
            new DownloadMessage(this, 8, url);
        TaskDispatcher.getInstance().execute(message);





    }

    @Override
    public final DatabaseMaintainer createMenuHelper() {


        return new DownloadMaintainer(this, null, null);
    }

    @Override
    public final void markError(int id, Exception e) {

        ContentValues values = new ContentValues();
        values.put(decode(""), e.toString());
        values.put(decode(""), (byte)5);

        updateValues(id, values);

    }

    @Override
    public final void onProgress(int progress) {

    }

    @Override
    public final boolean remove(int id) {
        return ((SQLiteDatabase)(this.target))
            .delete(
                decode(""),
                decode(""),
                new String[]{String.valueOf(id)}
            ) != 0;
    }

    @Override
    public final ContentInfo getContentInfo() {
        return (ContentInfo)target;
    }

    @Override
    public final int getResponseCode2() throws IOException {
        return ((URLConnection)target instanceof HttpURLConnection) ?  ((HttpURLConnection)target).getResponseCode() : 0;
    }

    @Override
    public final String toString() {
        // Only the ContentInfo kind prints its target; every other kind uses Object's default
        // text.
        switch(kind) {
            case WrappedKind.ContentInfo:
                return decode("") + target + "";

            default:
                return super.toString();
        }
    }

    @Override
    public void onIndexChanged(int i) {


    }


    @Override
    public final void updateLastModified(int mark, int code, long sizeBytes) {
        ContentValues values = new ContentValues();
        values.put(decode(""), sizeBytes);

        ((SQLiteDatabase)target).update(
            decode(""),
            values,
            decode(""),
            new String[]{Integer.toString(mark), Integer.toString(code)});

    }

    @Override
    public void onRetry(int t) {

    }

    @Override
    public final void markSuccess(int id, long time) {
        ContentValues values = new ContentValues();
        values.put(decode(""), (byte)3);
        values.put(decode(""), time);
        updateValues(id, values);

    }

    @Override
    public final int getSource2() {
        return ((ContentInfo)target).getSource();
    }

    @Override
    public final Map getRequestProperties2() {
        return ((URLConnection)target).getRequestProperties();
    }
}
