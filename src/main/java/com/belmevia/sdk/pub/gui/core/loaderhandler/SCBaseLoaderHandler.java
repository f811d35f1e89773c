/*
 * Base for loader callbacks that drive a list. It provides shared loader id constants, a static
 * helper that starts or restarts a loader, and the per-instance loader id that subclasses compare
 * against. When a load with that id finishes, it makes a ListView lay out its children again
 * through reflection. cancelLoad calls Loader.cancelLoad only if a one-time reflective probe found
 * that method.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.app.LoaderManager;
import android.content.Loader;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;

import java.lang.reflect.Method;

public abstract class SCBaseLoaderHandler<L> implements ILoaderhandler<L> {

	// - static members	-----------------------------------------
    public static final int LOADER_MESSAGES = 0;
    public static final int LOADER_CONTACTS = 1;
    public static final int LOADER_CONTACT_EXTRA = 2;
    public static final int LOADER_GROUP_MEMBERS = 3;
    public static final int LOADER_MESSAGES_HISTORY = 4;
    public static final int LOADER_USER_MESSAGES = 5;
    public static final int LOADER_BOARD_MESSAGES = 6;
    public static final int LOADER_ADDRESSBOOK = 7;
	
	/**
	 * A missing or reset loader is created with initLoader. Otherwise restartLoader discards the
	 * existing one and creates a new one from the same callbacks. The context must be non-null.
	 */
	public static void initLoaderHandler(final ILoaderhandler<?> loaderHandler, final ILoaderHandlerContext context, int loaderId){
		Ln.d("fc_tmp", "BaseLoaderHandler.initLoaderHandler() - %s", loaderHandler);
		final LoaderManager mgr = context.getLoaderManager();
		final Loader<Object> loader = mgr.getLoader(loaderId);
		if(loader == null || loader.isReset()){
			mgr.initLoader(loaderId, null, loaderHandler);
		}
		else{
			mgr.restartLoader(loaderId, null, loaderHandler);
		}
	}

	// - private/protected members  ------------------------------
	private int _loaderId;

	// - public methods	 -----------------------------------------
	public int getLoaderId() {
		return _loaderId;
	}

	public void setLoaderId(int loaderId) {
		this._loaderId = loaderId;
	}

	@Override
	public void onLoadFinished(final Loader<L> loader, final L data) {
		Ln.d("fc_tmp", "SCBaseLoaderHandler.onLoadFinished() - loaderId: %d / %d", loader.getId(), getLoaderId());
		// Results from other loader ids are ignored here, so subclasses sharing a callback only
		// re-lay out their own list.
		if(loader.getId() == getLoaderId()){
			onWorkaroundListUpdateIssue(loader, data);
		}
	}

	public abstract AbsListView getListView();
    
	
    /**
     * Every exception, including a missing layoutChildren method, is caught and printed.
     * AbsListView types other than ListView, such as GridView, are left alone.
     */
    protected void onWorkaroundListUpdateIssue(final Loader<L> loader, final L data){
        Ln.d("fc_tmp", "SCBaseLoaderHandler.onWorkaroundListUpdateIssue()");
        try{
            final AbsListView list = getListView();
            if(list == null){
                Ln.w("fc_tmp", "* * * Warning: SCBaseLoaderHandler.onWorkaroundListUpdateIssue() - list is null");
                return;
            }
            
            // forces the ListView to lay out its children again via its non-public layoutChildren()
            if(list instanceof ListView){
                // getDeclaredMethod looks up the declaration on ListView itself, and setAccessible
                // lets a method that is not public be invoked.
                final Method m = ListView.class.getDeclaredMethod("layoutChildren");
                Ln.d("fc_tmp", "SCBaseLoaderHandler.onWorkaroundListUpdateIssue() - method 'layoutChildren()': %s", m);
                m.setAccessible(true);
                m.invoke(list);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
    }

	/**
	 * Static, so it is shared by all instances and loader classes; null means no probe has run
	 * yet.
	 */
	private static Boolean __isCancelLoadAvailable = null;

	// checks once via reflection whether the loader offers cancelLoad()
	protected void cancelLoad(final Loader<?> loader){
		// The probe runs only on the first call, and the answer from the first loader's class is
		// reused for every later loader.
		if(__isCancelLoadAvailable == null){
			try{
				Method m = loader.getClass().getMethod("cancelLoad");
				__isCancelLoadAvailable = m != null;
			}
			catch(Exception e){
				__isCancelLoadAvailable = false;
			}
		}
		Ln.d("tmp", "SCBaseLoaderHandler.cancelLoad() - id: %d, this: %s, avaliable: %b", loader.getId(), this, __isCancelLoadAvailable);
		if(__isCancelLoadAvailable){
			try{
				loader.cancelLoad();
			}catch(Throwable e){
				Ln.e("fc_error", "* * * SCBaseLoaderHandler.cancelLoad() - exception: %s", e.toString());
			}
		}
	}

}
