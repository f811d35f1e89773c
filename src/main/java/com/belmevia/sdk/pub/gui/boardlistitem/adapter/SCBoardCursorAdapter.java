/*
 * Turns a cursor of board event rows into a list with section headers. Each row is read into a
 * board event record and sorted into one of sixteen incoming/outgoing message or call view types,
 * or type 1 for other events. Each view type then picks a layout, a view description and a
 * decorator keyed by the list item type. View types are cached by position, and the cache is
 * cleared whenever the cursor is changed or swapped. Headers come from row timestamps: a reset
 * before headers are worked out, then getGroupName starts a new group only for a row more than ten
 * minutes after the current group's start.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.DateFormatExtra;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCBoardEventExtraData;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemType;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.SCBoardListItemBaseDecorator;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.SCBoardListItemCallDecorator;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.SCBoardListItemRichDecorator;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.SCBoardListItemTextDecorator;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.j256.ormlite.android.AndroidDatabaseResults;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class SCBoardCursorAdapter 
extends SCBaseControllerCursorAdapter<SCBoardEventData, IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder>, IBoardListItemControllerFactory, IDecorator<IBoardListItemBaseController<?>>> {
	
	/**
	 * One decorator per item type: Text and Call each get their own class, and the six rich kinds
	 * each get a separate SCBoardListItemRichDecorator instance. The map is public, static and
	 * mutable, and the constructor only checks that the decorators passed in have as many entries
	 * as there are SCBoardListItemType values.
	 */
	public static Map<SCBoardListItemType, SCBoardListItemBaseDecorator> DEFAULT_DECORATOR_MAP = 
			new TreeMap<SCBoardListItemType, SCBoardListItemBaseDecorator>();
	
	static {
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Text, new SCBoardListItemTextDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Call, new SCBoardListItemCallDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Audio, new SCBoardListItemRichDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Video, new SCBoardListItemRichDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Image, new SCBoardListItemRichDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Location, new SCBoardListItemRichDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.Friend, new SCBoardListItemRichDecorator());
		DEFAULT_DECORATOR_MAP.put(SCBoardListItemType.File, new SCBoardListItemRichDecorator());
	}
	
 
	
	/**
	 * Built once, when the class is loaded, from the SDK context and a pattern resource. The SDK
	 * instance must already hold a context by then, and every adapter instance shares this
	 * formatter.
	 */
	private static final SimpleDateFormat __dateFormat = 
			DateFormatExtra.createDateFormat(C2CallSdk.instance().getContext()
			        , R.string.sc_date_pattern_without_sec);
	/**
	 * Start time of the current header group, in the same units as the row timestamps. It is set
	 * to 0 before headers are worked out, and getGroupName moves it forward.
	 */
	private long _currentGroupValue = 0L;

	
	
	/**
	 * Maps a list position to the view type found for that row. Entries only stay valid for the
	 * cursor they were computed from.
	 */
	private final Map<Integer, Integer> _itemViewTypeCache = new TreeMap<Integer, Integer>();

	
	/**
	 * Looked up by the value of the item type that a row's view type collapses to.
	 */
	private final SCViewDescriptionMap _viewDescriptions;
	/**
	 * Looked up by the controller's item type, so every controller of one type shares the same
	 * decorator instance.
	 */
	private final Map<SCBoardListItemType, SCBoardListItemBaseDecorator> _decorators;
	
	
	public SCBoardCursorAdapter(Context context, Cursor c
			, int headerLayoutId
			, int headerTextId
			, IBoardListItemControllerFactory controllerFactory
	        ,SCViewDescriptionMap viewDescriptions
	        , Map<SCBoardListItemType, SCBoardListItemBaseDecorator> decorators
	        , final int bucketSize) {

		// Java requires the super call first, so the arguments reach the base class before the
		// null checks below run. "timevalue" is handed on as a column name, and the row factory
		// argument is null.
		super(context, c, 0, headerLayoutId, headerTextId, "timevalue", controllerFactory, null, bucketSize);
		
		if(controllerFactory == null || viewDescriptions == null
				|| context == null || c == null) {
			throw new IllegalArgumentException("All arguments must not be null");
		}

        // View descriptions pass if there is one per item type or a default exists. For example,
        // three entries plus a default are accepted. Decorators must match the item type count
        // exactly.
        if(viewDescriptions.size() != SCBoardListItemType.values().length && viewDescriptions.getDefaultViewDescription() == null) {
			throw new IllegalArgumentException("Missing ViewDescription: " + Arrays.toString(SCBoardListItemType.values())
                    + " / " + Arrays.toString(viewDescriptions.keySet().toArray()));
		} else if(decorators.size() != SCBoardListItemType.values().length) {
		    throw new IllegalArgumentException("Missing Decorator: " + Arrays.toString(SCBoardListItemType.values())
                    + " / " + Arrays.toString(decorators.keySet().toArray()));
        }
		
		_viewDescriptions= viewDescriptions;
		_decorators = decorators;

	}

	
	/**
	 * Same as the full constructor but with the standard list header layout and its title view.
	 */
	public SCBoardCursorAdapter(Context context, Cursor c,
			IBoardListItemControllerFactory controllerFactory,
	        SCViewDescriptionMap viewDescriptions
	        , Map<SCBoardListItemType, SCBoardListItemBaseDecorator> decorators
            , final int bucketSize) {
	    
	    this(context, c, R.layout.sc_std_list_header, R.id.list_header_title, controllerFactory
                , viewDescriptions, decorators, bucketSize);
	}
	
	
	/**
	 * View type numbers for rows. Even numbers are incoming and odd numbers outgoing, 1 is
	 * reserved for other events, and 0 is not assigned. Every value must stay below TYPE_COUNT,
	 * because Android requires view types in the range 0 to getViewTypeCount() - 1.
	 */
	public static final int TYPE_IN_TEXT = 2;
	public static final int TYPE_OUT_TEXT = 3;
	public static final int TYPE_IN_AUDIO = 4;
	public static final int TYPE_OUT_AUDIO = 5;
	public static final int TYPE_IN_VIDEO = 6;
	public static final int TYPE_OUT_VIDEO = 7;
	public static final int TYPE_IN_IMAGE = 8;
	public static final int TYPE_OUT_IMAGE = 9;
	public static final int TYPE_IN_LOCATION = 10;
	public static final int TYPE_OUT_LOCATION = 11;
	public static final int TYPE_IN_FRIEND = 12;
	public static final int TYPE_OUT_FRIEND = 13;
	public static final int TYPE_IN_FILE = 14;
	public static final int TYPE_OUT_FILE = 15;
	public static final int TYPE_IN_CALL = 16;
	public static final int TYPE_OUT_CALL = 17;
	public static final int TYPE_COUNT = 18;
	
	
	/**
	 * Collapses an incoming/outgoing pair into one item type. For example, 9 (TYPE_OUT_IMAGE)
	 * becomes Image. Type 1, the text types and any unknown number all fall through to Text.
	 */
	protected SCBoardListItemType toBoardListItemType(int itemViewType) {
		SCBoardListItemType result = SCBoardListItemType.Text;
		
		switch (itemViewType) {
		case TYPE_IN_AUDIO: 
		case TYPE_OUT_AUDIO: 
			result = SCBoardListItemType.Audio; 
			break;
		case TYPE_IN_VIDEO:
		case TYPE_OUT_VIDEO:
			result = SCBoardListItemType.Video;
			break;
		case TYPE_IN_IMAGE:
		case TYPE_OUT_IMAGE:
			result = SCBoardListItemType.Image;
			break;
		case TYPE_IN_FRIEND:
		case TYPE_OUT_FRIEND:
			result = SCBoardListItemType.Friend;
			break;
		case TYPE_IN_LOCATION:
		case TYPE_OUT_LOCATION:
			result = SCBoardListItemType.Location;
			break;
		case TYPE_IN_FILE:
		case TYPE_OUT_FILE:
			result = SCBoardListItemType.File;
			break;
			
		case TYPE_IN_CALL:
		case TYPE_OUT_CALL:
		    result = SCBoardListItemType.Call;
		    break;
		default: 
			result = SCBoardListItemType.Text; 
			break;
		}
		
		return result;
	}
	
	@Override
	protected IDecorator<IBoardListItemBaseController<?>> onCreateDecorator(IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder> controller) {
		// The unchecked cast relies on each map entry being a decorator for board list item
		// controllers.
		IDecorator<IBoardListItemBaseController<?>> decorator = (IDecorator<IBoardListItemBaseController<?>>) _decorators.get(controller.getBoardListItemType());
		
		Ln.d("fc_tmp", "BoardCursorAdapter.onCreateDecorator() - %s / %s / %s", controller.getData().getDescription(), controller, decorator);
		return decorator;
	}

	@Override
	protected SCViewDescription onCreateViewDescription(SCBoardEventData data) {		
		// Goes from the record to its view type, then to its item type, then to the map key. For
		// example, an incoming video row becomes 6, then Video, then Video.value().
		return _viewDescriptions.get(toBoardListItemType(getItemViewType(data)).value());
	}
	
	@Override
	protected SCBoardEventData onCreateData(Cursor cursor) {
	    
	    SCBoardEventData data = null;
	    try {
            // Maps the cursor's current row through ORMLite and then reloads the linked extra
            // record from its own table. Any exception is only printed. A failure in mapping
            // returns null, while a failure in refresh returns the record without a refreshed
            // extra. Null makes getGroupName keep the current group and getItemViewType return 1.
            data = SCBoardEventData.dao().mapSelectStarRow(new AndroidDatabaseResults(cursor, null));
            SCBoardEventExtraData.dao().refresh(data.getExtra());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	    return data;
	}
	
	
	@Override
	protected String getGroupName(Cursor cursor, int position) {
		SCBoardEventData data = onCreateData(cursor);
		// Rows must come in ascending time order after onPreCalculateSectionHeaders. For example,
		// rows at 12:00, 12:07 and 12:11 give groups 12:00, 12:00 and 12:11, because 7 minutes
		// does not exceed the 600000 ms limit but 11 minutes does. While the group value is still
		// 0, a null row formats the epoch.
		if(data != null && data.getTimestamp() - _currentGroupValue > 10 * 60 * 1000) {
			_currentGroupValue = data.getTimestamp();
		}
		return __dateFormat.format(new Date(_currentGroupValue));
		
	}
	
	@Override
	public int getViewTypeCount() {
	    Ln.d("fc_tmp", "SCBoardCursorAdapter.getViewTypeCount() - %d", TYPE_COUNT);
		// 18 covers every value from 0 to TYPE_COUNT - 1, including type 1.
		return TYPE_COUNT;
	}
	
	
	@Override
	public synchronized void changeCursor(Cursor cursor) {
	    Ln.d("fc_tmp", "SCBoardCursorAdapter.changeCursor()");

        // Cached types belong to rows of the old cursor, so they are dropped before the base class
        // takes the new one.
        if(_itemViewTypeCache != null) {
            _itemViewTypeCache.clear();
        }
        
        super.changeCursor(cursor);
	}
	
    @Override
    public Cursor swapCursor(Cursor cursor) {
        Ln.d("fc_tmp", "SCBoardCursorAdapter.swapCursor()");

        // Null is returned either when the base class returns null or when an exception was caught
        // and printed.
        Cursor result = null;
        try{

            if(_itemViewTypeCache != null) {
                _itemViewTypeCache.clear();
            }
  
            result = super.swapCursor(cursor);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getItemViewType(int position, Cursor c) {
        // On a cache miss the type is worked out from c's current row, so c must already be at
        // position. The result is then stored under that position until the cursor changes.
        Integer type = _itemViewTypeCache.get(position);
        if(type != null) {
            return type.intValue();
        }
        else {
            int result = getItemViewType(c);
            _itemViewTypeCache.put(position, result);
            return result;
        }
        
    }

    protected int getItemViewType(Cursor cursor) {
        if(cursor == null) {
            // not a board message type
            return 1;
        }
        // Builds a full record just to classify the row. The cache in getItemViewType(int, Cursor)
        // avoids repeating this for positions already seen.
        return getItemViewType(onCreateData(cursor));
    }

	protected int getItemViewType(SCBoardEventData data) {
		// 1 is used for events that are neither messages nor calls
		int result = 1;
		
		if(data == null) {
			return result;
		}
		
		Ln.d("fc_tmp", "SCBoardCursorAdapter.getItemViewType() - message: %s, type: %s", data, data.getType());
		
		// A null rich message type marks a plain text message.
		SCRichMessageType type = data.getManager().getRichMessageType();
		
		switch (SCBoardEventType.create(data.getType())) {
		case MessageIn:
			if(type == null) { result = TYPE_IN_TEXT; } 
			else {
				// Any rich kind not listed here, as well as File, maps to the file type. VCard and
				// Friend both map to the friend type.
				switch (type) {
				case Image: 
				    result = TYPE_IN_IMAGE; 
				    break;
				case Video: result = TYPE_IN_VIDEO; break;
				case Audio: result = TYPE_IN_AUDIO; break;
				case Location: result = TYPE_IN_LOCATION; break;
				case VCard: result = TYPE_IN_FRIEND; break;
				case Friend: result = TYPE_IN_FRIEND; break;
				case File: result = TYPE_IN_FILE; break;
				default: result = TYPE_IN_FILE; break;
				}
			}
			break;
		case MessageOut:
			if(type == null) { result = TYPE_OUT_TEXT; }
			else {
				// Mirrors the incoming mapping above with the outgoing numbers.
				switch (type) {
				case Image: result = TYPE_OUT_IMAGE; break;
				case Video: result = TYPE_OUT_VIDEO; break;
				case Audio: result = TYPE_OUT_AUDIO; break;
				case Location: result = TYPE_OUT_LOCATION; break;
				case VCard: result = TYPE_OUT_FRIEND; break;
				case Friend: result = TYPE_OUT_FRIEND; break;
				case File: result = TYPE_OUT_FILE; break;
				default: result = TYPE_OUT_FILE; break;
				}
			}
			break;
		// Calls have no rich variants, so only the direction decides the type.
		case CallIn:
		    result = TYPE_IN_CALL;
		    break;
		case CallOut:
		    result = TYPE_OUT_CALL;
		    break;
		// Events that are neither messages nor calls get type 1.
		default:
			result = 1;
			break;
		}
		
		Ln.d("fc_tmp", "BoardCursorAdapter.getItemViewType() - %d", result);
		return result;
	}
	
	@Override
	protected View onInflateView(LayoutInflater inflater,
			Cursor cursor, SCBoardEventData data, ViewGroup parent) {
		View view = null;
		int layoutId = 0;
		
		// Worked out again from the cursor rather than read from the cache or the data argument,
		// so the cursor must be at this row.
		int type = getItemViewType(cursor);
		
		switch (type) {
		case TYPE_IN_AUDIO: layoutId = R.layout.sc_board_list_item_in_audio; break;
		case TYPE_OUT_AUDIO: layoutId = R.layout.sc_board_list_item_out_audio; break;
		case TYPE_IN_VIDEO: layoutId = R.layout.sc_board_list_item_in_video; break;
		case TYPE_OUT_VIDEO: layoutId = R.layout.sc_board_list_item_out_video; break;
		case TYPE_IN_IMAGE: layoutId = R.layout.sc_board_list_item_in_image; break;
		case TYPE_OUT_IMAGE: layoutId = R.layout.sc_board_list_item_out_image; break;
		case TYPE_IN_LOCATION: layoutId = R.layout.sc_board_list_item_in_location; break;
		case TYPE_OUT_LOCATION: layoutId = R.layout.sc_board_list_item_out_location; break;
		case TYPE_IN_FILE: layoutId = R.layout.sc_board_list_item_in_file; break;
		case TYPE_OUT_FILE: layoutId = R.layout.sc_board_list_item_out_file; break;
		case TYPE_IN_FRIEND: layoutId = R.layout.sc_board_list_item_in_friend; break;
		case TYPE_OUT_FRIEND: layoutId = R.layout.sc_board_list_item_out_friend; break;
		case TYPE_IN_CALL: layoutId = R.layout.sc_board_list_item_in_call; break;
		case TYPE_OUT_CALL: layoutId = R.layout.sc_board_list_item_out_call; break;
		// Type 1 rows (neither messages nor calls) get text row controllers, so they use the text layout.
		case 1:
		// Shares the incoming text layout with type 1 rows.
		case TYPE_IN_TEXT: layoutId = R.layout.sc_board_list_item_in_text; break;
		case TYPE_OUT_TEXT: layoutId = R.layout.sc_board_list_item_out_text; break;
		default:
			// Types outside 1 to 17 land here.
			Ln.e("fc_error", "* * * Error: BoardCursorAdapter.newView() - unknown type: %d", type);
			break;
		}
		
		// Unknown types leave layoutId at 0, so no view is inflated and null is returned.
		if(layoutId != 0) {
			view = inflater.inflate(layoutId, parent, false);
		}
		return view;
	}
	
	private boolean isIncomingMessage(int type) {
		return type == TYPE_IN_TEXT
				|| type == TYPE_IN_IMAGE
				|| type == TYPE_IN_VIDEO
				|| type == TYPE_IN_AUDIO
				|| type == TYPE_IN_LOCATION
				|| type == TYPE_IN_FRIEND
				|| type == TYPE_IN_FILE
				|| type == TYPE_IN_CALL;
	}
	
	@Override
	protected void onPreCalculateSectionHeaders() {
		// Zero makes the first row of the new pass start a group, since its timestamp minus 0 is
		// larger than ten minutes.
		_currentGroupValue = 0;
	}

}
