package com.pv.managedlist;

/**
 * Info about list cell
 * <p>
 * Cell info object contains necessary information about cell layout inflation and cell filling.<br>
 * Cell layout is a XML layout of list item.<br>
 * Loading layout is a XML layout which is used as a placeholder while real data is not loaded yet.<br>
 * Property set determines the items' data properties used for filling cells' views with values.<br>
 * View set determines a cell's views which properties are filled with list items' values.<br>
 * Icon view ID determines a cell's image view to assign a loaded image to.<br>
 * Icon loading sizes determine the size an icon is loaded with.
 * 
 */
public class CellInfo {
	
	// XML layout used for filling list items
	private int mCellLayout;
	// XML layout used in loading state
	private int mLoadingLayout;
	// Items' data properties used for filling cells' views with items' values
	private String[] mProperties;
	// Cell views to fill with items' values
	private int[] mViews;
	// Optional ID of image view to load and set image to
	private int mIconView;
	// Icon loading width. Must be > 0 when an icon view is specified
	private int mThumbnailWidth;
	// Icon loading height. Must be > 0 when an icon view is specified
	private int mThumbnailHeight;
	
	/**
	 * Constructor
	 * 
	 * @param cellLayout ID of XML layout used for inflation of list cells
	 * @param loadingLayout ID of XML layout used for inflation of loading placeholders for list items
	 * @param properties array of items' property names
	 * @param views array of cell view IDs
	 * @param iconViewId ID of optional cell image view to load and set image
	 * @param iconWidth Icon loading width
	 * @param iconHeight Icon loading height
	 * @throws NullPointerException if properties or views arrays are null
	 * @throws IllegalArgumentException if property and view arrays have different lengths or
	 * icon loading width or height are <= 0 when icon view ID is specified
	 */
	public CellInfo(int cellLayout, int loadingLayout, String[] properties, int[] views, 
			int iconViewId, int iconWidth, int iconHeight) {
		
		mCellLayout = cellLayout;
		mLoadingLayout = loadingLayout;
		// Both arrays are checked for null before their lengths are compared, so a missing array
		// reports a NullPointerException with its own message.
		if (properties == null) {
			throw new NullPointerException("Properties array can't be null.");
		}
		mProperties = properties;
		if (views == null) {
			throw new NullPointerException("Views array can't be null.");
		}
		mViews = views;
		// Equal lengths let one index pair a property with a view; two property names need exactly
		// two view IDs.
		if (properties.length != views.length) { 
			throw new IllegalArgumentException("Property and view arrays must be the same length.");
		}
		
		mIconView = iconViewId;
		// Icon sizes are checked only when iconViewId > 0. With an ID of 0 or less, any width and
		// height are accepted, even 0 or negative.
		if (iconWidth <= 0 && iconViewId > 0) {
			throw new IllegalArgumentException("Thumbnail width must be > 0 when an icon view is defined.");
		}
		mThumbnailWidth = iconWidth;
		if (iconHeight <= 0 && iconViewId > 0) {
			throw new IllegalArgumentException("Thumbnail height must be > 0 when an icon view is defined.");
		}
		mThumbnailHeight = iconHeight;
	}

	/**
	 * Get cell layout ID
	 * @return cell layout ID
	 */
	public int getCellLayout() {
		
		return mCellLayout;
	}

	/**
	 * Get cell image view ID
	 * <p>
	 * If image view ID is <= 0, no icon is expected 
	 * @return cell image view ID
	 */
	public int getIconView() {
		
		// A value <= 0 means no icon, and the thumbnail sizes then carry no guaranteed meaning.
		return mIconView;
	}

	/**
	 * Get loading layout ID
	 * @return loading layout ID
	 */
	public int getLoadingLayout() {
		
		return mLoadingLayout;
	}

	/**
	 * Get properties array
	 * @return properties array
	 */
	public String[] getProperties() {
		
		// Returns the stored array itself, not a copy, so edits by the caller change this cell
		// info.
		return mProperties;
	}
	
	public int getThumbnailHeight() {
		return mThumbnailHeight;
	}

	public int getThumbnailWidth() {
		return mThumbnailWidth;
	}

	/**
	 * Like getProperties, this returns the stored array, not a copy.
	 */
	public int[] getViews() {
		return mViews;
	}

}
