package com.belmevia.sdk.pub.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.BitmapLoader;
import com.belmevia.sdk.lib.contact2.HttpUtils;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.util.Out;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The bitmapmanager loads remote bitmaps (i.e. friend´s profile images) from a remote URL.
 * <p/>
 * Therefore you have to implement the BitmapListener.
 * Additionally you can specify your own default image, that will be displayed until the real image is downloaded.
 */
public class SCBitmapManager extends Cache<String, Bitmap> {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_INVALID_URI = -1;
    public static final int ERROR_FETCHING_BITMAP = -2;
    /**
     * At most 30 bitmaps are held strongly. Entries evicted from here move into a soft cache of up
     * to 20 entries, where the garbage collector may reclaim them.
     */
    private static final int __hardCacheSize = 30;
    private static final int __softCacheSize = 20;

    private static SCBitmapManager __instance = new SCBitmapManager(__hardCacheSize);
    /**
     * Downloads run on these 4 threads. WorkingThread only moves requests from the queue into this
     * pool.
     */
    private static ExecutorService __getRemoteImageThreadPool = Executors.newFixedThreadPool(4);
    private final int _requestQueueLength = 200;
    /**
     * ArrayBlockingQueue.add throws when the queue is full, so trimRequestQueueIfNecessary must
     * run before every add.
     */
    private final ArrayBlockingQueue<RemoteImageRequest> _requestQueue = new ArrayBlockingQueue<RemoteImageRequest>(_requestQueueLength);
    /**
     * These two maps are kept in step. One maps a URL to every listener waiting for it, and the
     * other maps each listener to the URL it last registered for.
     */
    private final Map<String, Set<IBitmapListener>> _urlToListener = Collections.synchronizedMap(new HashMap<String, Set<IBitmapListener>>());
    private final Map<IBitmapListener, String> _listenerToUrl = Collections.synchronizedMap(new HashMap<IBitmapListener, String>());
    private final Set<String> _invalidUris = Collections.synchronizedSet(new HashSet<String>());
    private WorkingThread _workingThread = null;
    private static SoftBitmapCache _softCache = new SoftBitmapCache(__softCacheSize);


    private SCBitmapManager(int cacheSize) {
        super(cacheSize);
    }

    /**
     * Singleton. Gets the bitmap manager, that is used to retrieve profile images.
     */
    public static SCBitmapManager instance() {
        return __instance;
    }

    /**
     * Gets all invalid URIs, that could not be fetched because of an error.
     */
    public Set<String> getInvalidUris() {
        return _invalidUris;
    }

    /**
     * Should be called, after the asynchronous method getRemoteBitmap() has completed loading the real image.
     *
     * @param bm
     * @param uri
     */
    public synchronized void notifyRemoteBitmapLoaded(Bitmap bm, String uri) {
        // Every listener waiting for the URI is called once, even when bm is null after a failed
        // download. All of them are then unregistered from both maps. This runs under the
        // manager's lock on a download pool thread.
        Set<IBitmapListener> listeners = _urlToListener.get(uri);
        if (listeners == null) {
            Ln.d("fc_tmp", "* * * * * BitmapManager.notifyRemoteBitmapLoaded() - no listner for url: %s", uri);
            return;
        }
        for (IBitmapListener listener : listeners) {
            listener.onRemoteBitmapLoaded(bm, uri);
            _listenerToUrl.remove(listener);
        }

        listeners.clear();
        _urlToListener.remove(uri);
    }

    /**
     * Deletes the specific listener. This will prevent, that the listener will receive bitmap-callbacks, that are not needed anymore
     * (i.e. asynchronously loaded images in a cancelled list view row)
     * Should be called from view´s onDetach() method.
     *
     * @param listener
     */
    public synchronized void deleteListener(IBitmapListener listener) {
        if (listener == null)
            return;
        // A listener that was never registered gives a null uriStr. The lookup below then finds
        // nothing and nothing is removed.
        String uriStr = _listenerToUrl.get(listener);
        _listenerToUrl.remove(listener);
        Set<IBitmapListener> listeners = _urlToListener.get(uriStr);
        if (listeners != null)
            listeners.remove(listener);
    }

    private synchronized void addListener(IBitmapListener listener, String uri) {
        if (listener == null || uri == null)
            return;


        String oldUri = _listenerToUrl.put(listener, uri);
        if (oldUri != null && !oldUri.equals(uri)) {
            Set<IBitmapListener> oldListeners = _urlToListener.get(oldUri);
            if (oldListeners != null)
                oldListeners.remove(listener);
        }

        Set<IBitmapListener> listeners = _urlToListener.get(uri);
        if (listeners == null) {
            listeners = new HashSet<IBitmapListener>();
            _urlToListener.put(uri, listeners);
        }

        listeners.add(listener);
    }


    /**
     * Just like getRemoteBitmap, but runs synchronously.
     *
     * @param uri
     */
    public Bitmap downloadRemoteBitmap(String uri, Object eech, Out<Integer> error) {
        // Lookup order: local file, then the stored user image, then the download manager stream
        // for image message types, or HTTP for everything else. A bitmap from the local file or
        // the store is returned without being put in the memory cache.
        Bitmap bmp = BitmapLoader.loadFromFile(uri);
        if (bmp != null) {
            Ln.d("fc_tmp", "SCBitmapManager.downloadRemoteBitmap() - from file: %s bitmap");
        } else {
            final SCRichMessageType msgType = SCRichMessageType.create(uri);
            if (msgType == SCRichMessageType.UserImage || msgType == SCRichMessageType.Image) {
                bmp = this.getStoredImage(uri, eech);
                if (bmp != null)
                    return bmp;
                InputStream is = SCDownloadManager.instance().getInputStream(uri);

                if (is != null) {
                    try {
                        bmp = BitmapFactory.decodeStream(is);
                    } finally {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                bmp = this.getRemoteBitmap(uri, true, error);
            }

            // Only freshly fetched bitmaps reach this point. They are cached in memory and, when
            // eech is an SCFriendData, written to the user image store.
            if (bmp != null) {
                this.put(uri, bmp);
                if(eech instanceof SCFriendData){
                    SCUserImageStore.instance().store(uri, bmp, (SCFriendData)eech);
                }
            }
        }
        return bmp;
    }

    /**
     * Gets the shared stored user image (as thumbail) from the local storage and returns it as
     * bitmap instance.
     *
     * @param uri
     * @param extraData
     */
    public Bitmap getStoredImage(String uri, Object extraData) {

        final Out<Boolean> dirty = new Out<Boolean>();
        Bitmap bmp = null;
        if (extraData instanceof SCFriendData)
            bmp = SCUserImageStore.instance().get(uri, (SCFriendData) extraData, dirty);
        Ln.d("fc_tmp", "SCBitmapManager.getStoredImage() - fromDisk: %s, dirty: %b", uri, dirty.value);
        // A dirty stored image is treated as missing, so the caller fetches it again.
        if (bmp == null || (dirty.value == true))
            return null;

        return bmp;
    }

    /**
     * Like the asynchronous getRemoteBitmap(), but loads the bitmap synchronously. You must check, if the bitmap is null!
     *
     * @param uriStr
     */
    public Bitmap getRemoteBitmap(String uriStr, Out<Integer> error) {
        Bitmap bmp = null;

        try {
            bmp = getCachedRemoteBitmap(uriStr);
            if(bmp != null) {
                Ln.d("fc_tmp", "########BitmapManager.getRemoteBitmap() - cache hit - %s", uriStr);
            }
            else
                bmp = downloadRemoteBitmap(uriStr, null, error);
        } catch (Exception e) {
            e.printStackTrace();
            bmp = null;
        }
        return bmp;

    }

    /**
     * Asynchronously loads real remote image, specified by the given URI.
     * All currently attached listeners will be notified as soon, as the real bitmap
     * is loaded (i.e. in a list view)
     *
     * @param uriStr   URI of the real bitmap
     * @param listener The listener, that will be notified, as soon, as the image is loaded.
     */
    public void getRemoteBitmap(String uriStr, IBitmapListener listener, Object extraData) {
        if (uriStr == null || listener == null) {
            Ln.e("fc_error", "* * * Error: BitmapManager.getRemoteBitmap() - invalid parameters: %s / %s", uriStr, listener);
            return;
        }

        try {
            Bitmap bmp = getCachedRemoteBitmap(uriStr);
            if (bmp != null) {
                Ln.d("fc_tmp", "########BitmapManager.getRemoteBitmap() - cache hit - %s", uriStr);
                // On a cache hit the listener is called at once on the caller's thread and is
                // never registered.
                listener.onRemoteBitmapLoaded(bmp, uriStr);
                return;
            }
            // The listener is registered before the request is queued, so a worker that finishes
            // quickly still finds it.
            addListener(listener, uriStr);

            final RemoteImageRequest req = new RemoteImageRequest(uriStr, listener, extraData);
            trimRequestQueueIfNecessary();
            _requestQueue.add(req);

            // The worker ends after 3 seconds without requests, so it is started again here when
            // needed.
            synchronized (this) {
                if (_workingThread == null || !_workingThread.isAlive()) {
                    _workingThread = new WorkingThread();
                    _workingThread.setName("RemoteImage Worker");
                    _workingThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trimRequestQueueIfNecessary() throws InterruptedException {
        // Trimming starts once 199 requests are queued. For example, with 199 queued, the oldest
        // is taken (leaving 198), and the add brings it back to 199. The dropped request's
        // listener is unregistered and never gets a callback.
        if (_requestQueue.size() < _requestQueueLength - 1 || _requestQueue.isEmpty())
            return;

        RemoteImageRequest req = _requestQueue.take();
        if (req != null) {
            deleteListener(req.listener);
        }
    }

    /**
     * Returns the already cached bitmap, or null.
     *
     * @param uriStr
     */
    public Bitmap getCachedRemoteBitmap(String uriStr) {
        return get(uriStr);
    }

    /**
     * Loads the bitmap for the specified URI synchrounously from remote location.
     *
     * @param uriStr       URI string of the bitmap, that should be loaded
     * @param storeInCache true, if the loaded bitmap should be stored in memory cache (as usual), false otherwise
     * @return loaded Bitmap.
     */
    public Bitmap getRemoteBitmap(String uriStr, boolean storeInCache, Out<Integer> error) {
        Bitmap bmp = null;

        // An empty URI, or one that failed before, is rejected without any network access. Entries
        // in _invalidUris stay for the life of the singleton.
        if (StringExtra2.isEmpty(uriStr) || _invalidUris.contains(uriStr)) {
            setError(error, ERROR_INVALID_URI);
            return null;
        } else
            bmp = getCachedRemoteBitmap(uriStr);

        if (bmp != null) {
            setError(error, ERROR_NONE);
            return bmp;
        }
        HttpGet httpRequest = null;

        final DefaultHttpClient client = HttpUtils.createHttpClient(10000, 10000);

        try {
            httpRequest = new HttpGet(uriStr);

            HttpResponse response = client.execute(httpRequest);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Header[] headers = response.getHeaders("Location");
                // Any non-200 status with a Location header is followed using the last such
                // header. The result is cached under the target URL, not under uriStr.
                if (headers != null && headers.length != 0) {
                    // follow the redirect
                    return getRemoteBitmap(headers[headers.length - 1].getValue(), storeInCache, error);
                } else {
                    setError(error, ERROR_FETCHING_BITMAP);
                    return null;
                }
            }

            final HttpEntity entity = response.getEntity();
            // The whole body is read into memory before it is decoded.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            if (entity == null)
                return null;
            InputStream inst = null;

            try {
                inst = bufHttpEntity.getContent();
                bmp = BitmapFactory.decodeStream(inst);
                if (storeInCache)
                    put(uriStr, bmp);
            } catch (Exception e) {
                e.printStackTrace();
                setError(error, ERROR_FETCHING_BITMAP);
                bmp = null;
                Ln.e("fc_error", "* * * Error decoding remote bitmap: %s", uriStr);
            } finally {
                if (inst != null)
                    inst.close();
                // Consuming the entity releases the underlying connection.
                entity.consumeContent();
            }
        } catch (Exception e) {
            Ln.e("fc_error", e, "Error while getting remote bitmap: %s", uriStr);
            setError(error, ERROR_FETCHING_BITMAP);
            // Any failure, including a timeout or a non-image response that throws, blocks this
            // URI from all later fetches.
            _invalidUris.add(uriStr);
            bmp = null;
            if (httpRequest != null)
                httpRequest.abort();
        }
        return bmp;
    }

    private static void setError(Out<Integer> error, int value) {
        if (error != null) {
            error.value = value;
        }
    }

    @Override
    public synchronized Bitmap put(String key, Bitmap value) {
        return super.put(key, value);
    }

    public synchronized Bitmap get(String key) {
        // On a hard-cache hit, remove and put move the key to the newest position, so eviction
        // follows use. A soft-cache hit is not moved back into the hard cache, and a soft
        // reference that was already cleared is pruned.
        Bitmap bmp = super.get(key);
        if (bmp != null) {
            remove(key);
            put(key, bmp);
        }
        else
        {
            SoftReference<Bitmap> softBmp = _softCache.get(key);
            if(softBmp != null) {
                bmp = softBmp.get();
                if(bmp == null)
                    _softCache.remove(key);
            }
        }
        return bmp;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        // An entry is demoted to the soft cache before the base class decides whether to drop it
        // from the hard cache.
        if (size() > getCacheSize())
            _softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
        return super.removeEldestEntry(eldest);
    }

    public class GetRemoteBitmapRunnable implements Runnable {
        private final int _error = ERROR_NONE;
        private final Object _extraData;
        private Bitmap _result;
        private String _url;

        public GetRemoteBitmapRunnable(String url, IBitmapListener listener, Object extraData) {
            _url = url;
            _extraData = extraData;
        }

        public Bitmap getBitmap() {
            return _result;
        }

        public String getUrl() {
            return _url;
        }

        public int getError() {
            return _error;
        }

        public Object getExtraData() {
            return _extraData;
        }

        @Override
        public void run() {
            try {
                if (_url != null) {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
                    final Out<Integer> error = new Out<Integer>(ERROR_NONE);
                    _result = downloadRemoteBitmap(_url, _extraData, error);
                    notifyRemoteBitmapLoaded(_result, _url);
                    _result = null;
                    _url = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Implement this listener and pass it to getRemoteBitmap() to asynchronously load remote image,
     * that will be then passed to onRemoteBitmapLoaded()
     */
    public interface IBitmapListener {
        int getDefaultPictureResource();

        /**
         * Called, as soon, as the real remote image is loaded (was downloaded)
         *
         * @param bm
         * @param uri
         */
        public void onRemoteBitmapLoaded(Bitmap bm, String uri);

        public void onProfileBitmapLoaded();
    }

    private class RemoteImageRequest {
        public String url;
        public IBitmapListener listener;
        public Object extraData;

        public RemoteImageRequest(String uri, IBitmapListener listener, Object extraData) {
            this.url = uri;
            this.listener = listener;
            this.extraData = extraData;
        }
    }

    private class WorkingThread extends Thread {
        @Override
        public void run() {

            try {
                while (true) {
                    // Returning ends the thread. getRemoteBitmap starts a new one when the next
                    // request arrives.
                    RemoteImageRequest req = _requestQueue.poll(3, TimeUnit.SECONDS);
                    // no request within the timeout and none queued: the worker ends
                    if(req == null) {
                        synchronized (SCBitmapManager.this) {
                            if (_requestQueue.isEmpty()) {
                                if (_workingThread == this)
                                    _workingThread = null;
                                return;
                            }
                        }
                        continue;
                    }
                    __getRemoteImageThreadPool.execute(new GetRemoteBitmapRunnable(req.url, req.listener, req.extraData));
                }

            }
            catch(Exception e){

            }
        }

    }
}
