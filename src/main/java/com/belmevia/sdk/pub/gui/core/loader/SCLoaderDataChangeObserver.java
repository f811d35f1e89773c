/*
 * Reloads one loader when an observed data source reports a change. onUpdate posts reload onto the
 * handler, so the loader manager is used on that handler's thread. reload then looks the loader up
 * by id through a weakly held context and restarts it with the given callbacks before forcing a
 * load.
 */
package com.belmevia.sdk.pub.gui.core.loader;

import android.content.Loader;
import android.os.Handler;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events2.HandlerObserver;
import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;

import java.lang.ref.WeakReference;
import java.util.Observable;

public class SCLoaderDataChangeObserver extends HandlerObserver {
	
	private final ILoaderhandler _loaderHandler;
	/**
	 * Held weakly so this observer does not keep the context reachable; once the context is
	 * collected, updates are ignored.
	 */
	private final WeakReference<ILoaderHandlerContext> _context;
	private final int _loaderId;

	public SCLoaderDataChangeObserver(ILoaderHandlerContext context, ILoaderhandler loaderHandler, int loaderId, Handler handler) {
		super(handler);
		_context = new WeakReference<ILoaderHandlerContext>(context);
		_loaderHandler = loaderHandler;
		_loaderId = loaderId;
	}

	@Override
	protected synchronized void onUpdate(Observable observable, Object data) {
		Ln.d("fc_db", "LoaderDataChangeObserver.onChange() - %s", this);
		this.getHandler().post(new Runnable() {			
			@Override
			public void run() {
				reload();				
			}
		});

	}

	protected synchronized void reload() {
		try {
			Ln.d("fc_tmp", "LoaderDataChangeObserver() - reload() - %s", this);
			ILoaderHandlerContext ctx = _context.get();
			if(ctx == null){
				Ln.w("fc_tmp", "* * * Warning: LoaderDataChangeObserver() - context  is null -> ignore this!");
				return;
			}

			Loader<?> l = ctx.getLoaderManager().getLoader(_loaderId);
			// Only a loader that already exists is reloaded; an update never creates one.
			if (l == null) {
				Ln.w("fc_tmp", "* * * Warning: LoaderDataChangeObserver() - loader is null -> ignore this!");
				return;
			}

			// restartLoader returns the new loader, which is then force-loaded at once.
			ctx.getLoaderManager().restartLoader(_loaderId, null, _loaderHandler).forceLoad();

		} catch (Exception e) {
			// Failures are printed and swallowed, so a failed reload does not propagate out of the
			// posted runnable.
			e.printStackTrace();
		}
	}

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SCLoaderDataChangeObserver{");
        sb.append("_loaderId=").append(_loaderId);
        sb.append('}');
        return sb.toString();
    }
}
