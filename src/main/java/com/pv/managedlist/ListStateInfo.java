package com.pv.managedlist;

/**
 * List state info entity
 * <p>
 * Managed list uses this entity to configure a list message view.
 * 
 *
 */
public class ListStateInfo {
	
	/**
	 * Fields are package-private, so classes in this package can read them without the getters.
	 */
	int mLayout;
	int mMessageView;
	boolean mFullSize = false;
	String mDefaultMessage;
	
	/**
	 * Constructor
	 * 
	 * @param layout ID of XML layout with message view
	 * @param messageView ID of message view on XML layout
	 * @param defaultMessage default message text to display in message view
	 */
	public ListStateInfo(int layout, int messageView, String defaultMessage) {
		
		// This constructor leaves mFullSize false, so the layout keeps its own size.
		mLayout = layout;
		mMessageView = messageView;
		// The default message is stored as given; null is not rejected.
		mDefaultMessage = defaultMessage;
	}

	/**
	 * Constructor
	 * 
	 * @param layout ID of XML layout with message view
	 * @param messageView ID of message view on XML layout
	 * @param defaultMessage default text to display in message view
	 * @param fullSize true if displayed layout should have list container size
	 */
	public ListStateInfo(int layout, int messageView, String defaultMessage,
			boolean fullSize) {
		
		mLayout = layout;
		mMessageView = messageView;
		mDefaultMessage = defaultMessage;
		mFullSize = fullSize;
	}
	
	/**
	 * Get default message
	 * 
	 * @return default message
	 */
	public String getDefaultMessage() {
		
		return mDefaultMessage;
	}

	/**
	 * Get layout ID
	 * 
	 * @return layout ID
	 */
	public int getLayout() {
		
		return mLayout;
	}
	
	/**
	 * Get message view ID
	 * 
	 * @return message view ID
	 */
	public int getMessageView() {
		
		return mMessageView;
	}
	
	/**
	 * True if container size is needed
	 * 
	 * @return true if displayed layout should have list container size
	 */
	public boolean isFullSize() {
		
		return mFullSize;
	}

}
